// Stand-in for Fabric's io.fabric.sdk.android.services.concurrency.AsyncTask (Fabric SDK, not
// served by any registry). Fabric's class is a copy of the platform AsyncTask; this one is the
// platform AsyncTask itself, so execute(), doInBackground, onPreExecute and onPostExecute behave
// as there.
package io.fabric.sdk.android.services.concurrency;

@SuppressWarnings("deprecation")
public abstract class AsyncTask<Params, Progress, Result>
        extends android.os.AsyncTask<Params, Progress, Result> {
}
