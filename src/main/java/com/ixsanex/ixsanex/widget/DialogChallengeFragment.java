/*
 * Builds a full-screen, translucent dialog from a push message's arguments and, on OK, routes the
 * member home screen to one challenge. onCreateDialog reads the arguments into fields first, then
 * finds and fills the views and sets the click handler, so renderView and the handler see the
 * values from the arguments. The OK handler dismisses the dialog, switches HomeMemberActivity to
 * the challenges menu and adds a MainChallengesFragment carrying the page and challenge ID.
 */
package com.ixsanex.ixsanex.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.IxsanexBaseDialogFragmentNative;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.challenges.fragment.MainChallengesFragment;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;

/**
 * Full-screen notice for a challenge push message (title and text from
 * DialogRedirectNotification's keys). OK opens the challenges page on the tab given by
 * MainChallengesFragment.PAGE with the challenge MainChallengesFragment.CHALLENGE_ID. Shown under
 * LOG_TAG, so a second push does not stack another one.
 */
public class DialogChallengeFragment extends IxsanexBaseDialogFragmentNative {

    public final static String LOG_TAG = DialogChallengeFragment.class.getSimpleName();
    public static final String TAG_CHALLENGES_FRAGMENT = "CHALLENGES_FRAGMENT";

    private View mView;
    private TextView title, description, okBtn;
    private String titleText, descriptionText;
    private int page;
    private int challengeID;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with no parent because the view becomes the whole content of the dialog window
        // below.
        mView = inflater.inflate(R.layout.dialog_pop_up_suspended_user, null);

        passingBundleData();
        initView();
        renderView();
        initOnClickListener();

        // Theme_Translucent_NoTitleBar gives no title bar and a see-through background; the window
        // is then stretched to the full screen width and height.
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.getWindow().setContentView(mView);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        return dialog;
    }

    private void passingBundleData() {
        // Missing arguments leave page and challengeID at 0 and both texts null, which the labels
        // show as empty.
        if (getArguments() != null) {
            titleText = getArguments().getString(DialogRedirectNotification.TAG_TITLE);
            descriptionText = getArguments().getString(DialogRedirectNotification.TAG_DESCRIPTION);
            page = getArguments().getInt(MainChallengesFragment.PAGE);
            challengeID = getArguments().getInt(MainChallengesFragment.CHALLENGE_ID);
            Logger.info(DialogChallengeFragment.class, "page: " + page + ", challengeID: " + challengeID);
        }
    }

    private void initView() {
        title = mView.findViewById(R.id.title);
        description = mView.findViewById(R.id.description);
        okBtn = mView.findViewById(R.id.single_button);
    }

    private void renderView() {
        title.setText(titleText);
        description.setText(descriptionText);
        okBtn.setText(getString(R.string.ok));
    }

    private void initOnClickListener() {
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // switchMenu may carry out the dismissal before this returns: keep the activity
                final FragmentActivity activity = getActivity();
                dismiss();
                // Outside HomeMemberActivity the button only dismisses the dialog.
                if (activity instanceof HomeMemberActivity) {
                    // The same bundle goes both into the fragment's own arguments and to
                    // ViewUtils.addFragment, with FROM_DIALOG set to true alongside the page and
                    // challenge ID.
                    Bundle args = new Bundle();
                    args.putInt(MainChallengesFragment.PAGE, page);
                    args.putInt(MainChallengesFragment.CHALLENGE_ID, challengeID);
                    args.putBoolean(MainChallengesFragment.FROM_DIALOG, true);
                    ((HomeMemberActivity) activity).switchMenu(HomeMemberActivity.MenuType.Challenges);
                    MainChallengesFragment fragment = new MainChallengesFragment();
                    fragment.setArguments(args);
                    ViewUtils.addFragment(activity, R.id.frame_home_member_content, fragment, TAG_CHALLENGES_FRAGMENT, args);
                }
            }
        });
    }
}
