/*
 * Works in two AsyncTask steps. doInBackground fetches and decodes the image off the main thread
 * and returns Base64 text or null. onPostExecute then writes that text to the preferences and to
 * the cached user, and only when it is not null. Execute the task with the picture URL as its
 * first argument.
 */
package ixsanex.app.base.server;

import ixsanex.app.base.model.user.IxsanexUser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.ixsanex.ixsanex.IxsanexCache;
import com.ixsanex.ixsanex.util.GeneralUtil;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.Logger;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the Facebook profile picture at the given URL and keeps it as the member's profile
 * photo: Base64 text in the preferences and on the cached user, the form the profile screen and
 * updateProfile use. An empty URL or a failed download leaves the current photo as it is.
 */
public class DownloadFbProfilePic extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... urls) {
        // Only the first argument is used. With no argument at all, the task ends with null and
        // nothing changes.
        String pictureUrl = urls.length > 0 ? urls[0] : null;
        if (pictureUrl == null || pictureUrl.equals("")) {
            return null;
        }

        // A fresh client is built for each download, with OkHttp's default settings.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(pictureUrl)
                .get()
                .build();

        InputStream inputStream = null;
        try {
            Response response = client.newCall(request).execute();
            // A non-2xx status or a missing body ends the download with null and logs the status
            // code.
            if (!response.isSuccessful() || response.body() == null) {
                Logger.info(DownloadFbProfilePic.class, "Profile picture download failed: " + response.code());
                return null;
            }
            inputStream = response.body().byteStream();
            // decodeStream returns null when the bytes are not a decodable image, which is treated
            // like a failed download.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            if (bitmap == null) {
                return null;
            }
            return GeneralUtil.getInstance().bitmapToBase64(bitmap);
        } catch (IOException e) {
            Logger.error(DownloadFbProfilePic.class, "Profile picture download failed: " + e.getMessage());
            return null;
        } finally {
            // The stream is closed on every path, including the early returns. A close failure is
            // ignored because the result is already decided.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    protected void onPostExecute(String base64Picture) {
        if (base64Picture == null) {
            return;
        }
        // The preferences are written first, so the photo is kept even when no user is cached.
        IxsanexPreferenceManager.getInstance().setUserProfilePhoto(base64Picture);

        IxsanexUser ixsanexUser = IxsanexCache.getInstance().getIxsanexUser();
        if (ixsanexUser != null) {
            ixsanexUser.setProfilePicture(base64Picture);
        }
        Logger.info(DownloadFbProfilePic.class, "Profile picture stored");
    }
}
