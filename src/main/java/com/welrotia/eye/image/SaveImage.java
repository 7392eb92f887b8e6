/*
 * Saves a raw preview frame as a full-quality JPEG in the public Pictures directory, then asks the
 * media scanner to index the file. It reads the preview format and size from the currently open
 * camera, so the frame must come from that camera's current settings. An I/O failure is logged and
 * the stream is closed; nothing is thrown to the caller.
 */
package com.welrotia.eye.image;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.welrotia.eye.ServerApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SaveImage{
    private final String tag = "SavePicture - class";
    private static File imageStorageDir;

    public SaveImage(){
    }
    public void savePicture(byte[] YuvImagedata){
        
        // Runs on the preview callback thread, so encoding and writing happen before the next
        // frame is handled.
        YuvImage yuv = new YuvImage(YuvImagedata, ServerApplication.getCame().getParameters().getPreviewFormat(),
                ServerApplication.getCame().getParameters().getPreviewSize().width,
                ServerApplication.getCame().getParameters().getPreviewSize().height, null);

        ByteArrayOutputStream outstr = new ByteArrayOutputStream();
        // Quality 100, unlike the 60 used for live streaming.
        yuv.compressToJpeg(new Rect(0, 0, ServerApplication.getCame().getParameters().getPreviewSize().width,
                ServerApplication.getCame().getParameters().getPreviewSize().height), 100, outstr);
        
        FileOutputStream fos = null;
        try {
			File imageFile = createImageFile();
			fos = new FileOutputStream(imageFile.getPath());
			fos.write(outstr.toByteArray());
			fos.close();
			// Reached only after a complete write, so the scanner only sees finished files.
			galleryAddPic(imageFile);
        } catch (IOException e) {
           Log.w(tag,e.getMessage());
           // Closes the stream on the failure path too, ignoring a second failure there.
           if (fos != null) {
               try {
                   fos.close();
               } catch (IOException closeError) {
               }
           }
        }
    }
    
    private File createImageFile() throws IOException {
        imageStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "PhoneEye_" + timeStamp + "_";
        // createTempFile inserts generated characters before ".jpg", so two saves within the same
        // second still get distinct names.
        File imageFile = File.createTempFile(imageFileName, ".jpg", imageStorageDir);
        return imageFile;
    }

    private void galleryAddPic(File imageFile) {
        // Broadcasting a scan for the file's URI makes the gallery list the new picture.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(imageFile);
        mediaScanIntent.setData(contentUri);
        (ServerApplication.getAppContext()).sendBroadcast(mediaScanIntent);
    }
}
