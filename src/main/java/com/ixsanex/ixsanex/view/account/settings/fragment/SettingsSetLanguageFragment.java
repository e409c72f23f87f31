/*
 * Lets the user choose Chinese or English and saves the choice to the profile through a
 * controller. The two labels form an exclusive selection whose starting state follows the device
 * locale, not the stored preference. Save changes the cached user's language in place before
 * calling the controller and keeps the old value, so a no-network or error callback can put it
 * back. On success the user is stored in IxsanexCache, the resource update time is reset to 0 and
 * HomeMemberActivity refreshes; if the language is unchanged the screen just closes.
 */
package com.ixsanex.ixsanex.view.account.settings.fragment;

import ixsanex.app.base.model.user.IxsanexUser;
import ixsanex.app.base.model.user.UserLanguage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.account.settings.controller.SettingsSetLanguageFragmentController;
import com.ixsanex.ixsanex.view.home.HomeMemberActivity;

public class SettingsSetLanguageFragment extends IxsanexBaseFragmentNative {
    public static final String LOG_TAG = SettingsSetLanguageFragment.class.getSimpleName();

    @Override @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.settings_set_language, container, false);

        // Read once when the view is created; this same object is edited on Save, sent to onSave
        // and written back to the cache on success.
        ixsanexUser = IxsanexCache.getInstance().getIxsanexUser();
        initializedViewComponent(view);
        return view;
    }

    //region [INIT VIEW COMPONENTS]
    private void initializedViewComponent(View view) {
        initView(view);
        renderViewData();
        initOnClickListener();
        // Building the controller last works because it is only used once Save is clicked or a
        // callback arrives.
        initController();
    }

    private void initController() {
        controller = new SettingsSetLanguageFragmentController(getActivity(), this) {
            @Override
            public void onUpdateProfileSuccess() {
                IxsanexCache.getInstance().setIxsanexUser(ixsanexUser);
                // Clearing the flag makes any later restorePreviousLanguage call a no-op, so the
                // saved language stays.
                mLanguageSavePending = false;
                IxsanexPreferenceManager.getInstance().setResourceLastUpdateTime(0L); // need to refresh the string resource when the language is updated

                if(getActivity() != null) {
                    hideLoadingIndicatorActivity(getActivity());

                    // The cast assumes the host activity is always HomeMemberActivity.
                    IxsanexCache.getInstance().setAppResume(false);
                    ((HomeMemberActivity) getActivity()).refreshView(true);
                }
            }

            @Override
            public void showLoadingIndicator() {
                showLoadingIndicatorActivity(getActivity());
            }

            @Override
            public void showNoNetwork() {
                // Undoes the pending edit before the dialog, so the cached user keeps its old
                // language.
                restorePreviousLanguage();
                showNoNetworkDialog(getActivity());
            }

            @Override
            public void showErrorDialog(ErrorInfo errorInfo, String message, DialogSingleButtonListener listener) {
                super.showErrorDialog(errorInfo, message, listener);
                // Here the language is restored after the base error handling and before the
                // indicator is hidden and the dialog shown.
                restorePreviousLanguage();

                hideLoadingIndicatorActivity(getActivity());
                showSingleButtonBasicDialog(SettingsSetLanguageFragment.this.getActivity(),errorInfo, message, false, listener);
            }
        };
    }

    private void initOnClickListener() {

        mBtnHeaderBack.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  popBackStack();
                                              }
                                          }
        );

        mLblChinese.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the label that is already selected changes nothing; otherwise the
                // selection moves here from English.
                if (!mLblChinese.isSelected()) {
                    mLblChinese.setSelected(true);
                    mLblEnglish.setSelected(false);
                }
            }
        });

        mLblEnglish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the Chinese handler, so exactly one label ends up selected after any
                // tap.
                if (!mLblEnglish.isSelected()) {
                    mLblEnglish.setSelected(true);
                    mLblChinese.setSelected(false);
                }
            }
        });

        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //make sure the user is online
                if(GeneralUtil.getInstance().isOnline(getActivity())) {
                    // The controller decides from the Chinese selection and the current user
                    // whether anything changed; if not, Save just closes the screen.
                    if (controller.validateLangChanged(mLblChinese.isSelected(), ixsanexUser)) {
                        // Example: a user on English picks Chinese; the English ISO name is kept,
                        // the user switches to the Chinese ISO name and onSave runs; if
                        // showNoNetwork follows, English is put back and the flag cleared.
                        mPreviousLanguage = ixsanexUser.getPreferredLanguage();
                        mLanguageSavePending = true;
                        if (mLblChinese.isSelected())
                            ixsanexUser.setPreferredLanguage(UserLanguage.Chinese.getIsoName());
                        else
                            ixsanexUser.setPreferredLanguage(UserLanguage.English.getIsoName());

                        //Call API
                        controller.onSave(ixsanexUser);

                    } else {
                        popBackStack();
                    }
                }
                else{
                    // Offline: only the dialog is shown and the user object is not touched.
                    showNoNetworkDialog(getActivity());
                }


            }
        });
    }

    private void renderViewData() {
        mLblHeaderTitle.setText(getString(R.string.settings_set_language_title));

        // The first selection comes from the device locale, so it may not match the user's saved
        // preference.
        if (GeneralUtil.isChineseLocale())
            mLblChinese.setSelected(true);
        else
            mLblEnglish.setSelected(true);
    }

    private void restorePreviousLanguage() {
        // The flag limits the restore to an edit made by a Save that has not yet succeeded;
        // without it, a null mPreviousLanguage could overwrite the language before any save.
        if (mLanguageSavePending) {
            ixsanexUser.setPreferredLanguage(mPreviousLanguage);
            mLanguageSavePending = false;
        }
    }

    private void initView(View view) {
        mBtnSave = (TextView) view.findViewById(R.id.btnSave);
        mLblHeaderTitle = (TextView) view.findViewById(R.id.lblHeaderTitle);
        mBtnHeaderBack = (ImageView) view.findViewById(R.id.btnHeaderBack);

        mLblChinese = (TextView) view.findViewById(R.id.lblChinese);
        mLblEnglish = (TextView) view.findViewById(R.id.lblEnglish);
    }
    //endregion

    //region [CLASS OVERRIDE]

    //region [ON RESUME]
    @Override
    public void onResume() {
        super.onResume();
    }
    //endregion

    //region [ON PAUSE]
    @Override
    public void onPause() {
        super.onPause();
    }
    //endregion

    //region [ON DESTROY]
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    //endregion

    //endregion

    //region [CONTROLLER]
    private SettingsSetLanguageFragmentController controller;
    //endregion

    //region [PRIVATE PROPERTIES]
    private IxsanexUser ixsanexUser;
    /**
     * Language before the last Save edit; it only has meaning while mLanguageSavePending is true.
     */
    private String mPreviousLanguage;
    /**
     * True from the in-place edit on Save until success or restore.
     */
    private boolean mLanguageSavePending;
    //endregion

    //region [PRIVATE INTERFACE COMPONENTS]
    private TextView mLblHeaderTitle;
    private TextView mLblChinese;
    private TextView mLblEnglish;
    private TextView mBtnSave;

    private ImageView mBtnHeaderBack;
    //endregion
}
