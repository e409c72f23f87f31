package com.ixsanex.ixsanex.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.messaging.ActionType;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.IxsanexBaseDialogFragmentNative;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.challenges.fragment.MainChallengesFragment;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;

/**
 * Shows a full-screen notice with a title, a description and one OK button that closes it and can
 * also move the home screen to another section. The arguments carry the text plus two ints, a page
 * and an action type. onCreateDialog reads them, looks up the views, fills them and wires the
 * button, in that order. getInstance returns the single instance held in a static field, and show
 * falls back to a state-loss commit when the normal show is refused.
 */
public class DialogRedirectNotification extends IxsanexBaseDialogFragmentNative {

    private View mView = null;

    public final static String LOG_TAG = DialogRedirectNotification.class.getSimpleName();
    public static DialogRedirectNotification instance = new DialogRedirectNotification();

    public static final String TAG_TITLE = "TAG_TITLE";
    public static final String TAG_DESCRIPTION = "TAG_DESCRIPTION";
    public static final String TAG_PAGE = "TAG_PAGE";
    public static final String TAG_ACTION = "TAG_ACTION";
    public static final String TAG_CHALLENGES_FRAGMENT = "CHALLENGES_FRAGMENT";


    private TextView title, description, okBtn;
    private String titleText, descriptionText;
    /**
     * Boxed so they can hold the ints read from the arguments; getInt yields 0 for a missing key,
     * so a missing page or action reads as 0.
     */
    private Integer page, actionType;

    public static DialogRedirectNotification getInstance() {
        return instance;
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        mView = inflater.inflate(R.layout.dialog_pop_up_suspended_user, null);

        passingBundleData();
        initView();
        renderView();
        initOnClickListener();

        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.getWindow().setContentView(mView);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The base show is tried first; only once the state is saved is the fragment added
        // through a state-loss commit instead, and an IllegalStateException from that is logged.
        try {
            super.show(manager, tag);
            return;
        } catch (IllegalStateException ignored) {
            // state already saved; fall back to a lenient commit below
        }

        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
            manager.executePendingTransactions();
        } catch (IllegalStateException e) {
            Log.d("ABSDIALOGFRAG", "Exception", e);
        }
    }

    private void passingBundleData() {
        if (getArguments() != null) {
            titleText = getArguments().getString(TAG_TITLE);
            Logger.info(DialogOpenURLNotification.class, "title: " + titleText);
            descriptionText = getArguments().getString(TAG_DESCRIPTION);
            Logger.info(DialogOpenURLNotification.class, "description: " + descriptionText);
            // The page is used as an index into the HomeMemberActivity.MenuType values for
            // redirects and is compared with 2 for challenges.
            page = getArguments().getInt(TAG_PAGE);
            Logger.info(DialogOpenURLNotification.class, "page: " + String.valueOf(page));
            actionType = getArguments().getInt(TAG_ACTION);
            Logger.info(DialogOpenURLNotification.class, "actionType: " + String.valueOf(actionType));
        }
    }

    /**
     * This layout has a single button, and renderView sets its text to the ok string.
     */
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
                // Dismissal comes first, so the dialog closes even when the activity is not a
                // HomeMemberActivity or no action matches.
                dismiss();
                if (DialogRedirectNotification.this.getActivity() != null && DialogRedirectNotification.this.getActivity() instanceof HomeMemberActivity){
                    // The action int is matched against the ordinal of each ActionType constant,
                    // so the caller must encode it as that ordinal. For example, page 0 together
                    // with the redirect ordinal switches to the first MenuType constant, and a
                    // page outside the MenuType range throws.
                    if (actionType == ActionType.redirect.ordinal()){
                        ((HomeMemberActivity) getActivity()).switchMenu(HomeMemberActivity.MenuType.values()[page]);
                    }else if(actionType == ActionType.challenge.ordinal()){
                        // Challenge actions are handled only for page 2. The menu switches to
                        // Challenges, and then a new MainChallengesFragment with PAGE set to 2 is
                        // added into the home content frame under the challenges tag; any other
                        // page does nothing.
                        if (page == 2){
                            Bundle args = new Bundle();
                            args.putInt("PAGE", page);
                            // keep the activity: the dismissal may detach this dialog before switchMenu returns
                            HomeMemberActivity activity = (HomeMemberActivity) getActivity();
                            activity.switchMenu(HomeMemberActivity.MenuType.Challenges);
                            MainChallengesFragment frg = new MainChallengesFragment();
                            frg.setArguments(args);
                            ViewUtils.addFragment(activity, R.id.frame_home_member_content, frg, TAG_CHALLENGES_FRAGMENT, args);
                        }
                    }
                }
            }
        });
    }
}
