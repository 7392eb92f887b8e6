// The start: hosts the app under Robolectric as a phone would (see StandInPhone), opens
// MainActivity and serves until stopped (Ctrl-C) or for -Dseconds=N.
// Run: mvn -q test -Dtest=PhoneHost [-Dseconds=N]
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.welrotia.eye.MainActivity;
import com.welrotia.eye.ServerApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PhoneHost {
    @Test
    public void serve() throws InterruptedException {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        StandInPhone.setUp(app, "PhoneEyeWiFi", 80);
        Robolectric.buildActivity(MainActivity.class).setup();
        long seconds = Long.getLong("seconds", 0);
        long end = seconds > 0 ? System.currentTimeMillis() + seconds * 1000 : Long.MAX_VALUE;
        System.out.println("Phone eye serves at http://localhost:" + ServerApplication.getPort() + "/ (Ctrl-C stops)");
        for (int frame = 0; System.currentTimeMillis() < end; frame++) {
            shadowOf(Looper.getMainLooper()).idle();
            StandInPhone.hostServices(app);
            StandInPhone.deliverFrame(frame * 8);
            Thread.sleep(100);
        }
        StandInPhone.shutDown();
    }
}
