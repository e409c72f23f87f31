/*
 * Lets the user edit an alarm's label. The starting text comes from the ALARM_LABEL_KEY argument
 * and is shown in a focused field with the soft keyboard open. Save closes the keyboard and finds
 * the fragment tagged ALARM_EDIT_FRAGMENT. It passes the typed text to that fragment, or the
 * default label string when the field is empty, then leaves through the back button's handler.
 * Clear empties the field and reopens the keyboard.
 */
package com.ixsanex.ixsanex.view.device;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;

public class AlarmEditLabelFragment extends IxsanexBaseFragmentNative {
    /* Variables */
    private String mDefaultTxtLabel = "";

    /* Layout View */
    private View view;
    private TextView mLblHeaderTitle;
    private ImageView mBtnBack;
    private TextView mBtnSave;
    private EditText mTxtLabel;
    private ImageView mBtnClear;

    /* Initialization Method */
    private void handlingBundle(Bundle bundle) {
        if (bundle != null) {
            // getString returns null when the key is absent; this screen is normally opened by
            // AlarmEditFragment, which always sets it.
            mDefaultTxtLabel = bundle.getString(AlarmEditFragment.ALARM_LABEL_KEY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container nothing is built, so no widgets or listeners exist.
        if (container == null) {
            return null;
        }

        /* Initialize View */
        view = inflater.inflate(R.layout.alarm_edit_label_fragment, container, false);

        /* Handling Bundle */
        handlingBundle(getArguments());

        /* View Initialization */
        initView();

        /* Render View Data */
        renderViewData();

        /* OnClickListener */
        initOnClickListener();

        return view;
    }

    private void initOnClickListener() {
        mBtnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus and the keyboard are restored after clearing, so the user can type at
                // once.
                mTxtLabel.setText("");
                mTxtLabel.requestFocus();
                GeneralUtil.getInstance().forceShowSoftKeyboard(getActivity());
            }
        });

        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });

        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeneralUtil.getInstance().closeSoftKeyboard(getActivity());

                // The tag must match the one used when AlarmEditFragment was added; without a
                // match the text is dropped and this screen stays open.
                Fragment fragment = getFragmentManager().findFragmentByTag("ALARM_EDIT_FRAGMENT");
                if (fragment instanceof AlarmEditFragment) {
                    // An empty field falls back to the same default label string that
                    // AlarmEditFragment shows in add mode.
                    if (mTxtLabel.getText().toString().equals("")) {
                        ((AlarmEditFragment) fragment).setLabelContent(getString(R.string.edit_alarm_label_default_text));
                    }
                    else {
                        ((AlarmEditFragment) fragment).setLabelContent(mTxtLabel.getText().toString());
                    }

                    // Leaves through the back button's handler only after the label has been
                    // delivered.
                    mBtnBack.performClick();
                }

                // Runs on both paths, so the keyboard is closed even when no target fragment was
                // found.
                GeneralUtil.getInstance().closeSoftKeyboard(getActivity());
            }
        });
    }

    private void renderViewData() {
        /* Header Title */
        mLblHeaderTitle.setText(getString(R.string.edit_alarm_label_title));
        mLblHeaderTitle.setAllCaps(true);

        /* Label Text Edit */
        mTxtLabel.setTypeface(GeneralUtil.getFontTypeFace(getActivity(), "helvetica_light"));
        // Filled before focus is requested, so the field opens with the current label.
        mTxtLabel.setText(mDefaultTxtLabel);

        mBtnSave.setVisibility(View.VISIBLE);

        // All three callbacks are empty, so typing has no effect until save.
        mTxtLabel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        /* Focus */
        mTxtLabel.requestFocus();
        // Opens the keyboard right away, since this screen exists only to type a label.
        GeneralUtil.getInstance().forceShowSoftKeyboard(getActivity());
    }

    private void initView() {
        mLblHeaderTitle = view.findViewById(R.id.lblHeaderTitle);
        mBtnBack = view.findViewById(R.id.btnBack);
        mBtnSave = view.findViewById(R.id.btnSave);
        mTxtLabel = view.findViewById(R.id.txtAlarmLabel);
        mBtnClear = view.findViewById(R.id.btnClear);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // While resumed, the root takes focus and touches so they do not reach screens underneath;
        // onPause turns both off again.
        view.setFocusable(true);
        view.setClickable(true);
    }

    @Override
    public void onPause() {
        super.onPause();

        view.setFocusable(false);
        view.setClickable(false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        view.setFocusable(true);
        view.setClickable(true);
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
