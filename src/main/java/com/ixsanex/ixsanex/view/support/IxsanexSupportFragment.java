/*
 * Shows a support form from which the cached user sends a diagnostic report. Name and email are
 * prefilled, a topic is chosen from a dialog, and a description of 20 to 500 characters enables
 * the send label. Pressing send runs the controller's validation. The anonymous controller
 * subclass wires its hooks back into this fragment, so a passing form checks connectivity and
 * posts the report. The result shows a success screen, a session-expired dialog that logs out, or
 * an error dialog. The success screen resets the form and leaves through the back button, when
 * tapped or after 3 seconds.
 */
package com.ixsanex.ixsanex.view.support;

import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.server.ConfigFeatureManager;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogDiagnosticTopicListener;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.listener.OnSingleClickListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.CustomTypefaceSpan;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.home.HomeGuestActivity;
import com.ixsanex.ixsanex.widget.DialogDiagnosticTopicFragment;

public class IxsanexSupportFragment extends IxsanexBaseFragmentNative {

    public static final String LOG_TAG = "IxsanexSupportFragment";

    /**
     * Argument key; when true the form starts on the fourth topic instead of the first.
     */
    public static final String FROM_WALLET = "FROM_WALLET";

    private IxsanexSupportController controller;

    private View view;
    private ImageView mBtnHeaderBack;
    private RelativeLayout mBtnTopic;
    private TextView mLblHeaderTitle;
    private TextView mLblTopic;
    private TextView mLblSend;
    private EditText mTxtName;
    private EditText mTxtEmail;
    private EditText mTxtDescriptionOfIssue;
    private TextView mTxtIssueCount;
    private TextView mLblSendMsg;

    private RelativeLayout successScreen;
    private Handler mSwitchActivityHandler;
    private Runnable mSwitchActivityRunnable;

    private IxsanexUser user;
    private String[] topics;
    /**
     * 1-based: the selected topic is topics[topicSelectedIndex - 1], which is the convention the
     * topic dialog receives and returns.
     */
    private int topicSelectedIndex;


    /**
     * Last description text of at most 500 characters, restored when an edit pushes past that
     * limit.
     */
    private String issueText;
    private String email;

    /**
     * Fragment arguments, read again when the success screen resets the topic.
     */
    private Bundle bundle;

    private ConfigFeatureManager featureManager;

    /**
     * With no container nothing is inflated, and neither views nor controller are set up. Views
     * are bound before the controller exists, but listeners only reach the controller when
     * clicked.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Return null if the container is null
        if (container == null) {
            return null;
        }
        // Get and store the reference of main layout
        view = inflater.inflate(R.layout.send_diagnostic_report, container, false);
        bundle = getArguments();

        initializedViewComponent();
        initializeController();

        return view;
    }

    /**
     * Order matters: initView binds the views and creates the feature manager that renderViewData
     * reads to choose the topic list, and the listeners then use fields filled by both.
     */
    private void initializedViewComponent() {
        mSwitchActivityHandler = new Handler();
        user = IxsanexCache.getInstance().getIxsanexUser();
        initView();

        renderViewData();

        initOnClickListener();
    }

    private void initView() {
        mLblHeaderTitle = (TextView) view.findViewById(R.id.lblHeaderTitle);
        mBtnHeaderBack = (ImageView) view.findViewById(R.id.btnHeaderBack);
        mTxtName = (EditText) view.findViewById(R.id.txtName);
        mTxtEmail = (EditText) view.findViewById(R.id.txtEmail);
        mLblTopic = (TextView) view.findViewById(R.id.lblTopicSelected);
        mTxtDescriptionOfIssue = (EditText) view.findViewById(R.id.txtDescriptionOfIssue);
        mTxtIssueCount = (TextView) view.findViewById(R.id.lblIssueCount);
        mBtnTopic = (RelativeLayout) view.findViewById(R.id.viewGroupContainer);
        mLblSend = (TextView) view.findViewById(R.id.lblSend);

        successScreen = (RelativeLayout) view.findViewById(R.id.successScreen);
        mLblSendMsg = (TextView) view.findViewById(R.id.lblSendMsg);

        // The feature flag picks which topic array is used, both here at render time and again in
        // the topic dialog callback.
        featureManager = new ConfigFeatureManager("https://live.example/api");
    }

    private void renderViewData() {
        // Send starts disabled; only the description watcher enables it, once the text reaches 20
        // characters.
        mLblSend.setEnabled(false);
        mLblSend.setActivated(false);
        mLblHeaderTitle.setText(getString(R.string.profile_send_diagnostic_report).toUpperCase());

        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/helvetica.ttf");

        mTxtName.setText(user.getUserName());
        mTxtEmail.setText(user.getEmail());

        mTxtName.setTypeface(font);
        mTxtEmail.setTypeface(font);

        if (getActivity() != null) {
            mLblSend.setTextColor(getResources().getColor(R.color.history_chart_divider_bg));
            if (featureManager.enableKIKWallet()){
                topics = getResources().getStringArray(R.array.diagnostic_topics);
            }else {
                topics = getResources().getStringArray(R.array.diagnostic_topics_non_kik);
            }
        }

        String desTopic;

        // With FROM_WALLET true the label shows topics[3] and the index is 4, so the dialog later
        // opens on that same entry. Otherwise the label shows topics[0] with index 1.
        if (bundle != null && bundle.getBoolean(FROM_WALLET)) {
            desTopic = topics[3];
            topicSelectedIndex = 4;
        } else {
            desTopic = topics[0];
            topicSelectedIndex = 1;
        }

        remakeTopicTextView(mLblTopic, desTopic);

        font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/helvetica_light.ttf");
        mTxtDescriptionOfIssue.setTypeface(font);

        successScreen.setVisibility(View.GONE);

        mLblSendMsg.setText(GeneralUtil.fromHtml(getString(R.string.profile_diagnostic_report_sent_msg)));

        // Posted with a 3000 ms delay after a successful send. Performing the click runs the same
        // reset-and-leave path as a user tap.
        mSwitchActivityRunnable = new Runnable() {
            @Override
            public void run() {
                successScreen.performClick();
            }
        };
    }

    private void initOnClickListener() {
        mBtnHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closes the keyboard before popping the back stack; the container hide applies
                // only when the host is HomeGuestActivity. The button is disabled here and not
                // re-enabled.
                if (getActivity() != null) {
                    v.setEnabled(false);

                    GeneralUtil.getInstance().closeSoftKeyboard(getActivity());
                    popBackStack();
                    if (getActivity() instanceof HomeGuestActivity)
                        ((HomeGuestActivity) getActivity()).hideFragContainer();
                }
            }
        });

        mTxtDescriptionOfIssue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (getActivity() != null) {
                    // The counter shows the raw length even past the limit, for example "501/500",
                    // before the text is replaced.
                    mTxtIssueCount.setText(s.length() + "/500");

                    // Over 500 characters the field is reset to the last accepted text, which
                    // fires this watcher again with the shorter text. At or under 500, the current
                    // text becomes the new fallback.
                    if (s.length() > 500) {
                        mTxtDescriptionOfIssue.setText(issueText);
                    } else {
                        issueText = mTxtDescriptionOfIssue.getText().toString();
                    }
                    // Send needs at least 20 characters: 19 leaves it disabled and grey, while 20
                    // enables it and turns it green.
                    if (s.length() < 20) {
                        mLblSend.setEnabled(false);
                        mLblSend.setActivated(false);
                        mLblSend.setTextColor(getResources().getColor(R.color.history_chart_divider_bg));
                    }else{
                        mLblSend.setEnabled(true);
                        mLblSend.setActivated(true);
                        mLblSend.setTextColor(getResources().getColor(R.color.profile_lbl_general_green));
                    }


                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mBtnTopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays disabled until the topic dialog's callback re-enables it, so further taps
                // do nothing while the dialog is open.
                v.setEnabled(false);

                showTopicFragment();
            }
        });

        mLblSend.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (getActivity() != null) {
                    view.setEnabled(false);
                    // Reads the field values at click time. Sending continues only through the
                    // controller's onValidateSuccess hook.
                    String name = mTxtName.getText().toString();
                    String email = mTxtEmail.getText().toString();
                    String issue = mTxtDescriptionOfIssue.getText().toString();
                    controller.validateForm(getActivity(), name, email, issue);
                }
            }
        });

        successScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restores the prefilled name and email, clears the description and counter, and
                // puts back the initial topic label. It then clicks the back button to leave the
                // form.
                view.setEnabled(false);
                mTxtName.setText(user.getUserName());
                mTxtEmail.setText(user.getEmail());
                mTxtDescriptionOfIssue.setText("");
                mTxtDescriptionOfIssue.clearFocus();
                mTxtIssueCount.setText("0/500");

                String initialTopic = null;

                if (bundle != null && bundle.getBoolean(FROM_WALLET))
                    initialTopic = topics[3];
                else
                    initialTopic = topics[0];

                GeneralUtil.log(IxsanexSupportFragment.class, LOG_TAG, "Topic selected: " + initialTopic);
                remakeTopicTextView(mLblTopic, initialTopic);

                successScreen.setVisibility(View.GONE);
                mBtnHeaderBack.performClick();
            }
        });
    }

    private void initializeController() {
        // Each hook override does its UI work on the main thread, through the main looper or
        // runOnUiThread, so it does not depend on which thread the controller calls it from.
        controller = new IxsanexSupportController(getActivity()) {
            @Override
            public void showErrorDialog(final ErrorInfo errorInfo, final String buttonText) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Builds a new ErrorInfo from the status and message of the one passed in,
                        // then shows the single-button dialog.
                        showSingleButtonBasicDialog(getActivity(),
                                new ErrorInfo(errorInfo.getStatus(), errorInfo.getMessage()),
                                buttonText);
                    }
                });
            }

            @Override
            public void showAuthenFailed() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        //LOGOUT
                        hideLoadingIndicatorActivity(getActivity());

                        // Session expired: the dialog's only button logs the user out, then
                        // dismisses the dialog.
                        showSingleButtonBasicDialog(getActivity(),
                                getString(R.string.dialog_session_expired_title),
                                getString(R.string.dialog_session_expired_content),
                                getString(R.string.ok),
                                new DialogSingleButtonListener() {
                                    @Override
                                    public void onButtonClicked(DialogInterface dialog) {
                                        GeneralUtil.getInstance().doLogOut(getActivity());

                                        dialog.dismiss();
                                    }
                                });
                    }
                });
            }

            @Override
            public void onReportSent() {
                // Hides the loading indicator that onValidateSuccess showed before the request.
                hideLoadingIndicatorActivity(getActivity());
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            successScreen.setEnabled(true);
                            successScreen.setVisibility(View.VISIBLE);

                            // After success the log file is deleted and the automatic leave is
                            // scheduled 3 seconds later.
                            GeneralUtil.getInstance().DeleteLogFile();
                            mSwitchActivityHandler.postDelayed(mSwitchActivityRunnable, 3000);
                        }
                    });
                }
            }

            @Override
            public void onValidateSuccess() {
                if (getActivity() != null) {
                    // Offline, no request goes out: a no-network dialog shows and send is
                    // re-enabled for a retry. Online, the loading indicator stays up, and
                    // onReportSent and showAuthenFailed hide it.
                    if (GeneralUtil.getInstance().isOnline(getActivity())) {
                        showLoadingIndicatorActivity(getActivity());
                        // The topic sent is the full label text, not its index.
                        controller.postSendReport(mTxtName.getText().toString(), mTxtEmail.getText().toString(), mLblTopic.getText().toString(), mTxtDescriptionOfIssue.getText().toString());
                    } else {
                        showNoNetworkDialog(getActivity());
                        mLblSend.setEnabled(true);
                    }
                }
            }

            @Override
            public void requestFocusName() {
                mTxtName.requestFocus();
            }

            @Override
            public void requestFocusEmail() {
                mTxtEmail.requestFocus();
            }

            @Override
            public void requestFocusIssue() {
                mTxtDescriptionOfIssue.requestFocus();
            }
        };
    }

    /**
     * Passes the current 1-based index as the dialog's default; the dialog reports the chosen
     * 1-based topic through onBtnCancelClick.
     */
    private void showTopicFragment() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        final DialogDiagnosticTopicFragment dialog = DialogDiagnosticTopicFragment.getInstance();
        Bundle bundle = new Bundle();
        bundle.putString("BUTTON_NEGATIVE_LABEL_TAG", getString(R.string.alarm_edit_done));
        bundle.putInt("DEFAULT_TOPIC_TAG", topicSelectedIndex);

        dialog.setArguments(bundle);
        dialog.addListener(new DialogDiagnosticTopicListener() {
            @Override
            public void onBtnCancelClick(int topicSelected) {
                if (getActivity() != null) {

                    mBtnTopic.setEnabled(true);
                    String[] listTopics;

                    // The topic array is looked up again with the same flag, so a returned index
                    // of 4 maps back to listTopics[3].
                    if (featureManager.enableKIKWallet()){
                        listTopics = getResources().getStringArray(R.array.diagnostic_topics);
                    }else{
                        listTopics = getResources().getStringArray(R.array.diagnostic_topics_non_kik);
                    }

                    topicSelectedIndex = topicSelected;
                    String strTopicSelected = listTopics[topicSelectedIndex - 1];

                    Logger.info(IxsanexSupportFragment.class, "Topic selected: " + strTopicSelected);

                    remakeTopicTextView(mLblTopic, strTopicSelected);

                    dialog.dismiss();
                }
            }
        });
        dialog.show(fm, DialogDiagnosticTopicFragment.LOG_TAG);
    }

    /**
     * Splits on the first "(": the text before it gets the regular font and the rest gets the
     * light one. For "Login (app)", "Login " is regular and "(app)" is light. With no "(", the
     * whole string is regular and the light span is empty. Nothing is set while the fragment is
     * detached.
     */
    private void remakeTopicTextView(TextView lbl, String str) {

        if (getActivity() != null) {
            Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/helvetica.ttf");
            Typeface fontLight = Typeface.createFromAsset(getActivity().getAssets(), "fonts/helvetica_light.ttf");
            String[] strSplit = str.split("\\(");

            SpannableString ss = new SpannableString(str);
            CustomTypefaceSpan customTypefaceSpan = new CustomTypefaceSpan("", fontLight);
            ss.setSpan(customTypefaceSpan, strSplit[0].length(), str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            CustomTypefaceSpan customTypefaceSpanBold = new CustomTypefaceSpan("", font);
            ss.setSpan(customTypefaceSpanBold, 0, strSplit[0].length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            lbl.setText(ss);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the keyboard whenever the fragment pauses while still attached.
        if (getActivity() != null)
            GeneralUtil.getInstance().closeSoftKeyboard(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
