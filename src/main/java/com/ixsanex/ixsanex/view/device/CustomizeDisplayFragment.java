/*
 * Builds the display-settings screen for the connected tracker and sends each change to the
 * tracker through a UserOptionsController. It reads the user options from IxsanexCache, then fills
 * the metric rows, the main-display and brightness choices and the wrist-raise rows that suit the
 * current tracker class. Each row's state comes from userOptionList, which the code reads by
 * UserOptionsType ordinal, and each row's click goes to changeImageViewState. That method clones
 * the options, changes the clone for the tapped type under rules that differ by tracker class,
 * shows a loading indicator and hands the whole list to the controller. When the controller
 * refreshes or reports an error, reloadView reads the options from the cache again and renderView
 * redraws the screen on the UI thread.
 */
package com.ixsanex.ixsanex.view.device;

import ixsanex.app.base.model.tracker.GloTracker;
import ixsanex.app.base.model.tracker.SparkPlusTracker;
import ixsanex.app.base.model.tracker.SparkTracker;
import ixsanex.app.base.model.tracker.SpurPlusTracker;
import ixsanex.app.base.model.tracker.SpurTracker;
import ixsanex.app.base.model.user.UserOption;
import ixsanex.app.base.model.user.UserOptionsType;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.OnSingleClickListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.DialogHelper;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.device.controller.DialogPopUpCustomizeDisplay;
import com.ixsanex.ixsanex.view.device.controller.UserOptionsController;

import java.util.ArrayList;
import java.util.List;

/**
 * Views are looked up once in initView, and renderView may then run many times over the same
 * views. Each pass therefore sets the text, toggle state, listener and visibility again on the
 * rows it handles, instead of building new rows.
 */
public class CustomizeDisplayFragment extends IxsanexBaseFragmentNative {
    public static final String TAG_LOG = "CustomizeDisplayFragment";
    /**
     * Built in onCreateView before the view is returned, so it exists before any row can be
     * tapped. Its overridden callbacks hide the loading indicator, show dialogs and trigger
     * reloadView.
     */
    private UserOptionsController controller;

    /**
     * Options from the cache, read by position. The code expects the option for each
     * UserOptionsType at the index equal to that type's ordinal, for example
     * get(UserOptionsType.Brightness.ordinal()). The list is replaced on each reload, and
     * changeImageViewState edits clones, never these items.
     */
    private List<UserOption> userOptionList;

    private RelativeLayout relativeLayoutHeader;
    private RelativeLayout relativeLayoutTitle;
    private RelativeLayout relativeLayoutSteps;
    private RelativeLayout relativeLayoutCaloriesBurnt;
    private RelativeLayout relativeLayoutActiveTime;
    private RelativeLayout relativeLayoutDistance;
    private RelativeLayout relativeLayoutIntensityMins;
    private RelativeLayout relativeLayoutMessage;
    private RelativeLayout relativeLayoutMessage1;
    private RelativeLayout relativeLayoutMessage2;
    private RelativeLayout relativeLayoutActiveDisplay;
    private RelativeLayout relativeLayoutWristOption;

    /**
     * Two rows for the MainDisplay option and two for Brightness, plus a title row. In each pair,
     * one row stands for stored value 0 and the other for value 1.
     */
    private RelativeLayout relativeLayoutMainTimeGoal;
    private RelativeLayout relativeLayoutMainTimeOnly;
    private RelativeLayout relativeLayoutBrightnessIndoor;
    private RelativeLayout relativeLayoutBrightnessOutdoor;
    private RelativeLayout relativeLayoutBrightness;

    private ImageView imgToggleTimeOnly;
    private ImageView imgToggleTimeGoal;

    private RelativeLayout relativeLayoutMainTitle;
    private RelativeLayout relativeLayoutMainMessage;

    /**
     * Title label inside relativeLayoutMessage2 that holds the closing note. On Glo trackers part
     * of that text is tappable.
     */
    private TextView message;

    /**
     * The steps run in a fixed order. Views must be bound before renderView touches them, and the
     * options must be loaded before renderView indexes into them. The controller is created before
     * the view is returned, so row clicks always find it set.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.customize_display_fragment, container, false);
        initView(view);
        initOptionsList();
        initController();
        renderView();
        return view;
    }

    /**
     * Adapts controller callbacks to this screen. Each one checks getActivity() first, so nothing
     * happens once the fragment is detached.
     */
    private void initController() {
        controller = new UserOptionsController(getActivity()) {
            @Override
            public void refreshView() {
                // The base refresh runs first, then the screen is redrawn from the cache through
                // reloadView, which posts its own work to the UI thread.
                super.refreshView();
                CustomizeDisplayFragment.this.reloadView();
            }

            @Override
            public void showBluetoothOffDialog() {
                if (CustomizeDisplayFragment.this.getActivity() != null) {
                    // Posted to the UI thread, so the callback may be invoked from any thread. The
                    // loading indicator shown by changeImageViewState is hidden before the
                    // Bluetooth dialog appears.
                    CustomizeDisplayFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CustomizeDisplayFragment.this.hideLoadingIndicatorActivity(CustomizeDisplayFragment.this.getActivity());
                            DialogHelper.getInstance().showBluetoothOffDialog(CustomizeDisplayFragment.this.getActivity());
                        }
                    });
                }
            }

            @Override
            public void showErrorDialog(ErrorInfo errorInfo, String errorTitle) {
                super.showErrorDialog(errorInfo, errorTitle);
                if (CustomizeDisplayFragment.this.getActivity() != null) {
                    CustomizeDisplayFragment.this.hideLoadingIndicatorActivity(CustomizeDisplayFragment.this.getActivity());
                    // This calls the overridden refreshView, so the screen is redrawn from the
                    // cached options. Toggles go back to the cached state before the error dialog
                    // is shown.
                    refreshView();
                    CustomizeDisplayFragment.this.showSingleButtonBasicDialog(CustomizeDisplayFragment.this.getActivity(), errorInfo, errorTitle);
                }
            }

            @Override
            public void onAuthenticationFailed(ErrorInfo info, String title) {
                // The error dialog is shown first, then logout is posted to the UI thread for the
                // same activity.
                super.onAuthenticationFailed(info, title);
                if (CustomizeDisplayFragment.this.getActivity() != null) {
                    CustomizeDisplayFragment.this.hideLoadingIndicatorActivity(CustomizeDisplayFragment.this.getActivity());
                    CustomizeDisplayFragment.this.showSingleButtonBasicDialog(CustomizeDisplayFragment.this.getActivity(), info, title);
                    CustomizeDisplayFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GeneralUtil.getInstance().doLogOut(CustomizeDisplayFragment.this.getActivity());
                        }
                    });
                }
            }
        };
    }

    /**
     * Called at creation and again on every reload, so the rows always show the cache rather than
     * the clones sent to the controller.
     */
    private void initOptionsList() {
        userOptionList = IxsanexCache.getInstance().getUserOptions();
    }

    /**
     * Fills the rows from userOptionList according to the current tracker class. Titles are set
     * first, then setDisplayList handles the metric rows and section visibility, then the tracker
     * branches fill the choice pairs, the wrist rows and the closing message.
     */
    private void renderView() {
        setHeaderViewContent(relativeLayoutHeader);

        // Passing true leaves the divider as it is. Only false hides it; see
        // setRelativeLayoutTitleContent.
        setRelativeLayoutTitleContent(relativeLayoutMainTitle, getString(R.string.custom_display_main_title), true);
        setRelativeLayoutTitleContent(relativeLayoutMainMessage, getString(R.string.custom_display_main_message), false);
        setRelativeLayoutTitleContent(relativeLayoutMessage1, getString(R.string.wrist_raise_activated_display), true);
        setRelativeLayoutTitleContent(relativeLayoutBrightness, getString(R.string.custom_brightness_title), true);

        // The count is used only for the debug log. The indexed reads below still need the list to
        // reach every ordinal they use.
        int userOptionListSize = userOptionList.size();

        Logger.debug(CustomizeDisplayFragment.class, "#CustomDisplay user options count: " + userOptionListSize);
        // Runs before the tracker branches below, which fill the rows that setDisplayList makes
        // visible or leaves in place.
        setDisplayList(userOptionList);

        // Spur Plus gets both choice pairs: main display (time with goal or time only) and
        // brightness (indoor or outdoor).
        if (IxsanexCache.getInstance().getCurrentTracker() instanceof SpurPlusTracker) {
            setRelativeLayoutTitleContent(relativeLayoutTitle, getString(R.string.custom_display_main_goal), true);
            setRelativeLayoutTitleContent(relativeLayoutMessage, getString(R.string.custom_display_main_goal_message), false);

            // A MainDisplay value of 0 activates the time-and-goal row and 1 activates the
            // time-only row. Any other value leaves both rows inactive.
            boolean isTimeGoal = userOptionList.get(UserOptionsType.MainDisplay.ordinal()).getEnabled() == 0;
            setRelativeLayoutWithoutIcon(relativeLayoutMainTimeGoal, getString(R.string.custom_display_main_time_main_goal),
                    isTimeGoal, new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            // Both rows of this pair pass the same type. For Spur Plus,
                            // changeImageViewState flips the stored value, so tapping either row
                            // switches MainDisplay between 0 and 1.
                            changeImageViewState(relativeLayoutMainTimeGoal, UserOptionsType.MainDisplay);
                        }
                    });

            boolean isTimeOnly = userOptionList.get(UserOptionsType.MainDisplay.ordinal()).getEnabled() == 1;
            setRelativeLayoutWithoutIcon(relativeLayoutMainTimeOnly, getString(R.string.custom_display_main_time_only),
                    isTimeOnly, new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            changeImageViewState(relativeLayoutMainTimeOnly, UserOptionsType.MainDisplay);
                        }
                    });

            // Brightness uses the same mapping: 0 activates the indoor row, 1 the outdoor row.
            boolean isBrightnessIndoor = userOptionList.get(UserOptionsType.Brightness.ordinal()).getEnabled() == 0;
            setRelativeLayoutWithoutIcon(relativeLayoutBrightnessIndoor, getString(R.string.custom_brightness_indoor),
                    isBrightnessIndoor, new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            changeImageViewState(relativeLayoutBrightnessIndoor, UserOptionsType.Brightness);
                        }
                    });

            boolean isBrightnessOutdoor = userOptionList.get(UserOptionsType.Brightness.ordinal()).getEnabled() == 1;
            setRelativeLayoutWithoutIcon(relativeLayoutBrightnessOutdoor, getString(R.string.custom_brightness_outdoor),
                    isBrightnessOutdoor, new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            changeImageViewState(relativeLayoutBrightnessOutdoor, UserOptionsType.Brightness);
                        }
                    });         
        } else if (IxsanexCache.getInstance().getCurrentTracker() instanceof SparkTracker || IxsanexCache.getInstance().getCurrentTracker() instanceof SparkPlusTracker) {
            // For Spark trackers only the titles change here. setDisplayList has already hidden
            // the main-display and brightness rows.
            setRelativeLayoutTitleContent(relativeLayoutTitle, getString(R.string.custom_display_main_goal), true);
            setRelativeLayoutTitleContent(relativeLayoutTitle, getString(R.string.activity_display), true);
            setRelativeLayoutTitleContent(relativeLayoutMessage, getString(R.string.customize_display_message), false);
        } else if (IxsanexCache.getInstance().getCurrentTracker() instanceof GloTracker) {
            // Glo trackers get only the brightness pair, with the same 0 = indoor, 1 = outdoor
            // mapping as Spur Plus.
            boolean isBrightnessIndoor = userOptionList.get(UserOptionsType.Brightness.ordinal()).getEnabled() == 0;
            setRelativeLayoutWithoutIcon(relativeLayoutBrightnessIndoor, getString(R.string.custom_brightness_indoor),
                    isBrightnessIndoor, new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            changeImageViewState(relativeLayoutBrightnessIndoor, UserOptionsType.Brightness);
                        }
                    });

            boolean isBrightnessOutdoor = userOptionList.get(UserOptionsType.Brightness.ordinal()).getEnabled() == 1;
            setRelativeLayoutWithoutIcon(relativeLayoutBrightnessOutdoor, getString(R.string.custom_brightness_outdoor),
                    isBrightnessOutdoor, new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            changeImageViewState(relativeLayoutBrightnessOutdoor, UserOptionsType.Brightness);
                        }
                    });

            setRelativeLayoutTitleContent(relativeLayoutTitle, getString(R.string.activity_display), true);
            setRelativeLayoutTitleContent(relativeLayoutMessage, getString(R.string.customize_display_message), false);
        } else {
            setRelativeLayoutTitleContent(relativeLayoutTitle, getString(R.string.activity_display), true);
            setRelativeLayoutTitleContent(relativeLayoutMessage, getString(R.string.customize_display_message), false);
        }

        // On Spark trackers, wrist raise is a plain toggle and the Left/Right row is always
        // hidden.
        if (IxsanexCache.getInstance().getCurrentTracker() instanceof SparkTracker || IxsanexCache.getInstance().getCurrentTracker() instanceof SparkPlusTracker) {
            boolean activatedDisplay = userOptionList.get(UserOptionsType.WristRaise.ordinal()).getEnabled() == 1;
            setRelativeLayoutWithoutIcon(relativeLayoutActiveDisplay, getString(R.string.activate_display_wrist_raise),
                    activatedDisplay, new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            changeImageViewState(relativeLayoutActiveDisplay, UserOptionsType.WristRaise);
                        }
                    });
            setVisibilityForWristOption(false);
        } else {
            // On other trackers, the toggle is shown and the Left/Right row is visible only while
            // WristRaise is enabled with value 1.
            boolean enable = userOptionList.get(UserOptionsType.WristRaise.ordinal()).getEnabled() == 1;
            setRelativeLayoutWithoutIcon(relativeLayoutActiveDisplay, getString(R.string.activate_display_wrist_raise),
                    enable, new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            //set user options
                            changeImageViewState(relativeLayoutActiveDisplay, UserOptionsType.WristRaise);
                            // enable is the value read during this render. The row's visibility is
                            // set again whenever reloadView redraws the screen.
                            setVisibilityForWristOption(enable);
                        }
                    });

            // Puts the stored text into enum-name form, for example "LEFT" or "left" becomes
            // "Left", so that WristOption.valueOf can match it.
            String strWrist = userOptionList.get(UserOptionsType.WristRaise.ordinal()).getValue();
            if(strWrist != null) {
                strWrist = strWrist.substring(0, 1).toUpperCase() + strWrist.substring(1).toLowerCase();
            }

            final String wristValue;
            // A null value defaults to Left. Otherwise the parsed constant picks the side, and any
            // constant other than Left gives Right.
            if (userOptionList.get(UserOptionsType.WristRaise.ordinal()).getValue() == null ||
                    WristOptionFragment.WristOption.valueOf(strWrist) == WristOptionFragment.WristOption.Left) {
                wristValue = WristOptionFragment.WristOption.Left.name();
            } else {
                wristValue = WristOptionFragment.WristOption.Right.name();
            }

            boolean isVisible = enable;
            setVisibilityForWristOption(isVisible);

            // Shows the localised Left or Right label. Tapping the row opens WristOptionFragment
            // over the home content frame, with the current side under the key "Wrist".
            setRelativeLayoutItem(relativeLayoutWristOption, getString(R.string.wrist),
                    wristValue.equalsIgnoreCase(WristOptionFragment.WristOption.Left.name())
                            ? getString(R.string.left)
                            : getString(R.string.right),
                    userOptionList.get(UserOptionsType.WristRaise.ordinal()).getEnabled() == 1, new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            WristOptionFragment wristOptionFragment = new WristOptionFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("Wrist", wristValue);

                            ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content, wristOptionFragment,
                                    WristOptionFragment.LOG_TAG, false, bundle);
                        }
                    });

        }

        // Glo trackers get a three-part note whose middle part opens DialogPopUpCustomizeDisplay
        // when tapped.
        if (IxsanexCache.getInstance().isGloTracker()) {
            String messageContent1 = getString(R.string.customize_display_message_2);
            String messageContent2 = getString(R.string.customize_display_message_3);
            String messageContent3 = getString(R.string.customize_display_message_4);

            SpannableStringBuilder spannableString = new SpannableStringBuilder(messageContent1);
            spannableString.append(" ");
    
            spannableString.append(messageContent2);
            // The span covers only the text just appended. If part one plus the space is 11
            // characters and part two is 5, the builder length is 16 and the span runs from 16 - 5
            // = 11 to 16. Flags 0 applies the span with no special flag.
            spannableString.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(View textView) {
                        DialogPopUpCustomizeDisplay imagePopup = new DialogPopUpCustomizeDisplay();
                        Bundle bundle = new Bundle();
                        ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content, imagePopup, "BGM_INFO_PAGE_FRAGMENT", false, bundle);
                    }
                },
                spannableString.length() - messageContent2.length(),
                spannableString.length(),
                0
            );
            spannableString.append(" ");
    
            spannableString.append(messageContent3);
    
            // Without LinkMovementMethod, taps on the TextView would not reach the ClickableSpan.
            message.setMovementMethod(LinkMovementMethod.getInstance());
            message.setText(spannableString, TextView.BufferType.SPANNABLE);
        } else {
            // Other trackers get a single plain message with no tappable part.
            String messageContent = getString(R.string.customize_display_message_5);
            SpannableStringBuilder spannableString = new SpannableStringBuilder(messageContent);
    
            message.setText(spannableString);
        }

    }

    /**
     * GONE removes the wrist row from the layout, so the rows below it move up.
     */
    private void setVisibilityForWristOption(boolean isEnable) {
        if (isEnable) {
            relativeLayoutWristOption.setVisibility(View.VISIBLE);
        } else {
            relativeLayoutWristOption.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when the fragment is detached. Otherwise it posts to the UI thread, shows the
     * loading indicator, builds an edited copy of every option for the tapped type and sends that
     * full list to the controller. The cached list is not changed here.
     */
    private void changeImageViewState(RelativeLayout relativeLayout, UserOptionsType userOptType) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoadingIndicatorActivity(getActivity());
                    // The toggle's activated flag is what the row last showed. Rules that use it
                    // write the opposite: an activated toggle writes 0 and an inactive one writes
                    // 1.
                    ImageView ivToggleAlarm = (ImageView) relativeLayout.findViewById(R.id.imgToggleAlarm);
                    List<UserOption> updatedUserOptionList = new ArrayList<>();
                    for (UserOption item : userOptionList) {
                        Logger.debug(CustomizeDisplayFragment.class, String.valueOf(item.getEnabled()) + "#" + "UserOptions " + item.getUserOptionsType() + "," + userOptType + ": enable ? " + ivToggleAlarm.isActivated());
                        try {
                            // Each option is cloned so the cached list is not changed before the
                            // tracker accepts the update; reloadView later rereads the options
                            // from IxsanexCache.
                            UserOption newItem = (UserOption) item.clone();
                            // Spur: the tapped option takes the opposite of its toggle, and all
                            // other options keep their values.
                            if (IxsanexCache.getInstance().getCurrentTracker() instanceof SpurTracker) {
                                if (newItem.getUserOptionsType() == userOptType) {
                                    newItem.setEnabled(!ivToggleAlarm.isActivated() ? 1 : 0);
                                }
                            } else if (IxsanexCache.getInstance().getCurrentTracker() instanceof SpurPlusTracker) {
                                // Spur Plus: wrist raise follows its toggle, while MainDisplay and
                                // Brightness flip their stored value. Because these two are
                                // two-row choices, no single toggle state describes them.
                                if ((userOptType == UserOptionsType.WristRaise) || (userOptType == UserOptionsType.MainDisplay) || (userOptType == UserOptionsType.Brightness)) {
                                    if (userOptType == UserOptionsType.WristRaise) {
                                        if (newItem.getUserOptionsType() == userOptType) {
                                            newItem.setEnabled(!ivToggleAlarm.isActivated() ? 1 : 0);
                                        }
                                    } else if (userOptType == UserOptionsType.MainDisplay) {
                                        if (newItem.getUserOptionsType() == userOptType) {
                                            // Example: MainDisplay 0 (time with goal) becomes 1
                                            // (time only), and 1 becomes 0. Any value other than 0
                                            // becomes 0.
                                            newItem.setEnabled(newItem.getEnabled() == 0 ? 1 : 0);
                                        }
                                    } else if (userOptType == UserOptionsType.Brightness) {
                                        if (newItem.getUserOptionsType() == userOptType) {
                                            newItem.setEnabled(newItem.getEnabled() == 0 ? 1 : 0);
                                        }
                                    }
                                } else {
                                    // Any other type on Spur Plus is a single choice. The tapped
                                    // option becomes 1 and every other option becomes 0, except
                                    // WristRaise, AutoSleep, MainDisplay and Brightness, which
                                    // keep their values. Tapping Distance while Steps is 1 sends
                                    // Steps 0 and Distance 1, and tapping an already enabled
                                    // metric still sends it as 1.
                                    if (newItem.getUserOptionsType() == userOptType) {
                                        newItem.setEnabled(1);
                                    } else {
                                        if ((newItem.getUserOptionsType() == UserOptionsType.WristRaise) || (newItem.getUserOptionsType() == UserOptionsType.AutoSleep) ||
                                                (newItem.getUserOptionsType() == UserOptionsType.MainDisplay) || (newItem.getUserOptionsType() == UserOptionsType.Brightness)) {
                                            // Do nothing
                                        } else {
                                            newItem.setEnabled(0);
                                        }
                                    }
                                }
                            } else if (IxsanexCache.getInstance().getCurrentTracker() instanceof SparkTracker || IxsanexCache.getInstance().getCurrentTracker() instanceof SparkPlusTracker) {
                                // Spark and Spark Plus: the tapped option flips its stored value,
                                // and the toggle state is not read.
                                if (newItem.getUserOptionsType() == userOptType) {
                                    newItem.setEnabled(newItem.getEnabled() == 0 ? 1 : 0);
                                }
                            } else {
                                // Glo and other trackers: wrist raise and the metric rows follow
                                // their toggle, while Brightness flips its stored value as on Spur
                                // Plus.
                                if ((userOptType == UserOptionsType.WristRaise) || (userOptType == UserOptionsType.Brightness)) {
                                    if (userOptType == UserOptionsType.WristRaise) {
                                        if (newItem.getUserOptionsType() == userOptType) {
                                            newItem.setEnabled(!ivToggleAlarm.isActivated() ? 1 : 0);
                                        }
                                    } else if (userOptType == UserOptionsType.Brightness) {
                                        if (newItem.getUserOptionsType() == userOptType) {
                                            newItem.setEnabled(newItem.getEnabled() == 0 ? 1 : 0);
                                        }
                                    }
                                } else {
                                    if (newItem.getUserOptionsType() == userOptType) {
                                        newItem.setEnabled(!ivToggleAlarm.isActivated() ? 1 : 0);
                                    }
                                }
                            }
                            // Clones keep the original order, so positions still match the
                            // ordinals. If cloning fails, that option is left out of the list sent
                            // to the controller.
                            updatedUserOptionList.add(newItem);
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                    }

                    // WristRaise and Brightness each go to their own controller call. MainDisplay
                    // and every metric row go to setTrackerDisplay. Each call receives the full
                    // edited list.
                    if (userOptType == UserOptionsType.WristRaise) {
                        controller.setTrackerWristRaise(updatedUserOptionList);
                    } else if (userOptType == UserOptionsType.Brightness) {
                        controller.setTrackerBrightness(updatedUserOptionList);
                    } else {
                        controller.setTrackerDisplay(updatedUserOptionList);
                    }
                }
            });
        }
    }

    /**
     * Sets the upper-cased screen title and makes the left header image pop this fragment off the
     * back stack.
     */
    private void setHeaderViewContent(RelativeLayout relativeLayoutHeader) {
        TextView tvTitle = (TextView) relativeLayoutHeader.findViewById(R.id.lblHeaderTitle);
        ImageView ivPrevious = (ImageView) relativeLayoutHeader.findViewById(R.id.imgHeaderLeft);

        tvTitle.setText(getString(R.string.customize_display).toUpperCase());
        ivPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
    }

    /**
     * Each branch skips the types that are not metric rows, fills the rest through
     * getRelativeLayout (which makes each such row visible) and then hides the sections that
     * tracker does not use. Labels come from the user_options_list array, read by the type's
     * ordinal.
     */
    private void setDisplayList(List<UserOption> userOptions) {
        String[] users = this.getResources().getStringArray(R.array.user_options_list);
        if (IxsanexCache.getInstance().getCurrentTracker() instanceof SpurTracker) {
            for (final UserOption userOption : userOptions) {
                // Spur also skips IntensityMins, so its label always comes from the plain ordinal
                // and its row is hidden after the loop.
                if ((userOption.getUserOptionsType() == UserOptionsType.MainDisplay) || (userOption.getUserOptionsType() == UserOptionsType.WristRaise) || (userOption.getUserOptionsType() == UserOptionsType.AutoSleep) ||
                        (userOption.getUserOptionsType() == UserOptionsType.Sleep) || (userOption.getUserOptionsType() == UserOptionsType.IntensityMins) ||
                        (userOption.getUserOptionsType() == UserOptionsType.Brightness)) {
                } else {
                    setRelativeLayoutMenuContent(getRelativeLayout(userOption.getUserOptionsType()), getDrawable(userOption.getUserOptionsType()),
                            users[userOption.getUserOptionsType().ordinal()], userOption.getEnabled() == 1, new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View v) {
                                    //change toggle image state
                                    changeImageViewState(getRelativeLayout(userOption.getUserOptionsType()), userOption.getUserOptionsType());
                                }
                            });
                }
            }
            relativeLayoutIntensityMins.setVisibility(View.GONE);
            relativeLayoutMainTitle.setVisibility(View.GONE);
            relativeLayoutMainMessage.setVisibility(View.GONE);
            relativeLayoutMainTimeGoal.setVisibility(View.GONE);
            relativeLayoutMainTimeOnly.setVisibility(View.GONE);
            relativeLayoutBrightness.setVisibility(View.GONE);
            relativeLayoutBrightnessIndoor.setVisibility(View.GONE);
            relativeLayoutBrightnessOutdoor.setVisibility(View.GONE);

        } else if (IxsanexCache.getInstance().getCurrentTracker() instanceof SpurPlusTracker) {
            for (final UserOption userOption : userOptions) {
                if ((userOption.getUserOptionsType() == UserOptionsType.MainDisplay) || (userOption.getUserOptionsType() == UserOptionsType.WristRaise) || (userOption.getUserOptionsType() == UserOptionsType.AutoSleep) ||
                        (userOption.getUserOptionsType() == UserOptionsType.Sleep) || (userOption.getUserOptionsType() == UserOptionsType.Brightness)) {
                } else {
                    // For IntensityMins the label is read from the array entry two places before
                    // its ordinal. Every other type uses its ordinal directly.
                    int index =  userOption.getUserOptionsType().ordinal();
                    if (userOption.getUserOptionsType() == UserOptionsType.IntensityMins) {
                        index = index - 2;
                    }
                    setRelativeLayoutMenuContent(getRelativeLayout(userOption.getUserOptionsType()), getDrawable(userOption.getUserOptionsType()),
                            users[index], userOption.getEnabled() == 1, new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View v) {
                                    //change toggle image state
                                    changeImageViewState(getRelativeLayout(userOption.getUserOptionsType()), userOption.getUserOptionsType());
                                }
                            });
                }
            }
            
            // Hidden after the loop because getRelativeLayout may have made the ActiveTime row
            // visible while filling it.
            relativeLayoutActiveTime.setVisibility(View.GONE);
            // Only a tracker the cache reports as a new Spur Plus shows the brightness section.
            // Otherwise the three brightness rows are removed.
            if (IxsanexCache.getInstance().isNewSpurPlus()) {
                relativeLayoutBrightness.setVisibility(View.VISIBLE);
                relativeLayoutBrightnessIndoor.setVisibility(View.VISIBLE);
                relativeLayoutBrightnessOutdoor.setVisibility(View.VISIBLE);
            } else {
                relativeLayoutBrightness.setVisibility(View.GONE);
                relativeLayoutBrightnessIndoor.setVisibility(View.GONE);
                relativeLayoutBrightnessOutdoor.setVisibility(View.GONE);
            }
        } else if ((IxsanexCache.getInstance().getCurrentTracker() instanceof SparkTracker) || (IxsanexCache.getInstance().getCurrentTracker() instanceof SparkPlusTracker)) {
            for (final UserOption userOption : userOptions) {
                if ((userOption.getUserOptionsType() == UserOptionsType.MainDisplay) || (userOption.getUserOptionsType() == UserOptionsType.WristRaise) || (userOption.getUserOptionsType() == UserOptionsType.AutoSleep) ||
                        (userOption.getUserOptionsType() == UserOptionsType.Sleep) || (userOption.getUserOptionsType() == UserOptionsType.Brightness)) {
                } else {
                    int index =  userOption.getUserOptionsType().ordinal();
                    if (userOption.getUserOptionsType() == UserOptionsType.IntensityMins) {
                        index = index - 2;
                    }
                    setRelativeLayoutMenuContent(getRelativeLayout(userOption.getUserOptionsType()), getDrawable(userOption.getUserOptionsType()),
                            users[index], userOption.getEnabled() == 1, new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View v) {
                                    //change toggle image state
                                    changeImageViewState(getRelativeLayout(userOption.getUserOptionsType()), userOption.getUserOptionsType());
                                }
                            });
                }
            }
            // ActiveTime is hidden after the loop, as on Spur Plus. The main-display and
            // brightness sections are removed for Spark trackers.
            relativeLayoutActiveTime.setVisibility(View.GONE);
            relativeLayoutMainTitle.setVisibility(View.GONE);
            relativeLayoutMainMessage.setVisibility(View.GONE);
            relativeLayoutMainTimeGoal.setVisibility(View.GONE);
            relativeLayoutMainTimeOnly.setVisibility(View.GONE);
            relativeLayoutBrightness.setVisibility(View.GONE);
            relativeLayoutBrightnessIndoor.setVisibility(View.GONE);
            relativeLayoutBrightnessOutdoor.setVisibility(View.GONE);
        } else {
            for (final UserOption userOption : userOptions) {
                if ((userOption.getUserOptionsType() == UserOptionsType.MainDisplay) || (userOption.getUserOptionsType() == UserOptionsType.WristRaise) || (userOption.getUserOptionsType() == UserOptionsType.AutoSleep) ||
                        (userOption.getUserOptionsType() == UserOptionsType.Sleep) || (userOption.getUserOptionsType() == UserOptionsType.Brightness)) {
                } else {
                    int index =  userOption.getUserOptionsType().ordinal();
                    if (userOption.getUserOptionsType() == UserOptionsType.IntensityMins) {
                        index = index - 2;
                    }
                    setRelativeLayoutMenuContent(getRelativeLayout(userOption.getUserOptionsType()), getDrawable(userOption.getUserOptionsType()),
                            users[index], userOption.getEnabled() == 1, new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View v) {
                                    //change toggle image state
                                    changeImageViewState(getRelativeLayout(userOption.getUserOptionsType()), userOption.getUserOptionsType());
                                }
                            });
                }
            }
            // Glo and any other tracker share this branch. Only a GloTracker keeps the brightness
            // title and rows visible.
            relativeLayoutActiveTime.setVisibility(View.GONE);
            relativeLayoutMainTitle.setVisibility(View.GONE);
            relativeLayoutMainMessage.setVisibility(View.GONE);
            relativeLayoutMainTimeGoal.setVisibility(View.GONE);
            relativeLayoutMainTimeOnly.setVisibility(View.GONE);
            int brightnessVisibility = IxsanexCache.getInstance().getCurrentTracker() instanceof GloTracker ? View.VISIBLE : View.GONE;
            relativeLayoutBrightness.setVisibility(brightnessVisibility);
            relativeLayoutBrightnessIndoor.setVisibility(brightnessVisibility);
            relativeLayoutBrightnessOutdoor.setVisibility(brightnessVisibility);
        }
    }

    /**
     * Sets and shows the row's icon, then applies the same label, toggle and click setup as rows
     * without an icon.
     */
    private void setRelativeLayoutMenuContent(RelativeLayout relativeLayout, int imgResourceId, String lblTxt, boolean isActivated, OnSingleClickListener onSingleClickListener) {
        ImageView lblIcon = (ImageView) relativeLayout.findViewById(R.id.lblIcon);
        GeneralUtil.setImageDrawable(getActivity(), imgResourceId, lblIcon);
        lblIcon.setVisibility(View.VISIBLE);

        setRelativeLayoutWithoutIcon(relativeLayout, lblTxt, isActivated, onSingleClickListener);
    }

    /**
     * The activated flag set here drives the toggle image. changeImageViewState also reads it back
     * to decide the value to send, so it must match the stored option.
     */
    private void setRelativeLayoutWithoutIcon(RelativeLayout relativeLayout, String lblTxt, boolean isActivated, OnSingleClickListener onSingleClickListener) {
        TextView lblMenuItem = (TextView) relativeLayout.findViewById(R.id.lblAlarmTime);
        ImageView ivToggleAlarm = (ImageView) relativeLayout.findViewById(R.id.imgToggleAlarm);

        relativeLayout.setOnClickListener(onSingleClickListener);
        lblMenuItem.setText(lblTxt);
        ivToggleAlarm.setActivated(isActivated);
    }

    /**
     * Fills a title-and-value row, such as the wrist side, and makes the whole row open the given
     * listener.
     */
    private void setRelativeLayoutItem(RelativeLayout relativeLayout, String lblItemTitle, String lblItemContent, boolean isShowArrow, OnSingleClickListener onSingleClickListener) {
        TextView lblTitle = (TextView) relativeLayout.findViewById(R.id.lblItemTitle);
        TextView lblContent = (TextView) relativeLayout.findViewById(R.id.lblItemContent);
        relativeLayout.setOnClickListener(onSingleClickListener);

        lblTitle.setText(lblItemTitle);
        lblContent.setText(lblItemContent);
        relativeLayout.setOnClickListener(onSingleClickListener);
    }

    /**
     * Passing false hides the divider. Passing true does not show it again, so a divider hidden on
     * an earlier render stays hidden.
     */
    private void setRelativeLayoutTitleContent(RelativeLayout relativeLayout, String lblTitle, boolean isShowDivider) {
        TextView lblItemTitle = (TextView) relativeLayout.findViewById(R.id.lblItemTitle);
        if(!isShowDivider) {
            View divider = relativeLayout.findViewById(R.id.divider);
            divider.setVisibility(View.GONE);
        }

        lblItemTitle.setText(lblTitle);
    }

    /**
     * Unlisted types fall back to the steps icon.
     */
    private int getDrawable(UserOptionsType userOptionsType) {
        switch (userOptionsType) {
            case Steps:
                return R.drawable.d_steps;
            case Distance:
                return R.drawable.d_dist;
            case Calories:
                return R.drawable.d_cal;
            case ActiveTime:
                return R.drawable.d_act;
            case IntensityMins:
                return R.drawable.d_im;
            default:
                return R.drawable.d_steps;
        }
    }

    /**
     * Each call also makes the matching row visible, including calls from click handlers. Unlisted
     * types return the Steps row without changing its visibility.
     */
    private RelativeLayout getRelativeLayout(UserOptionsType userOptionsType) {
        switch (userOptionsType) {
            case Steps:
                relativeLayoutSteps.setVisibility(View.VISIBLE);
                return relativeLayoutSteps;
            case Distance:
                relativeLayoutDistance.setVisibility(View.VISIBLE);
                return relativeLayoutDistance;
            case Calories:
                relativeLayoutCaloriesBurnt.setVisibility(View.VISIBLE);
                return relativeLayoutCaloriesBurnt;
            case ActiveTime:
                relativeLayoutActiveTime.setVisibility(View.VISIBLE);
                return relativeLayoutActiveTime;
            case IntensityMins:
                relativeLayoutIntensityMins.setVisibility(View.VISIBLE);
                return relativeLayoutIntensityMins;
            default:
                return relativeLayoutSteps;
        }
    }

    /**
     * Binds every row once. The message label is looked up inside relativeLayoutMessage2 rather
     * than directly in the root view.
     */
    private void initView(View view) {
        relativeLayoutMainTitle = (RelativeLayout) view.findViewById(R.id.viewGroupMainTitle);
        relativeLayoutMainMessage = (RelativeLayout) view.findViewById(R.id.viewGroupMainMessage);
        relativeLayoutMainTimeGoal = (RelativeLayout) view.findViewById(R.id.viewGroupTimeMainGoal);
        relativeLayoutMainTimeOnly = (RelativeLayout) view.findViewById(R.id.viewGroupTimeOnly);
        relativeLayoutBrightness = (RelativeLayout) view.findViewById(R.id.viewGroupBrightnessTitle);
        relativeLayoutBrightnessIndoor = (RelativeLayout) view.findViewById(R.id.viewGroupBrightnessIndoor);
        relativeLayoutBrightnessOutdoor = (RelativeLayout) view.findViewById(R.id.viewGroupBrightnessOutdoor);
        imgToggleTimeGoal = (ImageView) relativeLayoutMainTimeGoal.findViewById(R.id.imgToggleAlarm);
        imgToggleTimeOnly = (ImageView) relativeLayoutMainTimeOnly.findViewById(R.id.imgToggleAlarm);

        relativeLayoutHeader = (RelativeLayout) view.findViewById(R.id.viewGroupHeader);
        relativeLayoutTitle = (RelativeLayout) view.findViewById(R.id.viewGroupTitle);
        relativeLayoutSteps = (RelativeLayout) view.findViewById(R.id.viewGroupSteps);
        relativeLayoutCaloriesBurnt = (RelativeLayout) view.findViewById(R.id.viewGroupCaloriesBurnt);
        relativeLayoutActiveTime = (RelativeLayout) view.findViewById(R.id.viewGroupActiveTime);
        relativeLayoutDistance = (RelativeLayout) view.findViewById(R.id.viewGroupDistance);
        relativeLayoutIntensityMins = (RelativeLayout) view.findViewById(R.id.viewGroupIntensityMins);
        relativeLayoutMessage = (RelativeLayout) view.findViewById(R.id.viewGroupMessage);
        relativeLayoutMessage1 = (RelativeLayout) view.findViewById(R.id.viewGroupMessage1);
        relativeLayoutMessage2 = (RelativeLayout) view.findViewById(R.id.viewGroupMessage2);
        relativeLayoutActiveDisplay = (RelativeLayout) view.findViewById(R.id.viewGroupActiveDisplay);
        relativeLayoutWristOption = (RelativeLayout) view.findViewById(R.id.viewGroupWristOption);
        message = (TextView) relativeLayoutMessage2.findViewById(R.id.lblItemTitle);
    }

    /**
     * Posts to the UI thread, hides the loading indicator, reloads the options from the cache and
     * redraws every row. Does nothing when the fragment is detached.
     */
    public void reloadView() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoadingIndicatorActivity(getActivity());
                    initOptionsList();
                    renderView();
                }
            });
        }
    }
}
