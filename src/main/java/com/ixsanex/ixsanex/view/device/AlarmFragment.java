/*
 * Shows the device's stored alarms in a list, opens AlarmEditFragment to add one (blocked once the
 * adapter already holds five), and deletes one when its row is swiped left. onCreateView runs
 * initController, initView, renderViewData and then initOnClickListener. renderViewData depends on
 * the first two, because it loads the saved alarms through the controller and fills the bound
 * views. The anonymous AlarmController subclass turns controller callbacks into UI work: it
 * toggles the loading indicator and shows error or session-expired dialogs. On a successful update
 * it replaces mAlarmItemList and the adapter data on the UI thread. changeLabelAlarmInfoParam then
 * re-anchors the info label under the list or under the empty view, depending on whether any
 * alarms remain.
 */
package com.ixsanex.ixsanex.view.device;

import ixsanex.app.base.model.tracker.AlarmData;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.DialogHelper;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.device.adapter.AlarmListAdapter;
import com.ixsanex.ixsanex.view.device.controller.AlarmController;
import com.ixsanex.ixsanex.widget.LinearLayoutManagerWrapContent;
import com.ixsanex.ixsanex.widget.RecyclerViewEmptySupport;

import java.util.List;

public class AlarmFragment extends IxsanexBaseFragmentNative {
    private static final String TAG_LOG = AlarmFragment.class.getName();

    // ui
    private TextView mBtnEdit;
    private TextView mLblHeaderTitle;
    private TextView mLblAlarmInfo;

    private ImageButton mImgBtnAdd;
    private ImageView mBtnHeaderBack;

    private RecyclerViewEmptySupport mAlarmList;

    // adapter
    private AlarmListAdapter mAlarmListAdapter;
    private LinearLayoutManager mLayoutManager;

    // model
    private List<AlarmData> mAlarmItemList;
    private AlarmData mLastModifyAlarmItem;

    // controller
    private AlarmController alarmController;

    /**
     * Holds the toast that is still inside its 2-second window; null means the next setToast call
     * creates and shows a new toast.
     */
    private Toast myToast = null;

    public enum ALARM_ACTION {ADD, EDIT, REMOVE}

    private ALARM_ACTION mLastModifyAlarmAction = ALARM_ACTION.ADD;
    private int mLastModifyAlarmPosition;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // check is container existed in current context
        if (container == null) {
            // Without a container nothing is inflated or bound, so every view field, the adapter
            // and the controller stay null.
            return null;
        }

        // load alarm fragment in to container
        View view = inflater.inflate(R.layout.alarm_fragment, container, false);

        // initialize all view component
        initializedViewComponent(view);
        return view;
    }

    /**
     * Order matters: renderViewData calls alarmController.getSavedAlarmItemList and uses the bound
     * views, and initOnClickListener dereferences the buttons bound in initView.
     */
    private void initializedViewComponent(View view) {
        // init the controller
        initController();
        // init the view
        initView(view);
        // render view data
        renderViewData(view);
        // init view on click listener
        initOnClickListener();
    }

    private void initController() {
        alarmController = new AlarmController(getActivity()) {
            @Override
            public void showErrorDialog(final ErrorInfo errorInfo, final String processName) {
                super.showErrorDialog(errorInfo, processName);
                // The loading overlay is hidden before the dialog appears, so a failed update does
                // not leave the indicator covering the error.
                hideLoadingIndicatorActivity(getActivity());
                // if update alarm failed on server
                showSingleButtonBasicDialog(getActivity(), errorInfo, processName);

            }

            @Override
            public void showLoadingIndicator() {
                showLoadingIndicatorActivity(getActivity(), getString(R.string.setting_alarm));
            }

            @Override
            public void showBluetoothOffDialog() {
                DialogHelper.getInstance().showBluetoothOffDialog(getActivity());
            }

            @Override
            public void onUpdateAlarmSuccess(final List<AlarmData> alarmDataList) {
                super.onUpdateAlarmSuccess(alarmDataList);

                if (getActivity() != null) {
                    // All list and adapter updates are posted to the UI thread, and the whole
                    // update is skipped when the fragment is no longer attached to an activity.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingIndicatorActivity(getActivity());
                            // The server's list replaces the local reference before
                            // changeLabelAlarmInfoParam runs, so the label is anchored according
                            // to the new alarm count; the adapter receives the same list.
                            mAlarmItemList = alarmDataList;
                            changeLabelAlarmInfoParam();
                            mAlarmListAdapter.setmAlarmDataList(alarmDataList);

                            Logger.info(AlarmFragment.class, "Updated alarm to server success");
                        }
                    });
                }
            }

            @Override
            public void onAuthenticationFailed(ErrorInfo errorInfo, String processName) {
                super.onAuthenticationFailed(errorInfo, processName);

                hideLoadingIndicatorActivity(getActivity());
                // The session-expired dialog's only button logs the user out and then dismisses
                // the dialog.
                showSingleButtonBasicDialog(getActivity(),
                        getString(R.string.dialog_session_expired_title),
                        getString(R.string.dialog_session_expired_content),
                        getString(R.string.ok),
                        new DialogSingleButtonListener() {
                            @Override
                            public void onButtonClicked(DialogInterface dialogInterface) {
                                // log message
                                GeneralUtil.log(AlarmFragment.class, TAG_LOG, "Authentication Fail at Alarm");

                                // do log out
                                GeneralUtil.getInstance().doLogOut(getActivity());

                                dialogInterface.dismiss();
                            }
                        });
            }
        };
    }

    private void initOnClickListener() {
        /* back button listener */
        mBtnHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });

        /* add button listener */
        mImgBtnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {

                    // The limit is checked against the adapter's item count. With five alarms
                    // listed, a tap shows the maximum-five toast instead of opening the editor.
                    if (mAlarmListAdapter.getItemCount() >= 5) {
                        setToast(getString(R.string.toast_message_maximum_five_alarm));
                    } else {
                        // The editor is added into frame_home_member_content_full under the tag
                        // "ALARM_EDIT_FRAGMENT", with no arguments.
                        ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content_full,
                                new AlarmEditFragment(), "ALARM_EDIT_FRAGMENT", null);
                    }
                }
            }
        });
    }

    private void renderViewData(View view) {
        // set header title and make all caps
        mLblHeaderTitle.setText(getString(R.string.alarm));
        mLblHeaderTitle.setAllCaps(true);

        // set layout manager for alarm list
        mLayoutManager = new LinearLayoutManagerWrapContent(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // asign layout manager to alarm list
        mAlarmList.setLayoutManager(mLayoutManager);

        // set empty view to recycle view
        mAlarmList.setEmptyView(view.findViewById(R.id.emptyView));
        // use the default item animation
        mAlarmList.setItemAnimator(new DefaultItemAnimator());

        // load alarm items from local DB
        mAlarmItemList = alarmController.getSavedAlarmItemList();

        // getSavedAlarmItemList must return a non-null list here, because size() is called on it
        // directly and the same list is handed to the adapter.
        GeneralUtil.log(AlarmFragment.class, TAG_LOG, "Stored alarm: " + mAlarmItemList.size());

        // hide edit alarm items text view
        mBtnEdit.setVisibility(View.INVISIBLE);

        // send data to adapter
        mAlarmListAdapter = new AlarmListAdapter(getActivity(), this, mAlarmItemList);
        mAlarmListAdapter.hasStableIds();
        // asign adapter to alarm list
        mAlarmList.setAdapter(mAlarmListAdapter);
        // set has fix size to reallocate layout dynamically
        mAlarmList.setHasFixedSize(false);

        // The swipe callback uses both mAlarmList and mAlarmListAdapter, so it is attached only
        // after the adapter has been set.
        initSwipe();

        // change alarm info description margin top to alarm list margin top
        changeLabelAlarmInfoParam();
    }

    private void initView(View view) {
        // bind init ui and controller
        mLblHeaderTitle = (TextView) view.findViewById(R.id.lblHeaderTitle);

        mBtnEdit = (TextView) view.findViewById(R.id.btnEdit);
        mBtnHeaderBack = (ImageView) view.findViewById(R.id.btnHeaderBack);

        mImgBtnAdd = (ImageButton) view.findViewById(R.id.imgBtnAdd);

        mAlarmList = (RecyclerViewEmptySupport) view.findViewById(R.id.alarmItemList);

        mLblAlarmInfo = (TextView) view.findViewById(R.id.lblAlarmInfo);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void initSwipe() {
        // Zero drag flags disable reordering, and LEFT is the only swipe direction, so every swipe
        // that completes reaches onSwiped as LEFT.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The row is removed through the controller by adapter position, and then the
                // whole adapter is told its data changed so every row is rebound.
                int position = viewHolder.getAdapterPosition();
                if (direction == ItemTouchHelper.LEFT) {
                    alarmController.removeAlarmListItem(position);
                    mAlarmListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                    float dX, float dY, int actionState, boolean isCurrentlyActive) {
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    View itemView = viewHolder.itemView;
                    // The delete icon is a square whose side is one third of the row height, inset
                    // one side-length from the right edge and vertically centred. For a 150 px
                    // row, width is 50, so the icon spans right-100 to right-50 and top+50 to
                    // bottom-50.
                    float height = (float) itemView.getBottom() - (float) itemView.getTop();
                    float width = height / 3;

                    // A positive dX means a rightward drag, which draws nothing extra; only the
                    // leftward branch paints.
                    if(dX > 0){
                    } else {
                        Paint p = new Paint();
                        p.setColor(GeneralUtil.getColor(R.color.alarm_edit_delete_alarm, getActivity()));
                        // dX is negative while swiping left, so the coloured background runs from
                        // right+dX to right. At dX = -200 it covers the last 200 px of the row and
                        // grows as the swipe continues.
                        RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), itemView.getRight(), (float) itemView.getBottom());
                        c.drawRect(background, p);
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.close_white_button);
                        RectF destination = new RectF((float) itemView.getRight() - 2*width, (float) itemView.getTop() + width, itemView.getRight() - width, (float) itemView.getBottom() - width);
                        c.drawBitmap(bitmap, null, destination, p);
                    }
                }
                // The super call is what translates the item view itself by dX; the custom drawing
                // only paints the area the row uncovers.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState,
                        isCurrentlyActive);
            }
        };
        ItemTouchHelper touchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        touchHelper.attachToRecyclerView(mAlarmList);
    }

    /***********************************************
     *          get-set method
     * ********************************************/

    public AlarmController getController() {
        // Returns the instance created in initController, which is null until onCreateView has run
        // with a non-null container.
        return alarmController;
    }

    /***********************************************
     *              custom common method
     * ********************************************/

    /** method to change positioning of
     * alarm info label [ alarm("@string/rlayout_alarm_info") ]
     * according to visibility of alarm list [ alarm("@string/rlayout_alarm_list") ]
     * */
    public void changeLabelAlarmInfoParam() {
        // RelativeLayout keeps one rule per verb, so each addRule(BELOW, ...) replaces the
        // previous anchor and the label can switch between the list and the empty view repeatedly.
        // A null or empty list anchors it to the empty view.
        if (mAlarmItemList != null && mAlarmItemList.size() > 0) {
            // below the alarm edit list
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLblAlarmInfo.getLayoutParams();
            lp.addRule(RelativeLayout.BELOW, R.id.alarmItemList);
            mLblAlarmInfo.setLayoutParams(lp);
        } else {
            // below the empty view content which positioned below alarm edit list
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLblAlarmInfo.getLayoutParams();
            lp.addRule(RelativeLayout.BELOW, R.id.emptyView);
            mLblAlarmInfo.setLayoutParams(lp);
        }
    }

    /**
     * custom toast message for delay display of toast
     * */
    public void setToast(String message) {
        // The first call shows a short toast and posts a 2000 ms reset of myToast; calls inside
        // that window only change the showing toast's text. For example, taps at 0 ms and 800 ms
        // give one toast with updated text, and a tap at 2500 ms creates a new toast.
        if (myToast == null) {
            myToast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
            myToast.show();
            Handler toastCountDown = new Handler();
            toastCountDown.postDelayed(new Runnable() {
                public void run() {
                    myToast = null;
                }
            }, 2000);
        } else {

            myToast.setText(message);
        }
    }
}
