/*
 * Serves a camera feed as an endless multipart HTTP response. It writes the headers once, then
 * loops, writing one JPEG part per preview frame while the server is started and streaming is
 * enabled. Each frame is fetched by registering with ServerApplication and sleeping until the
 * preview callback supplies YUV data through setYuvData and wakes this thread through letsGo.
 */
package com.welrotia.eye.image;

import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Log;

import com.welrotia.eye.ServerApplication;
import com.welrotia.eye.Settings;
import com.welrotia.eye.server.HttpRequest;
import com.welrotia.eye.server.http.ContentType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Live {

    private static final String tag = "Live";
    private byte[] YuvData;
    /**
     * The request thread that stream runs on; letsGo interrupts it.
     */
    private Thread runintThread;
    
    public Live(){
    }
    /**
     * Blocks the calling thread for the whole stream and closes the output when the loop ends.
     */
    public void stream(HttpRequest httpRequest){
        runintThread = Thread.currentThread();
        byte[] jpegData = null;
        Log.d("Live", "Start streaming");
        // Sets the flag that the loop below checks, so settings changes can stop the stream.
        ServerApplication.setStreming(true);
        try {
            httpRequest.getOutput().write(
                    (Settings.HTTP_VERSION + "200 OK\r\n"
                    + "Server: " + Settings.SERVER_NAME + "\r\n"
                    + "Connection: close\r\n"
                    + "Max-Age: 0\r\n"
                    + "Expires: 0\r\n"
                    + "Cache-Control: no-cache, private\r\n"
                    + "Pragma: no-cache\r\n"
                    + "Content-Type: "+ContentType.MULTIPART_X_MIXED_REPLACE.getText()+"; boundary=--BoundaryString\r\n"
                    + "\r\n").getBytes());
            
            // Each iteration writes a boundary line, the part headers, the JPEG bytes and a blank
            // line, then flushes so the client sees the frame at once.
            while(ServerApplication.isServerIsStarted() && ServerApplication.isStreming()){
                jpegData = getJpegData();
                httpRequest.getOutput().write(
                        ("--BoundaryString\r\n"
                        + "Content-type: "+ContentType.IMAGE_JPEG.getText()+"\r\n"
                        + "Content-Length: "+jpegData.length+"\r\n"
                        + "\r\n").getBytes());
                httpRequest.getOutput().write(jpegData);
                httpRequest.getOutput().write(("\r\n" + "\r\n").getBytes());
                httpRequest.getOutput().flush();
            }
            httpRequest.getOutput().close();
        } catch (IOException e) {
            Log.w(tag, e.getMessage());
        }        
    }


    /**
     * Registers for one frame and then sleeps. If the frame arrives before sleep starts, the
     * pending interrupt makes sleep throw immediately, so the frame is not missed.
     */
    private byte[] getJpegData(){
        ServerApplication.setLieveStream(this);
        try {
            // interrupted by letsGo() once a preview frame has arrived
            Thread.sleep(5000);
            Log.w(tag, "It took over 5 seconds");
        } catch (InterruptedException e1) {
        }

        ByteArrayOutputStream outByteStream = new ByteArrayOutputStream();
        // If no frame arrived within the 5 seconds, YuvData is still null and an empty array is
        // returned, giving a part with Content-Length 0.
        if (YuvData != null) {
            // Decodes the frame using the camera's current preview format and size, then
            // compresses it at JPEG quality 60.
            YuvImage yuv = new YuvImage(YuvData, ServerApplication.getCame().getParameters().getPreviewFormat(),
                                     ServerApplication.getCame().getParameters().getPreviewSize().width,
                                     ServerApplication.getCame().getParameters().getPreviewSize().height, null);
            yuv.compressToJpeg(new Rect(0, 0, ServerApplication.getCame().getParameters().getPreviewSize().width,
                                           ServerApplication.getCame().getParameters().getPreviewSize().height), 60, outByteStream);
            // Cleared so a later timeout cannot resend the same frame.
            YuvData = null;
        }
        return outByteStream.toByteArray();
    }
    public void setYuvData(byte[] YuvData) {
        this.YuvData = YuvData;
    }
    public void letsGo() {
        runintThread.interrupt();
        
    }
}
