// Stand-in for the phone's camera service: Robolectric's camera, whose open() fails, as the
// phone's does, while another app holds the camera (busy).
package standin;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class ShadowBusyCamera extends ShadowCamera {
    /** Whether another app holds the camera; StandInPhone.setUp frees it. */
    public static boolean busy = false;

    @Implementation
    protected static Camera open(int cameraId) {
        if (busy) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        return ShadowCamera.open(cameraId);
    }
}
