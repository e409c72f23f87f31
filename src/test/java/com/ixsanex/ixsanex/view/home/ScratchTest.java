package com.ixsanex.ixsanex.view.home;
import android.provider.Settings;
import com.ixsanex.ixsanex.util.IxsanexPreferenceManager;
import com.ixsanex.ixsanex.view.login.LoginActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
@RunWith(RobolectricTestRunner.class)
public class ScratchTest extends EntryTestBase {
    void probe(String n) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        System.out.println("DEBUG " + n + " act=" + Settings.Secure.getString(a.getContentResolver(), Settings.Secure.ANDROID_ID)
          + " app=" + Settings.Secure.getString(MainApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID)
          + " same=" + (MainApplication.getInstance() == a.getApplication()));
    }
    @Test public void a() { probe("a"); }
    @Test public void b() { probe("b"); }
    @Test public void c() { probe("c"); }
}
