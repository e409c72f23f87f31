/*
 * Shows the user's paired devices as a cover-flow carousel. Under it sit the selected device's
 * name, firmware or model line, last sync time and a swipeable row of action buttons, plus an
 * overflow menu for add, sync, reset and unpair. onCreateView wires a DevicesController subclass
 * whose callbacks send results back into this fragment, binds the views, and renderViewData builds
 * both pagers from the cached user's device list. Scrolling the carousel stores the page index in
 * mIndex and calls refreshView, which redraws icons, menus and labels for that device. Most
 * actions read deviceItemList at mIndex, so the two must stay in step. Most controller callbacks
 * post UI work through runOnUiThread or a main-looper Handler before touching views.
 */
package com.ixsanex.ixsanex.view.device;

import ixsanex.app.base.model.IxsanexDevice;
import ixsanex.app.base.model.scale.SenseScale;
import ixsanex.app.base.model.tracker.AggHeartRateData;
import ixsanex.app.base.model.tracker.BGMData;
import ixsanex.app.base.model.tracker.FirmwareUpdateStatus;
import ixsanex.app.base.model.tracker.GloTracker;
import ixsanex.app.base.model.tracker.SparkPlusTracker;
import ixsanex.app.base.model.tracker.SparkTracker;
import ixsanex.app.base.model.tracker.SpurPlusTracker;
import ixsanex.app.base.model.tracker.SpurTracker;
import ixsanex.app.base.model.tracker.SwiftPlusTracker;
import ixsanex.app.base.model.tracker.SwiftTracker;
import ixsanex.app.base.model.tracker.TiTracker;
import ixsanex.app.base.model.tracker.Tracker;
import ixsanex.app.base.server.ConfigFeatureManager;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.adapter.MenuListAdapter;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.listener.DialogTwoButtonListener;
import com.ixsanex.ixsanex.listener.OnSingleClickListener;
import com.ixsanex.ixsanex.model.DeviceMenuItem;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.DialogHelper;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.util.NotificationService;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.bgm.MeasureBGMResultFragment;
import com.ixsanex.ixsanex.view.dashboard.fragment.DashboardFragment;
import com.ixsanex.ixsanex.view.device.adapter.DevicesPagerAdapter;
import com.ixsanex.ixsanex.view.device.adapter.SlideMenuDevicesAdapter;
import com.ixsanex.ixsanex.view.device.controller.DevicesController;
import com.ixsanex.ixsanex.view.general.GeneralCircleFragment;
import com.ixsanex.ixsanex.view.general.GeneralLayoutInfoFragment;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;
import com.ixsanex.ixsanex.view.pairing.InitialWeighFragment;
import com.ixsanex.ixsanex.view.signup.CreateAccountDeviceSelectActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import me.crosswall.lib.coverflow.CoverFlow;
import me.crosswall.lib.coverflow.core.PagerContainer;

/**
 * This class is main for view devices list view
 * This file contains all the devices related details.
 */
public class DevicesFragment extends IxsanexBaseFragmentNative implements AdapterView.OnItemClickListener {

    /*  Fragment Name */
    private static final String TAG = "DevicesFragment";

    /**
     * Tag passed to GeneralUtil.log for this fragment's log lines.
     */
    public static final String LOG_TAG = "DevicesFragment";

    /* Bundle Tag */
    public static final String TO_UPDATE = "TO_UPDATE";

    /* Bundle Tag */
    public static final String TITLE = "title";

    /* Label for title header */
    private TextView mLblHeaderTitle;
    /* Button for more option */
    private ImageButton mBtnMore;
    /* View holder for device container (include device title and slider) */
    private ViewGroup labelsGroup;
    /* View holder for no device container*/
    private ViewGroup noDevicesGroup;
    /* Label for no devices content */
    private TextView mLblNoDevicesContent;
    /* Button for Add device */
    private Button mBtnAddDevice;
    /* Button for webstore */
    private Button mBtnWebstore;
    /**
     * Wrapper that owns the carousel pager; initView takes mViewPager from it instead of looking
     * the pager up by id.
     */
    private PagerContainer mPagerContainer;
    /**
     * Cover-flow carousel with one page per device; its page index becomes mIndex and drives
     * refreshView.
     */
    private ViewPager mViewPager;
    /**
     * Second pager, under the labels, that pages through the action buttons of the selected
     * device; its adapter is fed deviceMenuItems.
     */
    private ViewPager viewPager;
    /**
     * Overflow popup built fresh on each tap of the more button; the unpair dialog callbacks and
     * the add-device branch dismiss it through this field.
     */
    private ListPopupWindow popupWindow;

    /* List Menu Adapter */
    private MenuListAdapter menuListAdapter;

    /**
     * Carousel adapter holding deviceItemList; successUnpairOrDetach hands it the reloaded list
     * and sets it again so the pages are recreated.
     */
    private DevicesPagerAdapter adapter;

    /* Controller for devices */
    private DevicesController devicesController;

    /* toggle buttons group */
    private LinearLayout toggleGroup;
    private int timeIndex = 0;

    /* Index of current slide page */
    private int mIndex = 0;

    /**
     * Set from the TO_UPDATE argument in handlingBundle; stays false when the fragment has no
     * arguments.
     */
    private boolean toUpdate = false;

    /* List Menu */
    private List<HashMap<String, Object>> menuList;

    /**
     * Devices of the cached user, in carousel order; every index lookup (mIndex, refreshView's
     * loop, initMenuList's position) assumes this order matches the carousel pages.
     */
    private List<IxsanexDevice> deviceItemList;

    /* Label for device name */
    private TextView mLblDeviceName;
    /* Label for last sync */
    private TextView mLblDeviceLastSync;
    /* Label for version */
    private TextView mLblDeviceVersion;
    /* Label for update */
    private TextView mLblDeviceUpdate;

    /**
     * Feature-flag client created in initView; refreshView's Glo branch asks it whether the beta
     * measure label is enabled.
     */
    private ConfigFeatureManager manager;


    /**
     * Adapter of the action-button pager; created in renderViewData only when the host activity is
     * a HomeMemberActivity.
     */
    private SlideMenuDevicesAdapter slideMenuDevicesAdapter;
    /**
     * Action buttons for the selected device; refreshView replaces this list per device type and
     * refreshSlideMenuButton pushes it into the adapter.
     */
    private List<DeviceMenuItem> deviceMenuItems = new ArrayList<>();

    /**
     * Reads launch arguments; Bundle.getBoolean returns false for a missing key, and a null bundle
     * leaves toUpdate at its default false.
     */
    private void handlingBundle(final Bundle b) {
        if (b != null) {
            toUpdate = b.getBoolean(TO_UPDATE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without a parent container no view is inflated and none of the setup below runs.
        if (container == null) {
            return null;
        }

        // Inflated with attachToRoot false, because the fragment framework attaches the returned
        // view itself.
        View root = inflater.inflate(R.layout.devices_fragment, container, false);

        // Arguments are read before any view work so the flags are ready for the steps after.
        handlingBundle(getArguments());

        // Order matters: the controller must exist before listeners can call it, and initView must
        // bind the fields that renderViewData and the listeners dereference.
        initController();
        initView(root);
        initOnClickListener();

        renderViewData();

        if (this.toUpdate) {

        }

        // Posted so refreshView runs after the carousel has laid out its pages; refreshView finds
        // pages with mViewPager.findViewById, which returns nothing before the adapter has created
        // them.
        mViewPager.post(new Runnable() {
            public void run() {
                refreshView(0);
            }
        });

        return root;
    }

    /**
     * Initialize the associate controller for handle API request/response.
     */
    private void initController() {
        // Anonymous subclass: each override turns a controller result into UI work in this
        // fragment, so the controller needs no reference to the fragment's views.
        devicesController = new DevicesController(getActivity()) {
            @Override
            public void onDetachSuccess() {
                // After a tracker detach, the firmware-downloaded flag is cleared so the next
                // device's update label (which needs that flag) stays hidden until a new file is
                // downloaded.
                super.onDetachSuccess();

                IxsanexPreferenceManager.getInstance().setFirmwareDownloaded(false);

                // Shared path for detach and unpair: it clears the cached device and rebuilds the
                // carousel.
                successUnpairOrDetach();
            }

            @Override
            public void onUnpairSuccess() {
                // Scale unpair reaches the same refresh as detach but leaves the
                // firmware-downloaded flag alone.
                super.onUnpairSuccess();

                successUnpairOrDetach();
            }

            @Override
            public void onSleepSuccess() {
                // The flag is cleared first so the guard in showSleepScreen passes and the
                // log-sleep screen opens for this success.
                IxsanexPreferenceManager.getInstance().setSleepState(false);

                showSleepScreen();
            }

            @Override
            public void onResetSuccess() {
                // Skipped when the fragment is detached, since getActivity() is then null.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Casts the host to HomeMemberActivity without a check, so this
                            // callback needs that host; the dashboard's first page is reloaded
                            // from the database after the reset.
                            Fragment fragment = ((HomeMemberActivity) getActivity()).getDashboardFragment(0);

                            if (fragment != null && fragment instanceof DashboardFragment) {
                                ((DashboardFragment) fragment).refreshCurrPageListDataFromDb();
                            }

                            // Calls the overridden hideLoadingIndicator below, so the spinner is
                            // dismissed after the 200 ms delay.
                            hideLoadingIndicator();
                        }
                    });
                }
            }

            @Override
            public void onSyncTrackerSuccess() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // After a sync the spinner goes, the last-sync label is redrawn from
                            // the current device, and the home screen reloads.
                            hideLoadingIndicatorActivity(getActivity());
                            refreshLastSync();

                            // getActivity() is checked again because the runnable runs later, when
                            // the fragment may have detached or the activity may be finishing.
                            if (getActivity() != null && !getActivity().isFinishing() && getActivity() instanceof HomeMemberActivity) {
                                ((HomeMemberActivity) getActivity()).reloadView(false);
                            }
                        }
                    });
                }
            }

            @Override
            public void showMeasureRHR() {
                // Opens the pre-measure heart-rate screen in the full-screen container.
                super.showMeasureRHR();

                directToGeneralCircleFragment(GeneralCircleFragment.GeneralCircleType.PRE_HR_MEASURE);
            }

            @Override
            public void showRHRResults(AggHeartRateData data) {
                // The aggregated reading goes to the result screen through
                // directToRHRResultsFragment.
                super.showRHRResults(data);

                directToRHRResultsFragment(data);
            }

            @Override
            public void showMeasureBGM() {
                // Opens the pre-measure blood glucose screen, the same way as the heart-rate flow.
                super.showMeasureBGM();

                directToGeneralCircleFragment(GeneralCircleFragment.GeneralCircleType.PRE_BGM_MEASURE);
            }

            @Override
            public void showBGMResults(BGMData data) {
                // Forwards the glucose reading to the BGM result screen.
                super.showBGMResults(data);

                directToBGMResultsFragment(data);
            }

            @Override
            public void showMidNightBlockPrompt() {
                // Hides the loader and shows a single-button midnight error dialog with an OK
                // button and no listener.
                super.showMidNightBlockPrompt();
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingIndicatorActivity(getActivity());
                            DialogHelper.getInstance().showSingleButtonBasicDialog(getActivity(), null,
                                    getString(R.string.title_midnight_error),
                                    getString(R.string.msg_error_midnight),
                                    getString(R.string.ok));
                        }
                    });
                }
            }

            @Override
            public void hideLoadingIndicator() {
                // The 200 ms delay runs on the main looper whatever thread calls this; the
                // activity is checked when the runnable runs, not when it was posted.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            hideLoadingIndicatorActivity(getActivity());
                        }
                    }
                }, 200);
            }

            @Override
            public void showBluetoothOffDialog() {
                // Replaces the loader with the platform Bluetooth-off dialog on the UI thread.
                if (getActivity() != null) {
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
            public void showErrorDialog(final ErrorInfo errorInfo, final String button) {
                // Unlike the HTML variant below, this hides the loader and shows the dialog on the
                // calling thread, with no runOnUiThread.
                super.showErrorDialog(errorInfo, button);
                if (getActivity() != null) {
                    hideLoadingIndicatorActivity(getActivity());
                    showSingleButtonBasicDialog(getActivity(),errorInfo,button);
                }
            }

            @Override
            public void showErrorDialogWithHTML(final ErrorInfo errorInfo, final String button) {
                // The loader is hidden at once; the HTML dialog itself is posted to the UI thread,
                // and its button only dismisses it.
                super.showErrorDialogWithHTML(errorInfo, button);
                if (getActivity() != null) {
                    hideLoadingIndicatorActivity(getActivity());
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showSingleButtonBasicDialog(getActivity(), errorInfo, button, true, new DialogSingleButtonListener() {
                                @Override
                                public void onButtonClicked(DialogInterface dialogInterface) {
                                    dialogInterface.dismiss();
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onAuthenticationFailed(final ErrorInfo errorInfo, final String button) {
                // Any authentication failure here ends the session: the dialog's button logs the
                // event and calls doLogOut.
                super.onAuthenticationFailed(errorInfo, button);
                if (getActivity() != null) {
                    hideLoadingIndicatorActivity(getActivity());
                    showSingleButtonBasicDialog(getActivity(), errorInfo, button, false, new DialogSingleButtonListener() {
                        @Override
                        public void onButtonClicked(DialogInterface dialogInterface) {
                            GeneralUtil.log(DevicesFragment.class, LOG_TAG, "Authentication Fail at Device");
                            GeneralUtil.getInstance().doLogOut(getActivity());
                        }
                    });
                }
            }
        };
    }

    /**
     * Render view according to the cached user data.
     */
    private void renderViewData() {
        // Header text is the devices string in upper case.
        mLblHeaderTitle.setText(getString(R.string.devices).toUpperCase());
        menuList = new ArrayList<>();

        deviceItemList = new ArrayList<>();
        // Replaces the empty list made on the line above with the cached user's devices; the
        // carousel, menus and labels below all read this list.
        deviceItemList = IxsanexCache.getInstance().getIxsanexUser().getIxsanexDevices();

        // The empty-state text is HTML markup rendered through GeneralUtil.fromHtml.
        mLblNoDevicesContent.setText(GeneralUtil.fromHtml(getString(R.string.no_devices_content)));

        // Label text depends on the stored firmware status: Updated shows the restore-settings
        // text, any other status shows the OTA update text. refreshView decides whether the label
        // is visible.
        if (IxsanexPreferenceManager.getInstance().getFirmwareUpdateStatus() == FirmwareUpdateStatus.Updated) {
            mLblDeviceUpdate.setText(getString(R.string.restore_settings_btn));
        } else {
            mLblDeviceUpdate.setText(getString(R.string.profile_set_device_ota));
        }

        // The firmware log line runs only when the user has trackers, because it reads the current
        // tracker's firmware version.
        if (IxsanexCache.getInstance().getIxsanexUser().hasTrackers()) {
            GeneralUtil.log(DevicesFragment.class, LOG_TAG, "Check firmware: " +
                    IxsanexPreferenceManager.getInstance().getFirmwareUpdateNew() + ", " +
                    IxsanexCache.getInstance().getCurrentTracker().getFirmwareVersion() + ", " +
                    IxsanexPreferenceManager.getInstance().getFirmwareDownloaded());
        }

        // Builds the overflow menu for the first device so menuListAdapter starts with entries
        // before any scroll.
        initMenuList(0);

        // menuListAdapter starts on this menuList; later rebuilds replace both the field and the
        // adapter's items together, so onItemClick positions match the shown rows.
        menuListAdapter = new MenuListAdapter(getActivity(), menuList);

        adapter = new DevicesPagerAdapter();

        adapter.setContext(getActivity());
        // The carousel adapter gets the same list instance that refreshView and the click handlers
        // index into.
        adapter.setDeviceItemList(deviceItemList);

        mViewPager.setAdapter(adapter);
        mViewPager.setClipChildren(false);
        // A limit of size + 2 keeps every device page alive (for example, 3 devices give a limit
        // of 5). refreshView looks up each page by index and skips any page that is not alive.
        mViewPager.setOffscreenPageLimit(deviceItemList.size() + 2);

        // Overlap lets neighbouring device pages show at the edges behind the selected one.
        mPagerContainer.setOverlapEnabled(true);

        mViewPager.setCurrentItem(0, true);

        // Adds the cover-flow scaling and spacing to the carousel.
        new CoverFlow.Builder().with(mViewPager).scale(0.25f).pagerMargin(-1).spaceSize(-1).build();

        // Device changes are tracked in onPageScrolled, not onPageSelected, so mIndex and the
        // labels update on every scroll frame.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels) {
                GeneralUtil.log(DevicesFragment.class, LOG_TAG, "onPageScrolled: " + position);

                // position is the page at the left of the viewport; during a swipe from page 0 to
                // page 1 it stays 0 until the scroll ends on page 1, and only then does the
                // selection move.
                mIndex = position;

                // refreshView runs on every scroll callback, so icons, menus and labels are
                // redrawn many times during one swipe.
                refreshView(position);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                GeneralUtil.log(DevicesFragment.class, LOG_TAG, "onPageScrolledState: " + state);

                // With one device the labels never hide; with two or more they hide during
                // dragging or settling and show again when the pager is idle.
                if (deviceItemList.size() > 1) {
                    if (state != ViewPager.SCROLL_STATE_IDLE) {
                        labelsGroup.setVisibility(View.INVISIBLE);
                    } else {
                        labelsGroup.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Together with the width/8 padding set in initView, this lets the neighbouring
        // action-button pages peek in at both sides.
        viewPager.setClipToPadding(false);

        // The action-button adapter is built only under HomeMemberActivity; refreshSlideMenuButton
        // later calls this adapter's methods.
        if (getActivity() != null && getActivity() instanceof HomeMemberActivity) {
            slideMenuDevicesAdapter = new SlideMenuDevicesAdapter(getChildFragmentManager(), 0, deviceMenuItems);
        }
        // Starts with an empty button list; refreshView fills deviceMenuItems once the selected
        // page is found.
        viewPager.setAdapter(slideMenuDevicesAdapter);
    }

    /**
     * Refresh the view according to position of current displayed slide
     *
     * @param position item position of current displayed slide
     */
    private void refreshView(int position ) {
        // Receives position on each pass of the loop; the selected page is the one whose index
        // equals position.
        int indexToShow;

        // With devices present, the device labels and action pager show and the empty-state block
        // hides; the else branch does the reverse.
        if (deviceItemList.size() > 0) {
            labelsGroup.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            noDevicesGroup.setVisibility(View.INVISIBLE);

            // Loops over every device so unselected pages get blurred icons and the selected page
            // gets its clear icon, labels and buttons.
            for (int i = 0; i < deviceItemList.size(); i++) {

                // Looks up the page view whose id equals the list index; a device whose page is
                // not found is skipped this pass.
                View view = mViewPager.findViewById(i);
                if (view != null) {
                    final ImageView imgDevice = (ImageView) view.findViewById(R.id.imgDeviceIcon);

                    indexToShow = position;

                    // The overflow menu is rebuilt from position on each found page, so its
                    // entries always follow the selected device, not device i.
                    initMenuList(position);
                    menuListAdapter.setItemsList(menuList);
                    menuListAdapter.notifyDataSetChanged();

                    /* Unselected devices - blur icons */
                    if (i != indexToShow) {
                        // Tracker
                        if (deviceItemList.get(i) instanceof Tracker) {
                            // Among trackers, SwiftPlusTracker alone checks the product code:
                            // exactly AX-A101 (ignoring case) uses the Swift blur, any other code
                            // the Swift Plus blur.
                            if (deviceItemList.get(i) instanceof SwiftPlusTracker) {

                                if (deviceItemList.get(i).getProductCode().equalsIgnoreCase("AX-A101")) {
                                    imgDevice.setImageResource(R.drawable.swift_blur);
                                } else {
                                    imgDevice.setImageResource(R.drawable.swiftplus_blur);
                                }
                            } else if (deviceItemList.get(i) instanceof SpurTracker) {
                                imgDevice.setImageResource(R.drawable.devices_spur_blur);
                            } else if (deviceItemList.get(i) instanceof SpurPlusTracker) {
                                imgDevice.setImageResource(R.drawable.spurplus_blur);
                            } else if (deviceItemList.get(i) instanceof GloTracker) {
                                imgDevice.setImageResource(R.drawable.glo_blur);
                            } else if (deviceItemList.get(i) instanceof SparkTracker) {
                                imgDevice.setImageResource(R.drawable.spark_blur);
                            } else if (deviceItemList.get(i) instanceof SparkPlusTracker) {
                                imgDevice.setImageResource(R.drawable.sparkplus_blur);

                            } else {
                                // Trackers not matched above, such as SwiftTracker and TiTracker,
                                // fall back to the Swift blur image.
                                imgDevice.setImageResource(R.drawable.swift_blur);
                            }
                        }
                        // Scale
                        else if (deviceItemList.get(i) instanceof SenseScale) {
                            // Devices that are neither a Tracker nor a SenseScale keep whatever
                            // icon their page already had.
                            imgDevice.setImageResource(R.drawable.sense_blur_ios);
                        }

                    }
                    /* Selected devices - clear icons */
                    else {

                        /* Tracker */
                        if (deviceItemList.get(i) instanceof SwiftPlusTracker || deviceItemList.get(i) instanceof SwiftTracker
                                || deviceItemList.get(i) instanceof TiTracker) {
                            // Trace for a SwiftPlusTracker: code "AX-A101" gives swift_clear and
                            // the plain name; code "AX-A101-1" fails the exact match above, so it
                            // gets swiftplus_clear, and below the name gains a "+".
                            if (deviceItemList.get(i) instanceof SwiftPlusTracker) {

                                if (deviceItemList.get(i).getProductCode().equalsIgnoreCase("AX-A101")) {
                                    imgDevice.setImageResource(R.drawable.swift_clear);
                                } else {
                                    imgDevice.setImageResource(R.drawable.swiftplus_clear);
                                }
                            }
                            else {
                                imgDevice.setImageResource(R.drawable.swift_clear);
                            }

                            // This suffix check covers every device in the branch, including
                            // SwiftTracker and TiTracker, but only the exact code AX-A101-1
                            // matches.
                            if (deviceItemList.get(i).getProductCode().equalsIgnoreCase("AX-A101-1")) {
                                mLblDeviceName.setText(deviceItemList.get(i).getDeviceName() + "+");
                            } else {
                                mLblDeviceName.setText(deviceItemList.get(i).getDeviceName());
                            }

                            // A new list, not a cleared one, so the adapter keeps its old list
                            // until refreshSlideMenuButton hands over this one.
                            deviceMenuItems = new ArrayList<>();

                            // Sleep and alarm are the two buttons every Swift-family device gets;
                            // the notification button is added only for SwiftPlusTracker.
                            deviceMenuItems.add(new DeviceMenuItem(R.string.btn_log_sleep, R.drawable.btn_devices_sleep_selector, new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View view) {
                                    setTrackerToSleep();
                                }
                            }));
                            deviceMenuItems.add(new DeviceMenuItem(R.string.set_alarm, R.drawable.btn_devices_alarm_selector, new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View view) {
                                    directToAlarmView();
                                }
                            }));

                            // So a SwiftTracker or TiTracker shows 2 action buttons and a
                            // SwiftPlusTracker shows 3.
                            if (deviceItemList.get(i) instanceof SwiftPlusTracker) {
                                deviceMenuItems.add(new DeviceMenuItem(R.string.notifications, R.drawable.btn_devices_notification_swift_plus_selector, new OnSingleClickListener() {
                                    @Override
                                    public void onSingleClick(View view) {
                                        ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content,
                                                new NotificationTrackerFragment(), NotificationTrackerFragment.TAG_LOG, false, null);
                                    }
                                }));
                            }

                            // The update label shows only when all four hold: the firmware version
                            // is known, the product code supports OTA, the stored new firmware
                            // version is newer than the device's version, and the firmware file is
                            // already downloaded. The null check comes first because the comparison
                            // would take a missing version as older than any download.
                            if (deviceItemList.get(i).getFirmwareVersion() != null &&
                                    GeneralUtil.getInstance().supportsOTA(deviceItemList.get(i).getProductCode()) &&
                                    GeneralUtil.compareVersion(IxsanexPreferenceManager.getInstance().getFirmwareUpdateNew(),
                                    deviceItemList.get(i).getFirmwareVersion()) > 0
                                    && IxsanexPreferenceManager.getInstance().getFirmwareDownloaded()) {
                                mLblDeviceUpdate.setVisibility(View.VISIBLE);
                            } else {
                                mLblDeviceUpdate.setVisibility(View.INVISIBLE);
                            }

                            // The version line is the version label, a space, then the device's
                            // firmware version string.
                            mLblDeviceVersion.setText(getString(R.string.profile_set_device_version) + " " + deviceItemList.get(i).getFirmwareVersion());

                        } else if (deviceItemList.get(i) instanceof SpurTracker) {
                            /* Spur */
                            imgDevice.setImageResource(R.drawable.devices_spur);

                            // Spur layout: 7 buttons, in order sleep, heart-rate measure, alarm,
                            // auto sleep, display, notifications, preset heart rate.
                            mLblDeviceName.setText(deviceItemList.get(i).getDeviceName());

                            deviceMenuItems = new ArrayList<>();

                            deviceMenuItems.add(new DeviceMenuItem(R.string.btn_log_sleep, R.drawable.btn_devices_sleep_spur_selector, new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View view) {
                                    setTrackerToSleep();
                                }
                            }));

                            deviceMenuItems.add(new DeviceMenuItem(R.string.measure_hr, R.drawable.btn_devices_measure_hr_spur_selector, new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View view) {
                                    // Starts the resting heart-rate flow; the controller reports
                                    // back through showMeasureRHR and showRHRResults.
                                    devicesController.doMeasureRHR();
                                }
                            }));
                            deviceMenuItems.add(new DeviceMenuItem(R.string.set_alarm, R.drawable.btn_devices_alarm_spur_selector, new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View view) {
                                    directToAlarmView();
                                }
                            }));
                            deviceMenuItems.add(new DeviceMenuItem(R.string.auto_sleep, R.drawable.btn_devices_auto_sleep_spur_selector, new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View view) {
                                    ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content,
                                            new AutoSleepFragment(), AutoSleepFragment.TAG_LOG, false, null);
                                }
                            }));
                            deviceMenuItems.add(new DeviceMenuItem(R.string.customize_display, R.drawable.btn_devices_customize_display_spur_selector, new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View view) {
                                    ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content,
                                            new CustomizeDisplayFragment(), CustomizeDisplayFragment.TAG_LOG, false, null);
                                }
                            }));
                            deviceMenuItems.add(new DeviceMenuItem(R.string.notifications, R.drawable.btn_devices_notification_spur_selector, new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View view) {
                                    ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content,
                                            new NotificationTrackerFragment(), NotificationTrackerFragment.TAG_LOG, false, null);
                                }
                            }));
                            deviceMenuItems.add(new DeviceMenuItem(R.string.preset_hr, R.drawable.btn_devices_preset_hr_spur_selector, new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View view) {
                                    ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content,
                                            new PresetRHRFragment(), PresetRHRFragment.TAG_LOG, false, null);
                                }
                            }));

                            // Same four conditions as in the Swift branch: known firmware, OTA
                            // support, a newer stored version, and a downloaded
                            // file.
                            if (deviceItemList.get(i).getFirmwareVersion() != null && GeneralUtil.getInstance().supportsOTA(deviceItemList.get(i).getProductCode()) &&
                                    GeneralUtil.compareVersion(IxsanexPreferenceManager.getInstance().getFirmwareUpdateNew(), deviceItemList.get(i).getFirmwareVersion()) > 0
                                    && IxsanexPreferenceManager.getInstance().getFirmwareDownloaded()) {
                                mLblDeviceUpdate.setVisibility(View.VISIBLE);
                            } else {
                                mLblDeviceUpdate.setVisibility(View.INVISIBLE);
                            }

                            mLblDeviceVersion.setText(getString(R.string.profile_set_device_version) + " " + deviceItemList.get(i).getFirmwareVersion());

                        } else if (deviceItemList.get(i) instanceof SpurPlusTracker) {
                            /* Spur Plus */
                            imgDevice.setImageResource(R.drawable.spurplus_clear);

                            // Spur Plus layout: 6 buttons, with no heart-rate measure or preset,
                            // and with a move alert.
                            mLblDeviceName.setText(deviceItemList.get(i).getDeviceName());


                            deviceMenuItems = new ArrayList<>();

                            deviceMenuItems.add(new DeviceMenuItem(R.string.btn_log_sleep, R.drawable.btn_devices_sleep_spurplus_selector, new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View view) {
                                    setTrackerToSleep();
                                }
                            }));
                            deviceMenuItems.add(new DeviceMenuItem(R.string.set_alarm, R.drawable.btn_devices_alarm_spurplus_selector, new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View view) {
                                    directToAlarmView();
                                }
                            }));
                            deviceMenuItems.add(new DeviceMenuItem(R.string.auto_sleep, R.drawable.btn_devices_auto_sleep_spurplus_selector, new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View view) {
                                    ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content,
                                            new AutoSleepFragment(), AutoSleepFragment.TAG_LOG, false, null);
                                }
                            }));

                            deviceMenuItems.add(new DeviceMenuItem(R.string.customize_display, R.drawable.btn_devices_customize_display_spurplus_selector, new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View view) {
                                    ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content,
                                            new CustomizeDisplayFragment(), CustomizeDisplayFragment.TAG_LOG, false, null);
                                }
                            }));
                            deviceMenuItems.add(new DeviceMenuItem(R.string.notifications, R.drawable.btn_devices_notification_spurplus_selector, new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View view) {
                                    ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content,
                                            new NotificationTrackerFragment(), NotificationTrackerFragment.TAG_LOG, false, null);
                                }
                            }));
                            deviceMenuItems.add(new DeviceMenuItem(R.string.move_alert, R.drawable.btn_devices_movealert_spurplus_selector, new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View view) {
                                    ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content,
                                            new MoveAlertFragment(), MoveAlertFragment.TAG_LOG, false, null);
                                }
                            }));


                            // Same update check as the other tracker branches. The label stays
                            // hidden unless the downloaded firmware is newer than the device's
                            // version.
                            if (deviceItemList.get(i).getFirmwareVersion() != null && GeneralUtil.getInstance().supportsOTA(deviceItemList.get(i).getProductCode()) &&
                                    GeneralUtil.compareVersion(IxsanexPreferenceManager.getInstance().getFirmwareUpdateNew(), deviceItemList.get(i).getFirmwareVersion()) > 0
                                    && IxsanexPreferenceManager.getInstance().getFirmwareDownloaded()) {
                                mLblDeviceUpdate.setVisibility(View.VISIBLE);
                            } else {
                                mLblDeviceUpdate.setVisibility(View.INVISIBLE);
                            }

                            mLblDeviceVersion.setText(getString(R.string.profile_set_device_version) + " " + deviceItemList.get(i).getFirmwareVersion());
                        } else if (deviceItemList.get(i) instanceof GloTracker) {
                            /* Glo */
                            imgDevice.setImageResource(R.drawable.glo_clear);
                            // Glo layout: 9 buttons, with glucose measure first, then the same set
                            // as Spark.
                            mLblDeviceName.setText(deviceItemList.get(i).getDeviceName());

                            deviceMenuItems = new ArrayList<>();

                            int gloBeta = R.string.btn_measure_glo;

                            // The beta label is used only when the cache reports the current
                            // tracker is Glo and the feature manager enables the beta; otherwise
                            // the plain measure label is used.
                            if (IxsanexCache.getInstance().isGloTracker() && manager.enableGloBeta()) {
                                gloBeta = R.string.btn_measure_glo_beta;
                            }

                            deviceMenuItems.add(new DeviceMenuItem(gloBeta, R.drawable.btn_devices_measurebg_glo_selector, new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View view) {
                                    // Starts glucose measurement; results come back through
                                    // showMeasureBGM and showBGMResults.
                                    devicesController.doMeasureBGM();
                                }
                            }));
                            deviceMenuItems.add(new DeviceMenuItem(R.string.btn_log_sleep, R.drawable.btn_devices_sleep_glo_selector, new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View view) {
                                    setTrackerToSleep();
                                }
                            }));
                            deviceMenuItems.add(new DeviceMenuItem(R.string.measure_hr, R.drawable.btn_devices_measure_hr_glo_selector, new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View view) {
                                    devicesController.doMeasureRHR();
                                }
                            }));
                            deviceMenuItems.add(new DeviceMenuItem(R.string.set_alarm, R.drawable.btn_devices_alarm_glo_selector, new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View view) {
                                    directToAlarmView();
                                }
                            }));
                            deviceMenuItems.add(new DeviceMenuItem(R.string.auto_sleep, R.drawable.btn_devices_auto_sleep_glo_selector, new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View view) {
                                    ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content,
                                            new AutoSleepFragment(), AutoSleepFragment.TAG_LOG, false, null);
                                }
                            }));
                            deviceMenuItems.add(new DeviceMenuItem(R.string.customize_display, R.drawable.btn_devices_customize_display_glo_selector, new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View view) {
                                    ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content,
                                            new CustomizeDisplayFragment(), CustomizeDisplayFragment.TAG_LOG, false, null);
                                }
                            }));
                            deviceMenuItems.add(new DeviceMenuItem(R.string.notifications, R.drawable.btn_devices_notification_glo_selector, new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View view) {
                                    ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content,
                                            new NotificationTrackerFragment(), NotificationTrackerFragment.TAG_LOG, false, null);
                                }
                            }));
                            deviceMenuItems.add(new DeviceMenuItem(R.string.preset_hr, R.drawable.btn_devices_preset_hr_glo_selector, new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View view) {
                                    ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content,
                                            new PresetRHRFragment(), PresetRHRFragment.TAG_LOG, false, null);
                                }
                            }));
                            deviceMenuItems.add(new DeviceMenuItem(R.string.move_alert, R.drawable.btn_devices_movealert_glo_selector, new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View view) {
                                    ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content,
                                            new MoveAlertFragment(), MoveAlertFragment.TAG_LOG, false, null);
                                }
                            }));


                            if (deviceItemList.get(i).getFirmwareVersion() != null && GeneralUtil.getInstance().supportsOTA(deviceItemList.get(i).getProductCode()) &&
                                    GeneralUtil.compareVersion(IxsanexPreferenceManager.getInstance().getFirmwareUpdateNew(), deviceItemList.get(i).getFirmwareVersion()) > 0
                                    && IxsanexPreferenceManager.getInstance().getFirmwareDownloaded()) {
                                mLblDeviceUpdate.setVisibility(View.VISIBLE);
                            } else {
                                mLblDeviceUpdate.setVisibility(View.INVISIBLE);
                            }

                            mLblDeviceVersion.setText(getString(R.string.profile_set_device_version) + " " + deviceItemList.get(i).getFirmwareVersion());
                        } else if (deviceItemList.get(i) instanceof SparkTracker) {
                            /* SparkTracker */
                            imgDevice.setImageResource(R.drawable.device_spark);
                            // Spark layout: 8 buttons: sleep, heart-rate measure, alarm, auto
                            // sleep, display, notifications, preset heart rate, move alert.
                            mLblDeviceName.setText(deviceItemList.get(i).getDeviceName());

                            deviceMenuItems = new ArrayList<>();

                            deviceMenuItems.add(new DeviceMenuItem(R.string.btn_log_sleep, R.drawable.btn_devices_sleep_spark_selector, new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View view) {
                                    setTrackerToSleep();
                                }
                            }));
                            deviceMenuItems.add(new DeviceMenuItem(R.string.measure_hr, R.drawable.btn_devices_measure_hr_spark_selector, new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View view) {
                                    devicesController.doMeasureRHR();
                                }
                            }));
                            deviceMenuItems.add(new DeviceMenuItem(R.string.set_alarm, R.drawable.btn_devices_alarm_spark_selector, new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View view) {
                                    directToAlarmView();
                                }
                            }));
                            deviceMenuItems.add(new DeviceMenuItem(R.string.auto_sleep, R.drawable.btn_devices_auto_sleep_spark_selector, new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View view) {
                                    ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content,
                                            new AutoSleepFragment(), AutoSleepFragment.TAG_LOG, false, null);
                                }
                            }));
                            deviceMenuItems.add(new DeviceMenuItem(R.string.customize_display, R.drawable.btn_devices_customize_display_spark_selector, new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View view) {
                                    ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content,
                                            new CustomizeDisplayFragment(), CustomizeDisplayFragment.TAG_LOG, false, null);
                                }
                            }));
                            deviceMenuItems.add(new DeviceMenuItem(R.string.notifications, R.drawable.btn_devices_notification_spark_selector, new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View view) {
                                    ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content,
                                            new NotificationTrackerFragment(), NotificationTrackerFragment.TAG_LOG, false, null);
                                }
                            }));
                            deviceMenuItems.add(new DeviceMenuItem(R.string.preset_hr, R.drawable.btn_devices_preset_hr_spark_selector, new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View view) {
                                    ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content,
                                            new PresetRHRFragment(), PresetRHRFragment.TAG_LOG, false, null);
                                }
                            }));
                            deviceMenuItems.add(new DeviceMenuItem(R.string.move_alert, R.drawable.btn_devices_movealert_spark_selector, new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View view) {
                                    ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content,
                                            new MoveAlertFragment(), MoveAlertFragment.TAG_LOG, false, null);
                                }
                            }));


                            if (deviceItemList.get(i).getFirmwareVersion() != null && GeneralUtil.getInstance().supportsOTA(deviceItemList.get(i).getProductCode()) &&
                                    GeneralUtil.compareVersion(IxsanexPreferenceManager.getInstance().getFirmwareUpdateNew(), deviceItemList.get(i).getFirmwareVersion()) > 0
                                    && IxsanexPreferenceManager.getInstance().getFirmwareDownloaded()) {
                                mLblDeviceUpdate.setVisibility(View.VISIBLE);
                            } else {
                                mLblDeviceUpdate.setVisibility(View.INVISIBLE);
                            }

                            mLblDeviceVersion.setText(getString(R.string.profile_set_device_version) + " " + deviceItemList.get(i).getFirmwareVersion());
                        } else if (deviceItemList.get(i) instanceof SparkPlusTracker) {
                            /* SparkPlusTracker */
                            imgDevice.setImageResource(R.drawable.device_sparkplus);
                            // Spark Plus uses the same 8 buttons as Spark, with its own drawables.
                            mLblDeviceName.setText(deviceItemList.get(i).getDeviceName());

                            deviceMenuItems = new ArrayList<>();

                            deviceMenuItems.add(new DeviceMenuItem(R.string.btn_log_sleep, R.drawable.btn_devices_sleep_sparkplus_selector, new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View view) {
                                    setTrackerToSleep();
                                }
                            }));
                            deviceMenuItems.add(new DeviceMenuItem(R.string.measure_hr, R.drawable.btn_devices_measure_hr_sparkplus_selector, new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View view) {
                                    devicesController.doMeasureRHR();
                                }
                            }));
                            deviceMenuItems.add(new DeviceMenuItem(R.string.set_alarm, R.drawable.btn_devices_alarm_sparkplus_selector, new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View view) {
                                    directToAlarmView();
                                }
                            }));
                            deviceMenuItems.add(new DeviceMenuItem(R.string.auto_sleep, R.drawable.btn_devices_auto_sleep_sparkplus_selector, new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View view) {
                                    ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content,
                                            new AutoSleepFragment(), AutoSleepFragment.TAG_LOG, false, null);
                                }
                            }));
                            deviceMenuItems.add(new DeviceMenuItem(R.string.customize_display, R.drawable.btn_devices_customize_display_sparkplus_selector, new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View view) {
                                    ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content,
                                            new CustomizeDisplayFragment(), CustomizeDisplayFragment.TAG_LOG, false, null);
                                }
                            }));
                            deviceMenuItems.add(new DeviceMenuItem(R.string.notifications, R.drawable.btn_devices_notification_sparkplus_selector, new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View view) {
                                    ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content,
                                            new NotificationTrackerFragment(), NotificationTrackerFragment.TAG_LOG, false, null);
                                }
                            }));
                            deviceMenuItems.add(new DeviceMenuItem(R.string.preset_hr, R.drawable.btn_devices_preset_hr_sparkplus_selector, new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View view) {
                                    ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content,
                                            new PresetRHRFragment(), PresetRHRFragment.TAG_LOG, false, null);
                                }
                            }));
                            deviceMenuItems.add(new DeviceMenuItem(R.string.move_alert, R.drawable.btn_devices_movealert_sparkplus_selector, new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View view) {
                                    ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content,
                                            new MoveAlertFragment(), MoveAlertFragment.TAG_LOG, false, null);
                                }
                            }));


                            if (deviceItemList.get(i).getFirmwareVersion() != null && GeneralUtil.getInstance().supportsOTA(deviceItemList.get(i).getProductCode()) &&
                                    GeneralUtil.compareVersion(IxsanexPreferenceManager.getInstance().getFirmwareUpdateNew(), deviceItemList.get(i).getFirmwareVersion()) > 0
                                    && IxsanexPreferenceManager.getInstance().getFirmwareDownloaded()) {
                                mLblDeviceUpdate.setVisibility(View.VISIBLE);
                            } else {
                                mLblDeviceUpdate.setVisibility(View.INVISIBLE);
                            }

                            mLblDeviceVersion.setText(getString(R.string.profile_set_device_version) + " " + deviceItemList.get(i).getFirmwareVersion());
                        } else if (deviceItemList.get(i) instanceof SenseScale) {
                            /* Scale */
                            imgDevice.setImageResource(R.drawable.ixsanex_sense_front_ios);

                            // Scale layout: 2 buttons, weigh-in and scale users.
                            deviceMenuItems = new ArrayList<>();


                            deviceMenuItems.add(new DeviceMenuItem(R.string.btn_weigh_in,
                                    R.drawable.btn_devices_weighin_selector, new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View view) {
                                    directToWeighInView();
                                }
                            }));

                            deviceMenuItems.add(new DeviceMenuItem(R.string.btn_sense_users,
                                    R.drawable.btn_devices_sense_users_selector, new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View view) {
                                    directToSenseUserView();
                                }
                            }));

                            // For a scale the update label is always hidden, and the second line
                            // shows the model label plus the product code instead of a firmware
                            // version.
                            mLblDeviceName.setText(deviceItemList.get(i).getDeviceName());
                            mLblDeviceUpdate.setVisibility(View.INVISIBLE);
                            mLblDeviceVersion.setText(getString(R.string.profile_set_device_model) + " " +
                                    deviceItemList.get(i).getProductCode());

                        }

                        // Runs only for the selected page. A device type that matched no branch
                        // still gets this call, and the buttons built for the previously selected
                        // device are pushed again.
                        refreshSlideMenuButton();

                        // Redraws the last-sync line for the device at mIndex, which the page
                        // listener set just before this call.
                        refreshLastSync();
                    }
                }
            }
        } else {
            // Empty state: the labels, the more button and the action pager hide, so the overflow
            // menu is unreachable without devices.
            labelsGroup.setVisibility(View.INVISIBLE);
            mBtnMore.setVisibility(View.INVISIBLE);
            viewPager.setVisibility(View.INVISIBLE);
            noDevicesGroup.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Called from refreshView after deviceMenuItems is replaced; the update is posted to the UI
     * thread and skipped if the fragment is detached.
     */
    public void refreshSlideMenuButton() {

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Gives the adapter the newest button list; the list object changes on each
                    // device switch, so it has to be handed over again each time.
                    slideMenuDevicesAdapter.updateAdapter(deviceMenuItems);
                    slideMenuDevicesAdapter.notifyDataSetChanged();

                    // Handler() with no looper binds to the current thread, here the main thread
                    // inside runOnUiThread; after 50 ms the button pager goes back to its first
                    // page.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            viewPager.setCurrentItem(0);
                        }
                    }, 50);

                }
            });
        }
    }

    /**
     * Initialize the view component.
     *
     * @param view The root view.
     */
    private void initView(View view) {
        // All lookups use the inflated root passed in; this must run before renderViewData and
        // initOnClickListener, which use these fields.
        mLblHeaderTitle = (TextView) view.findViewById(R.id.lblHeaderTitle);
        mBtnMore = (ImageButton) view.findViewById(R.id.imgBtnMore);

        labelsGroup   = (ViewGroup) view.findViewById(R.id.deviceLabelsMain);
        noDevicesGroup = (ViewGroup) view.findViewById(R.id.noDeviceContainer);
        mLblNoDevicesContent = (TextView) view.findViewById(R.id.lblNoDeviceContent);
        mBtnAddDevice        = (Button) view.findViewById(R.id.btnAddDevice);
        mBtnWebstore   = (Button) view.findViewById(R.id.btnWebStore);

        mLblDeviceName = (TextView) view.findViewById(R.id.lblDeviceTitle);
        mLblDeviceLastSync = (TextView) view.findViewById(R.id.lblDeviceLastSync);
        mLblDeviceVersion = (TextView) view.findViewById(R.id.lblDeviceVersion);
        mLblDeviceUpdate = (TextView) view.findViewById(R.id.lblDeviceUpdate);


        mPagerContainer = (PagerContainer) view.findViewById(R.id.pager_container);
        viewPager = (ViewPager) view.findViewById(R.id.viewPagerSlider);

        // Inset the action-button pager by an eighth of the screen width on each side, for example
        // 135 px each on a 1080 px screen, so neighbouring pages stay partly visible.
        viewPager.setPadding(GeneralUtil.getWidth(getActivity()) / 8, 0, GeneralUtil.getWidth(getActivity()) / 8, 0);

        // The carousel pager lives inside PagerContainer, so it is taken from there rather than
        // looked up by id.
        mViewPager = mPagerContainer.getViewPager();

        // Created with a fixed service address; refreshView's Glo branch reads its beta flag.
        manager = new ConfigFeatureManager("https://service.example/api");
    }

    /**
     * Redirect user to general circle fragment
     *
     * @param type     circle type
     */
    private void directToGeneralCircleFragment(GeneralCircleFragment.GeneralCircleType type) {
        // The app-resume and busy flags are set before opening a full-screen flow, as in the
        // weigh-in and add-device paths.
        IxsanexCache.getInstance().setAppResume(false);
        IxsanexCache.getInstance().setBusy(true);

        Bundle bundle = new Bundle();
        // The circle type travels as its enum ordinal, so reordering GeneralCircleType constants
        // changes which screen the receiver builds.
        bundle.putInt("TAG_CIRCLE_TYPE", type.ordinal());

        ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content_full,
                new GeneralCircleFragment(), GeneralCircleFragment.TAG_LOG, bundle);
    }

    /**
     * Redirect user to RHR Results fragment
     *
     * @param data aggHeartRateData
     */
    private void directToRHRResultsFragment(AggHeartRateData data) {
        Bundle bundle = new Bundle();
        // The heart rate goes both as a plain int and inside the parcelled aggregate.
        bundle.putInt("TAG_HR_VALUE", data.getHeartRate());
        bundle.putParcelable("TAG_HR_DATA", data);
        bundle.putBoolean("TAG_FROM_DASHBOARD", true);

        // Shown in the full-screen container with the from-dashboard flag set.
        ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content_full,
                new MeasureHRResultFragment(), MeasureHRResultFragment.TAG_LOG, bundle);
    }

    /**
     * Opens the glucose result screen with the parcelled reading and the from-dashboard flag.
     */
    private void directToBGMResultsFragment(BGMData bgmData) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("TAG_BGM_DATA", bgmData);
        bundle.putBoolean("TAG_FROM_DASHBOARD", true);

        ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content_full,
                new MeasureBGMResultFragment(), MeasureHRResultFragment.TAG_LOG, bundle);
    }

    /**
     * Initialize on click listener for all of the components
     */
    private void initOnClickListener() {
        // All handlers are set once per created view; refreshDevices recreates the view and so
        // runs this again.
        mBtnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu();
            }
        });

        mBtnAddDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flags are set before leaving for device selection; COME_FROM_PROFILE tells that
                // activity it was started from here.
                IxsanexCache.getInstance().setAppResume(false);
                IxsanexCache.getInstance().setBusy(true);

                Bundle bundle = new Bundle();
                bundle.putBoolean("COME_FROM_PROFILE", true);

                ViewUtils.switchActivity(getActivity(), CreateAccountDeviceSelectActivity.class, false, bundle);
            }
        });

        mBtnWebstore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the shop link in whatever app handles ACTION_VIEW, then plays the slide-in
                // animation.
                Uri uriUrl = Uri.parse("https://service.example/link?p=shop");

                Intent intent = new Intent(Intent.ACTION_VIEW, uriUrl);

                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        mLblDeviceUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // update only if the device is tracker
                if (deviceItemList.get(mIndex) instanceof Tracker) {
                    IxsanexCache.getInstance().setAppResume(false);
                    IxsanexCache.getInstance().setBusy(true);

                    Bundle b = new Bundle();
                    // The firmware-update info screen is chosen by enum ordinal, with the device
                    // passed alongside it.
                    b.putInt("TAG_CIRCLE_TYPE", GeneralLayoutInfoFragment.GeneralInformationType.UPDATE_FIRMWARE.ordinal());
                    // The device is cast to Parcelable; the cast fails at runtime for any Tracker
                    // type that does not implement Parcelable.
                    b.putParcelable("TAG_DEVICE", (Parcelable) deviceItemList.get(mIndex));

                    ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content_full,
                            new GeneralLayoutInfoFragment(), GeneralLayoutInfoFragment.TAG_LOG, false, b);
                }
            }
        });

    }

    /**
     * Redirect user to Initial Measurement fragment for Weigh in
     */
    private void directToWeighInView() {
        IxsanexCache.getInstance().setAppResume(false);
        IxsanexCache.getInstance().setBusy(true);

        // With an initial weight on record, the weigh-in circle opens for this account only
        // (SCAN_ALL false); without one, the initial weigh screen opens outside setup with no
        // scale user.
        if (GeneralUtil.getInstance().hasInitWeight()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("SCAN_ALL", false);
            bundle.putString("ACCOUNTID", IxsanexCache.getInstance().getIxsanexUserAccountID());

            GeneralCircleFragment c = new GeneralCircleFragment();

            // The circle type is put into the bundle after the fragment is created; the bundle is
            // attached in the addFragment call below.
            bundle.putInt("TAG_CIRCLE_TYPE", GeneralCircleFragment.GeneralCircleType.WEIGH_IN.ordinal());

            ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content_full,
                    c, GeneralCircleFragment.TAG_LOG, false, bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putParcelable("SENSEUSER", null);
            bundle.putBoolean("FROM_SETUP", false);

            ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content_full,
                    new InitialWeighFragment(), InitialWeighFragment.TAG_LOG, bundle);
        }
    }

    /**
     * Redirect user to Sense Users fragment
     */

    private void directToSenseUserView() {
        // Opens the scale-users list in the normal content area, not the full-screen one.
        ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content,
                new SenseUsersFragment(), SenseUsersFragment.LOG_TAG, false, null);
    }

    /**
     * Redirect user to Set Alarm Fragment
     */
    private void directToAlarmView() {
        // The alarm screen is added under the literal tag ALARM_FRAGMENT.
        ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content,
                new AlarmFragment(), "ALARM_FRAGMENT", false, null);
    }

    /**
     * Tracker to sleep
     */
    private void setTrackerToSleep() {
        // The loader is shown before the controller call; onSleepSuccess later hides it through
        // showSleepScreen.
        IxsanexCache.getInstance().setAppResume(false);
        showLoadingIndicatorActivity(getActivity(), getString(R.string.setting_to_sleep_mode));

        devicesController.setTrackerToSleep();
    }

    /**
     * Initialize the menu list for availability of the items according the devices.
     */
    private void initMenuList(int position) {
        // Always a new list; callers must pass it to menuListAdapter through setItemsList, or the
        // popup keeps the old rows while onItemClick reads the new ones.
        menuList = new ArrayList<>();

        if (this.deviceItemList != null) {
            // Add-new-device appears only while fewer than two devices are paired, and it is
            // always first.
            if (this.deviceItemList.size() < 2) {
                HashMap<String, Object> map = new HashMap<>();
                map.put(TITLE, getString(R.string.profile_add_new_device));
                menuList.add(map);
            }

            // position must be a valid index when the list is not empty. Examples: one
            // SwiftTracker gives [add, sync, reset, unpair]; two devices with a scale selected
            // give [unpair]; no devices give [add]; a null list gives an empty menu.
            if (this.deviceItemList.size() > 0) {
                // Trackers get a sync option, Swift/Ti trackers also a reset option
                if (this.deviceItemList.get(position) instanceof Tracker) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put(TITLE, getString(R.string.profile_set_device_sync_now));
                    menuList.add(map);

                    if (this.deviceItemList.get(position) instanceof SwiftTracker
                            || this.deviceItemList.get(position) instanceof SwiftPlusTracker
                            || this.deviceItemList.get(position) instanceof TiTracker) {
                        HashMap<String, Object> map2 = new HashMap<>();
                        map2.put(TITLE, getString(R.string.profile_set_device_reset_device));
                        menuList.add(map2);
                    }
                }
                // Unpair is the last entry for any selected device.
                HashMap<String, Object> map = new HashMap<>();
                map.put(TITLE, getString(R.string.profile_set_device_unpair_device));
                menuList.add(map);
            }
        }
    }

    /**
     * Show sleep screen dialog
     */
    private void showSleepScreen() {
        // Posted to the UI thread because onSleepSuccess calls this from the controller.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoadingIndicatorActivity(getActivity());

                    // Guarded by the sleep-state flag, so the sleep start time and the log-sleep
                    // screen are recorded once per sleep period; onSleepSuccess clears the flag
                    // just before.
                    if (!IxsanexPreferenceManager.getInstance().getSleepState()) {
                        // The current time in milliseconds is stored as the start of the sleep
                        // period before the flag is set.
                        IxsanexPreferenceManager.getInstance().setStepTrackerLastSleep(Calendar.getInstance().getTimeInMillis());
                        IxsanexPreferenceManager.getInstance().setSleepState(true);

                        IxsanexCache.getInstance().setBusy(true);

                        GeneralCircleFragment c = new GeneralCircleFragment();
                        Bundle b = new Bundle();
                        b.putInt("TAG_CIRCLE_TYPE", GeneralCircleFragment.GeneralCircleType.LOG_SLEEP.ordinal());

                        ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content_full, c, GeneralCircleFragment.TAG_LOG, false, b);
                    }
                }
            });
        }
    }

    /**
     * Show more menu list
     */
    private void showMoreMenu() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            // A new popup each time, anchored to the more button and using the shared
            // menuListAdapter, so it shows whatever the last initMenuList built.
            popupWindow = new ListPopupWindow(getActivity());

            // ColorDrawable(0) is fully transparent, so only the adapter's rows are drawn.
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.setAnchorView(mBtnMore);
            popupWindow.setAdapter(menuListAdapter);
            // Width is a fixed 600 pixels, not density-scaled.
            popupWindow.setWidth(600);
            // Row taps go to this fragment's onItemClick, which matches the row by its title text.
            popupWindow.setOnItemClickListener(this);
            popupWindow.show();
        }
    }

    /**
     * Refresh last sync time according to the current displayed slide
     */
    public void refreshLastSync() {
        // Needs a bound label and at least one device; mIndex must still be in range.
        if (mLblDeviceLastSync != null && deviceItemList.size() > 0) {
            // The whole device list is serialised with Gson only for this log line.
            String text = new Gson().toJson(deviceItemList);

            Logger.info(DevicesFragment.class, "refreshLastSync: device list: " + text);

            // The date string is turned into label text by setDeviceSyncedDate.
            setDeviceSyncedDate(deviceItemList.get(mIndex).getLastSyncDate());
        }
    }

    /**
     * Set device synced date according to its corresponding last sync time
     *
     * @param deviceSynced device lastSync value to display
     */
    private void setDeviceSyncedDate(String deviceSynced) {
        Logger.info(DevicesFragment.class, "setDeviceSyncedDate: " + deviceSynced);

        // Trackers get the last-sync label with a space; scales get the last-weigh title followed
        // by a colon. Both format the date through validateDashboardLastSyncDate.
        if (deviceItemList.get(mIndex) instanceof Tracker) {
            mLblDeviceLastSync.setText(getString(R.string.dashboard_last_sync) + " " +
                    GeneralUtil.validateDashboardLastSyncDate(deviceSynced, getActivity()));
        } else {
            mLblDeviceLastSync.setText(getString(R.string.sense_last_weigh_title) + ": " +
                    GeneralUtil.validateDashboardLastSyncDate(deviceSynced, getActivity()));
        }
    }

    /**
     * Refresh update notification
     */
    public void refreshUpdate() {
        // The update label is hidden first; refreshView shows it again only if the four update
        // conditions hold.
        mLblDeviceUpdate.setVisibility(View.INVISIBLE);

        if (deviceItemList.size() > 0) {
            if (deviceItemList.get(mIndex) instanceof Tracker) {
                // The version comes from the cache's current tracker, not from the list entry at
                // mIndex.
                mLblDeviceVersion.setText(getString(R.string.profile_set_device_version) + " " +
                        IxsanexCache.getInstance().getCurrentTracker().getFirmwareVersion());
            }
        }

        if (getActivity() != null) {
            // Restart the notification service with BLE resume requested
            Intent intent = new Intent(getActivity(), NotificationService.class);
            Bundle bundle = new Bundle();
            // The flag sits in a nested bundle under the extra key BLE, so the service must read
            // that bundle to see it.
            bundle.putBoolean("RESUMEBLE", true);

            intent.putExtra("BLE", bundle);

            // From Android O on, a service started from the background must use
            // startForegroundService and then enter the foreground quickly; older versions use
            // startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getActivity().startForegroundService(intent);
            } else {
                getActivity().startService(intent);
            }
        }
    }

    public void refreshDevices() {
        // Detaching and re-attaching the same fragment destroys and recreates its view, so
        // onCreateView runs again and the whole setup repeats; allowing state loss lets this
        // commit even after the state is saved.
        getFragmentManager().beginTransaction().detach(this).attach(this).commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume scrolls the carousel back to the first device, and the scroll callbacks
        // reset mIndex and the labels.
        mViewPager.setCurrentItem(0, true);
    }

    /* ================================================= */
    /*                      HELPER                       */
    /* ================================================= */


    /**
     * Successfully unpair device or detach tracker from account
     */
    private void successUnpairOrDetach() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoadingIndicatorActivity(getActivity());

                    // The device type is read at mIndex before the list is reloaded, so it must
                    // still point at the removed device.
                    if (deviceItemList.get(mIndex) instanceof Tracker) {
                        GeneralUtil.log(DevicesFragment.class, LOG_TAG, "Unpaired tracker success");

                        IxsanexCache.getInstance().setCurrentTracker(null);
                    } else {
                        GeneralUtil.log(DevicesFragment.class, LOG_TAG, "Unpaired scale success");

                        IxsanexCache.getInstance().setCurrentScale(null);
                    }

                    // The list is reloaded from the cache, which now lacks the removed device.
                    deviceItemList = IxsanexCache.getInstance().getIxsanexUser().getIxsanexDevices();
                    // Index 1 moves back to 0, and any other index stays. Example: with two
                    // devices, removing the second (index 1) selects the remaining one at 0;
                    // removing the first (index 0) stays at 0, now the former second device.
                    mIndex = (mIndex == 1) ? mIndex - 1 : mIndex;

                    adapter.setDeviceItemList(deviceItemList);
                    adapter.notifyDataSetChanged();

                    // Setting the adapter again makes the carousel rebuild every page for the
                    // shorter list, not just be notified of the change.
                    mViewPager.setAdapter(adapter);

                    // The menu is rebuilt for the first device and handed to the popup adapter so
                    // both use the same list.
                    initMenuList(0);

                    menuListAdapter.setItemsList(menuList);
                    menuListAdapter.notifyDataSetChanged();

                    mViewPager.setCurrentItem(mIndex, true);
                    // refreshView is posted so it runs after the new pages are laid out and can be
                    // found by index.
                    mViewPager.post(new Runnable()
                    {
                        public void run()
                        {
                            refreshView(mIndex);
                        }
                    });
                }
            });
        }
    }

    /* ================================================= */
    /*                      OVERRIDE                     */
    /* ================================================= */

    /**
     * Callback method to be invoked when an item in this view has been
     * clicked.
     * <p/>
     * Implementers can call getItemAtPosition(position) if they need
     * to access the data associated with the selected item.
     *
     * @param parent   The AdapterView where the click happened.
     * @param view     The view within the AdapterView that was clicked (this
     *                 will be a view provided by the adapter)
     * @param position The position of the view in the adapter.
     * @param id       The row id of the item that was clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Each row is identified by its displayed, localised title, not by its position; titles
        // must therefore stay distinct strings.
        String title = menuList.get(position).get(TITLE).toString();
        if (title.equalsIgnoreCase(getString(R.string.profile_add_new_device))) {
            IxsanexCache.getInstance().setAppResume(false);

            Bundle bundle = new Bundle();
            bundle.putBoolean("COME_FROM_PROFILE", true);

            // Add device: the resume flag is cleared, the device-selection activity opens as from
            // the profile, and the popup closes.
            ViewUtils.switchActivity(getActivity(), CreateAccountDeviceSelectActivity.class, false, bundle);

            popupWindow.dismiss();
        } else if (title.equalsIgnoreCase(getString(R.string.profile_set_device_sync_now))) {
            // Sync keeps the popup open and shows a loader; onSyncTrackerSuccess hides it and
            // refreshes the views.
            showLoadingIndicatorActivity(getActivity(), getString(R.string.syncing_data));
            devicesController.syncTracker();
        } else if (title.equalsIgnoreCase(getString(R.string.profile_set_device_unpair_device))) {
            // unpair scale or tracker

            if (!GeneralUtil.getInstance().isOnline(getActivity())) {
                showNoNetworkDialog(getActivity());
            } else {
                // Detect whether scale or tracker
                if (deviceItemList.get(mIndex) instanceof Tracker) {
                    showTwoButtonBasicDialog(getActivity(), getString(R.string.dialog_unpair_device_title),
                            getString(R.string.dialog_unpair_device_content),
                            getString(R.string.dialog_unpair_device_unpair_button), getString(R.string.cancel), new DialogTwoButtonListener() {
                                @Override
                                public void onBtnPositiveClick(DialogInterface dialogInterface) {
                                    showLoadingIndicatorActivity(getActivity());
                                    // Trackers are detached with the session token; success
                                    // arrives in onDetachSuccess, which also clears the
                                    // firmware-downloaded flag.
                                    devicesController.doDetachDevice(IxsanexCache.getInstance().getSessionToken());

                                    popupWindow.dismiss();
                                    dialogInterface.dismiss();
                                }

                                @Override
                                public void onBtnNegativeClick(DialogInterface dialogInterface) {
                                    dialogInterface.dismiss();
                                }

                                // Other positive-click forms of the listener; only the
                                // one-argument form does work in this dialog.
                                @Override
                                public void onBtnPositiveClick(DialogInterface dialogInterface, int whichButton) {

                                }

                                @Override
                                public void onBtnPositiveClick(DialogInterface dialogInterface, int whichButton, int media) {

                                }
                            });
                } else {                    // A scale
                    // Any device that is not a Tracker takes the scale path, with scale-specific
                    // confirmation text.
                    showTwoButtonBasicDialog(getActivity(), getString(R.string.dialog_unpair_device_title),
                            getString(R.string.dialog_unpair_device_sense_content),
                            getString(R.string.dialog_unpair_device_unpair_button), getString(R.string.cancel), new DialogTwoButtonListener() {
                                @Override
                                public void onBtnPositiveClick(DialogInterface dialogInterface) {
                                    // call unpair device api
                                    DialogHelper.getInstance().showLoadingIndicator(getActivity(), "", "loading_indicator");
                                    // Scale unpair goes through doUnpairSense; success arrives in
                                    // onUnpairSuccess and then successUnpairOrDetach.
                                    devicesController.doUnpairSense(IxsanexCache.getInstance().getSessionToken());

                                    popupWindow.dismiss();
                                    dialogInterface.dismiss();
                                }

                                @Override
                                public void onBtnNegativeClick(DialogInterface dialogInterface) {
                                    dialogInterface.dismiss();
                                }

                                @Override
                                public void onBtnPositiveClick(DialogInterface dialogInterface, int whichButton) {

                                }

                                @Override
                                public void onBtnPositiveClick(DialogInterface dialogInterface, int whichButton, int media) {

                                }
                            });
                }
            }

        } else if (title.equalsIgnoreCase(getString(R.string.profile_set_device_reset_device))) {
            // reset tracker

            if (!GeneralUtil.getInstance().isOnline(getActivity())) {
                showNoNetworkDialog(getActivity());
            } else {
                // Reset is offered only for SwiftTracker, SwiftPlusTracker and TiTracker, as
                // initMenuList adds the entry only for those.
                showTwoButtonBasicDialog(getActivity(), getString(R.string.dialog_reset_device_title),
                        getString(R.string.dialog_reset_device_content),
                        getString(R.string.dialog_reset_device_reset_button), getString(R.string.cancel), new DialogTwoButtonListener() {
                            @Override
                            public void onBtnPositiveClick(DialogInterface dialogInterface) {
                                showLoadingIndicatorActivity(getActivity(), getString(R.string.resetting_data));
                                // The confirm handler starts the reset and leaves the dialog and
                                // popup open; onResetSuccess reloads the dashboard data and hides
                                // the loader.
                                devicesController.resetTracker();
                            }

                            @Override
                            public void onBtnNegativeClick(DialogInterface dialogInterface) {
                                // Cancel only dismisses the dialog; the popup stays open.
                                dialogInterface.dismiss();
                            }

                            @Override
                            public void onBtnPositiveClick(DialogInterface dialogInterface, int whichButton) {

                            }

                            @Override
                            public void onBtnPositiveClick(DialogInterface dialogInterface, int whichButton, int media) {

                            }
                        });
            }

        }
    }

}
