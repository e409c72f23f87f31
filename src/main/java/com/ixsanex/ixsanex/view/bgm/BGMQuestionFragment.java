/*
 * Shows a short questionnaire before a blood glucose measurement and, once enough of it is
 * answered, opens the measuring screen with the answers. onCreateView clones the cached user, then
 * initView binds the widgets, initListener attaches the click handlers, and renderView creates a
 * fresh BGMData and extras map, sets the question titles and calls resetView to clear every
 * answer. Each option handler marks its choice, writes it into the cloned user or the BGMData,
 * sets one of four boolean flags and calls enabledMeasureBotton, which turns the measure label on
 * or off from those flags. The measure label then passes the BGMData and the cloned user in a
 * Bundle to GeneralCircleFragment.
 */
package com.ixsanex.ixsanex.view.bgm;

import ixsanex.app.base.model.tracker.BGMData;
import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.model.user.UserGoalsType;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.dashboard.adapter.DashboardListAdapter;
import com.ixsanex.ixsanex.view.general.GeneralCircleFragment;
import com.ixsanex.ixsanex.widget.DialogDashboardTutorialFragment;

import java.util.HashMap;

public class BGMQuestionFragment extends IxsanexBaseFragmentNative {

    public static final String TAG_LOG = "BGMQuestionFragment";
    public static final String TAG_BGM_QUESTION = "TAG_BGM_QUESTION";

    /**
     * Clone of the cached user whose diabetic history flag may be changed here; it is passed on
     * with the reading, and it is null if cloning failed.
     */
    private IxsanexUser ixsanexUser;
    private BGMData mBGMData;
    /**
     * Extra reading details keyed by name; only the "2hrs_after_meal" key is written, put by the
     * reading-time answers and removed by a fasting answer.
     */
    private HashMap<String, Object> additionalData;

    private RelativeLayout relativeLayoutHeader;
    private ScrollView scrollView;

    private RelativeLayout relativeLayoutDiabeticHistoryFamilyQuestion;
    private RelativeLayout relativeLayoutOption1DiabeticAnswer;
    private RelativeLayout relativeLayoutOption2DiabeticAnswer;

    private RelativeLayout relativeLayoutFastedQuestion;
    private RelativeLayout relativeLayoutOption1FastedAnswer;
    private RelativeLayout relativeLayoutOption2FastedAnswer;

    private RelativeLayout relativeLayoutReadingTakenQuestion;
    private RelativeLayout relativeLayoutOption1ReadingTakenAnswer;
    private RelativeLayout relativeLayoutOption2ReadingTakenAnswer;

    private TextView textViewOption1DiabeticAnswer;
    private ImageView imageViewCheckIconOption1DiabeticAnswer;
    private TextView textViewOption2DiabeticAnswer;
    private ImageView imageViewCheckIconOption2DiabeticAnswer;

    private TextView textViewOption1FastedAnswer;
    private ImageView imageViewCheckIconOption1FastedAnswer;
    private TextView textViewOption2FastedAnswer;
    private ImageView imageViewCheckIconOption2FastedAnswer;

    private TextView textViewOption1ReadingTakenAnswer;
    private ImageView imageViewCheckIconOption1ReadingTakenAnswer;
    private TextView textViewOption2ReadingTakenAnswer;
    private ImageView imageViewCheckIconOption2ReadingTakenAnswer;

    private TextView lblMeasureNow;
    private TextView diabeticFamilyHistoryMessage;
    private TextView lblHowDoesItWork;

    private LinearLayout linearLayoutDiabeticFamilyHistory;
    private LinearLayout linearLayoutFasted;
    private LinearLayout linearLayoutReadingTaken;

    /**
     * Reading built up from the answers and handed to the measuring screen; a new one is made each
     * time renderView runs.
     */
    private BGMData bgmData;

    /**
     * Answer flags read by enabledMeasureBotton; resetView clears all four, then presets
     * checkDiabeticQuestion to true when the diabetic question is hidden.
     */
    private boolean checkDiabeticQuestion= false;
    private boolean checkFastedQuestionTrue = false;
    private boolean checkFastedQuestionFalse = false;
    private boolean checkReadingQuestion = false;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.bgm_question_fragment, viewGroup, false);
        try {
            // A clone is edited so that answering the diabetic history question changes only the
            // copy sent onward, not the cached user; if cloning fails, ixsanexUser stays null and
            // the diabetic question is treated as already answered.
            ixsanexUser = (IxsanexUser) IxsanexCache.getInstance().getIxsanexUser().clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        // The order matters: initView must bind every widget before listeners and texts are set on
        // them. renderView runs last so that resetView's setClickable(false) comes after
        // setOnClickListener, which makes a view clickable again.
        initView(view);
        initListener();
        renderView();
        return view;
    }

    /**
     * Fills the shared header layout: sets the title text and makes the close icon leave this
     * screen by popping the back stack.
     */
    private void setHeaderViewContent(RelativeLayout viewgroup) {
        TextView lblTitle = (TextView) viewgroup.findViewById(R.id.lblHeaderTitle);
        ImageView imageViewClose = (ImageView) viewgroup.findViewById(R.id.imageCloseIcon);

        lblTitle.setText(getString(R.string.measure_pbgl));
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popBackStack();
            }
        });
    }

    /**
     * Starts a new, empty answer set: the BGMData and the extras map are replaced, so no answer
     * from an earlier pass carries over. The titles of all three questions are filled in before
     * resetView clears the options.
     */
    private void renderView() {

        bgmData = new BGMData();
        additionalData = new HashMap<String, Object>();

        setRelativeLayoutTitleContent(relativeLayoutDiabeticHistoryFamilyQuestion,getString(R.string.diabetic_family_history),true);
        setHeaderViewContent(relativeLayoutHeader);

        setRelativeLayoutTitleContent(relativeLayoutFastedQuestion,getString(R.string.bgm_question2),true);
        setRelativeLayoutTitleContent(relativeLayoutReadingTakenQuestion,getString(R.string.bgm_question3),true);

        resetView();
    }

    /**
     * Puts a question title into the item's lblItemTitle. The divider is hidden only when lastItem
     * is false, and every call here passes true, so each question keeps its divider.
     */
    private void setRelativeLayoutTitleContent(RelativeLayout relativeLayout,String answer,boolean lastItem) {
        TextView textView = ((TextView) relativeLayout.findViewById(R.id.lblItemTitle));
        if (!lastItem) {
            View view = relativeLayout.findViewById(R.id.divider);
            view.setVisibility(View.GONE);


        }
        textView.setText(answer);
    }

    /**
     * Hides the divider when lastItem is false, then writes the same text to both diabetic option
     * labels and hides both diabetic check icons, whichever layout is passed.
     */
    private void setRelativeLayoutAnswerContent(RelativeLayout relativeLayout,String answer,boolean lastItem) {
        if (!lastItem) {
            View view = relativeLayout.findViewById(R.id.divider);
            view.setVisibility(View.GONE);

        }
        textViewOption1DiabeticAnswer.setText(answer);
        imageViewCheckIconOption1DiabeticAnswer.setVisibility(View.GONE);
        textViewOption2DiabeticAnswer.setText(answer);
        imageViewCheckIconOption2DiabeticAnswer.setVisibility(View.GONE);
    }

    /**
     * Looks up every widget once and keeps it in a field. Each option layout holds its own
     * labelTitle and imageCheckBox, so those ids are searched inside the option rather than in the
     * whole view.
     */
    private void initView(View view) {

        scrollView = (ScrollView) view.findViewById(R.id.mainScrollView);
        relativeLayoutHeader = (RelativeLayout)view.findViewById(R.id.viewGroupHeader);
        relativeLayoutDiabeticHistoryFamilyQuestion = (RelativeLayout)view.findViewById(R.id.viewGroupQuestion1);
        relativeLayoutFastedQuestion = (RelativeLayout)view.findViewById(R.id.viewGroupQuestion2);
        relativeLayoutReadingTakenQuestion = (RelativeLayout)view.findViewById(R.id.viewGroupQuestion3);

        // The Yes/No ids ending in 1 belong to the diabetic question and those ending in 2 to the
        // fasting question; the two reading-time options use the Answer ids.
        relativeLayoutOption1DiabeticAnswer = (RelativeLayout)view.findViewById(R.id.viewGroupYes1);
        relativeLayoutOption2DiabeticAnswer = (RelativeLayout)view.findViewById(R.id.viewGroupNo1);
        relativeLayoutOption1FastedAnswer = (RelativeLayout)view.findViewById(R.id.viewGroupYes2);
        relativeLayoutOption2FastedAnswer = (RelativeLayout)view.findViewById(R.id.viewGroupNo2);
        relativeLayoutOption1ReadingTakenAnswer = (RelativeLayout)view.findViewById(R.id.viewGroupAnswer1);
        relativeLayoutOption2ReadingTakenAnswer = (RelativeLayout)view.findViewById(R.id.viewGroupAnswer2);

        textViewOption1DiabeticAnswer = (TextView)relativeLayoutOption1DiabeticAnswer.findViewById(R.id.labelTitle);
        imageViewCheckIconOption1DiabeticAnswer = (ImageView)relativeLayoutOption1DiabeticAnswer.findViewById(R.id.imageCheckBox);
        textViewOption2DiabeticAnswer = (TextView)relativeLayoutOption2DiabeticAnswer.findViewById(R.id.labelTitle);
        imageViewCheckIconOption2DiabeticAnswer = (ImageView)relativeLayoutOption2DiabeticAnswer.findViewById(R.id.imageCheckBox);

        textViewOption1FastedAnswer = (TextView)relativeLayoutOption1FastedAnswer.findViewById(R.id.labelTitle);
        imageViewCheckIconOption1FastedAnswer = (ImageView)relativeLayoutOption1FastedAnswer.findViewById(R.id.imageCheckBox);
        textViewOption2FastedAnswer = (TextView)relativeLayoutOption2FastedAnswer.findViewById(R.id.labelTitle);
        imageViewCheckIconOption2FastedAnswer = (ImageView)relativeLayoutOption2FastedAnswer.findViewById(R.id.imageCheckBox);

        textViewOption1ReadingTakenAnswer = (TextView)relativeLayoutOption1ReadingTakenAnswer.findViewById(R.id.labelTitle);
        imageViewCheckIconOption1ReadingTakenAnswer= (ImageView)relativeLayoutOption1ReadingTakenAnswer.findViewById(R.id.imageCheckBox);
        textViewOption2ReadingTakenAnswer = (TextView)relativeLayoutOption2ReadingTakenAnswer.findViewById(R.id.labelTitle);
        imageViewCheckIconOption2ReadingTakenAnswer= (ImageView)relativeLayoutOption2ReadingTakenAnswer.findViewById(R.id.imageCheckBox);

        lblMeasureNow = (TextView)view.findViewById(R.id.lblSendDiagnosticReport);
        diabeticFamilyHistoryMessage = (TextView) view.findViewById(R.id.diabetic_family_history_message);
        lblHowDoesItWork = (TextView) view.findViewById(R.id.how_does_it_work);

        linearLayoutDiabeticFamilyHistory = (LinearLayout)view.findViewById(R.id.linearLayoutDiabeticFamilyHistory);
        linearLayoutFasted = (LinearLayout)view.findViewById(R.id.linearLayoutFasted);
        linearLayoutReadingTaken = (LinearLayout)view.findViewById(R.id.linearLayoutReadingTakenAt);

    }

    /**
     * Each pair of options is made exclusive the same way: both options of the pair are unchecked,
     * then the tapped one is checked, the answer is stored, and enabledMeasureBotton re-evaluates
     * the measure label.
     */
    private void initListener() {

        relativeLayoutOption1DiabeticAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Unchecked(textViewOption1DiabeticAnswer,imageViewCheckIconOption1DiabeticAnswer,textViewOption2DiabeticAnswer,imageViewCheckIconOption2DiabeticAnswer);
                Checked(textViewOption1DiabeticAnswer,imageViewCheckIconOption1DiabeticAnswer);
                // Written to the cloned user only. This option can be reached only when resetView
                // showed the diabetic section, which requires ixsanexUser to be non-null.
                ixsanexUser.setHasDiabeticHistory(true);
                checkDiabeticQuestion = true;
                enabledMeasureBotton();
            }
        });

        relativeLayoutOption2DiabeticAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Unchecked(textViewOption1DiabeticAnswer,imageViewCheckIconOption1DiabeticAnswer,textViewOption2DiabeticAnswer,imageViewCheckIconOption2DiabeticAnswer);
                Checked(textViewOption2DiabeticAnswer, imageViewCheckIconOption2DiabeticAnswer);
                ixsanexUser.setHasDiabeticHistory(false);
                checkDiabeticQuestion = true;
                enabledMeasureBotton();
            }
        });

        relativeLayoutOption1FastedAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Unchecked(textViewOption1FastedAnswer,imageViewCheckIconOption1FastedAnswer,textViewOption2FastedAnswer,imageViewCheckIconOption2FastedAnswer);
                // Choosing fasting also clears the reading-time choice on screen and resets
                // checkReadingQuestion below, so a later switch back to not fasting asks that
                // question again.
                Unchecked(textViewOption1ReadingTakenAnswer,imageViewCheckIconOption1ReadingTakenAnswer,textViewOption2ReadingTakenAnswer,imageViewCheckIconOption2ReadingTakenAnswer);
                Checked(textViewOption1FastedAnswer, imageViewCheckIconOption1FastedAnswer);
                // The map is attached here even if empty, so a fasting reading still carries an
                // additionalData map; any "2hrs_after_meal" value left from an earlier
                // non-fasting choice is removed first.
                additionalData.remove("2hrs_after_meal");
                bgmData.setAdditionalData(additionalData);
                linearLayoutReadingTaken.setVisibility(View.GONE);
                bgmData.setFasting(true);
                checkFastedQuestionTrue = true;
                checkReadingQuestion = false;
                enabledMeasureBotton();
            }
        });

        relativeLayoutOption2FastedAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Unchecked(textViewOption1FastedAnswer,imageViewCheckIconOption1FastedAnswer,textViewOption2FastedAnswer,imageViewCheckIconOption2FastedAnswer);
                Checked(textViewOption2FastedAnswer, imageViewCheckIconOption2FastedAnswer);
                // Not fasting reveals the reading-time question. checkFastedQuestionTrue is
                // dropped, so the button now also needs checkReadingQuestion. The Yes option never
                // clears checkFastedQuestionFalse, so it stays set once No has been tapped.
                linearLayoutReadingTaken.setVisibility(View.VISIBLE);
                bgmData.setFasting(false);
                checkFastedQuestionFalse = true;
                checkFastedQuestionTrue = false;
                enabledMeasureBotton();
            }
        });

        relativeLayoutOption1ReadingTakenAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Unchecked(textViewOption1ReadingTakenAnswer,imageViewCheckIconOption1ReadingTakenAnswer,textViewOption2ReadingTakenAnswer,imageViewCheckIconOption2ReadingTakenAnswer);
                Checked(textViewOption1ReadingTakenAnswer, imageViewCheckIconOption1ReadingTakenAnswer);
                // Stored as a boxed Boolean, and the map is set on bgmData after every change so
                // the reading carries the latest choice.
                additionalData.put("2hrs_after_meal", true);
                bgmData.setAdditionalData(additionalData);
                checkReadingQuestion = true;
                enabledMeasureBotton();

            }
        });

        relativeLayoutOption2ReadingTakenAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Unchecked(textViewOption1ReadingTakenAnswer,imageViewCheckIconOption1ReadingTakenAnswer,textViewOption2ReadingTakenAnswer,imageViewCheckIconOption2ReadingTakenAnswer);
                Checked(textViewOption2ReadingTakenAnswer,imageViewCheckIconOption2ReadingTakenAnswer);
                // Stores false under the same key, so only the most recent reading-time answer is
                // kept.
                additionalData.put("2hrs_after_meal", false);
                bgmData.setAdditionalData(additionalData);
                checkReadingQuestion = true;
                enabledMeasureBotton();
            }

        });




        lblMeasureNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the circle type as an ordinal int, plus the reading and the cloned user as
                // Parcelables; the user may be null if cloning failed. The label reacts only after
                // enabledMeasureBotton has made it clickable.
                Bundle bundle = new Bundle();
                bundle.putInt("TAG_CIRCLE_TYPE", GeneralCircleFragment.GeneralCircleType.BGM_MEASURE.ordinal());
                bundle.putParcelable("TAG_BGM_DATA", bgmData);
                bundle.putParcelable("TAG_IXSANEX_USER", ixsanexUser);
                ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content_full, new GeneralCircleFragment(), GeneralCircleFragment.TAG_LOG, false, bundle);

            }
        });

        lblHowDoesItWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                Bundle bundle = new Bundle();
                // The dashboard type is passed to the tutorial as the BloodGlucose ordinal.
                bundle.putInt("DASHBOARD_TYPE", UserGoalsType.BloodGlucose.ordinal());
                // Looks for a tutorial already shown under its tag, so repeated taps open at most
                // one dialog; if one exists, only a log line is written.
                if (fragmentManager.findFragmentByTag(DialogDashboardTutorialFragment.LOG_TAG) != null) {
                    GeneralUtil.log(DashboardListAdapter.class, "MEASUREBGM", "Tutorial frag exists");
                } else {
                    DialogDashboardTutorialFragment dialogDashboardTutorialFragment = DialogDashboardTutorialFragment.getInstance();
                    dialogDashboardTutorialFragment.setArguments(bundle);
                    dialogDashboardTutorialFragment.show(fragmentTransaction, DialogDashboardTutorialFragment.LOG_TAG);
                }

            }
        });
    }

    /**
     * Marks one option as chosen with a green label and a visible check icon. Callers always call
     * Unchecked on the pair first, so at most one option per question is marked.
     */
    private void Checked(TextView label,ImageView imageView) {

        label.setTextColor(GeneralUtil.getColor(R.color.profile_lbl_general_green, getActivity()));
        imageView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns both options of one question to the default text color and hides both check icons.
     */
    private void Unchecked(TextView label1,ImageView imageView1,TextView label2,ImageView imageView2) {
        label1.setTextColor(GeneralUtil.getColor(R.color.alarm_general_text, getActivity()));
        imageView1.setVisibility(View.GONE);
        label2.setTextColor(GeneralUtil.getColor(R.color.alarm_general_text, getActivity()));
        imageView2.setVisibility(View.GONE);
    }

    /**
     * Puts the screen back into its unanswered state: flags cleared, option texts set, every check
     * icon hidden, the reading-time section hidden and the measure label not clickable.
     */
    private void resetView() {

        checkDiabeticQuestion = false;
        checkFastedQuestionTrue = false;
        checkFastedQuestionFalse = false;
        checkReadingQuestion = false;

        // Only ask about diabetic family history when the user has not answered it yet
        if (!(ixsanexUser == null) && ixsanexUser.getHasDiabeticHistory() == null) {
            linearLayoutDiabeticFamilyHistory.setVisibility(View.VISIBLE);
            checkDiabeticQuestion = false;
        }else {
            linearLayoutDiabeticFamilyHistory.setVisibility(View.GONE);
            checkDiabeticQuestion = true;
        }


        textViewOption1DiabeticAnswer.setText(R.string.yes);
        imageViewCheckIconOption1DiabeticAnswer.setVisibility(View.GONE);
        textViewOption2DiabeticAnswer.setText(R.string.no);
        imageViewCheckIconOption2DiabeticAnswer.setVisibility(View.GONE);

        textViewOption1FastedAnswer.setText(R.string.yes);
        imageViewCheckIconOption1FastedAnswer.setVisibility(View.GONE);
        textViewOption2FastedAnswer.setText(R.string.no);
        imageViewCheckIconOption2FastedAnswer.setVisibility(View.GONE);

        textViewOption1ReadingTakenAnswer.setText(R.string.bgm_reading_taken_answer1);
        imageViewCheckIconOption1ReadingTakenAnswer.setVisibility(View.GONE);
        textViewOption2ReadingTakenAnswer.setText(R.string.bgm_reading_taken_answer2);
        imageViewCheckIconOption2ReadingTakenAnswer.setVisibility(View.GONE);

        lblMeasureNow.setText(R.string.measure_now_btn);
        // Stays hidden until the user answers that they did not fast.
        linearLayoutReadingTaken.setVisibility(View.GONE);

        diabeticFamilyHistoryMessage.setText(R.string.bgm_question1);
        lblHowDoesItWork.setText(R.string.how_does_it_work);
        // Only clickability changes here; the background keeps what the layout gives it until
        // enabledMeasureBotton first runs.
        lblMeasureNow.setClickable(false);
    }

    /**
     * Enables the label and styles it red for either complete path, and otherwise disables it with
     * the white box background. Example: the diabetic question is hidden (flag true) and the user
     * taps No to fasting. checkFastedQuestionFalse is now true but checkReadingQuestion is false,
     * so the label stays disabled. Tapping a reading-time answer then enables it through the first
     * branch. Tapping Yes to fasting instead enables it through the second branch.
     */
    private void enabledMeasureBotton() {

        if(checkDiabeticQuestion &&
                checkFastedQuestionFalse &&
                checkReadingQuestion) {
            lblMeasureNow.setClickable(true);
            lblMeasureNow.setBackgroundResource(R.color.red);
        }else if (checkDiabeticQuestion &&
                checkFastedQuestionTrue) {
            lblMeasureNow.setClickable(true);
            lblMeasureNow.setBackgroundResource(R.color.red);
        }else {
            lblMeasureNow.setClickable(false);
            lblMeasureNow.setBackgroundResource(R.drawable.profile_white_box_selected_bg);
        }
    }
}
