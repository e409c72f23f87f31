/*
 * Shows the VO2 max classification table for one gender and age group. onCreateView inflates the
 * layout, then reads the arguments, finds the views, fills them and sets the back button, in that
 * order because renderViewData reads both the argument fields and the found views. renderViewData
 * turns the arguments into a gender key and an age group, writes the header, description and age
 * line, and loads that group's classifications from Vo2MaxClassificationDAO into a vertical list
 * through Vo2MaxInfoListAdapter.
 */
package com.ixsanex.ixsanex.view.vo2max;

import ixsanex.app.base.dao.Vo2MaxClassificationDAO;
import ixsanex.app.base.dao.manager.Vo2MaxClassificationManager;
import ixsanex.app.base.model.Vo2MaxClassification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;

import java.text.MessageFormat;
import java.util.List;

/**
 * VO2 max classification page: the fitness classes, best first, with the VO2 max range of each
 * for the gender ("USER_GENDER") and age ("USER_AGE") passed in the arguments.
 */
public class Vo2MaxInfoFragment extends IxsanexBaseFragmentNative {

    public static final String TAG_LOG = "com.ixsanex.ixsanex.view.vo2max.Vo2MaxInfoFragment";

    private View mView;
    private ImageView mBackbtn;
    private TextView lblHeaderTitle;
    private TextView lblInfoDesc;
    private TextView lblAgeGroup;
    private RecyclerView scoreList;

    private int userAge;
    private String userGender;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent container the fragment has nowhere to show a view, so none is built and
        // none of the steps below run.
        if (container == null) {
            return null;
        }
        mView = inflater.inflate(R.layout.vo2max_info_fragment, container, false);

        handlingBundle(getArguments());
        initView();
        renderViewData();
        initOnClickListener();

        return mView;
    }

    /**
     * Without arguments userAge stays 0 and userGender null, so renderViewData rates the user as
     * male with age 0.
     */
    private void handlingBundle(Bundle bundle) {
        if (bundle != null) {
            userAge = bundle.getInt("USER_AGE");
            userGender = bundle.getString("USER_GENDER");
        }
    }

    private void initView() {
        mBackbtn = mView.findViewById(R.id.img_backbutton);
        lblHeaderTitle = mView.findViewById(R.id.lblStatusBarTitle);
        lblInfoDesc = mView.findViewById(R.id.lblVo2MaxInfoDesc);
        lblAgeGroup = mView.findViewById(R.id.lblVo2MaxAgeGroup);
        scoreList = mView.findViewById(R.id.vo2maxScoreList);
    }

    private void renderViewData() {
        lblHeaderTitle.setText(getString(R.string.vo2max_title));
        lblInfoDesc.setText(GeneralUtil.fromHtml(getString(R.string.lbl_vo2max_info_desc)));

        // Creating the manager stores the shipped norms the first time.
        new Vo2MaxClassificationManager(getActivity());

        // The norms are kept under "M" and "F" and per ten-year age group, e.g. 47 is rated as 40.
        String gender = (userGender != null && userGender.toUpperCase().startsWith("F")) ? "F" : "M";
        int ageGroup = Vo2MaxClassificationManager.getAgeGroup(userAge);
        Logger.info(Vo2MaxInfoFragment.class, "classification for " + gender + ", age group " + ageGroup);

        String genderText = gender.equals("F") ? getString(R.string.vo2max_info_female) : getString(R.string.vo2max_info_male);
        // Example: group 40 reads "40 - 49"; a group at or above MAX_AGE_GROUP has no upper bound
        // and reads as the group followed by "+".
        String ageText = ageGroup >= Vo2MaxClassificationManager.MAX_AGE_GROUP ? ageGroup + "+" : ageGroup + " - " + (ageGroup + 9);
        // The gender text and the age range fill the placeholders of lbl_vo2max_info_age_group in
        // that order.
        lblAgeGroup.setText(MessageFormat.format(getString(R.string.lbl_vo2max_info_age_group), genderText, ageText));

        // ageGroup is passed for both age arguments, and gender here is always "M" or "F",
        // matching how the norms are keyed.
        List<Vo2MaxClassification.Classification> classifications =
                new Vo2MaxClassificationDAO().getAgeGroupClassification(gender, ageGroup, ageGroup);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        scoreList.setLayoutManager(manager);
        scoreList.setAdapter(new Vo2MaxInfoListAdapter(this, classifications));
    }

    /**
     * Back is handled by the base fragment's popBackStack.
     */
    private void initOnClickListener() {
        mBackbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
    }
}
