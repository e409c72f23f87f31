/*
 * Asks the user to retype three randomly picked words of the cached wallet's paper key, then
 * records the backup. renderViewData splits the key into words, shuffles the positions 0–11, and
 * stores the first three picks in randomElement1–3; every listener and setMessage compare against
 * these fields, ignoring case and surrounding spaces. onCreateView must run initView first,
 * because rendering and listener setup use the views it finds. When Next is tapped with all three
 * words correct, a delayed task stores today's date as the last backup, sends wallet settings
 * through the CryptoManager built in initView, and swaps this screen for the completion screen.
 */
package com.ixsanex.ixsanex.view.account.cryptowallet.backup;

import ixsanex.app.base.Bluetooth.StringUtils;
import ixsanex.app.base.server.CryptoManager;
import ixsanex.app.base.server.GeneralResponse;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.CommonConstants;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.ViewUtils;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import velnotra.ixsanex.com.cryptowallet.model.Wallet;

public class PaperKeyConfirmFragment extends IxsanexBaseFragmentNative {

    public static final String TAG_LOG = PaperKeyConfirmFragment.class.getSimpleName();
    private TextView mLblHeaderTitle;
    private ImageView mBtnHeaderColse;
    private ImageView mBtnHeaderImg;

    private TextView lblKeyword1;
    private TextView lblKeyword2;
    private TextView lblKeyword3;

    private EditText edtKeyword1;
    private EditText edtKeyword2;
    private EditText edtKeyword3;

    private TextView txt_message;
    private Button btnNext;
    private ImageView img_status1,img_status2,img_status3;
    private TextView lblKeywordValidate;

    /**
     * Expected words for the three prompts, set once in renderViewData and read by every
     * validation path; they stay null when no wallet is cached, so no input then counts as
     * correct.
     */
    private String randomElement1;
    private String randomElement2;
    private String randomElement3;


    /**
     * Server client created in initView; its callbacks handle the reply to the update sent after a
     * confirmed backup.
     */
    private CryptoManager manager;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent container no view is inflated, so none of the views or listeners below
        // are set up.
        if (container == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.cryptowallet_paperkey_confirm_fragment, container, false);
        // initView fills every view field and creates the manager, so it must come before
        // renderViewData and initOnClickListener, which read those fields.
        initView(view);
        initController();
        renderViewData(view);
        initOnClickListener();

        return view;
    }

    /**
     * Shuffles the array in place by walking from the end and swapping each slot with a random
     * slot at or before it, so each ordering of the values is possible.
     */
    private void shuffleArray(int[] ar) {
        Random rnd = new Random();
        // The loop stops at i == 1, because slot 0 has nothing left to swap with; nextInt(i + 1)
        // picks an index in the range 0 to i inclusive.
        for (int i = ar.length - 1; i > 0; i--) {
            int index = rnd.nextInt(i + 1);
            // Simple swap
            int a = ar[index];
            ar[index] = ar[i];
            ar[i] = a;
        }
    }

    private void renderViewData(View view) {
        //set title
        mLblHeaderTitle.setText(getString(R.string.title_paperkey).toUpperCase());

        // Without a cached wallet the prompts are left as laid out and the expected words stay
        // null.
        Wallet wallet = IxsanexCache.getInstance().getmWallet();

        if (wallet == null)
            return;

        String paperKey = wallet.getPaperKey();

        // Words are split on single spaces, so the list positions match the word numbers shown to
        // the user, minus one.
        List<String> karray = new ArrayList<String>(Arrays.asList(paperKey.split(" ")));

        // Twelve positions are shuffled and the first three are used, giving three distinct word
        // positions; the key must split into at least twelve words for these indexes to be valid.
        int[] elements = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
        shuffleArray(elements);
        // The label shows the one-based position: if elements[0] is 4, Integer.toString(5) gives
        // "5", which is passed to StringUtils.pad with "0" and width 2, and the expected word is
        // karray.get(4), the fifth word.
        final String keyword1 = StringUtils.pad(Integer.toString(elements[0] + 1), "0", 2, true);
        lblKeyword1.setText( MessageFormat.format(getString(R.string.paperkey_keyword),keyword1) );
        randomElement1 = karray.get(elements[0]).toString();

        final String keyword2 = StringUtils.pad(Integer.toString(elements[1] + 1), "0", 2, true);
        lblKeyword2.setText( MessageFormat.format(getString(R.string.paperkey_keyword),keyword2) );
        randomElement2 = karray.get(elements[1]).toString();

        final String keyword3 = StringUtils.pad(Integer.toString(elements[2] + 1), "0", 2, true);
        lblKeyword3.setText( MessageFormat.format(getString(R.string.paperkey_keyword),keyword3) );
        randomElement3 = karray.get(elements[2]).toString();



        // The question text gets the same three numbers as the labels, in the same order as the
        // input fields.
        txt_message.setText(MessageFormat.format(getString(R.string.confirm_question),keyword1,keyword2,keyword3));
    }

    private void initOnClickListener() {
        // Closing the header removes only this screen from the back stack; the getActivity() check
        // skips the action when the fragment is detached.
        mBtnHeaderColse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    popBackStack();
                }
            }
        });
        // Opens the paper key information screen on top, in the same full-screen container the
        // completion screen uses.
        mBtnHeaderImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content_full, new PaperKeyInfoFragment(), PaperKeyInfoFragment.TAG_LOG, false, null);
                }
            }
        });


        // Moves focus from the first field to the second on the keyboard's Next action; returning
        // false leaves the event unconsumed, so the editor's default handling still runs.
        edtKeyword1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    edtKeyword2.requestFocus();
                }

                return false;
            }
        });
        // On leaving a field, its status icon and the shared message are updated; the second and
        // third fields below follow the same pattern.
        edtKeyword1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus){

                    // The icon depends only on whether the field has text, not on whether the word
                    // is right.
                    if (TextUtils.isEmpty(edtKeyword1.getText().toString().trim()))
                        img_status1.setVisibility(View.INVISIBLE);
                    else
                        img_status1.setVisibility(View.VISIBLE);

                    edtKeyword1.getText().toString().trim().equalsIgnoreCase(randomElement1);

                    // Recomputes the message from all three fields, so leaving one field can also
                    // report an error made in another.
                    setMessage();

                }
            }
        });

        edtKeyword2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    edtKeyword3.requestFocus();
                }

                return false;
            }
        });
        edtKeyword2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus){

                    if (TextUtils.isEmpty(edtKeyword2.getText().toString().trim()))
                        img_status2.setVisibility(View.INVISIBLE);
                    else
                        img_status2.setVisibility(View.VISIBLE);

                    edtKeyword2.getText().toString().trim().equalsIgnoreCase(randomElement2);

                    setMessage();

                }
            }
        });

        edtKeyword3.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action on the last field triggers a check here; it applies the
                // same three outcomes as setMessage but updates only the third status icon.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    String word1 = edtKeyword1.getText().toString().trim();
                    String word2 = edtKeyword2.getText().toString().trim();
                    String word3 = edtKeyword3.getText().toString().trim();

                    if (!TextUtils.isEmpty(word1) &&
                            !TextUtils.isEmpty(word2) &&
                            !TextUtils.isEmpty(word3) &&
                            word1.equalsIgnoreCase(randomElement1) &&
                            word2.equalsIgnoreCase(randomElement2) &&
                            word3.equalsIgnoreCase(randomElement3) ){
                        lblKeywordValidate.setTextColor( getActivity().getResources().getColor(R.color.general_text_color) );
                        lblKeywordValidate.setVisibility(View.VISIBLE);
                        lblKeywordValidate.setText( getString(R.string.keyword_correct) );

                        img_status3.setVisibility(View.VISIBLE);
                        btnNext.setBackground(getResources().getDrawable(R.drawable.cryptowallet_btn));

                    }else if (!TextUtils.isEmpty(word1) &&
                            !TextUtils.isEmpty(word2) &&
                            !TextUtils.isEmpty(word3) &&
                            (
                                    !word1.equalsIgnoreCase(randomElement1) ||
                                    !word2.equalsIgnoreCase(randomElement2) ||
                                    !word3.equalsIgnoreCase(randomElement3)

                            )
                            ){
                        lblKeywordValidate.setVisibility(View.VISIBLE);
                        img_status3.setVisibility(View.VISIBLE);
                        lblKeywordValidate.setText( getString(R.string.keyword_incorrect) );
                        lblKeywordValidate.setTextColor( getActivity().getResources().getColor(R.color.trans_sent_coin) );
                    }else {
                        // Some field is still blank, so neither the correct nor the incorrect
                        // message is shown.
                        lblKeywordValidate.setVisibility(View.INVISIBLE);                    }

                }
                return false;
            }
        });

        edtKeyword3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus){

                    if (TextUtils.isEmpty(edtKeyword3.getText().toString().trim()))
                        img_status3.setVisibility(View.INVISIBLE);
                    else
                        img_status3.setVisibility(View.VISIBLE);

                    edtKeyword3.getText().toString().trim().equalsIgnoreCase(randomElement3);

                    setMessage();
                }
            }
        });


        // Next always refreshes the message, but the delayed backup work is scheduled only when
        // all three words match.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setMessage();

                String word1 = edtKeyword1.getText().toString().trim();
                String word2 = edtKeyword2.getText().toString().trim();
                String word3 = edtKeyword3.getText().toString().trim();

                if (!TextUtils.isEmpty(word1) &&
                        !TextUtils.isEmpty(word2) &&
                        !TextUtils.isEmpty(word3) &&
                        word1.equalsIgnoreCase(randomElement1) &&
                        word2.equalsIgnoreCase(randomElement2) &&
                        word3.equalsIgnoreCase(randomElement3)){

                    // The backup work runs two seconds after the tap. The button is disabled
                    // so that only one delayed run is posted.
                    btnNext.setEnabled(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            Date   c = Calendar.getInstance().getTime();
                            // The backup date is stored as four-digit year, month and day
                            // separated by dashes, in the device's default time zone.
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

                            String formattedDate = df.format(c);

                            Bundle args = new Bundle();
                            // HAD_BACKUP is true only when a non-empty last backup date was stored
                            // before this confirmation; it must be read before the write below, or
                            // the value just written would be seen instead.
                            args.putBoolean("HAD_BACKUP", IxsanexPreferenceManager.getInstance().getLastBackupDate() != null && !IxsanexPreferenceManager.getInstance().getLastBackupDate().equals("") );

                            IxsanexPreferenceManager.getInstance().setLastBackupDate(formattedDate);

                            // The backup date passed here is read after setLastBackupDate, so the
                            // server gets the preference's value after that write, along with the
                            // session token, paper-key-removed flag, wallet address and lock
                            // setting.
                            manager.doCreateWalletUpdates(IxsanexPreferenceManager.getInstance().getUserSessionToken(),
                                    IxsanexPreferenceManager.getInstance().isPaperKeyRemoved(),
                                    IxsanexPreferenceManager.getInstance().getWalletAddress(),
                                    IxsanexPreferenceManager.getInstance().getLastBackupDate(),
                                    IxsanexPreferenceManager.getInstance().isLockAuthentication()
                            );

                            // This screen leaves the back stack first, so going back from the
                            // completion screen does not return to the word check.
                            popBackStack();
                            ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content_full,  new BackupWalletCompleteFragment(), BackupWalletCompleteFragment.TAG_LOG, false, args);
                        }
                    }, 2000);

                }

            }
        });
    }


    /**
     * Finds every view this screen uses and builds the server client; all later methods depend on
     * these fields being set.
     */
    private void initView(View view) {
        mLblHeaderTitle = (TextView) view.findViewById(R.id.lblHeaderTitle);
        mBtnHeaderColse = (ImageView) view.findViewById(R.id.btnHeaderClose);
        mBtnHeaderImg = (ImageView) view.findViewById(R.id.btnHeaderImg);

        lblKeyword1 = (TextView) view.findViewById(R.id.lblKeyword1);
        lblKeyword2 = (TextView) view.findViewById(R.id.lblKeyword2);
        lblKeyword3 = (TextView) view.findViewById(R.id.lblKeyword3);

        edtKeyword1 = (EditText) view.findViewById(R.id.edtKeyword1);
        edtKeyword2 = (EditText) view.findViewById(R.id.edtKeyword2);
        edtKeyword3 = (EditText) view.findViewById(R.id.edtKeyword3);

        img_status1 = (ImageView) view.findViewById(R.id.img_status1);
        img_status2 = (ImageView) view.findViewById(R.id.img_status2);
        img_status3 = (ImageView) view.findViewById(R.id.img_status3);

        txt_message = (TextView) view.findViewById(R.id.txt_message);

        lblKeywordValidate = (TextView) view.findViewById(R.id.lblKeywordValidate);

        btnNext = (Button) view.findViewById(R.id.btnNext);

        // The anonymous subclass handles only the update reply; requests go through
        // doCreateWalletUpdates in the Next handler.
        manager = new CryptoManager("https://live.backend.example/api") {
            @Override
            public void onGetUpdatesSuccess(GeneralResponse response) {
                if (response != null) {
                    if (response.getStatus() != null) {
                        int errorCode = response.getStatus().getCode();
                        switch (errorCode) {
                            // A success code clears the sync-settings flag in preferences; any
                            // other code except session expiry is ignored, as is a reply without a
                            // response or status.
                            case CommonConstants.RESPONSE_CODE_SUCCESS:
                                IxsanexPreferenceManager.getInstance().setSyncSettings(false);
                                break;
                            // On an expired session the user sees a dialog whose button logs out;
                            // if the fragment is already detached, nothing is shown.
                            case CommonConstants.RESPONSE_CODE_SESSION_EXPIRE: //session expired
                                if (getActivity() == null) {
                                    break;
                                }
                                showErrorDialog(new ErrorInfo(getString(R.string.dialog_session_expired_title), getString(R.string.dialog_session_expired_content)),
                                        getString(R.string.ok),
                                        new DialogSingleButtonListener() {
                                            @Override
                                            public void onButtonClicked(DialogInterface di) {
                                                GeneralUtil.getInstance().doLogOut(getActivity());
                                            }
                                        });
                                break;
                            default:
                                break;
                        }
                    }
                }
            }

            // Failures fall through to the base client's handling with no extra work here.
            @Override
            public void onServerRequestFailed(ErrorInfo errorInfo, String txnName) {
                super.onServerRequestFailed(errorInfo, txnName);
            }
        };
    }

    /**
     * Shows a single-button dialog for the current activity and does nothing once the fragment is
     * detached.
     */
    public void showErrorDialog(ErrorInfo errorInfo, String btnMessage, DialogSingleButtonListener listener) {
        if (getActivity() != null) {
            // The loading indicator is hidden half a second later on the main thread, while the
            // dialog is shown right away.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideLoadingIndicatorActivity(getActivity());
                }
            }, 500);
            showSingleButtonBasicDialog(getActivity(), errorInfo,
                    btnMessage,
                    false,
                    listener);
        }

    }

    private void initController() {
    }

    /**
     * Sets the shared message from all three fields at once: all filled and matching shows the
     * correct text with every status icon and the active Next background; all filled with any
     * mismatch shows the incorrect text; any blank field hides the message.
     */
    public void setMessage(){
        String word1 = edtKeyword1.getText().toString().trim();
        String word2 = edtKeyword2.getText().toString().trim();
        String word3 = edtKeyword3.getText().toString().trim();

        // Matching trims the input and ignores case, so " Apple " is accepted for "apple".
        if (!TextUtils.isEmpty(word1) &&
                !TextUtils.isEmpty(word2) &&
                !TextUtils.isEmpty(word3) &&
                word1.equalsIgnoreCase(randomElement1) &&
                word2.equalsIgnoreCase(randomElement2) &&
                word3.equalsIgnoreCase(randomElement3) ){
            lblKeywordValidate.setTextColor( getActivity().getResources().getColor(R.color.general_text_color) );
            lblKeywordValidate.setVisibility(View.VISIBLE);
            lblKeywordValidate.setText( getString(R.string.keyword_correct) );

            // The correct branch forces all three icons visible, even for a field whose focus
            // listener has not run yet.
            img_status1.setVisibility(View.VISIBLE);
            img_status2.setVisibility(View.VISIBLE);
            img_status3.setVisibility(View.VISIBLE);
            btnNext.setBackground(getResources().getDrawable(R.drawable.cryptowallet_btn));

        }else if (!TextUtils.isEmpty(word1) &&
                !TextUtils.isEmpty(word2) &&
                !TextUtils.isEmpty(word3) &&
                (
                        !word1.equalsIgnoreCase(randomElement1) ||
                                !word2.equalsIgnoreCase(randomElement2) ||
                                !word3.equalsIgnoreCase(randomElement3)

                )
                ){
            // In this branch the icons and the Next background are left unchanged; only the
            // message text and colour change.
            lblKeywordValidate.setVisibility(View.VISIBLE);
            lblKeywordValidate.setText( getString(R.string.keyword_incorrect) );
            lblKeywordValidate.setTextColor( getActivity().getResources().getColor(R.color.trans_sent_coin) );
        }else {
            // Hiding keeps the label's space in the layout, so the views below it do not move when
            // the message appears or disappears.
            lblKeywordValidate.setVisibility(View.INVISIBLE);                    }
    }
}
