/*
 * Shows a one-button dialog whose title and message are read from the fragment arguments in
 * onCreateView, before the views are filled. Pressing OK asks the host HomeMemberActivity to
 * activate the Dashboard menu. When that call returns true, the activity is refreshed with
 * refreshView(false). When it returns false, the dialog only dismisses itself.
 */
package com.ixsanex.ixsanex.view.hls;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;

public class DialogPromptRegistrationHLSUser extends DialogFragment {


    public static final String TAG_DIALOG_PROMPT_REGISTRATION_HLS_USER = "TAG_DIALOG_PROMPT_REGISTRATION_HLS_USER";

    public static final String DIALOG_PROMPT_REGISTRATION_HLS_USER_TITLE = "DIALOG_PROMPT_REGISTRATION_HLS_USER_TITLE";
    public static final String DIALOG_PROMPT_REGISTRATION_HLS_USER_MESSAGE = "DIALOG_PROMPT_REGISTRATION_HLS_USER_MESSAGE";

    private View mView = null;

    private TextView title;
    private TextView description;
    private TextView singleButton;

    private String titlePrompt;
    private String messagePrompt;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them. Data is
     * passed through the arguments bundle instead.
     */
    public DialogPromptRegistrationHLSUser() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if(container == null) {
            return null;
        }

        mView = inflater.inflate(R.layout.dialog_prompt_registration_hls_user, container, false);

        passingBundleData();
        initView();
        renderView();
        initOnClickListener();

        return mView;
    }

    private void passingBundleData(){
        // Without arguments, both texts stay null.
        if(getArguments() != null){
            titlePrompt = getArguments().getString(DIALOG_PROMPT_REGISTRATION_HLS_USER_TITLE);
            messagePrompt = getArguments().getString(DIALOG_PROMPT_REGISTRATION_HLS_USER_MESSAGE);
        }
    }

    private void initView(){
        title = (TextView) mView.findViewById(R.id.title);
        description = (TextView) mView.findViewById(R.id.description);
        singleButton = (TextView) mView.findViewById((R.id.single_button));
    }

    private void renderView(){
        title.setText(titlePrompt);
        description.setText(messagePrompt);
        singleButton.setText(getString(R.string.btn_ok));
    }

    private void initOnClickListener(){

        singleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host is cast without a check, so this dialog must be shown from
                // HomeMemberActivity. The dialog itself is dismissed only on the false branch.
                if(((HomeMemberActivity) getActivity()).activateMenu(HomeMemberActivity.MenuType.Dashboard)){
                    ((HomeMemberActivity) getActivity()).refreshView(false);
                }else{
                    DialogPromptRegistrationHLSUser.this.dismiss();
                }
            }

        });
    }
}
