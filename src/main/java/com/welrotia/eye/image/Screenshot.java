/*
 * Answers screenshot requests by logging and marking the request 501 Not Implemented; no image is
 * produced.
 */
package com.welrotia.eye.image;

import android.util.Log;

import com.welrotia.eye.server.HttpRequest;
import com.welrotia.eye.server.http.ErrorCode;

public class Screenshot {

    private HttpRequest httpRequest;

    public Screenshot(HttpRequest httpRequest) {
       this.httpRequest = httpRequest;
    }

    public void setPath(String string) {
        Log.i("Screenshot", "Start Screenshot");
        httpRequest.setErrorCode(ErrorCode.ERROR_501);
    }

}
