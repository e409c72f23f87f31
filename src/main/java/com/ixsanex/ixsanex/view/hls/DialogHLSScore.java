/*
 * Shows a one-button dialog whose title and message come from the fragment arguments. onCreateView
 * reads the arguments, finds the views, fills in the texts and attaches the click handler, in that
 * order, because each step uses fields set by the one before. Pressing OK dismisses the dialog.
 * When the host is HomeMemberActivity, it also switches to the first menu entry and refreshes the
 * first dashboard fragment, but only if that fragment is a SpurDashboardFragment whose view
 * exists.
 */
package com.ixsanex.ixsanex.view.hls;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.view.dashboard.fragment.spur.SpurDashboardFragment;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;

public class DialogHLSScore extends DialogFragment {


    public static final String TAG_DIALOG_PROMPT_REGISTRATION_HLS_USER = "TAG_DIALOG_PROMPT_REGISTRATION_HLS_USER";

    public static final String DIALOG_PROMPT_REGISTRATION_HLS_USER_TITLE = "DIALOG_PROMPT_REGISTRATION_HLS_USER_TITLE";
    public static final String DIALOG_PROMPT_REGISTRATION_HLS_USER_MESSAGE = "DIALOG_PROMPT_REGISTRATION_HLS_USER_MESSAGE";

    public static final String DIALOG_PROMPT_REGISTRATION_IS_WEEKLY = "DIALOG_PROMPT_REGISTRATION_IS_WEEKLY";

    private View mView = null;

    private TextView title;
    private TextView description;
    private TextView singleButton;

    private String titlePrompt;
    private String messagePrompt;

    private Boolean isWeekly;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without a parent container no view is inflated, and none of the setup steps below run.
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
        // With no arguments, titlePrompt and messagePrompt stay null and isWeekly is never set.
        if(getArguments() != null){
            titlePrompt = getArguments().getString(DIALOG_PROMPT_REGISTRATION_HLS_USER_TITLE);
            messagePrompt = getArguments().getString(DIALOG_PROMPT_REGISTRATION_HLS_USER_MESSAGE);
            // getBoolean gives false when the key is absent from a non-null bundle.
            isWeekly = getArguments().getBoolean(DIALOG_PROMPT_REGISTRATION_IS_WEEKLY);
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
                // The dialog dismisses itself first, then acts on the host activity, which is
                // null-checked before use.
                DialogHLSScore.this.dismiss();
                if (getActivity() != null) {
                    if((getActivity() instanceof HomeMemberActivity)){
                        ((HomeMemberActivity) getActivity()).switchMenu(HomeMemberActivity.MenuType.values()[0]);
                        // The dashboard at index 0 is looked up after the menu switch, and only
                        // that one is refreshed.
                        Fragment fragment = ((HomeMemberActivity) getActivity()).getDashboardFragment(0);
                        // Requiring a non-null view keeps refreshDashboard from running on a
                        // fragment whose view has not been created or has been destroyed.
                        if(fragment != null && fragment instanceof SpurDashboardFragment && fragment.getView() != null){
                            ((SpurDashboardFragment) fragment).refreshDashboard();
                        }
                    }
                }

            }

        });
    }

}
