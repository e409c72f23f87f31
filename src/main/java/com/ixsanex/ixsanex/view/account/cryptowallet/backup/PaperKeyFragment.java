/*
 * Shows the wallet's paper key three words per page, across up to four pages, and then hands off
 * to the confirm screen. onCreateView binds the views, fills the first page from the cached
 * wallet, and only then attaches the click listeners. The shared state is the word list, the page
 * number and count. count is the index of the next word after a forward render. currentPage,
 * nextPage and previousPage all read and rewrite it, and each label is numbered from count.
 */
package com.ixsanex.ixsanex.view.account.cryptowallet.backup;

import ixsanex.app.base.Bluetooth.StringUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.ViewUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import velnotra.ixsanex.com.cryptowallet.model.Wallet;

public class PaperKeyFragment extends IxsanexBaseFragmentNative {
    public static final String TAG_LOG = PaperKeyFragment.class.getSimpleName();

    /// view elements
    private TextView mLblHeaderTitle;
    private ImageView mBtnHeaderColse;
    private ImageView mBtnHeaderImg;
    private Button mBtnPrevious;
    private Button mBtnNext;
    private TextView lblPageNo;
    private TextView lblKeyword1;
    private TextView lblKeyword2;
    private TextView lblKeyword3;
    private TextView lblValue1;
    private TextView lblValue2;
    private TextView lblValue3;

    /// view data
    private List<String> myPaperKeyList;
    /**
     * 1-based page being shown; nextPage moves it to 5 to leave for the confirm screen.
     */
    private int page_no = 1;
    /**
     * Index into myPaperKeyList; after a forward render it equals page_no * 3, e.g. 6 on page 2.
     */
    private int count = 0;

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater layoutInflater,
            @Nullable ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Guard invalid parameters
        if (container == null) {
            // Without a parent container no view is built, so no listener or field below is set.
            return null;
        }

        // Inflate view from layout XML
        View subView = layoutInflater.inflate(R.layout.cryptowallet_paperkey_fragment, container, false);
        initView(subView);

        /* Initiate controller */
        initController();

        /* Render finalized View for User */
        renderViewData(subView);

        /* Apply OnClick Listener */
        initOnClickListener();

        return subView;
    }

    private void renderViewData( View subView ){

        /// set text
        mLblHeaderTitle.setText(getString(R.string.title_paperkey).toUpperCase());

        /// set paper key data
        Wallet mWallet = IxsanexCache.getInstance().getmWallet();
        // With no wallet or no key, myPaperKeyList stays null and the paging buttons do nothing
        // on click.
        if(mWallet != null && mWallet.getPaperKey() != null) {
            String myPaperKey = mWallet.getPaperKey();
            // Splitting on single spaces turns each word into one list entry; the list is then
            // read by index three at a time.
            myPaperKeyList = new ArrayList<>(Arrays.asList(myPaperKey.split(" ")));
            // Page 1 is drawn here with page_no 1 and count 0 from the field initialisers.
            currentPage();
        }
    }

    private void initOnClickListener() {
        // Resets the paging state before leaving, so a later render of this instance starts again
        // at page 1, word 0.
        mBtnHeaderColse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                page_no = 1;
                count = 0;
                if( getActivity() != null ) {
                    popBackStack();
                }
            }
        });

        mBtnHeaderImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if( getActivity() != null ) {
                    // The info screen is added on top of this fragment without replacing it, so
                    // its back button returns here.
                    ViewUtils.addFragment( getActivity(), R.id.frame_home_member_content_full, new PaperKeyInfoFragment(), PaperKeyInfoFragment.TAG_LOG,false, null );
                }
            }
        });

        mBtnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                previousPage();
            }
        });

        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextPage();
            }
        });
    }
    /**
     * =============================================================================================
     * initialize view, data & view preparation
     * =============================================================================================
     */

    private void initView(View view) {
        mLblHeaderTitle = view.findViewById(R.id.lblHeaderTitle);
        mBtnHeaderColse = view.findViewById(R.id.btnHeaderClose);
        mBtnHeaderImg = view.findViewById(R.id.btnHeaderImg);
        mBtnPrevious =  view.findViewById(R.id.btnPrevious);
        mBtnNext =  view.findViewById(R.id.btnNext);
        lblPageNo =  view.findViewById(R.id.lblPageNo);
        lblKeyword1 =  view.findViewById(R.id.lblKeyword1);
        lblKeyword2 =   view.findViewById(R.id.lblKeyword2);
        lblKeyword3 =  view.findViewById(R.id.lblKeyword3);
        lblValue1 =  view.findViewById(R.id.lblValue1);
        lblValue2 =  view.findViewById(R.id.lblValue2);
        lblValue3 =   view.findViewById(R.id.lblValue3);
    }

    private void initController() {

    }

    /**
     * =============================================================================================
     * Paper key paging logic, three words per page
     * =============================================================================================
     */
    private void currentPage() {
        // Needs at least three words, since indexes 0 to 2 are read unconditionally.
        if(myPaperKeyList.size() > 0){

            /// set page no
            lblPageNo.setText(MessageFormat.format(getString(R.string.paperkey_pageno),page_no));

            // Each word is set before count is bumped, so its label shows the 1-based word number,
            // e.g. index 0 is labelled 1.
            lblValue1.setText(myPaperKeyList.get(count));
            count = count + 1;
            setTextView(lblKeyword1,count);

            lblValue2.setText(myPaperKeyList.get(count));
            count = count + 1;
            setTextView(lblKeyword2,count);

            lblValue3.setText(myPaperKeyList.get(count));
            count = count + 1;
            setTextView(lblKeyword3,count);

            // The first page has nothing before it, so the Previous button is hidden.
            if(page_no == 1){
                mBtnPrevious.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void previousPage() {
        if(myPaperKeyList != null && myPaperKeyList.size() > 0) {

            // count is reset to the last word number of the target page (3 × page), because the
            // backward walk below labels first and then decrements.
            page_no = page_no - 1;
            if(page_no == 1){
                count = 3;
                mBtnPrevious.setVisibility(View.INVISIBLE);
            }else if(page_no == 2){
                count = 6;
                mBtnPrevious.setVisibility(View.VISIBLE);
            } else if(page_no == 3){
                count = 9;
                mBtnPrevious.setVisibility(View.VISIBLE);
            } else if(page_no == 4){
                count = 12;
                mBtnPrevious.setVisibility(View.VISIBLE);
            }

            /// set page no
            if(page_no > 0) {
                // Only pages 1 to 4 reset count above; at 0 nothing is redrawn.
                lblPageNo.setText(MessageFormat.format(getString(R.string.paperkey_pageno), page_no));

                // Worked example for going back to page 2: count 6 labels keyword3 as 6 and shows
                // index 5, then 5 and index 4, then 4 and index 3, leaving count at 3.
                setTextView(lblKeyword3, count);
                count = count - 1;
                lblValue3.setText(myPaperKeyList.get(count));

                setTextView(lblKeyword2, count);
                count = count - 1;
                lblValue2.setText(myPaperKeyList.get(count));

                setTextView(lblKeyword1, count);
                count = count - 1;
                lblValue1.setText(myPaperKeyList.get(count));


            }
        }
    }

    private void nextPage() {
        if(myPaperKeyList != null && myPaperKeyList.size() > 0) {

            // count is reset to the page's first index (3 × (page − 1)) rather than trusting the
            // value left by the last render, since previousPage leaves count at that start index
            // instead of past the page.
            page_no = page_no + 1;

            if(page_no == 1){
                count = 0;
                mBtnPrevious.setVisibility(View.INVISIBLE);
            }else if(page_no == 2){
                count = 3;
                mBtnPrevious.setVisibility(View.VISIBLE);
            } else if(page_no == 3){
                count = 6;
                mBtnPrevious.setVisibility(View.VISIBLE);
            } else if(page_no == 4){
                count = 9;
                mBtnPrevious.setVisibility(View.VISIBLE);
            }

            // Page 4 reads indexes 9 to 11, so it needs twelve words.
            if(page_no <= 4) {
                /// set page no
                lblPageNo.setText(MessageFormat.format(getString(R.string.paperkey_pageno), page_no));

                // Same forward pattern as currentPage, e.g. page 2: index 3 labelled 4, index 4
                // labelled 5, index 5 labelled 6.
                lblValue1.setText(myPaperKeyList.get(count));
                count = count + 1;
                setTextView(lblKeyword1, count);

                lblValue2.setText(myPaperKeyList.get(count));
                count = count + 1;
                setTextView(lblKeyword2, count);

                lblValue3.setText(myPaperKeyList.get(count));
                count = count + 1;
                setTextView(lblKeyword3, count);
            } else {
                /// move to confirm paper key
                if( getActivity() != null ) {
                    // Past the fourth page this screen is popped first, then the confirm screen is
                    // added, so back from it does not return to the word pages.
                    popBackStack();
                    ViewUtils.addFragment( getActivity(), R.id.frame_home_member_content_full, new PaperKeyConfirmFragment(), PaperKeyConfirmFragment.TAG_LOG,false, null );
                }
            }
        }
    }

    private void setTextView(TextView textView, int count){
        // The number is padded with "0" to width 2 by StringUtils.pad and then placed into the
        // paperkey_keyword format string.
        String str = StringUtils.pad(Integer.toString(count), "0", 2, true);
        textView.setText(MessageFormat.format(getString(R.string.paperkey_keyword),str));
    }
}
