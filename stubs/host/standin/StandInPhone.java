// Stand-in for the phone under Robolectric: Wi-Fi, battery, camera flash, a back and a front
// camera whose preview hands generated NV21 frames to the app, and the services the app starts.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;

import com.welrotia.eye.ServerApplication;
import com.welrotia.eye.server.Server;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

public final class StandInPhone {
    private static ServiceController<Server> server;

    /** Connects Wi-Fi wifiName (null: no network), sets the battery level, the flash and two free cameras. */
    public static void setUp(Application app, String wifiName, int batteryPercent) {
        ShadowBusyCamera.busy = false;
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = wifiName == null ? NetworkInfo.State.DISCONNECTED : NetworkInfo.State.CONNECTED;
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()),
                ConnectivityManager.TYPE_WIFI, 0, true, state);
        shadowOf(connectivity).setActiveNetworkInfo(wifiName == null ? null : wifi);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (wifiName != null) {
            shadowOf(info).setSSID(wifiName);
        }
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setConnectionInfo(info);
        wifiManager.setWifiApConfiguration(new WifiConfiguration()); // a hotspot without a name
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, batteryPercent).putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo camera = new Camera.CameraInfo();
            camera.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(id, camera);
        }
    }

    /** Creates and starts server.Server for each recorded start, destroys it for each recorded stop. */
    public static void hostServices(Application app) {
        ShadowApplication shadow = shadowOf(app);
        for (Intent intent; (intent = shadow.getNextStartedService()) != null; ) {
            if (server == null) {
                server = Robolectric.buildService(Server.class, intent).create();
            }
            server.withIntent(intent).startCommand(0, 1);
        }
        for (Intent intent; (intent = shadow.getNextStoppedService()) != null; ) {
            shutDown();
        }
    }

    /** Destroys the running server.Server, if any. */
    public static void shutDown() {
        if (server != null) {
            server.destroy();
            server = null;
        }
    }

    /** Hands a generated NV21 frame of the preview size, brightness shade, to the open camera's preview callback. */
    public static void deliverFrame(int shade) {
        Camera camera = ServerApplication.getCame();
        if (camera == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < frame.length; i++) {
            frame[i] = (byte) (i < size.width * size.height ? (i % size.width + shade) % 256 : 128);
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }
}
