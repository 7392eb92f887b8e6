/*
 * Keeps app-wide static state for serving camera images: the application context, default
 * preferences, the open camera, its preview surface and the request objects waiting for a frame.
 * initCame opens the selected camera, picks a preview size and installs a preview callback. Each
 * preview frame is handed once to a waiting Webcam, once to a waiting Live stream, and to a
 * pending save. Those consumers register through setWebcam or setLieveStream and sleep until
 * letsGo interrupts them. onCreate must run before getPort, setMesseg or flashOn, because they
 * read the context and settings that it stores.
 */
package com.welrotia.eye;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.welrotia.eye.image.Live;
import com.welrotia.eye.image.SaveImage;
import com.welrotia.eye.image.Webcam;
import com.welrotia.eye.network.nsd.NsdManeger;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ServerApplication extends Application{
    /**
     * Set once in onCreate from getApplicationContext, so it outlives any single activity.
     */
    private static Context context;
    
    private static final String tag = "ServerApplication";
    private static final int imageQuality = 50; //quality of  jpeg image between 1-100
    /**
     * 640*480 = 307200 pixels, the smallest preview area getOptimizedParameters will accept.
     */
    private static final int maxImageArea = 640*480; //Smallest preview area to pick, 640 times 480 pixels 
    
    private static boolean cameraIsStarted = false;
    private static boolean serverIsStarted = false;
    /**
     * Raised by takePicture and consumed by the next preview frame, so one call saves exactly one
     * frame.
     */
    private static boolean takePictureNow = false;

    private static Camera camera = null;
    /**
     * Camera index passed to Camera.open; switchCamera advances it modulo the number of cameras.
     */
    private static int selectedCamera = 0;
    private static SurfaceView sv;
    /**
     * Kept so the next initCame can detach it from the old surface before adding a new one;
     * otherwise two callbacks would both start the preview.
     */
    private static SurfaceHolder.Callback holderCallback = null;
    private static Camera.Parameters parameters;
    
    private static SharedPreferences settings;   
    private static int port;
    
    private static String ip;
    
    /**
     * Pending single-frame consumers; each is cleared inside onPreviewFrame after it has been
     * given one frame.
     */
    private static Webcam webcam = null;
    private static Live lieveStream = null;
    
    /**
     * Loop condition for Live.stream; clearing it ends every running stream after its current
     * frame.
     */
    private static boolean streming = false;
    
    
    @Override
    public void onCreate(){
        super.onCreate();
        ServerApplication.context = getApplicationContext();
        PreferenceManager.getDefaultSharedPreferences(this);
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        NsdManeger.getInstance().setAsNetworkDevice(true);
    }

     
    public static Context getAppContext() {      
     
        return ServerApplication.context;
    }
    

    /**
     * Releases any camera already held before opening again, because Camera.open fails while
     * another client holds the device.
     */
    protected static void initCame(SurfaceView surfaceView){
    	Log.d(tag,"surfaceView: "+surfaceView);
    	 
    	if(camera!=null){
    		// The callback is removed before release so no frame is delivered for a camera that is
    		// being released.
    		camera.setPreviewCallback(null);
    		camera.release();
    		camera = null;
    	}
    	
		if(sv!=null){
			sv.getHolder().removeCallback(holderCallback);
		}
		sv = surfaceView;
		try {
			camera = Camera.open(selectedCamera);
			if(camera==null){
				setMesseg("Error opening camera (it can be busy)");
			}
			
			cameraIsStarted = true;
			camera.setParameters(getOptimizedParameters());
		} catch (Exception e) {
			setMesseg("Error open camera: "+e.getMessage());
			Log.w(tag,e.getMessage());
		}			
		// When opening failed, the surface callback and preview are not attached and the method
		// ends here.
		if(camera==null){
			return;
		}

    	// surfaceCreated restarts the preview whenever the surface is recreated, for example when
    	// the view becomes visible again; the other two callbacks do nothing.
    	sv.getHolder().addCallback(holderCallback = new SurfaceHolder.Callback() {   

            @Override
            public void surfaceDestroyed(SurfaceHolder arg0) {
            	
            }

			@Override
			public void surfaceCreated(SurfaceHolder surfaceHolder) {
				Log.d(tag, "Startar surfaceCreated surfaceHolder: "+surfaceHolder+" sv holder:"+sv.getHolder());
				if(cameraIsStarted){
					try {
						camera.setPreviewDisplay(surfaceHolder);
					} catch (IOException e) {
						Log.w("SeverApplication",e.getMessage());
					}
					camera.startPreview();
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2,
					int arg3) {
				
			}          
        });    

        // Push-buffer surfaces are required for camera preview on older Android versions; newer
        // versions ignore this setting.
        sv.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); 
        
        camera.setPreviewCallback(new Camera.PreviewCallback() {       
            
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
            	// The reference is cleared after letsGo, so one Webcam request receives exactly
            	// one frame.
            	if(ServerApplication.webcam!=null){
            		ServerApplication.webcam.getHttpRequest().setYuvData(data);
            		webcam.letsGo();
            		ServerApplication.webcam = null;
            	}
            	if(ServerApplication.lieveStream!=null){
            		// Cleared before the stream is woken, as the woken stream registers again
            		Live stream = ServerApplication.lieveStream;
            		ServerApplication.lieveStream  = null;
            		stream.setYuvData(data);
            		stream.letsGo();
            	}
            	// The frame that is current when the flag is seen gets saved, and the flag is
            	// reset so the next frame is not saved as well.
            	if(takePictureNow){
            		savePicture(data);
            		takePictureNow = false;
            	}
            }
        });
        
        try {

			// The preview is attached directly too, because when the surface already exists
			// surfaceCreated will not fire again.
			camera.setPreviewDisplay(sv.getHolder());
		} catch (IOException e) {
			Log.w(tag,"setPreviewDisplay: "+e.getMessage());
			e.printStackTrace();
		}

        camera.startPreview();

    }
    
    /**
     * The flag is cleared first so a later surfaceCreated will not touch the released camera.
     */
    public static void closeCame(){
		ServerApplication.cameraIsStarted = false;
		if(camera!=null){
			camera.setPreviewCallback(null);
			camera.release();
			camera=null;
		}
    }
    
    /**
     * Needs an open camera; it reads and writes the live camera parameters, switching between
     * torch and off only on devices that report a flash feature.
     */
    public static void flashOn(boolean start){
	    PackageManager pm = ServerApplication.context.getPackageManager();
	
	    // if device support camera flash?
	    if (isFlashSupported(pm)) {
	
	        if (start) {
	            parameters = camera.getParameters();
	            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
	            camera.setParameters(parameters);
	            camera.startPreview();
	        } else {
	        	parameters = camera.getParameters();
	            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	            camera.setParameters(parameters);
	        }
	    }
    }
    private static boolean isFlashSupported(PackageManager packageManager){
    	return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }
	public static Camera getCame() {
		return camera;
	}
	public static SurfaceView getSurfaceView() {
		return sv;
	}
	/**
	 * Shows a short toast through the application context, so callers need no activity reference.
	 */
	public static void setMesseg(String string) {
		Toast.makeText(ServerApplication.context, string,
				Toast.LENGTH_SHORT).show();
		
	}


	public static boolean isServerIsStarted() {
		return ServerApplication.serverIsStarted;
	}


	public static void setServerIsStarted(boolean serverIsStarted) {
		ServerApplication.serverIsStarted = serverIsStarted;
	}


	public static void setWebcam(Webcam webcam) {
		ServerApplication.webcam =  webcam;
		
	}


	public static void setLieveStream(Live lieveStream) {
		ServerApplication.lieveStream =  lieveStream;
	}


	public static boolean isStreming() {
		return streming;
		
	}


	public static void setStreming(boolean streming) {
		ServerApplication.streming = streming;
		
	}

    public static void takePicture() {
    	ServerApplication.takePictureNow = true;
    }
	private static void savePicture(byte[] data) {
		SaveImage si = new SaveImage();
		si.savePicture(data);
		
	}


	/**
	 * Reads the preference on every call; a missing key yields "8080", and a non-numeric value
	 * such as "abc" falls back to 8080 after logging.
	 */
	public static int getPort() {
		
		String portString = settings.getString("prefPort", "8080");
		try{
			port = Integer.parseInt(portString);
		}catch(Exception e){
			Log.e(tag,"Error port parsing:"+e.getMessage());
			port = 8080;
		}
		return port;
	}


	public static boolean haveMultipleCameras() {
		int nuberofcameras = Camera.getNumberOfCameras();
		return nuberofcameras>1;
	}
	/**
	 * With two cameras, the index goes 0 → 1 → 0; with one camera it stays put. Either way the
	 * camera is reopened on the current surface.
	 */
	public static void switchCamera() {
		int nuberofcameras = Camera.getNumberOfCameras();
		if(nuberofcameras>1){
			
	        selectedCamera = (selectedCamera+1)%nuberofcameras;
		}
		initCame(sv);
	}
	private static Camera.Parameters getOptimizedParameters() {
		Camera.Parameters parameters = getCame().getParameters();
		List<Camera.Size> optimalSizesList = parameters.getSupportedPreviewSizes();
		// Sorts ascending by pixel area, for example 320x240 (76800) before 640x480 (307200)
		// before 1280x720 (921600).
		Collections.sort(optimalSizesList, new Comparator<Camera.Size>() {
			@Override
			public int compare( Camera.Size a, Camera.Size b) {
				return (a.width*a.height)-(b.width*b.height);
			}
        });
        // pick the smallest preview size that covers maxImageArea
        for( Camera.Size s: optimalSizesList ) {
            if( s.width*s.height >= maxImageArea ) {
            	parameters.setPreviewSize(s.width, s.height);
                break;
            }
        } 
        
		return parameters;
	}
	
	
	/**
	 * Only stores the address set through setIp.
	 */
	public static String getIp() {
		return ip;
	}


	public static void setIp(String ip) {
		ServerApplication.ip = ip;
	}
	
}
