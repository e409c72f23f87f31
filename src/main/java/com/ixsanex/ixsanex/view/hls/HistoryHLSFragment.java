/*
 * Shows a health-score history page in a WebView once the cached token is confirmed valid, and
 * saves images the page offers for download. On creation a controller subclass is built whose
 * callbacks act on this fragment. If the device is online, checkToken runs checkHLSToken or
 * loginHLS off the main thread; tokenValid then builds hlsURL, and showWebView loads it. A
 * download stores its details in fields and goes through the controller's storage-permission
 * check. Once permission is granted, downloadImage either decodes a data URL into a picture or
 * hands the URL to DownloadManager, and a colored banner shows the result for three seconds.
 */
package com.ixsanex.ixsanex.view.hls;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.R;
import com.ixsanex.ixsanex.listener.DialogSingleButtonListener;
import com.ixsanex.ixsanex.model.ErrorInfo;
import com.ixsanex.ixsanex.util.DialogHelper;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.view.IxsanexBaseFragmentNative;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.Calendar;

public class HistoryHLSFragment extends IxsanexBaseFragmentNative {

    public static final String TAG_LOG = HistoryHLSFragment.class.getSimpleName();

    private View mView;

    private WebView mWebView;
    private TextView tryAgainBtn;

    private ViewGroup errorPrompt;
    private TextView errorLabel;

    /**
     * Details of the most recent download the page offered. Each onDownloadStart overwrites them
     * and downloadImage reads them later, so a second download started before permission arrives
     * replaces the first.
     */
    private String urlString;
    private String userAgentString;
    private String contentDispositionString;
    private String mimeTypeString;
    private long contentLengthLong;



    /**
     * A new Handler is created for each banner, and every banner is hidden by the same
     * hidePromptRunnable after 3000 ms.
     */
    private Handler mHandler;
    HidePromptRunnable hidePromptRunnable;
    private RelativeLayout noNetworkView;

    /**
     * Empty until tokenValid sets it; showWebView loads whatever value it holds.
     */
    private String hlsURL = "";

    /**
     * Request code passed with the overlay-permission settings intent.
     */
    public static int OVERLAY_PERMISSION_REQ_CODE = 5;

    private HistoryHLSFragmentController historyHLSFragmentController;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if(container == null)return null;

        mView = inflater.inflate(R.layout.hls_fragment, container, false);

        // Views must be found first, and the controller must exist before renderViewData, because
        // checkToken calls it.
        initView(mView);
        initController();
        renderViewData();
        setListeners();

        return mView;
    }

    private void initView(View mView) {
        mWebView = (WebView) mView.findViewById(R.id.activity_main_webview);
        noNetworkView = (RelativeLayout) mView.findViewById(R.id.noNetworkView);
        tryAgainBtn = (TextView) mView.findViewById(R.id.noNetworkBtn);

        errorPrompt = (ViewGroup) mView.findViewById(R.id.errorPrompt);
        // The banner stays hidden until a download succeeds or fails.
        errorPrompt.setVisibility(View.GONE);

        errorLabel = (TextView) mView.findViewById(R.id.lblErrorTitle);
    }

    private void initController() {
        // Each override calls super first, then routes the controller's result to this fragment.
        historyHLSFragmentController = new HistoryHLSFragmentController(getActivity(), getContext()){
            @Override
            public void tokenValid() {
                super.tokenValid();
                // Both values come from IxsanexCache, so the user and the HLS profile must already
                // be cached when the token is accepted.
                String email = IxsanexCache.getInstance().getIxsanexUser().getEmail();
                String tokenID = IxsanexCache.getInstance().getHLSProfile().getTokenID();
                // The locale is "en" unless GeneralUtil reports a Chinese locale, which gives
                // "zh".
                String lang = "en";
                if(GeneralUtil.isChineseLocale()){
                    lang = "zh";
                }

                HistoryHLSFragment.this.hlsURL = "https://portal.healthylivingscore.com/?u=" + Uri.encode(email) + "&t=" + tokenID + "&locale=" + lang;
                // showWebView posts the load to the WebView, so this callback may arrive on any
                // thread.
                HistoryHLSFragment.this.showWebView();
            }

            @Override
            public void showErrorDialog(ErrorInfo errorInfo, String message, DialogSingleButtonListener listener) {
                super.showErrorDialog(errorInfo, message, listener);

                HistoryHLSFragment.this.showSingleButtonBasicDialog(HistoryHLSFragment.this.getActivity(), errorInfo, message, false, listener);
            }

            @Override
            public void requestMarshmallowPermissions(String[] permissions, int requestCode) {
                super.requestMarshmallowPermissions(permissions, requestCode);
                // The overlay settings screen is opened only when drawing over other apps is not
                // allowed. The runtime permission request follows, and its answer arrives in
                // onRequestPermissionsResult.
                HistoryHLSFragment.this.showOverlayPermission();
                HistoryHLSFragment.this.requestPermissions(permissions, requestCode);
            }

            @Override
            public void onStoragePermissionAlreadyGranted() {
                super.onStoragePermissionAlreadyGranted();
                // The loading indicator shown here is hidden in downloadImage.onPostExecute, one
                // second after the task ends.
                HistoryHLSFragment.this.showLoadingIndicatorActivity(HistoryHLSFragment.this.getActivity());
                new downloadImage().execute(true);
            }

            @Override
            public void onPermissionDenied() {
                super.onPermissionDenied();
                Toast.makeText(HistoryHLSFragment.this.getActivity(), HistoryHLSFragment.this.getString(R.string.marshmallow_permission_denied), Toast.LENGTH_SHORT).show();
            }
        };
    }

    public void renderViewData() {

        hidePromptRunnable = new HidePromptRunnable();
        // Settings are applied before any page is loaded.
        webviewSetting();

        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The listener is attached only once a page has finished loading. Every later
                // finished page sets a new listener that replaces the old one.
                mWebView.setDownloadListener(new DownloadListener() {

                    @Override
                    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                        // keep the download details for when storage permission is granted
                        urlString = url;
                        userAgentString = userAgent;
                        contentDispositionString = contentDisposition;
                        mimeTypeString = mimetype;
                        contentLengthLong = contentLength;

                        // When offline, a red failure banner appears right away and no permission
                        // is requested.
                        if(!GeneralUtil.getInstance().isOnline(getActivity())) {
                            errorPrompt.setVisibility(View.VISIBLE);
                            errorPrompt.setBackgroundColor(getResources().getColor(R.color.profile_lbl_general_red_opacity));

                            errorLabel.setText(R.string.lbl_hls_img_fail_download);

                            mHandler = new Handler();
                            mHandler.postDelayed(hidePromptRunnable, 3000);

                        } else {
                            // The controller checks storage permission. Its
                            // onStoragePermissionAlreadyGranted callback, overridden above, starts
                            // downloadImage.
                            historyHLSFragmentController.checkStoragePermissions();
                        }
                    }
                });
            }
        });

        // When offline, the no-network view is shown instead, and the try-again button repeats
        // this same check.
        if(GeneralUtil.getInstance().isOnline(getActivity())) {
            noNetworkView.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);

            new checkToken().execute(true);
        } else {
            noNetworkView.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
        }
    }

    private void setListeners() {
        tryAgainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(GeneralUtil.getInstance().isOnline(getActivity())) {
                    noNetworkView.setVisibility(View.GONE);
                    mWebView.setVisibility(View.VISIBLE);
                    new checkToken().execute(true);
                } else {
                    showNoNetworkDialog(getActivity());
                }
            }
        });
    }

    /**
     * A single shared instance hides the banner; every delayed post reuses it.
     */
    public class HidePromptRunnable implements Runnable {

        @Override
        public void run() {
            errorPrompt.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true or false for a data URL saved locally, and null when the download is handed to
     * DownloadManager.
     */
    private class downloadImage extends AsyncTask<Boolean, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Boolean... booleans) {
            String filename = "";
            // A data URL carries its content inline, so it is decoded here. Any other URL is
            // fetched by the system download service.
            if (urlString.startsWith("data:")) {
                // createAndSaveFileFromBase64Url signals failure with the string "error" rather
                // than an exception.
                if(createAndSaveFileFromBase64Url(urlString).equalsIgnoreCase("error")){
                    return false;
                }

                return true;
            } else {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(urlString));
                request.setMimeType(mimeTypeString);
                // The WebView's cookies for this URL go with the request, so the download runs in
                // the same session as the page.
                String cookies = CookieManager.getInstance().getCookie(urlString);
                request.addRequestHeader("cookie", cookies);
                request.addRequestHeader("User-Agent", userAgentString);
                request.setDescription(getResources().getString(R.string.lbl_hls_img_downloading));

                // The file name is guessed from the URL, the Content-Disposition header and the
                // MIME type, and the file is placed in the public Downloads directory.
                filename = URLUtil.guessFileName(urlString, contentDispositionString, mimeTypeString);
                request.setTitle("HAHAHAHA.png");

                request.allowScanningByMediaScanner();
                // The system notification is visible while downloading and stays after completion.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
                DownloadManager dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

                // enqueue returns as soon as the request is queued; this task does not wait for
                // the download.
                dm.enqueue(request);
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);

            // The result is shown one second later on the main thread, which is also when the
            // loading indicator is hidden.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideLoadingIndicatorActivity(getActivity());
                    // downloads handed to DownloadManager report through its own notification, and
                    // a page the user has left (e.g. the phone was turned) shows no prompt
                    if(result == null || getActivity() == null){
                        return;
                    }
                    // Success shows an accent-colored banner and failure a red one; both hide
                    // after 3000 ms.
                    if(result){
                        errorPrompt.setVisibility(View.VISIBLE);
                        errorPrompt.setBackgroundColor(getResources().getColor(R.color.app_color_accent));

                        errorLabel.setText(R.string.lbl_hls_img_downloaded);

                        mHandler = new Handler();
                        mHandler.postDelayed(hidePromptRunnable, 3000);

                    }
                    else{
                        errorPrompt.setVisibility(View.VISIBLE);
                        errorPrompt.setBackgroundColor(getResources().getColor(R.color.profile_lbl_general_red_opacity));

                        errorLabel.setText(R.string.lbl_hls_img_fail_download);

                        mHandler = new Handler();
                        mHandler.postDelayed(hidePromptRunnable, 3000);
                    }
                }
            }, 1000);

        }
    }

    /**
     * Returns the target file's path, or "error" on any IOException. Below Android 10 it writes
     * the decoded bytes straight to the public Pictures directory. From Android 10 on, it decodes
     * them to a Bitmap and inserts that into MediaStore.
     */
    public String createAndSaveFileFromBase64Url(String url) {
        // Taken once: the user may leave the page (e.g. turn the phone) while the image is saved.
        Context context = getContext();
        File path;

        // Below Android 10 the public Pictures directory is used; from Android 10 on, the
        // app-specific Pictures directory is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        } else {
            path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        }

        // The media type runs from "data:" to the first ',' and ends before any ';' parameter;
        // its subtype is the extension, e.g. "data:image/png;base64,..." and
        // "data:image/png,..." both give "png".
        String header = url.substring(0, url.indexOf(","));
        String mediaType = header.substring("data:".length()).split(";")[0];
        String extension = mediaType.substring(mediaType.indexOf("/") + 1);
        // The file name joins "HLS_", the current time in the pattern "yyyyMMdd_HH:mm:ss", a dot
        // and the extension, for example "HLS_" + timestamp + ".png".
        String timestamp = GeneralUtil.getFormattedDateStringFromServer(Long.toString(Calendar.getInstance().getTimeInMillis()), "yyyyMMdd_HH:mm:ss");
        String filename = "HLS_"+timestamp+"."+extension;

        File file = new File(path, filename);
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

                // The directory and an empty file are created first if they are missing.
                if (!path.exists())
                    path.mkdirs();
                if (!file.exists())
                    file.createNewFile();

                // Everything after the first comma is the payload: base64 when the header says so,
                // otherwise percent-encoded bytes.
                String encodedImg = url.substring(url.indexOf(",") + 1);
                // Each '+' becomes %2B first, so URLDecoder keeps it as a plus instead of turning
                // it into a space. ISO-8859-1 maps every char from 0 to 255 back to a single byte.
                // For example, "a+b%20" decodes to the bytes of "a+b ".
                byte[] decodedImg = header.endsWith(";base64") ? Base64.decode(encodedImg, Base64.DEFAULT)
                        : URLDecoder.decode(encodedImg.replace("+", "%2B"), "ISO-8859-1").getBytes("ISO-8859-1");
                // The whole payload is written at once.
                OutputStream os = new FileOutputStream(file);
                os.write(decodedImg);
                os.close();

            } else {
                String encodedImg = url.substring(url.indexOf(",") + 1);
                byte[] decodedImg = header.endsWith(";base64") ? Base64.decode(encodedImg, Base64.DEFAULT)
                        : URLDecoder.decode(encodedImg.replace("+", "%2B"), "ISO-8859-1").getBytes("ISO-8859-1");

                //decode base64 string to image
                Bitmap selectedImage = BitmapFactory.decodeByteArray(decodedImg, 0, decodedImg.length);
                // BitmapFactory returns null for bytes it cannot read as an image, which is
                // reported as "error".
                if (selectedImage == null) {
                    throw new IOException("Not an image: " + filename);
                }

                // getImageUri throws when MediaStore does not take the image.
                MediaStore.setIncludePending(getImageUri(context, selectedImage, filename));
            }

            // The file path is handed to the media scanner; its callback only logs the path and
            // Uri.
            MediaScannerConnection.scanFile(context, new String[] { file.toString() },
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                    });
        } catch (IOException e) {
            // Any write, decode or MediaStore failure ends here.
            Log.w("ExternalStorage", "Error writing " + file, e);
            return "error";
        }
        return file.toString();
    }

    /**
     * Runs the token check off the main thread; its result is not used.
     */
    private class checkToken extends AsyncTask<Boolean, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Boolean... h) {

            // A cached token is verified, and a missing one triggers a login. The HLS profile
            // itself must not be null.
            if(IxsanexCache.getInstance().getHLSProfile().getTokenID() != null ) {
                historyHLSFragmentController.checkHLSToken();
            } else {
                historyHLSFragmentController.loginHLS();
            }

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Inserts the bitmap into the MediaStore image collection under the given title and returns
     * its Uri.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage, String title) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, title, null);
        // insertImage returns null when the insert fails, so that case is turned into an
        // IOException.
        if (path == null) {
            throw new IOException("MediaStore did not take " + title);
        }
        return Uri.parse(path);
    }

    private void webviewSetting() {
        WebSettings mWebSettings = mWebView.getSettings();
        // The portal page runs with JavaScript and DOM storage enabled.
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.getAllowContentAccess();
        mWebSettings.setDomStorageEnabled(true);
    }

    public void showWebView() {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(hlsURL);
            }
        });
    }

    public void showOverlayPermission() {
        // Settings.canDrawOverlays exists only from API 23 on; the intent opens this package's
        // overlay settings entry.
        if (!Settings.canDrawOverlays(getActivity())) { // Settings.canDrawOverlays requires API 23+
            final Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName()));
            startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The controller evaluates the permission answer.
        historyHLSFragmentController.checkRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void showLoadingIndicatorActivity(FragmentActivity activity) {
        // Showing and hiding use the same tag, "loading_indicator", so
        // hideLoadingIndicatorActivity closes the indicator shown here.
        DialogHelper.getInstance().showLoadingIndicator(activity, activity.getString(R.string.com_facebook_loading), "loading_indicator");
    }

    @Override
    public void hideLoadingIndicatorActivity(FragmentActivity activity) {
        DialogHelper.getInstance().hideLoadingIndicator(activity, "loading_indicator");
    }


}
