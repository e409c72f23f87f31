/*
 * Collects a twelve-word paper key over four pages of three input fields each, then passes the
 * joined phrase to CryptoWalletController to restore a wallet. Next checks the three fields,
 * writes them into paperKeyList at the current page's slots and loads the next page; on page four
 * it starts the restore instead. Previous steps back and refills the fields from paperKeyList,
 * while setMessage and the focus listeners flag a lone empty field as the user moves between
 * fields. page_no and paperKeyList are the state every page routine reads, and the restore
 * callback caches the wallet and opens a result dialog.
 */
package com.ixsanex.ixsanex.view.account.cryptowallet.restore;

import ixsanex.app.base.Bluetooth.StringUtils;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.ViewUtils;
import com.ixsanex.ixsanex.view.account.cryptowallet.CryptoWalletController;
import com.ixsanex.ixsanex.view.account.cryptowallet.CryptoWalletFragment;
import com.ixsanex.ixsanex.view.account.cryptowallet.backup.PaperKeyInfoFragment;

import java.text.MessageFormat;
import java.util.Locale;

import velnotra.ixsanex.com.cryptowallet.listener.WalletDelegate;
import velnotra.ixsanex.com.cryptowallet.model.Wallet;

public class RestorePaperKeyFragment extends IxsanexBaseFragmentNative {
    /**
     * Tag passed with this fragment's class name, matching how PaperKeyInfoFragment.TAG_LOG and
     * CryptoWalletFragment.TAG_LOG are passed to ViewUtils.addFragment below.
     */
    public static final String TAG_LOG = "RestorePaperKeyFragment";

    private TextView mLblHeaderTitle;
    private ImageView mBtnHeaderColse;
    private ImageView mBtnHeaderImg;

    /**
     * The page shows three slots, each made of a RelativeLayout frame, a numbered label and an
     * EditText; the frame background and the hint switch between a normal style and an "empty"
     * style when a field must be filled.
     */
    private TextView lblPageNo;
    private RelativeLayout viewGroupLabel1;
    private RelativeLayout viewGroupLabel2;
    private RelativeLayout viewGroupLabel3;
    private TextView lblKeyword1;
    private TextView lblKeyword2;
    private TextView lblKeyword3;
    private EditText edtKeyword1;
    private EditText edtKeyword2;
    private EditText edtKeyword3;
    private Button btnNext;
    private Button btnPrevious;

    /**
     * One slot per paper key word: page p owns indices 3(p-1) to 3(p-1)+2, so page 3 owns 6, 7 and
     * 8. A page's three slots are written together by nextPage only, and stay null until Next
     * succeeds on that page.
     */
    String[] paperKeyList = new String[12];

    /**
     * Current page, from 1 to 4; nextPage never moves it past 4 and previousPage is only reachable
     * from pages where the Previous button is visible.
     */
    private int page_no = 1;
    /**
     * Cursor used only by previousPage while it refills the fields from the last slot backward;
     * its value outside that method is not read.
     */
    private int count = 0;
    private CryptoWalletController controller;


    /**
     * Returns null when there is no container to attach to, so no view is built or wired up in
     * that case.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == container) {
            return null;
        }
        // initView must run first because every later step reads the view fields it assigns, and
        // initController must run before any Next tap can reach controller.restoreWallet.
        View rootView = inflater.inflate(R.layout.cryptowallet_restore_paperkey_fragment, container, false);

        initView(rootView);
        initController();
        renderViewData(rootView);
        initOnClickListener();

        return rootView;
    }

    private void initController() {
        // The SDK is initialised here, once per view creation, so the controller is ready when
        // page four calls restoreWallet.
        controller = new CryptoWalletController(getActivity());
        controller.initWalletSDK();
    }

    private void renderViewData(View view) {
        // Title is upper-cased with the default locale; the rest of the page comes from
        // currentPage, which starts at whatever page_no holds.
        mLblHeaderTitle.setText(getString(R.string.toolbar_restore).toUpperCase());
        currentPage();
    }

    private void initOnClickListener() {
        // Closing resets the paging state before leaving, so page_no and count do not carry over
        // while the fragment instance is kept; paperKeyList is left as it is.
        mBtnHeaderColse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() != null) {
                    page_no = 1;
                    count = 0;
                    popBackStack();
                }
            }
        });

        // Opens PaperKeyInfoFragment in the full-screen frame on top of this page; the entered
        // words and page stay as they are.
        mBtnHeaderImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() != null) {
                    ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content_full,
                        new PaperKeyInfoFragment(), PaperKeyInfoFragment.TAG_LOG, false, null);
                }
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextPage();
            }
        });

        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                previousPage();
            }
        });

        // Losing focus on field 1 or 2 re-runs setMessage, so a lone empty field is flagged as
        // soon as the user moves on.
        edtKeyword1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(!b){
                    setMessage();
                }
            }
        });

        edtKeyword2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(!b){
                    setMessage();
                }
            }
        });

        // The Done key on the last field runs the same check; returning false lets the keyboard
        // also handle the action itself.
        edtKeyword3.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    setMessage();
                }
                return false;
            }
        });
        // On focus loss field 3 is checked like the others. On focus gain, if fields 1 and 2 are
        // filled, field 3's empty-style flag is cleared, so the warning does not stay while the
        // user is typing into it.
        edtKeyword3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(!b){
                    setMessage();
                }else{
                    String str1 = edtKeyword1.getText().toString().trim();
                    String str2 = edtKeyword2.getText().toString().trim();
                    if (!TextUtils.isEmpty(str1) && !TextUtils.isEmpty(str2)) {
                        viewGroupLabel3.setBackground(getResources().getDrawable(R.drawable.alarm_btn_width_full_white_bg_unselected));
                        edtKeyword3.setHint(getString(R.string.edt_enter_keyword));
                        edtKeyword3.setHintTextColor(getResources().getColor(R.color.hint_text_color));
                    }
                }
            }
        });
    }

    /**
     * Sets the style of all three slots from their trimmed text; whitespace-only input counts as
     * empty. When all are filled, each slot gets the normal style.
     */
    public void setMessage(){
        String str1 = edtKeyword1.getText().toString().trim();
        String str2 = edtKeyword2.getText().toString().trim();
        String str3 = edtKeyword3.getText().toString().trim();
        if (!TextUtils.isEmpty(str1) && !TextUtils.isEmpty(str2) && !TextUtils.isEmpty(str3)) {
            viewGroupLabel1.setBackground(getResources().getDrawable(R.drawable.alarm_btn_width_full_white_bg_unselected));
            edtKeyword1.setHint(getString(R.string.edt_enter_keyword));
            edtKeyword1.setHintTextColor(getResources().getColor(R.color.hint_text_color));
            viewGroupLabel2.setBackground(getResources().getDrawable(R.drawable.alarm_btn_width_full_white_bg_unselected));
            edtKeyword2.setHint(getString(R.string.edt_enter_keyword));
            edtKeyword2.setHintTextColor(getResources().getColor(R.color.hint_text_color));
            viewGroupLabel3.setBackground(getResources().getDrawable(R.drawable.alarm_btn_width_full_white_bg_unselected));
            edtKeyword3.setHint(getString(R.string.edt_enter_keyword));
            edtKeyword3.setHintTextColor(getResources().getColor(R.color.hint_text_color));
        } else {
            // only a single empty field among otherwise filled ones is flagged
            if (TextUtils.isEmpty(str1) && !TextUtils.isEmpty(str2) && !TextUtils.isEmpty(str3)) {
                viewGroupLabel1.setBackground(getResources().getDrawable(R.drawable.empty_textview));
                edtKeyword1.setHint(getString(R.string.restore_empty_string));
                edtKeyword1.setHintTextColor(getResources().getColor(R.color.empty_textview_text));
            } else {
                viewGroupLabel1.setBackground(getResources().getDrawable(R.drawable.alarm_btn_width_full_white_bg_unselected));
                edtKeyword1.setHint(getString(R.string.edt_enter_keyword));
                edtKeyword1.setHintTextColor(getResources().getColor(R.color.hint_text_color));
            }
            if (!TextUtils.isEmpty(str1) && TextUtils.isEmpty(str2) && !TextUtils.isEmpty(str3)) {
                viewGroupLabel2.setBackground(getResources().getDrawable(R.drawable.empty_textview));
                edtKeyword2.setHint(getString(R.string.restore_empty_string));
                edtKeyword2.setHintTextColor(getResources().getColor(R.color.empty_textview_text));
            } else {
                viewGroupLabel2.setBackground(getResources().getDrawable(R.drawable.alarm_btn_width_full_white_bg_unselected));
                edtKeyword2.setHint(getString(R.string.edt_enter_keyword));
                edtKeyword2.setHintTextColor(getResources().getColor(R.color.hint_text_color));
            }
            if (!TextUtils.isEmpty(str1) && !TextUtils.isEmpty(str2) && TextUtils.isEmpty(str3)) {
                viewGroupLabel3.setBackground(getResources().getDrawable(R.drawable.empty_textview));
                edtKeyword3.setHint(getString(R.string.restore_empty_string));
                edtKeyword3.setHintTextColor(getResources().getColor(R.color.empty_textview_text));
            } else {
                viewGroupLabel3.setBackground(getResources().getDrawable(R.drawable.alarm_btn_width_full_white_bg_unselected));
                edtKeyword3.setHint(getString(R.string.edt_enter_keyword));
                edtKeyword3.setHintTextColor(getResources().getColor(R.color.hint_text_color));
            }
        }
    }

    /**
     * Binds every view this fragment uses; all IDs must exist in
     * cryptowallet_restore_paperkey_fragment or later calls will dereference null.
     */
    private void initView(View view) {
        mLblHeaderTitle = view.findViewById(R.id.lblHeaderTitle);
        mBtnHeaderColse = view.findViewById(R.id.btnHeaderClose);
        mBtnHeaderImg = view.findViewById(R.id.btnHeaderImg);
        lblPageNo = view.findViewById(R.id.lblPageNo);
        viewGroupLabel1 = view.findViewById(R.id.viewGroupLabel1);
        viewGroupLabel2 = view.findViewById(R.id.viewGroupLabel2);
        viewGroupLabel3 = view.findViewById(R.id.viewGroupLabel3);
        lblKeyword1 = view.findViewById(R.id.lblKeyword1);
        lblKeyword2 = view.findViewById(R.id.lblKeyword2);
        lblKeyword3 = view.findViewById(R.id.lblKeyword3);
        edtKeyword1 = view.findViewById(R.id.edtKeyword1);
        edtKeyword2 = view.findViewById(R.id.edtKeyword2);
        edtKeyword3 = view.findViewById(R.id.edtKeyword3);
        btnNext = view.findViewById(R.id.btnNext);
        btnPrevious = view.findViewById(R.id.btnPrevious);
    }

    /**
     * Draws the page for the initial view. The label numbers 1 to 3 and slots 0 to 2 are fixed, so
     * the page-one content is shown whatever page_no holds, while the page-number label uses
     * page_no.
     */
    private void currentPage() {
        if (page_no == 1){
            btnPrevious.setVisibility(View.INVISIBLE);
        }
        lblPageNo.setText(MessageFormat.format(getString(R.string.paperkey_pageno), page_no));
        setTextView(lblKeyword1, 1);
        setTextView(lblKeyword2, 2);
        setTextView(lblKeyword3, 3);

        // Slots 0, 1 and 2 are only ever written together, so checking slot 0 alone tells whether
        // page one has saved words.
        if (paperKeyList[0]==null){
            edtKeyword1.getText().clear();
            edtKeyword2.getText().clear();
            edtKeyword3.getText().clear();
        }else {
            edtKeyword1.setText(paperKeyList[0].trim());
            edtKeyword2.setText(paperKeyList[1].trim());
            edtKeyword3.setText(paperKeyList[2].trim());
        }
    }

    /**
     * Goes back one page and reloads its three fields only from paperKeyList; text typed on the
     * page being left, but not yet saved by Next, is replaced.
     */
    private void previousPage() {
        page_no--;
        // count starts at the number of the last keyword on the page
        if(page_no == 1){
            count =3;
            btnPrevious.setVisibility(View.INVISIBLE);
        } else if (page_no == 2){
            count =6;
            btnPrevious.setVisibility(View.VISIBLE);
        } else if (page_no == 3){
            count =9;
            btnPrevious.setVisibility(View.VISIBLE);
        } else if (page_no == 4){
            count =12;

            btnPrevious.setVisibility(View.VISIBLE);
        }
        // Worked for page 2: count starts at 6, label 3 shows 6 and field 3 gets slot 5, then
        // label 2 shows 5 and field 2 gets slot 4, then label 1 shows 4 and field 1 gets slot 3.
        // The pre-decrement makes each label number one more than its slot index.
        if(page_no > 0){
            lblPageNo.setText(MessageFormat.format(getString(R.string.paperkey_pageno), page_no));
            setTextView(lblKeyword3, count);
            edtKeyword3.setText(paperKeyList[--count]);
            setTextView(lblKeyword2, count);
            edtKeyword2.setText(paperKeyList[--count]);
            setTextView(lblKeyword1, count);
            edtKeyword1.setText(paperKeyList[--count]);
        }
    }

    /**
     * Checks the fields in order 1, 2, 3 and flags only the first empty one it meets; later fields
     * keep their current style until an earlier one is filled.
     */
    private void nextPage() {
        if (edtKeyword1.getText() != null && !TextUtils.isEmpty(edtKeyword1.getText().toString().trim())) {
            viewGroupLabel1.setBackground(getResources().getDrawable(R.drawable.alarm_btn_width_full_white_bg_unselected));
            edtKeyword1.setHint(getString(R.string.edt_enter_keyword));
            edtKeyword1.setHintTextColor(getResources().getColor(R.color.hint_text_color));
            if (edtKeyword2.getText() != null && !TextUtils.isEmpty(edtKeyword2.getText().toString().trim())) {
                viewGroupLabel2.setBackground(getResources().getDrawable(R.drawable.alarm_btn_width_full_white_bg_unselected));
                edtKeyword2.setHint(getString(R.string.edt_enter_keyword));
                edtKeyword2.setHintTextColor(getResources().getColor(R.color.hint_text_color));
                if (edtKeyword3.getText() != null && !TextUtils.isEmpty(edtKeyword3.getText().toString().trim())) {
                    viewGroupLabel3.setBackground(getResources().getDrawable(R.drawable.alarm_btn_width_full_white_bg_unselected));
                    edtKeyword3.setHint(getString(R.string.edt_enter_keyword));
                    edtKeyword3.setHintTextColor(getResources().getColor(R.color.hint_text_color));

                    // Only after all three fields pass are they trimmed and stored, so a page's
                    // slots are never partly written.
                    if(page_no == 1) {
                        paperKeyList[0] = edtKeyword1.getText().toString().trim();
                        paperKeyList[1] = edtKeyword2.getText().toString().trim();
                        paperKeyList[2] = edtKeyword3.getText().toString().trim();
                    } else if (page_no == 2){
                        paperKeyList[3] = edtKeyword1.getText().toString().trim();
                        paperKeyList[4] = edtKeyword2.getText().toString().trim();
                        paperKeyList[5] = edtKeyword3.getText().toString().trim();
                    } else if (page_no == 3){
                        paperKeyList[6] = edtKeyword1.getText().toString().trim();
                        paperKeyList[7] = edtKeyword2.getText().toString().trim();
                        paperKeyList[8] = edtKeyword3.getText().toString().trim();
                    }else if (page_no == 4){
                        paperKeyList[9] = edtKeyword1.getText().toString().trim();
                        paperKeyList[10] = edtKeyword2.getText().toString().trim();
                        paperKeyList[11] = edtKeyword3.getText().toString().trim();

                        // Reaching page 4 requires Next on pages 1 to 3, which fills slots 0 to 8,
                        // and slots 9 to 11 were just set, so all twelve words are present.
                        // Example: twelve words become one phrase with a single space between
                        // each.
                        String str = TextUtils.join(" ", paperKeyList);

                        // The outcome is decided only by whether a wallet comes back: non-null
                        // caches it in IxsanexCache, stores its address in preferences and shows
                        // the success dialog; null shows the failure dialog.
                        controller.restoreWallet(new WalletDelegate() {
                            @Override
                            public void onLoad(Wallet wallet, boolean complete, Exception error) {

                                if (wallet != null) {
                                    IxsanexCache.getInstance().setmWallet(wallet);
                                    String walletAddress = wallet.getWalletAddress();
                                    IxsanexPreferenceManager.getInstance().setWalletAddress(walletAddress);
                                    showDialog(true);
                                } else {
                                    showDialog(false);
                                }
                            }
                        }, str.trim().toLowerCase(Locale.ROOT));
                    }

                    // From pages 1 to 3 this moves to the next page and focuses field 1; on page 4
                    // page_no stays 4, so the page remains as it is while the restore result is
                    // awaited.
                    if (page_no <=3){
                        page_no++;
                        edtKeyword1.requestFocus();
                        // page_no was just incremented, so it is at least 2 here and the page-one
                        // branch is not taken from this path.
                        if(page_no == 1){
                            btnPrevious.setVisibility(View.INVISIBLE);
                            lblPageNo.setText(MessageFormat.format(getString(R.string.paperkey_pageno), page_no));
                            setTextView(lblKeyword1, 1);
                            setTextView(lblKeyword2, 2);
                            setTextView(lblKeyword3, 3);
                            if (paperKeyList[0]==null){
                                edtKeyword1.getText().clear();
                                edtKeyword2.getText().clear();
                                edtKeyword3.getText().clear();
                            }else {
                                edtKeyword1.setText(paperKeyList[0].trim());
                                edtKeyword2.setText(paperKeyList[1].trim());
                                edtKeyword3.setText(paperKeyList[2].trim());
                            }
                        }else if(page_no == 2){
                            btnPrevious.setVisibility(View.VISIBLE);
                            lblPageNo.setText(MessageFormat.format(getString(R.string.paperkey_pageno), page_no));
                            setTextView(lblKeyword1, 4);
                            setTextView(lblKeyword2, 5);
                            setTextView(lblKeyword3, 6);
                            // A page's slots are null until Next succeeds on it; if the user went
                            // back earlier, this refills the words already saved for that page,
                            // otherwise the fields are cleared for new input.
                            if (paperKeyList[3]==null){
                                edtKeyword1.getText().clear();
                                edtKeyword2.getText().clear();
                                edtKeyword3.getText().clear();
                            }else {
                                edtKeyword1.setText(paperKeyList[3].trim());
                                edtKeyword2.setText(paperKeyList[4].trim());
                                edtKeyword3.setText(paperKeyList[5].trim());
                            }
                        } else if (page_no == 3){
                            btnPrevious.setVisibility(View.VISIBLE);
                            lblPageNo.setText(MessageFormat.format(getString(R.string.paperkey_pageno), page_no));
                            setTextView(lblKeyword1, 7);
                            setTextView(lblKeyword2, 8);
                            setTextView(lblKeyword3, 9);
                            if (paperKeyList[6]==null){
                                edtKeyword1.getText().clear();
                                edtKeyword2.getText().clear();
                                edtKeyword3.getText().clear();
                            }else {
                                edtKeyword1.setText(paperKeyList[6].trim());
                                edtKeyword2.setText(paperKeyList[7].trim());
                                edtKeyword3.setText(paperKeyList[8].trim());
                            }
                        }else if(page_no == 4){
                            btnPrevious.setVisibility(View.VISIBLE);
                            lblPageNo.setText(MessageFormat.format(getString(R.string.paperkey_pageno), page_no));
                            setTextView(lblKeyword1, 10);
                            setTextView(lblKeyword2, 11);
                            setTextView(lblKeyword3, 12);
                            // Slots 9 to 11 are written only when Next is pressed on page 4, which
                            // also starts a restore, so they are normally empty on the first
                            // arrival here.
                            if (paperKeyList[9]==null){
                                edtKeyword1.getText().clear();
                                edtKeyword2.getText().clear();
                                edtKeyword3.getText().clear();
                            }else {
                                edtKeyword1.setText(paperKeyList[9].trim());
                                edtKeyword2.setText(paperKeyList[10].trim());
                                edtKeyword3.setText(paperKeyList[11].trim());
                            }
                        }
                    }
                } else{
                    viewGroupLabel3.setBackground(getResources().getDrawable(R.drawable.empty_textview));
                    edtKeyword3.setHint(getString(R.string.restore_empty_string));
                    edtKeyword3.setHintTextColor(getResources().getColor(R.color.empty_textview_text));
                }
            } else {
                viewGroupLabel2.setBackground(getResources().getDrawable(R.drawable.empty_textview));
                edtKeyword2.setHint(getString(R.string.restore_empty_string));
                edtKeyword2.setHintTextColor(getResources().getColor(R.color.empty_textview_text));
            }
        } else{
            viewGroupLabel1.setBackground(getResources().getDrawable(R.drawable.empty_textview));
            edtKeyword1.setHint(getString(R.string.restore_empty_string));
            edtKeyword1.setHintTextColor(getResources().getColor(R.color.empty_textview_text));
        }
    }

    /**
     * Does nothing when the fragment is no longer attached, since the dialog and the later
     * fragment change both need the activity.
     */
    private void showDialog(boolean status){
        if(getActivity() != null) {
            // A translucent, title-less full-screen dialog whose window uses the
            // cryptowallet_popup layout; the width and height are set to match the parent on its
            // attributes.
            final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
            dialog.getWindow().setContentView(R.layout.cryptowallet_popup);
            WindowManager.LayoutParams lWindowParams = dialog.getWindow().getAttributes();
            lWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            lWindowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            final TextView lblTitle = dialog.findViewById(R.id.text_cryptoPopup_title);
            final ImageView imgTop = dialog.findViewById(R.id.check);
            // The top image in the shared popup layout is hidden for both outcomes.
            imgTop.setVisibility(View.GONE);
            final TextView lblDesc = dialog.findViewById(R.id.text_content);
            final TextView btnDialog = dialog.findViewById(R.id.continueBtn);
            btnDialog.setText(getString(R.string.btn_ok));

            if(status){
                lblTitle.setText(getString(R.string.restore_success));
                lblDesc.setText(String.valueOf(GeneralUtil.fromHtml(getString(R.string.restore_success_desc))));
                // On success OK closes the dialog, removes this fragment from the back stack and
                // opens CryptoWalletFragment in the full-screen frame.
                btnDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        popBackStack();
                        ViewUtils.addFragment(getActivity(), R.id.frame_home_member_content_full,
                            new CryptoWalletFragment(), CryptoWalletFragment.TAG_LOG, false, null);

                    }
                });
                dialog.show();
            }else {
                lblTitle.setText(getString(R.string.restore_unsuccess));
                lblDesc.setText(String.valueOf(GeneralUtil.fromHtml(getString(R.string.restore_unsuccess_desc))));
                // On failure OK only closes the dialog, so the user stays on page 4 with the
                // entered words kept and can correct them and press Next again.
                btnDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * Fills a keyword label through the paperkey_keyword format, with the number turned into text
     * and padded with "0" to two characters by StringUtils.pad.
     */
    private void setTextView(TextView keyword, int number){
        keyword.setText(MessageFormat.format(getString(R.string.paperkey_keyword), StringUtils.pad(Integer.toString(number), "0", 2, true)));
    }
}
