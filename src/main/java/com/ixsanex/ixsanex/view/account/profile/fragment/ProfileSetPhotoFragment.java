/*
 * Lets the user view, replace or delete their profile photo on a single screen. The Edit button
 * opens a settings dialog whose three labels lead to taking a photo, choosing one from the
 * gallery, or a delete confirmation. Take and choose go through the controller's permission
 * checks, which call back into the overrides in initController to launch the camera (request code
 * 0) or an image picker (request code 1). onActivityResult sends either result to
 * cropCapturedImage, and the square crop that comes back is decoded, shown here and pushed to the
 * fragment tagged "PROFILE_FRAGMENT". The camera target URI is kept in the static outputFileUri
 * between the launch and its result.
 */
package com.ixsanex.ixsanex.view.account.profile.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogDeleteAlarmConfirmationListener;
import com.ixsanex.ixsanex.listener.DialogProfileSettingsListener;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;
import com.ixsanex.ixsanex.view.account.profile.controller.ProfileSetPhotoFragmentController;
import com.ixsanex.ixsanex.widget.DialogDeleteFullScreenConfirmationFragment;
import com.ixsanex.ixsanex.widget.DialogProfileFullScreenSettingsFragment;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ProfileSetPhotoFragment extends IxsanexBaseFragmentNative {

    public static final String LOG_TAG = "ProfileSetPhotoFragment";

    /*
     *  Widgets
     */
    private ImageView mProfilePhoto;
    private ImageView mBtnHeaderBack;
    private TextView mLblHeaderTitle;
    private TextView mBtnEdit;
    /**
     * Request code for the overlay settings screen; no branch of onActivityResult matches it, so
     * its result is only logged.
     */
    public static int OVERLAY_PERMISSION_REQ_CODE = 5;
    /*
     * Base64 profile picture passed in the arguments
     * */
    private String uri;
    /*
     * Flag to know where fragment is called
     * */
    private Boolean fromPref = true;

    /*
     *  Controller
     */
    private ProfileSetPhotoFragmentController controller;

    /*
     * Uri the camera writes the captured photo to
     * */
    public static Uri outputFileUri;

    /**
     * A null bundle leaves the defaults (uri null, fromPref true), but a non-null bundle without
     * "FromPref" sets fromPref to false, because Bundle.getBoolean returns false for a missing
     * key.
     */
    private void handlingBundle(Bundle bundle) {
        if (bundle != null) {
            uri = bundle.getString("ProfilePic");
            fromPref = bundle.getBoolean("FromPref");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container the method returns before initView, so every widget field stays null
        // for this instance.
        if (container == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.profile_set_photo, container, false);
        // The widgets must be bound before the header text is set and before listeners are
        // attached below.
        initView(view);
        Bundle b = this.getArguments();
        // Arguments are read here so fromPref and uri are ready when onResume runs.
        handlingBundle(b);

        mLblHeaderTitle.setText(getString(R.string.profile_set_profile_photo));

        renderViewData();
        initOnClickListener();
        initController();
        return view;
    }

    private void initController() {
        controller = new ProfileSetPhotoFragmentController(getActivity()) {

            @Override
            public void requestMarshmallowPermissions(String[] permissions, int perRequest) {
                super.requestMarshmallowPermissions(permissions, perRequest);
                // The overlay settings screen is opened only when drawing over other apps is not
                // yet allowed; the runtime permission request below runs either way.
                ProfileSetPhotoFragment.this.showOverlayPermission();

                // The request goes through the fragment so that the answer reaches
                // onRequestPermissionsResult, which hands it back to the controller.
                ProfileSetPhotoFragment.this.requestPermissions(permissions, perRequest);
            }

            @Override
            public void onPermissionAlreadyGranted() {
                super.onPermissionAlreadyGranted();

                // The same flag is cleared before each external screen is opened, here, in the
                // picker launch and in cropCapturedImage.
                IxsanexCache.getInstance().setAppResume(false);

                // Below Android 10 the shared public Pictures folder is used; from Android 10 on,
                // the app-specific external Pictures folder is used instead.
                File outputDir = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ?
                        Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES) : ProfileSetPhotoFragment.this.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);

                File path = new File(outputDir, "Acxta");
                if (!path.exists()) {
                    // Missing parent folders are created along with the subfolder.
                    path.mkdirs();
                }

                // The fixed file name means each capture overwrites the previous one.
                File file = new File(path, "profile.jpg");

                try {
                    // createNewFile returns false and leaves the file as it is when it already
                    // exists.
                    file.createNewFile();
                } catch (IOException e) {

                }

                // The authority is the package name plus ".provider", so it must match a
                // FileProvider declared with a path that covers this folder, or getUriForFile
                // throws IllegalArgumentException. The URI is stored because the camera result in
                // onActivityResult carries no location.
                outputFileUri = FileProvider.getUriForFile(ProfileSetPhotoFragment.this.getActivity(), ProfileSetPhotoFragment.this.getActivity().getApplicationContext().getPackageName() + ".provider", file);

                GeneralUtil.log(ProfileSetPhotoFragment.class, LOG_TAG, "outputFileUri: " + outputFileUri);

                Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                // With EXTRA_OUTPUT the camera writes the full image to the file rather than
                // returning a thumbnail in the result intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                ProfileSetPhotoFragment.this.startActivityForResult(intent,0);
            }

            @Override
            public void onStoragePermissionAlreadyGranted() {
                super.onStoragePermissionAlreadyGranted();

                IxsanexCache.getInstance().setAppResume(false);

                Intent intent = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The chooser wraps ACTION_PICK over gallery images; request code 1 is matched in
                // onActivityResult, which reads the chosen URI from data.getData().
                ProfileSetPhotoFragment.this.startActivityForResult(Intent.createChooser(intent, "Select File"), 1);
            }

            @Override
            public void onPermissionDenied() {
                super.onPermissionDenied();

                Toast.makeText(ProfileSetPhotoFragment.this.getActivity(), ProfileSetPhotoFragment.this.getString(R.string.marshmallow_permission_denied), Toast.LENGTH_SHORT).show();


            }
        };
    }

    private void initOnClickListener() {
        mBtnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This transaction is not used by dialogFrag.show(fm, ...), which commits its own;
                // it is passed on to showDeletePhotoDialog and committed there.
                final FragmentManager fm = getActivity().getSupportFragmentManager();
                final FragmentTransaction ft = fm.beginTransaction();

                // Any dialog still attached under the same tag is removed so that only one copy is
                // shown.
                Fragment prev = fm.findFragmentByTag(DialogProfileFullScreenSettingsFragment.LOG_TAG);
                if (prev != null) {
                    ft.remove(prev);
                }

                ft.addToBackStack(null);

                final Bundle b = new Bundle();
                // onBtnClick matches these texts back with equalsIgnoreCase, so the dialog must
                // report the label text itself; changing one of these strings changes both sides
                // together.
                final String[] buttonLabels = new String[]{
                        getString(R.string.profile_delete_photo_button),
                        getString(R.string.profile_take_photo_button),
                        getString(R.string.profile_choose_photo_button)
                };
                b.putString("BUTTON_NEGATIVE_LABEL_TAG", getString(R.string.cancel));
                b.putStringArray("BUTTON_LABELS", buttonLabels);

                final DialogProfileFullScreenSettingsFragment dialogFrag = DialogProfileFullScreenSettingsFragment.getInstance();

                // Old arguments are cleared before the new bundle is set, in case the returned
                // instance already holds some.
                if (dialogFrag.getArguments() != null) {
                    dialogFrag.getArguments().clear();
                }

                dialogFrag.setArguments(b);

                dialogFrag.addListener(new DialogProfileSettingsListener() {
                    @Override
                    public void onBtnClick(String message) {
                        // A message that matches no label is ignored and the dialog stays open.
                        if (message.equalsIgnoreCase(getString(R.string.profile_take_photo_button))) {
                            GeneralUtil.log(ProfileSetPhotoFragment.class, LOG_TAG, "Take photo clicked!!!");
                            takePhoto();
                            dialogFrag.dismiss();
                        } else if (message.equalsIgnoreCase(getString(R.string.profile_choose_photo_button))) {
                            choosePhoto();
                            dialogFrag.dismiss();
                        } else if (message.equalsIgnoreCase(getString(R.string.profile_delete_photo_button))) {
                            GeneralUtil.log(ProfileSetPhotoFragment.class, LOG_TAG, "Delete photo clicked - show confirmation!!!");
                            // The delete confirmation is built on fm and the still-open ft before
                            // the settings dialog is dismissed.
                            showDeletePhotoDialog(fm, ft);
                            dialogFrag.dismiss();
                        }
                    }

                    @Override
                    public void onBtnCancelClick() {
                        dialogFrag.dismiss();
                    }
                });

                dialogFrag.show(fm, DialogProfileFullScreenSettingsFragment.LOG_TAG);
            }
        });

        // initializing header back button click listener
        mBtnHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the screen through popBackStack from the base fragment.
                popBackStack();
            }
        });
    }

    private void renderViewData() {
        // log the image view size whenever its layout changes
        mProfilePhoto.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                GeneralUtil.log(ProfileSetPhotoFragment.class, LOG_TAG, "ImageView Size (on layout): " + mProfilePhoto.getWidth() + ", " + mProfilePhoto.getMeasuredWidth() + ", " + mProfilePhoto.getMaxWidth());
            }
        });
    }

    private void initView(View v) {
        // initializing header title
        mLblHeaderTitle = v.findViewById(R.id.headerlblTitle);

        // initializing profile photo view
        mProfilePhoto = v.findViewById(R.id.profilePhotoImg);
        mBtnEdit = v.findViewById(R.id.btnEdit);
        mBtnHeaderBack = v.findViewById(R.id.headerBtnBack);

    }

    /**
     * Decodes the Base64 string and updates only this view; the profile fragment is not told about
     * the change.
     */
    public void setProfilePhotoByteArray(String base64String) {
        Bitmap bmp = GeneralUtil.getInstance().base64ToBitmap(base64String);
        mProfilePhoto.setImageBitmap(bmp);
    }

    public void setProfilePhoto(String uri) {
        GeneralUtil.log(ProfileSetPhotoFragment.class, LOG_TAG, "ImageView Size: " + mProfilePhoto.getWidth() + ", " + mProfilePhoto.getMeasuredWidth() + ", " + mProfilePhoto.getMaxWidth());
        // getDimension returns pixels, and the cast drops any fraction; for example, a 120dp
        // diameter at density 2.0 gives 240, so a 240 by 240 bitmap is requested.
        int pixels = (int) getResources().getDimension(R.dimen.profile_circle_view_diameter);
        Bitmap bitmap = GeneralUtil.getInstance().getBitmapFromURI(uri, pixels, pixels);
        GeneralUtil.log(ProfileSetPhotoFragment.class, LOG_TAG, "Bitmap Size: " + bitmap.getWidth() + ", " + bitmap.getHeight());
        mProfilePhoto.setImageBitmap(bitmap);

        // A fragment tagged "PROFILE_FRAGMENT" must be present and be a ProfileFragment, or the
        // cast or the call below throws.
        ProfileFragment fragment = (ProfileFragment) getActivity().getSupportFragmentManager().findFragmentByTag("PROFILE_FRAGMENT");
        fragment.refreshProfilePic(bitmap);
    }

    /**
     * Used by onResume and by the crop result; it updates this view and the profile fragment
     * alike.
     */
    public void setProfilePhoto(Bitmap bitmap) {
        IxsanexCache.getInstance().setAppResume(false);
        GeneralUtil.log(ProfileSetPhotoFragment.class, LOG_TAG, "Bitmap Size: " + bitmap.getWidth() + ", " + bitmap.getHeight());
        mProfilePhoto.setImageBitmap(bitmap);

        ProfileFragment fragment = (ProfileFragment) getActivity().getSupportFragmentManager().findFragmentByTag("PROFILE_FRAGMENT");
        fragment.refreshProfilePic(bitmap);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the fragment was opened with a photo in its arguments, that Base64 string is
        // decoded and shown once; resetting the flag makes later resumes load from the cache
        // instead.
        if (!fromPref) {
            Bitmap bitmap = GeneralUtil.getInstance().base64ToBitmap(uri);
            setProfilePhoto(bitmap);
            fromPref = true;
        } else {
            String base64String = IxsanexCache.getInstance().getIxsanexUser().getProfilePicture();
            // With no cached picture, the image view keeps whatever it already shows.
            if (base64String != null)
                setProfilePhotoByteArray(base64String);
        }
    }

    public void showOverlayPermission() {
        // Settings.canDrawOverlays needs API 23 or later.
        if (!Settings.canDrawOverlays(getActivity())) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName()));
            startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
        }
    }

    private void takePhoto() {
        // The controller answers through onPermissionAlreadyGranted or onPermissionDenied in
        // initController.
        controller.checkPermissions();
    }

    private void choosePhoto() {
        GeneralUtil.log(ProfileSetPhotoFragment.class, LOG_TAG, "Choose photo clicked!!!");
        // The controller answers through onStoragePermissionAlreadyGranted or onPermissionDenied.
        controller.checkStoragePermissions();
    }

    /**
     * If an old confirmation exists, its removal is committed on its own and a new transaction is
     * begun; show(ft, ...) then commits ft.
     */
    private void showDeletePhotoDialog(final FragmentManager fm, FragmentTransaction ft) {
        Fragment prev = fm.findFragmentByTag(DialogDeleteFullScreenConfirmationFragment.LOG_TAG);
        if (prev != null) {
            ft.remove(prev);
            ft.commit();
            ft = fm.beginTransaction();
        }

        // Pressing back after the confirmation is shown pops this entry and closes it.
        ft.addToBackStack(null);

        // Looked up now and captured by the listener, so the fragment found at this moment is the
        // one refreshed on delete.
        final Fragment profileFragment = fm.findFragmentByTag("PROFILE_FRAGMENT");

        final Bundle b = new Bundle();
        b.putString("BUTTON_POSITIVE_LABEL_TAG", getString(R.string.profile_delete_photo_button));
        b.putString("BUTTON_NEGATIVE_LABEL_TAG", getString(R.string.cancel));
        final DialogDeleteFullScreenConfirmationFragment dialogFragment = DialogDeleteFullScreenConfirmationFragment.getInstance();
        dialogFragment.setArguments(b);

        dialogFragment.addListener(new DialogDeleteAlarmConfirmationListener() {
            @Override
            public void onBtnDeleteClick() {

                // When offline, the no-network dialog is shown and the confirmation stays open.
                if (GeneralUtil.getInstance().isOnline(getActivity())) {
                    Drawable defaultImg = ContextCompat.getDrawable(getActivity(), R.drawable.default_profile_img);
                    GeneralUtil.log(ProfileSetPhotoFragment.class, LOG_TAG, "Delete photo clicked!!! - " + defaultImg);
                    // The default drawable replaces the photo both here and in the profile
                    // fragment before this screen is left.
                    mProfilePhoto.setImageDrawable(defaultImg);

                    ((ProfileFragment) profileFragment).refreshProfilePic(defaultImg);

                    dialogFragment.dismiss();

                    popBackStack();

                } else
                    showNoNetworkDialog(getActivity());

            }

            @Override
            public void onBtnCancelClick() {
                dialogFragment.dismiss();
            }
        });

        // show(ft, tag) adds the dialog to ft and commits it.
        dialogFragment.show(ft, DialogDeleteFullScreenConfirmationFragment.LOG_TAG);
    }

    public void cropCapturedImage(Uri imageUri) {
        IxsanexCache.getInstance().setAppResume(false);
        // The crop is always written to the same file in the cache folder, overwriting the last
        // result.
        Uri uriOutput = Uri.fromFile(new File(getActivity().getCacheDir(), "cropped"));

        controller.setLocale();
        UCrop.Options options = new UCrop.Options();
        options.setToolbarTitle(getString(R.string.profile_crop_photo_title));
        options.setStatusBarColor(Color.BLACK);
        options.setToolbarColor(getResources().getColor(R.color.header_home_member_bg));
        // In UCrop the three arguments set the gestures for the scale, rotate and aspect-ratio
        // tabs, so rotation gestures are turned off.
        options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.NONE, UCropActivity.SCALE);
        options.setHideBottomControls(true);
        // The crop is locked to a square and saved at no more than 600 by 600 pixels.
        Intent cropIntent = UCrop.of(imageUri, uriOutput)
                .withAspectRatio(1, 1)
                .withMaxResultSize(600, 600)
                .withOptions(options)
                .getIntent(getActivity());
        // uCrop 2.2.0 takes only platform or support-library fragments, so this AndroidX fragment
        // starts the crop screen itself, as UCrop.start(context, fragment) would.
        startActivityForResult(cropIntent, UCrop.REQUEST_CROP);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Request codes and results are interpreted by the controller, which then calls the
        // overrides in initController.
        controller.checkRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        GeneralUtil.log(ProfileSetPhotoFragment.class, LOG_TAG, "Request code: " + requestCode + ", resultCode: " + resultCode);
        // The camera result carries no image data; the photo is read from the file behind
        // outputFileUri.
        if (requestCode == 0 && resultCode == getActivity().RESULT_OK) {
            GeneralUtil.log(ProfileSetPhotoFragment.class, LOG_TAG, "Pic saved");
            cropCapturedImage(outputFileUri);
        } else if (requestCode == 1 && resultCode == getActivity().RESULT_OK && data != null && data.getData() != null) {
            cropCapturedImage(data.getData());
        } else if (resultCode == -1 && requestCode == UCrop.REQUEST_CROP) {
            Uri uri = UCrop.getOutput(data);
            int pixels = (int) getResources().getDimension(R.dimen.profile_circle_view_diameter);

            // getPath is used because the crop output is a file URI in the cache folder.
            Bitmap bitmapCroppedImage = GeneralUtil.getInstance().getBitmapFromURI(uri.getPath(), pixels, pixels);

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    MediaStore.setIncludePending(uri);
                } else {
                    // Below Android 10 the cropped file is copied into the gallery with
                    // "profile.jpg" as both title and description; insertImage throws
                    // FileNotFoundException when the path cannot be read.
                    MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), uri.getPath(), "profile" + ".jpg", "profile" + ".jpg");
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // The new photo is shown and passed to the profile fragment only when online;
            // otherwise the no-network dialog appears.
            if (GeneralUtil.getInstance().isOnline(getActivity()))
                setProfilePhoto(bitmapCroppedImage);
            else
                showNoNetworkDialog(getActivity());

        } else if (resultCode == UCrop.RESULT_ERROR) {
            GeneralUtil.log(ProfileSetPhotoFragment.class, LOG_TAG, "UCrop error");
        } else {
            // Reached on cancelled captures, picks and crops, and on the overlay settings result.
            GeneralUtil.log(ProfileSetPhotoFragment.class, LOG_TAG, "Pic error");
        }

    }


}
