/*
 * Downloads a firmware zip for a given code on a background thread and saves it to the app's
 * external files folder. The file counts as downloaded only when the saved byte count equals the
 * length the server declared. On the main thread, the result is stored in preferences and an open
 * devices fragment is asked to refresh.
 */
package ixsanex.app.base.server;

import android.os.AsyncTask;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.util.Logger;
import com.ixsanex.ixsanex.view.device.DevicesFragment;
import com.ixsanex.ixsanex.view.home.MainApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AsyncDownloader extends AsyncTask<String, Long, Boolean> {

    private FragmentActivity mActivity;

    public AsyncDownloader(FragmentActivity activity) {
        mActivity = activity;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        // Only the first argument is read, so execute must be called with at least one string.
        String code = strings[0];

        Boolean fileDownloaded = false;
        OkHttpClient client = new OkHttpClient();

        // The code appears in both the file name and the query, so each code gets its own file.
        String filename = "firmware_nordic_" + code + ".zip";
        String downloadUrl = "https://downloads.example/DownloadFirmwareUpdateServlet?code=" + code;

        Logger.info(AsyncDownloader.class, "Download URL: " + downloadUrl);

        Request request = new Request.Builder()
                .url(downloadUrl)
                .get()
                .build();

        Call call = client.newCall(request);
        InputStream inputStream = null;

        try {
            Response response = call.execute();

            // Any status other than 200 returns false before the body is read or a file is
            // created.
            if (response.code() != 200) {
                return fileDownloaded;
            }

            try {
                File outputFile = new File(MainApplication.getInstance().getExternalFilesDir(null), filename);
                // An earlier file with the same name is removed before the new bytes are written.
                if (outputFile.exists()) {
                    outputFile.delete();
                }

                FileOutputStream outputStream = new FileOutputStream(outputFile);
                inputStream = response.body().byteStream();
                byte data[] = new byte[4096];
                long total = 0;
                int count;

                // OkHttp reports -1 when the length is unknown. In that case total can never match
                // and the result stays false.
                long fileSize = response.body().contentLength();
                Logger.info(AsyncDownloader.class, "Download size: " + fileSize);

                while ((count = inputStream.read(data)) != -1) {
                    total += count;
                    outputStream.write(data, 0, count);
                }

                // For example, a declared length of 10000 read as 4096 + 4096 + 1808 bytes gives a
                // total of 10000 and marks success. A short read leaves the result false.
                if(total == fileSize){
                    fileDownloaded = true;
                }

            } catch (IOException e) {}
            finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return fileDownloaded;
    }

    @Override
    protected void onProgressUpdate(Long... downloaded) {
        // Expects two values, the bytes downloaded so far and the total, and only logs them.
        String downloadPos = String.valueOf(downloaded[0]);
        String downloadTotal = String.valueOf(downloaded[1]);
        Logger.info(AsyncDownloader.class, "Downloading: " + downloadPos + ", " + downloadTotal);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // Runs on the main thread and stores the result even when it is false, so a failed attempt
        // replaces an earlier success.
        IxsanexPreferenceManager.getInstance().setFirmwareDownloaded(success);

        if(mActivity != null){
            // The devices list is refreshed only if a fragment tagged DEVICES_FRAGMENT is present
            // and still has a view.
            Fragment fragList = mActivity.getSupportFragmentManager().findFragmentByTag("DEVICES_FRAGMENT");

            if(fragList != null && fragList instanceof DevicesFragment){
                if (fragList.getView() != null) {
                    ((DevicesFragment)fragList).refreshDevices();
                }
            }
        }

        Logger.info(AsyncDownloader.class, "Download complete: " + String.valueOf(success));
    }
}
