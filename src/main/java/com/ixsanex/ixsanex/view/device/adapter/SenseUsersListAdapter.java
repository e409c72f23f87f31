/*
 * Shows each user as a flip card in a RecyclerView. The front has the slot number, the name and
 * the weight. The back is a layout chosen by user type and weight, and it holds the action
 * buttons. Tapping a row with no name starts account creation for that slot. Tapping a named row
 * flips the card. Back-view buttons act only while the back menu is visible, and each opens a
 * screen in the activity's full-content frame. The weight unit comes from the cached current user
 * in IxsanexCache.
 */
package com.ixsanex.ixsanex.view.device.adapter;

import ixsanex.app.base.Bluetooth.StringUtils;
import ixsanex.app.base.model.User;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.model.user.ManualUser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.animation.FlipAnimation;
import com.ixsanex.ixsanex.config.Config;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.account.profile.fragment.ProfileAddWeightFragment;
import com.ixsanex.ixsanex.view.account.profile.fragment.ProfileFragment;
import com.ixsanex.ixsanex.view.general.GeneralCircleFragment;
import com.ixsanex.ixsanex.view.home.MainApplication;
import com.ixsanex.ixsanex.view.pairing.InitialWeighFragment;
import com.ixsanex.ixsanex.view.signup.CreateAccountSetNameActivity;
import com.ixsanex.ixsanex.widget.DialogDeleteSenseUserFragment;

import java.text.MessageFormat;
import java.util.List;

public class SenseUsersListAdapter extends RecyclerView.Adapter<SenseUsersListAdapter.SenseUsersListViewHolder> {

    private FragmentActivity mActivity;
    private LayoutInflater layoutInflater;
    /**
     * May be null, in which case getItemCount reports 0; setUsers only swaps the reference, so the
     * caller must notify the adapter afterwards.
     */
    private List<User> users;
    private Fragment fragment;

    public void setUsers(List<User> users) {
        this.users = users;
    }

    public SenseUsersListAdapter(FragmentActivity activity, Fragment fragment, List<User> users) {
        this.mActivity = activity;
        this.layoutInflater = this.layoutInflater.from(mActivity);
        this.users = users;
        this.fragment = fragment;
    }

    @Override
    public SenseUsersListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View mainView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sense_users_user_layout, parent, false);
        return new SenseUsersListViewHolder(mainView);
    }

    @Override
    public void onBindViewHolder(SenseUsersListViewHolder holder, int position) {
        if (users != null && users.size() > 0) {
            final User user = users.get(position);
            String userNo = String.valueOf(user.getUserNo());
            String userName = user.getUserName();
            GeneralUtil.log(SenseUsersListAdapter.class, "SENSEUSERS", "user: " + userNo + ", " + userName);
            // For example, user number 3 shows as "P3".
            holder.userNumber.setText(MessageFormat.format("P{0}", user.getUserNo()));
            // A null name marks an empty slot, whose icon is the drawable resource named
            // "add_user_<n>", looked up by name at runtime.
            if (user.getUserName() == null) {
                holder.userName.setVisibility(View.GONE);
                holder.userWeight.setVisibility(View.GONE);

                int identifier = mActivity.getResources().getIdentifier("add_user_" + user.getUserNo(), "drawable",
                        MainApplication.getInstance().getPackageName());
                GeneralUtil.setImageDrawable(mActivity, identifier, holder.imageViewUserIcon);
            } else {
                holder.userName.setVisibility(View.VISIBLE);

                String displayedUserName = user.getUserName();
                // Names longer than 25 characters keep their first 24 plus "...", so a
                // 30-character name shows as 27 characters.
                if (user.getUserName().length() > 25) {
                    String subLongUserName = user.getUserName().substring(0, 24);
                    displayedUserName = subLongUserName + "...";
                }
                holder.userName.setText(displayedUserName);

                GeneralUtil.setImageDrawable(mActivity, R.drawable.avatar, holder.imageViewUserIcon);
            }

            // Zero weight means no reading yet: a named user shows "-- kg" or "-- lb" in red,
            // while an empty slot's weight becomes INVISIBLE, replacing the GONE set above.
            if (user.getWeight() == 0) {
                if (user.getUserName() != null) {
                    holder.userWeight.setVisibility(View.VISIBLE);
                    String weight;
                    // Any unit other than "kg", in any letter case, falls through to pounds.
                    if (IxsanexCache.getInstance().getIxsanexUser().getWeightUnit().equalsIgnoreCase("kg")) {
                        weight = "-- " + mActivity.getString(R.string.kg);
                    } else {
                        weight = "-- " + mActivity.getString(R.string.lb);
                    }
                    holder.userWeight.setText(weight);
                    holder.userWeight.setTextColor(GeneralUtil.getColor(R.color.profile_lbl_general_red, mActivity));
                } else {
                    holder.userWeight.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.userWeight.setVisibility(View.VISIBLE);

                String weight;
                if (IxsanexCache.getInstance().getIxsanexUser().getWeightUnit().equalsIgnoreCase("kg")) {
                    // Weight is kept in kilograms and printed with one decimal in the default
                    // locale, so 70.0 shows as "70.0 kg".
                    weight = String.format("%.1f", user.getWeight());
                    weight += " " + mActivity.getString(R.string.kg);
                } else {
                    weight = String.format("%.1f", GeneralUtil.convertKgToLb(user.getWeight()));
                    weight += " " + mActivity.getString(R.string.lb);
                }

                holder.userWeight.setText(weight);
                holder.userWeight.setTextColor(GeneralUtil.getColor(R.color.profile_about_terms_box_bg, mActivity));
            }


            // The back view is re-inflated on every bind, so button references taken from it are
            // fresh for this user.
            View backView = null;

            // Any user that is not a ManualUser gets the Ixsanex back view, which has no weigh, edit
            // or add buttons.
            if (!(user instanceof ManualUser)) {
                backView = View.inflate(mActivity, R.layout.flip_view_user_ixsanex, null);
                // Only non-manual users show the Ixsanex badge; the manual branch hides it below.
                holder.imgIxsanexIcon.setVisibility(View.VISIBLE);
            } else {
                // A manual user with no weight gets the back layout without edit and add buttons,
                // so only weigh and delete are wired for them.
                if (user.getWeight() == 0) {
                    backView = View.inflate(mActivity, R.layout.flip_view_user_non_ixsanex_non_weight, null);
                } else {
                    backView = View.inflate(mActivity, R.layout.flip_view_user_non_ixsanex, null);

                    holder.editBtn = (ImageView) backView.findViewById(R.id.editBtn);
                    holder.addBtn = (ImageView) backView.findViewById(R.id.addBtn);

                    holder.editBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // holder.mainUserFlipMenu is read at click time; it is reassigned
                            // below on each bind, so a tap acts only while this card's back is
                            // showing.
                            if (holder.mainUserFlipMenu.getVisibility() == View.VISIBLE) {
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("IXSANEX_CURRENT_USER", false);
                                bundle.putParcelable("SENSE_USER", user);
                                ViewUtils.addFragment(mActivity, R.id.frame_home_member_content_full, new ProfileFragment(), "PROFILE_FRAGMENT", false, bundle);
                            }
                        }
                    });

                    holder.addBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (holder.mainUserFlipMenu.getVisibility() == View.VISIBLE) {
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("SENSE_USER", user);
                                ViewUtils.addFragment(mActivity, R.id.frame_home_member_content_full, new ProfileAddWeightFragment(), ProfileAddWeightFragment.LOG_TAG, false, bundle);
                            }
                        }
                    });
                }

                holder.imgIxsanexIcon.setVisibility(View.INVISIBLE);

                holder.weighBtn = (ImageView) backView.findViewById(R.id.weighBtn);

                holder.weighBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (holder.mainUserFlipMenu.getVisibility() == View.VISIBLE) {
                            // With no weight yet, this opens the initial weigh flow outside setup.
                            // Otherwise it opens a weigh-in circle for this user's account ID,
                            // without scanning all users.
                            if (user.getWeight() == 0) {
                                InitialWeighFragment initialWeighFragment = new InitialWeighFragment();
                                Bundle ib = new Bundle();
                                ib.putParcelable("SENSEUSER", user);
                                ib.putBoolean("FROM_SETUP", false);
                                ViewUtils.addFragment(mActivity, R.id.frame_home_member_content_full, initialWeighFragment,
                                        InitialWeighFragment.TAG_LOG, ib);
                            } else {
                                IxsanexCache.getInstance().setAppResume(false);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("SCAN_ALL", false);
                                bundle.putString("ACCOUNTID", user.getAccountID());
                                GeneralCircleFragment generalCircleFragment = new GeneralCircleFragment();
                                bundle.putInt("TAG_CIRCLE_TYPE", GeneralCircleFragment.GeneralCircleType.WEIGH_IN.ordinal());
                                ViewUtils.addFragment(mActivity, R.id.frame_home_member_content_full, generalCircleFragment,
                                        GeneralCircleFragment.TAG_LOG, false, bundle);
                            }
                        }
                    }
                });
            }

            // All three back layouts must contain deleteBtn and mainUserFlipMenu, because these
            // are used unconditionally.
            holder.deleteBtn = (ImageView) backView.findViewById(R.id.deleteBtn);

            // The back colour comes from a colour resource named per slot, e.g. user 2 gives
            // "sense_users_p2_color".
            int identifier = mActivity.getResources().getIdentifier(MessageFormat.format("sense_users_p{0}_color", user.getUserNo()), "color",
                    MainApplication.getInstance().getPackageName());

            holder.mainUserFlipMenu = (LinearLayout) backView.findViewById(R.id.mainUserFlipMenu);
            GeneralUtil.setBackgroundColor(mActivity, identifier, holder.mainUserFlipMenu);

            // A recycled holder still holds the previous front and back, so the children are
            // cleared before re-adding. The front goes first, so the back, added later, sits above
            // it.
            holder.mainSenseUserLayout.removeAllViews();

            // This resets a front that a previous flip left GONE.
            holder.mainUserContainer.setVisibility(View.VISIBLE);
            holder.mainSenseUserLayout.addView(holder.mainUserContainer);
            // The back gets a fixed height of 105dp, converted to pixels for this display.
            holder.mainSenseUserLayout.addView(backView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) GeneralUtil.convertDpToPixel(105.0F, mActivity)));

            holder.mainSenseUserLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Tapping an empty slot marks the scale as the selected device, builds an
                    // account ID for the slot and moves to name entry for the new user.
                    if (user.getUserName() == null) {
                        IxsanexCache.getInstance().setAppResume(false);
                        IxsanexUser ixsanexUser = IxsanexCache.getInstance().getIxsanexUser();
                        ixsanexUser.setSelectedDevice(Config.SELECTED_DEVICE_TYPE.SCALE.ordinal());
                        IxsanexCache.getInstance().setIxsanexUser(ixsanexUser);
                        String accountID = StringUtils.intToHexString(IxsanexCache.getInstance().getIxsanexUser().getUserID().intValue());

                        // Example: if the hex user ID is "1A2B" and the slot is 3, this gives
                        // "1A2B03", which the loop below pads to "001A2B03". Padding never
                        // shortens an ID that is already 8 or more characters.
                        accountID = accountID + "0" + user.getUserNo();

                        // Left-pad the account ID with zeros to 8 characters
                        while (accountID.length() < 8) {
                            accountID = "0" + accountID;
                        }

                        user.setAccountID(accountID);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("SENSEUSER", user);
                        ViewUtils.switchActivity(mActivity, CreateAccountSetNameActivity.class, false, bundle);
                    } else {
                        // When the front is GONE the back is showing, so the animation is reversed
                        // to flip back to the front.
                        FlipAnimation flipAnimation = new FlipAnimation(holder.mainUserContainer, holder.mainUserFlipMenu);

                        if (holder.mainUserContainer.getVisibility() == View.GONE) {
                            flipAnimation.reverse();
                        }
                        holder.mainSenseUserLayout.startAnimation(flipAnimation);
                    }
                }
            });

            holder.deleteBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (holder.mainUserFlipMenu.getVisibility() == View.VISIBLE) {
                        FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        DialogDeleteSenseUserFragment dialogDeleteSenseUserFragment = new DialogDeleteSenseUserFragment();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("TAG_SENSE_USER", user);
                        // Manual users and other users get different delete request types, passed
                        // as the enum constant's name.
                        if (user instanceof ManualUser) {
                            bundle.putString("TAG_DELETE_USER_TYPE", DialogDeleteSenseUserFragment.DeleteUserType.sendRequestDeleteManualUser.name());
                        } else {
                            bundle.putString("TAG_DELETE_USER_TYPE", DialogDeleteSenseUserFragment.DeleteUserType.sendRequestDelete.name());
                        }
                        dialogDeleteSenseUserFragment.setArguments(bundle);
                        dialogDeleteSenseUserFragment.show(ft, DialogDeleteSenseUserFragment.LOG_TAG);
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return (this.users != null) ? users.size() : 0;
    }

    /**
     * Add, edit, delete, weigh and the flip menu are not found here; onBindViewHolder assigns them
     * from each freshly inflated back view.
     */
    public class SenseUsersListViewHolder extends RecyclerView.ViewHolder {

        private TextView userNumber;
        private TextView userName;
        private TextView userWeight;
        private ImageView imgIxsanexIcon;
        private ImageView imageViewUserIcon;
        private RelativeLayout mainUserContainer;
        private RelativeLayout mainSenseUserLayout;
        private ImageView addBtn;
        private ImageView editBtn;
        private ImageView deleteBtn;
        private ImageView weighBtn;
        private LinearLayout mainUserFlipMenu;

        public SenseUsersListViewHolder(View v) {
            super(v);

            mainUserContainer = (RelativeLayout) v.findViewById(R.id.mainUserContainer);
            mainSenseUserLayout = (RelativeLayout) v.findViewById(R.id.mainSenseUserLayout);
            userNumber = (TextView) v.findViewById(R.id.lblUserNumber);
            userName = (TextView) v.findViewById(R.id.lblUserName);
            userWeight = (TextView) v.findViewById(R.id.lblUserWeight);
            imgIxsanexIcon = (ImageView) v.findViewById(R.id.imgIxsanexIcon);
            imageViewUserIcon = (ImageView) v.findViewById(R.id.imgUserPic);
        }

    }
}
