/*
 * Tells the member about the account state in a dialog fragment, with title and text chosen by
 * whether the cached user is a CorporateUser. The single button asks the home activity to activate
 * its dashboard menu, then either refreshes that activity or closes the dialog. onCreateView binds
 * the views before rendering the texts and wiring the click.
 */
package com.ixsanex.ixsanex.view.challenges;

import ixsanex.app.base.model.challenge.CorporateUser;
import ixsanex.app.base.model.user.IxsanexUser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.DialogHelper;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;

public class DialogPopUpSuspendedUser extends DialogFragment {

    /**
     * Tag for this dialog in a fragment manager.
     */
    public static final String TAG_DIALOG_SUSPEND_USER = "TAG_DIALOG_SUSPEND_USER";

    // View
    private View mView = null;
    private TextView title;
    private TextView description;
    private TextView singleButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Validate parent container
        if (container == null)
            return null;

        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.dialog_pop_up_suspended_user, container,  false);
        initView();
        renderView();
        initOnClickListener();
        return mView;
    }

    private void initView(){
        title = (TextView) mView.findViewById(R.id.title);
        description = (TextView) mView.findViewById(R.id.description);
        singleButton = (TextView) mView.findViewById(R.id.single_button);
    }

    private void renderView(){
        IxsanexUser ixsanexUser = IxsanexCache.getInstance().getIxsanexUser();
        // CorporateUser is checked first because it passes the IxsanexUser test too; a null cached
        // user matches neither and leaves the texts empty.
        if (ixsanexUser instanceof CorporateUser){
            title.setText(getString(R.string.dialog_reactive_corporate_user_title));
            description.setText(getString(R.string.dialog_reactive_corporate_user_content));
            singleButton.setText(getString(R.string.btn_ok));
        }else if (ixsanexUser instanceof IxsanexUser){
            title.setText(getString(R.string.dialog_suspended_corporate_user_title));
            description.setText(getString(R.string.dialog_suspended_corporate_user_content));
            singleButton.setText(getString(R.string.btn_ok));
        }
    }

    private void initOnClickListener(){
        singleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // (special) to handle if any fragment action using activity menu
                boolean isActive = ((HomeMemberActivity) getActivity()).activateMenu(HomeMemberActivity.MenuType.Dashboard);

                // When activation succeeds, the activity refreshes its view and the dialog stays
                // as it is; otherwise only the dialog is dismissed.
                if (isActive) {
                    ((HomeMemberActivity) getActivity()).refreshView(false);
                }else {
                    dismiss();
                }
            }
        });
    }

    /**
     * Hides, through the shared DialogHelper, the indicator registered under the
     * "loading_indicator" tag.
     */
    public void hideLoadingIndicatorActivity(FragmentActivity pFragmentActivity){
        // hide loading
        DialogHelper.getInstance().hideLoadingIndicator(pFragmentActivity, "loading_indicator");
    }
}
