/*
 * Shows a scale's eight numbered user slots in a three-column grid, with the main user lifted into
 * a header box, and opens a dialog for each step of a delete-user request. When the view is
 * created, the fragment builds a controller, binds the views, attaches the adapter and pulls the
 * list. When online, it first verifies the scale with the session token and MAC address, and the
 * controller callbacks then rebuild the grid. When offline, it rebuilds at once from the cached
 * current scale. The fragment also registers itself on the shared delete helper, so delete
 * progress events arrive here and each one becomes a dialog type.
 */
package com.ixsanex.ixsanex.view.device;

import ixsanex.app.base.model.User;
import ixsanex.app.base.model.scale.SenseScale;
import ixsanex.app.base.model.user.ManualUser;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DeleteUserListener;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.DeleteSenseUserHelper;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.device.adapter.SenseUsersListAdapter;
import com.ixsanex.ixsanex.view.device.controller.SenseUserController;
import com.ixsanex.ixsanex.view.home.MainApplication;
import com.ixsanex.ixsanex.view.pairing.CreateAccountDeviceSearchingController;
import com.ixsanex.ixsanex.widget.DialogDeleteSenseUserFragment;
import com.ixsanex.ixsanex.widget.RecyclerViewEmptySupport;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class SenseUsersFragment extends IxsanexBaseFragmentNative implements DeleteUserListener {
    public static final String LOG_TAG = "SenseUsersFragment";
    private GridLayoutManager gridLayoutManager;
    private RecyclerViewEmptySupport gridview;
    private SenseUserController senseUserController;
    /**
     * This is still null when renderViewData builds the adapter, because refreshSenseUsers fills
     * it only later, through the adapter's setUsers.
     */
    private List<User> senseUserList;
    public static final String SENSEUSER = "SENSEUSER";
    /**
     * The main user shown in the header box. It stays null when the controller finds no main user,
     * and then the header labels stay blank.
     */
    private User senseUser;
    private TextView mlblTitle;
    private TextView mlblUserNumber;
    private TextView mlblUserName;
    private TextView mlblUserWeight;
    private ImageView mBtnHeaderBack;
    private ImageView mImgUserPic;
    private RelativeLayout user_header;
    private SenseUsersListAdapter senseUsersListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view;

        // With no container, no view is inflated and no controller or listener is set up for this
        // fragment.
        if (container == null) {
            return null;
        }

        view = inflater.inflate(R.layout.fragment_sense_users, container, false);

        initializedViewComponent(view);
        return view;
    }

    /**
     * The order matters. The controller must exist before renderViewData, which calls
     * pullSenseUsersList. initView must run before the render step writes to the labels. The back
     * button is only found in initView, so its listener is set last.
     */
    private void initializedViewComponent(View view) {
        initController();
        initView(view);
        renderViewData(view);
        initOnClickListener();
    }

    private void initController() {
        // Each override calls super first and then hides the loading indicator that
        // pullSenseUsersList showed.
        senseUserController = new SenseUserController(getActivity(), this) {
            @Override
            public void onVerifyScaleSucess() {
                super.onVerifyScaleSucess();
                hideLoadingIndicatorActivity(getActivity());
                // After a successful verification, the grid is rebuilt from the cached current
                // scale.
                refreshSenseUsers();

            }

            @Override
            public void showErrorDialog(ErrorInfo errorInfo, String titleOverride) {
                super.showErrorDialog(errorInfo, titleOverride);
                hideLoadingIndicatorActivity(getActivity());
                // Dismissing the error dialog still rebuilds the grid, so cached users are shown
                // even when verification failed.
                showSingleButtonBasicDialog(getActivity(), errorInfo, titleOverride, false, new DialogSingleButtonListener() {
                    @Override
                    public void onButtonClicked(DialogInterface dialog) {
                        refreshSenseUsers();
                    }
                });
            }

            @Override
            public void onAuthenticationFailed(ErrorInfo errorInfo, String titleOverride) {
                super.onAuthenticationFailed(errorInfo, titleOverride);
                hideLoadingIndicatorActivity(getActivity());
                // An expired session leads to a logout only after the user presses OK.
                showSingleButtonBasicDialog(getActivity(), getString(R.string.dialog_session_expired_title), getString(R.string.dialog_session_expired_content), getString(R.string.ok), new DialogSingleButtonListener() {
                    @Override
                    public void onButtonClicked(DialogInterface dialog) {
                        GeneralUtil.log(SenseUsersFragment.class, SenseUsersFragment.LOG_TAG, "Authentication Fail at Sense Users");
                        GeneralUtil.getInstance().doLogOut(getActivity());
                        dialog.dismiss();
                    }
                });
            }
        };
    }

    private void initOnClickListener() {
        mBtnHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
    }

    private void renderViewData(View view) {
        mlblTitle.setText(getString(R.string.users));

        String imageUrl = IxsanexCache.getInstance().getIxsanexUser().getProfilePicture();

        // The picture is decoded as base64 only when it is non-empty and contains neither marker
        // string. Otherwise the image from the layout stays.
        if (imageUrl != null && !imageUrl.equals("") && !imageUrl.contains("profile.jpg") && !imageUrl.contains("userID")) {
            Bitmap bitmap = GeneralUtil.getInstance().base64ToBitmap(imageUrl);
            RoundedBitmapDrawable roundedBitmapDrawable = GeneralUtil.getInstance().getRoundedBitmap(bitmap, getActivity());
            mImgUserPic.setImageDrawable(roundedBitmapDrawable);
        }

        // The header labels start blank and are filled only if refreshSenseUsers finds a main
        // user.
        mlblUserNumber.setText("");
        mlblUserName.setText("");
        mlblUserWeight.setText("");

        gridview = (RecyclerViewEmptySupport) view.findViewById(R.id.gridviewList);
        senseUsersListAdapter = new SenseUsersListAdapter(getActivity(), this, senseUserList);
        // The three columns are what let ItemOffsetDecoration treat positions 0 to 2 as the top
        // row.
        gridLayoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
        gridview.setLayoutManager(gridLayoutManager);
        gridview.setAdapter(senseUsersListAdapter);
        gridview.addItemDecoration(new ItemOffsetDecoration(getActivity(), R.dimen.grid_space));

        // The pull must come after the adapter exists, because refreshSenseUsers calls setUsers on
        // it.
        pullSenseUsersList();
        // Registering on the helper singleton routes delete progress events to the
        // DeleteUserListener methods below.
        DeleteSenseUserHelper.getInstance().setDeleteUserListener(this);
    }

    private void initView(View view) {
        mlblTitle = (TextView) view.findViewById(R.id.lblTitle);
        mBtnHeaderBack = (ImageView) view.findViewById(R.id.btnHeaderBack);
        user_header = (RelativeLayout) view.findViewById(R.id.header_color);

        mlblUserName = (TextView) view.findViewById(R.id.lblUserName);
        mlblUserNumber = (TextView) view.findViewById(R.id.lblUserNumber);
        mlblUserWeight = (TextView) view.findViewById(R.id.lblUserWeight);
        mImgUserPic = (ImageView) view.findViewById(R.id.imgUserPic);
    }

    public void pullSenseUsersList() {
        // Offline, the scale is not verified and the grid is built only from the cache.
        if (GeneralUtil.getInstance().isOnline(MainApplication.getInstance())) {
            showLoadingIndicatorActivity(getActivity());
            senseUserController.doVerifyScale(IxsanexCache.getInstance().getSessionToken(), IxsanexCache.getInstance().getCurrentScale().getMacAddress());
        } else
            refreshSenseUsers();
    }

    public void refreshSenseUsers() {
        GeneralUtil.log(SenseUsersFragment.class, LOG_TAG, "Refresh Sense Users");
		// The rebuild is skipped once the activity is gone or finishing. Label and adapter updates
		// have to run on the UI thread, and runOnUiThread runs the task at once when it is already
		// on that thread.
		if(getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This assumes the current scale is a SenseScale; any other scale type makes
                    // the cast throw.
                    SenseScale senseScale = ((SenseScale) IxsanexCache.getInstance().getCurrentScale());
                    senseUserList = new ArrayList<User>(senseScale.getUsers());

                    List<User> usersAll = new ArrayList<User>();

                    // Eight placeholder ManualUser slots, numbered 1 to 8, make sure every slot
                    // shows in the grid even when the scale has fewer users.
                    for (int ii = 0; ii < 8; ii++) {
                        User senseUser = new ManualUser();
                        senseUser.setUserNo(ii + 1);
                        usersAll.add(ii, senseUser);
                    }

                    if (senseUserList != null) {
                        int cntUserList = senseUserList.size();
                        Logger.info(CreateAccountDeviceSearchingController.class, "UserList from Server size: " + cntUserList);

                        // Each cached user overwrites the slot at its number minus one, so user 3
                        // replaces index 2. With a duplicate number the later user wins, and a
                        // number outside 1 to 8 makes set throw.
                        for (User senseUser : senseUserList) {
                            usersAll.set(senseUser.getUserNo() - 1, senseUser);
                        }
                    }

                    senseUserList = usersAll;

					/*
					 * get the main user and assign to top box
					 */
                    senseUser = senseUserController.getMainSenseUser(senseUserList);
                    // The main user is removed so that it appears only in the header, which leaves
                    // seven grid cells. When no main user is found, remove(null) matches nothing
                    // and all eight stay.
                    senseUserList.remove(senseUser);
                    /*
                     * update the user info and the top box background color
					 */
                    if (senseUser != null) {
                        // The header background takes the colour tied to the main user's slot
                        // number.
                        int userColor = senseUserController.getUserColor(senseUser.getUserNo());
                        user_header.setBackgroundColor(userColor);

                        // For example, user number 2 becomes "P2".
                        mlblUserNumber.setText(MessageFormat.format("P{0}", senseUser.getUserNo()));
                        mlblUserName.setText(senseUser.getUserName());

                        String units = IxsanexCache.getInstance().getIxsanexUser().getWeightUnit();
                        String weight;
                        // Kilograms are shown with one decimal, so a weight of 72.46 is shown as
                        // "72.5" plus the kg string. Any other unit is converted to pounds first.
                        // String.format uses the default locale, so the decimal separator can be a
                        // comma.
                        if (units.equalsIgnoreCase("kg")) {
                            weight = String.format("%.1f", senseUser.getWeight().floatValue()) + " " + getActivity().getString(R.string.kg);

                        } else {
                            weight = String.format("%.1f", GeneralUtil.convertKgToLb(senseUser.getWeight().floatValue())) + " " + getActivity().getString(R.string.lb);
                        }

                        mlblUserWeight.setText(weight);
                    }

                    senseUsersListAdapter.setUsers(senseUserList);
                    senseUsersListAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onStartWaiting(User senseUser) {
        // Each delete progress event maps to one DeleteUserType, and its name is passed as a
        // string argument to the dialog.
        doShowOverideSenseDialog(senseUser, DialogDeleteSenseUserFragment.DeleteUserType.deleteUserWaitingResponse.name());
    }

    @Override
    public void onTimeoutOccur(User senseUser) {
        doShowOverideSenseDialog(senseUser, DialogDeleteSenseUserFragment.DeleteUserType.deleteUserRequestRetry.name());
    }

    @Override
    public void onMaximumTryOccur(User senseUser) {
        doShowOverideSenseDialog(senseUser, DialogDeleteSenseUserFragment.DeleteUserType.sendForceRequestDelete.name());
    }

    @Override
    public void onUserRequestDecline(User senseUser) {
        doShowOverideSenseDialog(senseUser, DialogDeleteSenseUserFragment.DeleteUserType.deleteRequestDecline.name());
    }

    @Override
    public void onUserRequestAccept(User senseUser) {
        doShowOverideSenseDialog(senseUser, DialogDeleteSenseUserFragment.DeleteUserType.deleteRequestAccepted.name());
    }

    @Override
    public void onDeleteFailed() {

    }

    /**
     * A new dialog is created for each event and receives the user as a parcel under
     * TAG_SENSE_USER and the type name under TAG_DELETE_USER_TYPE. Nothing is shown once the
     * activity is gone or finishing.
     */
    private void doShowOverideSenseDialog(User senseUser, String deleteUserType) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            DialogDeleteSenseUserFragment dialogDeleteSenseUserFragment = new DialogDeleteSenseUserFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("TAG_SENSE_USER", senseUser);
            bundle.putString("TAG_DELETE_USER_TYPE", deleteUserType);
            dialogDeleteSenseUserFragment.setArguments(bundle);
            dialogDeleteSenseUserFragment.show(ft, DialogDeleteSenseUserFragment.LOG_TAG);
        }
    }

    /**
     * Pads every side of each grid cell by the same offset and doubles the top padding for the
     * first row.
     */
    public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

        private int mItemOffset;

        public ItemOffsetDecoration(int itemOffset) {
            mItemOffset = itemOffset;
        }

        public ItemOffsetDecoration(@NonNull Context context, @DimenRes int itemOffsetId) {
            // The dimension resource is turned into whole pixels before it is stored as the
            // offset.
            this(context.getResources().getDimensionPixelSize(itemOffsetId));
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            // Positions 0 to 2 form the first row of the three-column grid. With an offset of 8 px
            // they get a top padding of 16 px, and every other cell gets 8 px on all sides.
            if(parent.getChildLayoutPosition(view) <= 2) {
                outRect.set(mItemOffset, mItemOffset * 2, mItemOffset, mItemOffset);
            } else {
                outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
            }

        }
    }
}
