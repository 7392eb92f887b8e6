package com.welrotia.eye.phone;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

import com.welrotia.eye.ServerApplication;
import com.welrotia.eye.network.NetworkStatus;
import com.welrotia.eye.server.HttpRequest;
import com.welrotia.eye.server.http.ContentType;

public class PhoneInfo {
	private HttpRequest httpRequest;
	private static final String tag = "PhoneInfo";
	
	public PhoneInfo(HttpRequest httpRequest) {
		this.httpRequest = httpRequest;
	}

	public void batteryProcent() {		
		String responsText = String.valueOf(batteryLevelAsPercent());		
		httpRequest.setHtmlPage(responsText);
		httpRequest.setContentType(ContentType.TEXT_HTML);
	}
	
	public void setResponse(){
		String responsXML =  "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>\n";
			   responsXML += "<INFO>\n";
			   responsXML += "<BATTERY>" + batteryLevelAsPercent() + "</BATTERY>\n";
			   responsXML += "<WIFI>" + NetworkStatus.getWifiStrength() + "</WIFI>\n";
			   responsXML += "</INFO>\n";
			   
		httpRequest.setHtmlPage(responsXML);
		httpRequest.setContentType(ContentType.TEXT_XML);
		
	}
	
	private static int batteryLevelAsPercent() {
		Intent batteryIntent = ServerApplication.getAppContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int batteryLevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int batteryScale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);		
		int procent = (batteryLevel * 100)/batteryScale;
		
		Log.d(tag, "BatteryLevel " + procent + "%");
		return procent;
	}

}
