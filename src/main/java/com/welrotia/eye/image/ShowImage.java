/*
 * Serves an image file named in the request path, either at full size or as a thumbnail with a
 * 200-pixel longest side. It puts the decoded bitmap, the JPEG content type and the file's
 * last-modified time on the HttpRequest. A missing prefix gives 400; a missing file or a decoding
 * failure gives 404.
 */
package com.welrotia.eye.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.welrotia.eye.server.HttpRequest;
import com.welrotia.eye.server.http.ContentType;
import com.welrotia.eye.server.http.ErrorCode;

import java.io.File;

public class ShowImage {
    private HttpRequest httpRequest;
    private boolean thumbnail = false;

    public ShowImage(HttpRequest httpRequest) {
       this.httpRequest = httpRequest;
    }

    public void setPath(String path){
        String imageUri = null;
        Log.d("ShowImage", "path: "+path);
        // Only %20 is decoded; any other percent escape stays in the file path.
        path = path.replaceAll("%20", " ");

        if(path.startsWith("/image/thumbnail/")){
            // "/image/thumbnail/" is 17 characters, so "/image/thumbnail/a.jpg" gives "a.jpg".
            imageUri = path.substring(17);
            thumbnail = true;
        }else if(path.startsWith("/image/")){
            // "/image/" is 7 characters and substring(6) keeps its trailing slash, so
            // "/image/sdcard/a.jpg" gives the absolute path "/sdcard/a.jpg".
            imageUri = path.substring(6);
        }
        if(imageUri == null) {
            httpRequest.setErrorCode(ErrorCode.ERROR_400);
        }else{
            Log.d("ShowImage", "imageUri: "+imageUri);
            File imagesFile = new File(imageUri);
            // Set before the existence check; File.lastModified returns 0 for a missing file.
            httpRequest.setLastModified(imagesFile.lastModified());
            if(imagesFile.exists()){
                try{
                    Bitmap image = null;
                    if(thumbnail){
                        BitmapFactory.decodeFile(imageUri);
                        // Now create a resized Bitmap from the file.
                        image = BitmapFactory.decodeFile(imageUri);
                        image = getResizedBiotmap(image, 200);
                    }else{
                        image = BitmapFactory.decodeFile(imageUri);
                    }
                    
                    httpRequest.setBitmap(image);
                    httpRequest.setContentType(ContentType.IMAGE_JPEG);
                } catch (Exception e) {
                    Log.wtf("ShowImage", e.getMessage());
                    httpRequest.setErrorCode(ErrorCode.ERROR_404);
                }       
            }else{
                Log.wtf("ShowImage", "Filen fins inte");
                httpRequest.setErrorCode(ErrorCode.ERROR_404);
            }
        }
    }

    /**
     * Scales the longer side to maxSize and keeps the aspect ratio: 800x600 (ratio 1.33) becomes
     * 200x150, 600x800 becomes 150x200, and a square goes through the else branch and becomes
     * 200x200.
     */
    public Bitmap getResizedBiotmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float)width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }
}
