/*
 * Shows a two-choice screen for picking which wrist, left or right, and saves the choice as the
 * WristRaise entry of the cached user options. The starting choice comes from the "Wrist"
 * argument, and the two labels change the in-memory wristOption. Save either just closes the
 * screen when the cached value already matches, or sends a changed copy of the option list to a
 * UserOptionsController. The controller's callbacks then hide the loading indicator and either
 * leave the screen and reload CustomizeDisplayFragment, show a dialog, or log the user out. The
 * views must be found before they are filled or given listeners, and the cached list must be
 * loaded before Save is pressed.
 */
package com.ixsanex.ixsanex.view.device;

import ixsanex.app.base.model.user.UserOption;
import ixsanex.app.base.model.user.UserOptionsType;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.DialogHelper;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.device.controller.UserOptionsController;

import java.util.ArrayList;
import java.util.List;

public class WristOptionFragment extends IxsanexBaseFragmentNative {

    public static final String LOG_TAG = WristOptionFragment.class.getSimpleName();

    /**
     * Argument key for the starting choice; its value is passed to WristOption.valueOf, so it must
     * be exactly "Left" or "Right".
     */
    public static final String WRIST = "Wrist";

    private View view;

    private TextView mLblHeaderTitle;

    private ImageView mBtnHeaderBack;

    private TextView mLblBtn1;

    private TextView mLblBtn2;

    private TextView mBtnSave;

    private List<UserOption> userOptionList;

    /**
     * Current selection as a WristOption name; it starts as the argument value, the two labels
     * change it, and Save compares it to the cached value and writes it out.
     */
    String wristOption;

    private UserOptionsController controller;


    /**
     * The names are the stored strings: the labels assign Left.name() or Right.name(), and
     * renderViewData parses the argument back with valueOf.
     */
    public enum WristOption {
        Right,
        Left
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // With no container no view is built, and none of the view fields or the controller are
        // set.
        if (container == null) {
            return null;
        }

        // getArguments() must be non-null here and again in renderViewData, which reads the same
        // key.
        wristOption = getArguments().getString(WRIST);

        view = inflater.inflate(R.layout.wrist_option, container, false);

        // The cached option list is loaded first, and initView runs first inside
        // initializedViewComponent, because rendering and the listeners use the fields that
        // initView assigns.
        initOptionsList();
        initializedViewComponent();

        return view;

    }

    private void initializedViewComponent() {
        initView();
        renderViewData();
        initOnClickController();
        initController();
    }

    private void initOptionsList() {
        // Save indexes this list by UserOptionsType.WristRaise.ordinal(), so the list's order must
        // follow the enum's order.
        userOptionList = IxsanexCache.getInstance().getUserOptions();
    }

    private void initController() {
        // Success reaches refreshView, and each other callback hides the loading indicator that
        // Save showed.
        controller = new UserOptionsController(getActivity()) {
            @Override
            public void refreshView() {
                super.refreshView();
                hideLoadingIndicatorActivity(getActivity());

                // On success the screen closes first, and then the CustomizeDisplayFragment found
                // by tag reloads to show the new value; if no such fragment is found, the reload
                // is skipped.
                popBackStack();

                Fragment fragment =
                        getFragmentManager().findFragmentByTag(CustomizeDisplayFragment.TAG_LOG);
                if (fragment instanceof CustomizeDisplayFragment) {
                    ((CustomizeDisplayFragment) fragment).reloadView();
                }
            }

            @Override
            public void showBluetoothOffDialog() {
                if (getActivity() != null) {
                    // Hiding the indicator and showing the dialog are posted to the UI thread, and
                    // they are skipped when the fragment has no activity.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingIndicatorActivity(getActivity());
                            DialogHelper.getInstance().showBluetoothOffDialog(getActivity());
                        }
                    });
                }
            }

            @Override
            public void showErrorDialog(ErrorInfo errorInfo, String title) {
                super.showErrorDialog(errorInfo, title);
                if (getActivity() != null) {
                    hideLoadingIndicatorActivity(getActivity());
                    // refreshView is reused on error, so the screen closes and
                    // CustomizeDisplayFragment reloads before the single-button dialog appears on
                    // the activity.
                    refreshView();
                    showSingleButtonBasicDialog(getActivity(), errorInfo, title);
                }
            }

            @Override
            public void onAuthenticationFailed(ErrorInfo errorInfo, String title) {
                super.onAuthenticationFailed(errorInfo, title);
                if (getActivity() != null) {
                    hideLoadingIndicatorActivity(getActivity());
                    showSingleButtonBasicDialog(getActivity(), errorInfo, title);
                    // The dialog is shown first, and then the logout is queued on the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GeneralUtil.getInstance().doLogOut(getActivity());
                        }
                    });
                }
            }
        };
    }

    private void renderViewData() {

        String wrist = getArguments().getString(WRIST);
        mLblHeaderTitle.setText(getString(R.string.wrist_title));
        mLblBtn1.setText(getActivity().getString(R.string.left));
        mLblBtn2.setText(getActivity().getString(R.string.right));

        // mLblBtn1 is Left and mLblBtn2 is Right; valueOf throws IllegalArgumentException for any
        // other string and NullPointerException for null.
        switch (WristOption.valueOf(wrist)) {
            case Left:
                mLblBtn1.setSelected(true);
                break;
            case Right:
                mLblBtn2.setSelected(true);
                break;
        }
    }

    private void initOnClickController() {
        mBtnHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popBackStack();
            }
        });

        mLblBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the label that is already selected does nothing; otherwise the selection
                // moves over, but it is only kept in wristOption until Save is pressed.
                if (!mLblBtn1.isSelected()) {
                    mLblBtn1.setSelected(true);
                    mLblBtn2.setSelected(false);
                    wristOption = WristOption.Left.name();
                }
            }
        });

        mLblBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mLblBtn2.isSelected()) {
                    mLblBtn2.setSelected(true);
                    mLblBtn1.setSelected(false);
                    wristOption = WristOption.Right.name();
                }
            }
        });

        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String wristOptionValue =
                        userOptionList.get(UserOptionsType.WristRaise.ordinal()).getValue();
                // A null cached value always counts as a change, so the save request is sent.
                if (wristOptionValue != null && wristOptionValue.equals(wristOption)) {
                    // no change in selection, hence just go back
                    popBackStack();
                } else {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showLoadingIndicatorActivity(getActivity());

                                // The edit is made on clones of the cached options, so setValue
                                // does not touch the objects held by IxsanexCache.
                                List<UserOption> newUserOptionList = new ArrayList<>();
                                for (UserOption userOption : userOptionList) {
                                    try {
                                        newUserOptionList.add((UserOption) userOption.clone());
                                    } catch (CloneNotSupportedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                UserOption userOption = newUserOptionList.get(UserOptionsType.WristRaise.ordinal());
                                userOption.setValue(wristOption);

                                // The controller gets the whole list, with only WristRaise
                                // changed, and replies through refreshView or one of the error
                                // callbacks.
                                controller.setTrackerWristRaise(newUserOptionList);
                            }
                        });
                    }
                }
            }
        });
    }

    private void initView() {
        mLblHeaderTitle = view.findViewById(R.id.header_title);
        mBtnHeaderBack = view.findViewById(R.id.btnHeaderBack);

        mLblBtn1 = view.findViewById(R.id.lblbtn1);
        mLblBtn2 = view.findViewById(R.id.lblbtn2);
        mBtnSave = view.findViewById(R.id.btnSave);
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

}
