/*
 * Builds an HTML page that lists the pictures in the phone's public Pictures folder whose names
 * start with PhoneEye_ and end in .jpg, and hands it to the HttpRequest given at construction
 * through setHtmlPage. Each picture becomes a link to /image/ followed by its absolute path,
 * showing the thumbnail served under /image/thumbnail/. The path argument is only logged.
 */
package com.welrotia.eye.image;

import android.os.Environment;
import android.util.Log;

import com.welrotia.eye.server.HttpRequest;

import java.io.File;

/**
 * The page of the pictures that SaveImage has saved, each a thumbnail linking to the picture.
 */
public class MainImage {
    private HttpRequest httpRequest;

    public MainImage(HttpRequest httpRequest) {
        this.httpRequest = httpRequest;
    }

    public void setResponse(String path) {
        Log.d("MainImage", "path: " + path);
        File[] images = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        String page = "<html><head><title>Phone eye</title></head><body><h1>Pictures</h1>\n";
        // listFiles gives null when the folder is missing or can't be read; the page then has only
        // its heading.
        if (images != null) {
            for (File image : images) {
                if (image.getName().startsWith("PhoneEye_") && image.getName().endsWith(".jpg")) {
                    // Absolute paths begin with a slash, so /x/PhoneEye_1.jpg gives the href
                    // /image//x/PhoneEye_1.jpg.
                    page += "<a href=\"/image/" + image.getAbsolutePath() + "\"><img src=\"/image/thumbnail/"
                            + image.getAbsolutePath() + "\" alt=\"" + image.getName() + "\"></a>\n";
                }
            }
        }
        httpRequest.setHtmlPage(page + "</body></html>");
    }
}
