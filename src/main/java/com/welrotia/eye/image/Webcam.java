/*
 * Answers a single-snapshot request by registering with ServerApplication and blocking the request
 * thread for up to 8 seconds. The preview callback stores the YUV frame on this object's
 * HttpRequest and calls letsGo, which interrupts the sleep. If no frame has arrived by then, the
 * request is marked 500. PhotoHandler is a Camera.PictureCallback that stores JPEG bytes on the
 * request and wakes the same waiting thread, and it includes helpers for drawing text and
 * down-sampled decoding.
 */
package com.welrotia.eye.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.util.Log;

import com.welrotia.eye.ServerApplication;
import com.welrotia.eye.server.HttpRequest;
import com.welrotia.eye.server.http.ContentType;
import com.welrotia.eye.server.http.ErrorCode;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Webcam {
    private static final String tag = "Webcam";
    private HttpRequest httpRequest;

    @SuppressWarnings("deprecation")
    public Webcam(HttpRequest httpRequest) {
        this.httpRequest = httpRequest;
    }
    private Thread runintThread;
    long startTime = 0;
    /**
     * runintThread is set before registering, so letsGo always has a thread to interrupt. If the
     * frame arrives before sleep starts, the pending interrupt makes sleep return at once.
     */
    public void setPath(String string) {
        startTime = System.currentTimeMillis();
        runintThread = Thread.currentThread();
        ServerApplication.setWebcam(this);
        httpRequest.setContentType(ContentType.IMAGE_JPEG);
        // Content type and quality 50 are set up front for whoever encodes the YUV frame stored on
        // the request.
        httpRequest.setCompressQuality(50);
    
        Log.d("Webcam", "Nu väntar vi på en bild");
        try {
            // interrupted by letsGo() once a preview frame has arrived
            Thread.sleep(8000);
            Log.w("Webcam", "It took over 8 seconds");
        } catch (InterruptedException e) {
        }
        // Covers the 8-second timeout, where the callback never supplied data.
        if(httpRequest.isYuvDataNull()){
            httpRequest.setErrorCode(ErrorCode.ERROR_500);
        }

    }

    /**
     * Called from the preview callback thread; it wakes setPath's sleep.
     */
    public void letsGo(){
        runintThread.interrupt();
    }
         
    /**
     * Returns the index of the first front-facing camera, or -1 when the device has none.
     */
    private int findFrontFacingCamera() {
        int cameraId = -1;
        // Search for the front facing camera
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                Log.d(tag, "Camera found");
                break;
            }
        }
        return cameraId;
    }

    /**
     * Used with Camera.takePicture: it delivers the encoded picture to the request and wakes the
     * thread that setPath put to sleep.
     */
    public class PhotoHandler implements Camera.PictureCallback {

        private HttpRequest httpRequest;
        private Bitmap image = null;
        
        public PhotoHandler(HttpRequest httpRequest) {
            this.httpRequest = httpRequest;
        }

        @Override
        public void onPictureTaken(byte[] datas, Camera camera) {
            Log.d("PhotoHandler", "onPictureTaken data storlek: "+datas.length+"  Efter: "+(System.currentTimeMillis()-startTime)+" ms.");
            httpRequest.setPageAsByte(datas);
            runintThread.interrupt();
            // The preview is restarted because taking a picture stops it, and without it no
            // further preview frames would arrive.
            ServerApplication.getCame().startPreview();
            System.gc();
        }

        private String getNiceTime() {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date();
            return dateFormat.format(date);
        }

        @SuppressWarnings("unused")
        private Bitmap drawTextToBitmap(String gText, Bitmap bitmap) {
            Resources resources = httpRequest.getServer().getContext().getResources();
            float scale = resources.getDisplayMetrics().density;
            Bitmap.Config bitmapConfig = bitmap.getConfig();
            // set default bitmap config if none
            if(bitmapConfig == null) {
                bitmapConfig = Bitmap.Config.ARGB_8888;
            }
            bitmap = bitmap.copy(bitmapConfig, true);

            Canvas canvas = new Canvas(bitmap);
            // new antialised Paint
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.rgb(61, 61, 61));
            // text size in pixels
            paint.setTextSize((int) (14 * scale));
            paint.setShadowLayer(1f, 0f, 1f, Color.WHITE);

            // draw text near the top-left corner
            canvas.drawText(gText, 10, 30, paint);

            return bitmap;
        }

        /**
         * The first decode reads only the dimensions; the second decodes pixels at the chosen
         * sample size.
         */
        private Bitmap loadPreviewBitmap(byte[] jpegData) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            opts.inSampleSize = 1;
            BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, opts);

            int width = opts.outWidth;
            int height = opts.outHeight;

            int displayWidth = width/6;
            int displayHeight = height/6;

            // control down-sampling to get as close to a sixth
            // of the full size as is possible.
            while (((width / opts.inSampleSize) > displayWidth) &&
                    ((height / opts.inSampleSize) > displayHeight)) {
                opts.inSampleSize ++;
            }
            
            opts.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, opts);
        }
    }

    /**
     * Used by the preview callback to hand the frame to this request.
     */
    public HttpRequest getHttpRequest() {
        
        return httpRequest;
    }

}
