/*
 * Holds shared HTTP response constants, where the version string ends in a space ready for a
 * status, and a static context set by the constructor.
 */
package com.welrotia.eye;

import android.content.Context;

public class Settings {
    public static final String ROOT_FOLDER = "ROOT/";
    public static final String HTTP_VERSION = "HTTP/1.0 ";
    public static final String SERVER_NAME = "Phone eye v.1";
    private static Context context;
    
    public Settings(Context applicationContext){
        context = applicationContext;
    }

    public static Context getContext() {
        return context;
    }

}
