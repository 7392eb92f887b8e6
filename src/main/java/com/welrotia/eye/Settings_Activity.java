/*
 * Shows the preference screen from R.xml.settings and, while resumed, reacts to edits. A port
 * outside the allowed range is reset to 8080, and changes to the password settings adjust session
 * trust and stop live streams.
 */
package com.welrotia.eye;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.welrotia.eye.server.session.SessionManager;

public class Settings_Activity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    private String currentPassword;
    SharedPreferences prefs;

    private boolean haveChangePassword = false;
    
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        currentPassword = prefs.getString("prefPassword", "");
        addSettingsPreferences();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is only registered while the screen is in front; onPause unregisters it.
        prefs.registerOnSharedPreferenceChangeListener(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    private void addSettingsPreferences() {
        addPreferencesFromResource(R.xml.settings);    
    }

    @SuppressWarnings("unused")
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // "80" is below 1024 and "abc" maps to 0, so both are rejected and replaced with "8080".
        // Writing the value back fires this listener again, which then accepts 8080 and shows
        // "Port: 8080".
        if(key.equals("prefPort")){
            final String portString = prefs.getString(key, "8080");
            final int port = isNumeric(portString) ? Integer.parseInt(portString) : 0;
            if(port>=1024 && port<=49151){
                ServerApplication.setMesseg("Port: "+port);
            }else{
                ServerApplication.setMesseg("Error: Port should be between 1024 and 49151");
                SharedPreferences.Editor ed = prefs.edit();
                ed.putString("prefPort", "8080");
                ed.commit();
            }
        } else if (key.equals("prefPasswordLock")){
            // A missing key counts as the lock being on.
            final boolean paswordOn = prefs.getBoolean(key, true);
            SessionManager.getInstance().setAllSessionTrusted(!paswordOn); // Om inget lösenord så ska alla vara trusted.
            if(paswordOn){
                // Turning the lock on clears the streaming flag, so open Live streams end their
                // loop.
                ServerApplication.setStreming(false);
            }
        }else if (key.equals("prefPassword")){
            SessionManager.getInstance().setAllSessionTrusted(false); // ta bort alla trusted sessions
            // Clearing the flag also ends open streams, so they cannot keep running under the old
            // password.
            ServerApplication.setStreming(false);
        }
    }
    /**
     * Returns true only when the string parses as an int; "99999999999" overflows and returns
     * false, and null also returns false because parseInt throws NumberFormatException for it.
     */
    public static boolean isNumeric(String str)  
    {  
      try  
      {  
        Integer.parseInt(str);  
      }  
      catch(NumberFormatException nfe)  
      {  
        return false;  
      }  
      return true;  
    }
}
