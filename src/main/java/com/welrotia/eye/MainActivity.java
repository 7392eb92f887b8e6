package com.welrotia.eye;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.welrotia.eye.network.NetworkErrorDialog;
import com.welrotia.eye.network.NetworkStatus;
import com.welrotia.eye.server.Server;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.text.MessageFormat;

/**
 * Main activity for the application
 */
public class MainActivity extends ActionBarActivity implements CompoundButton.OnCheckedChangeListener {
	private static final String tag = "MainActivity";

	private FrameLayout frameLayout = null;
	private SurfaceView surfaceView;     
	private ToggleButton startSwitch;
	private TextView webadress;
	private TextView networkStatus;
	private TextView onAir;
	private ImageButton butShare;
	
	private SharedPreferences settings;
	private CheckBox dontShowAgain;
	/**
	 * Set only by setWebadress once the network check has found an IP, and read by the start info
	 * dialog. If the toggle is switched on before that, it is still null, and the string
	 * concatenation in StartInfoDialog inserts the text "null".
	 */
	private String displayAdress = null;
	
	// Only autostart the server once...
	private static boolean starting = true;
	/**
	 * wifiConection and wifiName are written by CheckNetworkStatus on its background thread. A
	 * null wifiName means neither WiFi nor a local address was found: onPostExecute then shows
	 * NetworkErrorDialog, and shareUrl does nothing.
	 */
	private boolean wifiConection = false;
	private String wifiName = null;

		

    // Cast device discovery
    private MediaRouter mMediaRouter;
    /**
     * Built in onCreate from the APP_ID category. onResume uses it for discovery and
     * onCreateOptionsMenu uses it for the route button, so both depend on onCreate having set it.
     */
    private MediaRouteSelector mMediaRouteSelector;
    private MediaRouter.Callback mMediaRouterCallback;
    // Currently selected device
    private CastDevice mSelectedDevice = null;
    
    // Connection to Google Play services
    private GoogleApiClient mApiClient;
    /**
     * These listeners are created again on every launchReceiver call and are bound to the client
     * built there.
     */
    private Cast.Listener mCastListener;
    private ConnectionFailedListener mConnectionFailedListener;
    private ConnectionCallbacks mConnectionCallbacks;
    /**
     * Non-null only after a successful launch result. sendMessage checks it before sending,
     * onConnected needs it to re-register after a suspension, and teardown sets it back to null.
     */
    private CastChannel castChannel;   
    
    
    
    
    // Flag indicating whether the connection was suspended
    private boolean mWaitingForReconnect;
    
    // Variables for the application   
    private String mSessionId;
    /**
     * Set to true only when launchApplication succeeds. teardown reads it to decide whether to
     * stop the receiver app, and onCheckedChanged reads it to decide whether to send the URL.
     */
    private boolean mApplicationStarted;
    /**
     * The same id selects discoverable devices and names the app launched on them, so discovery
     * and launch refer to one receiver app.
     */
    private String APP_ID;
    
    
	

	// Setup
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_layout);
		
		// Set default values if the application is started for first time       
		new Settings(getApplicationContext());                
        
		settings  = PreferenceManager.getDefaultSharedPreferences(this);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView_main);
		frameLayout = (FrameLayout) findViewById(R.id.cameraFrameLayout);		
		webadress = (TextView)this.findViewById(R.id.webbadress);		
		networkStatus = (TextView)this.findViewById(R.id.text_network);
		onAir = (TextView)this.findViewById(R.id.textOnAir);
		
		
		butShare = (ImageButton) findViewById(R.id.imageButtonShare);
		startSwitch = (ToggleButton) findViewById(R.id.powerSwitch);
		// The checked state is restored before the listener is attached, so it does not trigger
		// onCheckedChanged and start the service a second time.
		startSwitch.setChecked(Server.isStarted());
		startSwitch.setOnCheckedChangeListener(this);
		
		settings  =
                PreferenceManager.getDefaultSharedPreferences(this);
		
		// When the activity is created while the server is already running, the labels show the
		// started look straight away.
		if (Server.isStarted()){
                   setLayoutAsStarted();
	    }
			
	     APP_ID = getString(R.string.APP_ID);	     
	     ActionBar actionBar = getSupportActionBar();	     
	     actionBar.setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
	      // Configure Cast device discovery
	     mMediaRouter = MediaRouter.getInstance(getApplicationContext());
	     // Only routes that can run the receiver app with APP_ID match this selector.
	     mMediaRouteSelector = new MediaRouteSelector.Builder()
	              .addControlCategory(CastMediaControlIntent.categoryForCast(APP_ID))
	              .build();
	     // Created here but registered only in onResume and removed in onPause, so discovery runs
	     // only while the activity is in the foreground.
	     mMediaRouterCallback = new MyMediaRouterCallback();
	}
	

	@Override
	protected void onResume() {
				
		if (surfaceView == null) {
			//Activity returning from background and surface view is not created
			surfaceView = (SurfaceView) findViewById(R.id.surfaceView_main);
		}

		// initCame is called on every resume, before getSurfaceView and getCame are read below.
		ServerApplication.initCame(surfaceView);

		// The frame is emptied first so the preview view is never added to it a second time.
		// onPause empties it as well.
		frameLayout.removeAllViews();
		frameLayout.addView(ServerApplication.getSurfaceView());

		// The preview display must be set before startPreview. If it fails, the error is only
		// logged and the preview is started anyway. A camera that could not be opened is skipped.
		if (ServerApplication.getCame() != null) {
			try {
				ServerApplication.getCame().setPreviewDisplay(
						ServerApplication.getSurfaceView().getHolder());

			} catch (IOException e) {
				Log.w(tag, "setPreviewDisplay error: " + e.getMessage());
			}
			ServerApplication.getCame().startPreview();    
		}
        // CALLBACK_FLAG_REQUEST_DISCOVERY asks the router to scan actively for matching routes
        // rather than only report known ones.
        mMediaRouter.addCallback(mMediaRouteSelector, mMediaRouterCallback,
                MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
		
		// The network is checked again on every resume because the IP or network may have changed
		// while the activity was in the background.
		new CheckNetworkStatus().execute();
		super.onResume();
	}
	
	protected void setNetworkStatus(String text){
		// Show network status
		networkStatus.setText(text);
		
	}
    
	/**
	 * The address is kept in displayAdress for the start info dialog as well as shown on screen.
	 */
	protected void setWebadress(String adress){
		// Show web address
		displayAdress = adress;
		webadress.setText(adress);
		
	}
	
	// start or stop the server 
	 @Override
     public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only powerSwitch is handled; any other button that calls this listener is ignored.
            switch (buttonView.getId()) {
                case R.id.powerSwitch:
                	// initCame runs before the server state changes, in both the on and off cases.
                	ServerApplication.initCame(surfaceView);
            		ServerApplication.setServerIsStarted(isChecked);
                    if (isChecked) {
                        setServerStarted(true);
                        setLayoutAsStarted();
                        //Show the info dialog if set in setting
                        boolean showInfoDialog = settings.getBoolean("prefStartInfo", true);
                        // The preference defaults to true, so the dialog appears on every start
                        // until the user ticks its "don't show again" box.
                        if (showInfoDialog)
                              StartInfoDialog(this.displayAdress,this.wifiName);
                        // If a receiver app is already running on a Cast device, it is sent the
                        // new URL after a short delay.
                        if (mApplicationStarted){
                    	    sendUrlWithDelay();
                        }
                    } else {
                    	setServerStarted(false);
                    	setLaoutAsStoped();
                        
                    }
                    break;
            }
     }
	 
	 // Start or stop the webbserver service  
	 private void setServerStarted(boolean started){
		 // start service
		 Intent intent = new Intent(this, Server.class);
		 // Starting passes the current port as the "port" extra. Stopping needs no extras, because
		 // stopService matches the service by its class.
		 if (started){
			 intent.putExtra("port",ServerApplication.getPort());
			 startService(intent);
		 }
		 else{
			 stopService(intent);		 
		 }
	 }
	
	 // Set labels white and show On Air
	 private void setLayoutAsStarted(){
		 // Labels turn white, On Air is shown and the share icon shows its on state.
		 // setLaoutAsStoped reverses each of these.
		 webadress.setTextColor(getResources().getColor(R.color.white));
		 networkStatus.setTextColor(getResources().getColor(R.color.white));
		 onAir.setVisibility(View.VISIBLE); // Show On Air
		 butShare.setImageResource(R.drawable.share_on);
	    
	 }
	 
	 // Set labels gray and don't show On Air
	 private void setLaoutAsStoped(){
		 webadress.setTextColor(getResources().getColor(R.color.gray));
		 networkStatus.setTextColor(getResources().getColor(R.color.gray));
		 onAir.setVisibility(View.INVISIBLE); // Hide On Air
		 butShare.setImageResource(R.drawable.share_off);
		 
	 }

	@Override
	protected void onPause() {
		Log.d(tag, "onPause");		
		// The preview view is detached here so that onResume can attach it again.
		frameLayout.removeAllViews();
		// The camera is closed only while the server is stopped. While the server runs, the camera
		// stays open after the activity leaves the foreground.
		if (!Server.isStarted())
					ServerApplication.closeCame();		
		
		// This stops the discovery started in onResume.
		mMediaRouter.removeCallback(mMediaRouterCallback);
		
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// teardown runs first, so the Cast receiver app is stopped and the client disconnected
		// before the server and camera are shut down.
		teardown();
		if (ServerApplication.isStreming())
			ServerApplication.setStreming(false);
		if (Server.isStarted()){
			setServerStarted(false);
		}		
		// The camera is closed here whether or not the server was running.
		ServerApplication.closeCame();
		
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		
	    // Back leaves only when the server is stopped or not streaming. While streaming, it posts a
	    // message, offers BackButtonDialog and the activity stays.
	    if (!ServerApplication.isServerIsStarted()){
		   super.onBackPressed();	
		}
		else if (!ServerApplication.isStreming()){
			super.onBackPressed();
		}
	    else{
		    	// In the streaming case the message is also passed to ServerApplication.setMesseg
		    	// before the dialog opens.
		    	String s = getResources().getString(R.string.minimise_to_run_in_background);
		    	ServerApplication.setMesseg(s);
		    	new BackButtonDialog(this);

	     }
	}
	
	// Create option meny
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu, menu);
		// The route button in the menu uses the selector built in onCreate.
		MenuItem mediaRouteMenuItem = menu.findItem(R.id.media_route_menu_item);
	    MediaRouteActionProvider mediaRouteActionProvider =
	            (MediaRouteActionProvider) MenuItemCompat.getActionProvider(mediaRouteMenuItem);
	    mediaRouteActionProvider.setRouteSelector(mMediaRouteSelector);
        // Returning true makes the menu appear.
        return true;
	}
	
	//  Handle option meny
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	Intent intent_settings;
        switch (item.getItemId() ) {
            case R.id.serverSettiings:
            	intent_settings =  new Intent(this,Settings_Activity.class);
            	// Opens the settings screen with request code 1.
            	startActivityForResult(intent_settings, 1);
                return true;
            case R.id.menuAbout:
            	aboutDialog();
                return true;
            default:
                // Any other item shows the toast and is then passed on to the superclass.
                Toast.makeText(this,"Not implemented",Toast.LENGTH_SHORT).show();
                return super.onOptionsItemSelected(item);
        }
    }
    
    // Share the web address 
    public void shareUrl(View view){
			if (wifiName != null)
			{
			     Intent sendIntent = new Intent();
	             sendIntent.setAction(Intent.ACTION_SEND);
	             sendIntent.putExtra(Intent.EXTRA_TEXT, "WiFi:"+wifiName+"\n"+webadress.getText().toString());      
	             sendIntent.setType("text/plain");
	             // A chooser lets the user pick which app receives the text.
	             startActivity(Intent.createChooser(sendIntent,getResources().getString(R.string.send_web_address)));
			}
    }
    
    // Info dialog
 	private void StartInfoDialog(String url, String wifiName){
 		AlertDialog.Builder adb = new AlertDialog.Builder(this);
 		LayoutInflater adbInflater = LayoutInflater.from(this);
 		View dontShowAgainLayout = adbInflater.inflate(R.layout.checkbox_dont_show_again, null);
 		// The field holds the checkbox of the most recent dialog, and the button listener below
 		// reads it from there.
 		dontShowAgain = (CheckBox)dontShowAgainLayout.findViewById(R.id.checkBox_DontShow);
 		adb.setView(dontShowAgainLayout);
 		adb.setTitle(getResources().getString(R.string.get_started));
 		// MessageFormat fills placeholder 0 with the URL between two <br> tags and placeholder 1
 		// with the network name. Html.fromHtml then turns the tags into line breaks.
 		String infoText = MessageFormat.format(getResources().getString(R.string.starting_info),"<br>"+url+"<br>",wifiName);
 		adb.setMessage(Html.fromHtml(infoText));
 		adb.setPositiveButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	// The preference is written only when the box is ticked, and then always as
	            	// false. An unticked box leaves the stored value unchanged.
	            	if (dontShowAgain.isChecked())
	            	{	            		
	            		SharedPreferences.Editor editor = settings.edit();
	            		editor.putBoolean("prefStartInfo", !dontShowAgain.isChecked());
	            		editor.commit();
	            	}
	                dialog.dismiss();
	            }
       
	        });
 		
 		adb.show();
 	}
    
 	
    // Google Cast message channel
    class CastChannel implements Cast.MessageReceivedCallback {
     	/**
     	 * The same namespace is used to register, send and remove the channel, so all three calls
     	 * reach one channel.
     	 */
     	public String getNamespace() {
             return getString(R.string.namespace);
         }
             
  
         /*
          * Receive message from the receiver app
          */
  
         @Override
         public void onMessageReceived(CastDevice castDevice, String namespace,
                 String message) {
             Log.d(tag, "onMessageReceived: " + message);
             // Every incoming message is first shown as a short toast, whatever its content.
             Toast.makeText(MainActivity.this, "F\u00e5r meddelande: " + message, Toast.LENGTH_SHORT).show();
         	 // The text "HI" from the receiver makes the app send its URL, but only while the
         	 // server is running. Any other text is shown again as a long toast.
         	 if (message.equals("HI")){
         		if (ServerApplication.isServerIsStarted()){
    				sendUrl();
    			} 
         	 }
         	 else{
            	 Log.d(tag, "onMessageReceived: " + message);
                 Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();

         	 }
         }
     }
    
    private class MyMediaRouterCallback extends MediaRouter.Callback {

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info) {
            Log.d(tag, "onRouteSelected");
            // Handle the user route selection.
            mSelectedDevice = CastDevice.getFromBundle(info.getExtras());
            
            launchReceiver();
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info) {
            Log.d(tag, "onRouteUnselected: info=" + info);
            // teardown also sets mSelectedDevice to null, so the line after it repeats that reset.
            teardown();
            mSelectedDevice = null;
        }
    }
    
    /**
     * Start cast device application
     */
    private void launchReceiver() {
        try {
            // When the receiver app disconnects, the listener calls teardown so that the local
            // state matches.
            mCastListener = new Cast.Listener() {

                @Override
                public void onApplicationDisconnected(int errorCode) {
                    Log.d(tag, "application has stopped");
                    teardown();
                }

            };
            // Connect to Google Play services
            mConnectionCallbacks = new ConnectionCallbacks();
            mConnectionFailedListener = new ConnectionFailedListener();
            // The options tie the client to the selected device and to mCastListener.
            Cast.CastOptions.Builder apiOptionsBuilder = Cast.CastOptions
                    .builder(mSelectedDevice, mCastListener);

            mApiClient = new GoogleApiClient.Builder(this)
                    .addApi(Cast.API, apiOptionsBuilder.build())
                    .addConnectionCallbacks(mConnectionCallbacks)
                    .addOnConnectionFailedListener(mConnectionFailedListener)
                    .build();

            // connect returns at once. The outcome arrives later in
            // ConnectionCallbacks.onConnected or ConnectionFailedListener.onConnectionFailed.
            mApiClient.connect();
        } catch (Exception e) {
            Log.e(tag, "Failed launchReceiver", e);
        }
    }
    
    
   /**
    * Google play services callbacks
    */

   class ConnectionCallbacks implements
           GoogleApiClient.ConnectionCallbacks {
       @Override
       public void onConnected(Bundle connectionHint) {
           Log.d(tag, "onConnected");

           if (mApiClient == null) {
               // Torn down before the connection completed
               return;
           }

           try {
               // After a suspension the channel is only registered again, unless the receiver
               // reports it has stopped. A first connect, or one before the launch made the
               // channel, launches the app with relaunch set to false, so an already running
               // receiver is joined rather than restarted.
               if (mWaitingForReconnect && castChannel != null) {
                   mWaitingForReconnect = false;

                   // Check if the receiver app is still running
                   if ((connectionHint != null)
                           && connectionHint
                                   .getBoolean(Cast.EXTRA_APP_NO_LONGER_RUNNING)) {
                       Log.d(tag, "App  is no longer running");
                   } else {
                       // Re-create the custom message channel
                       try {
                           // The existing channel object is registered again under its same
                           // namespace.
                           Cast.CastApi.setMessageReceivedCallbacks(
                                   mApiClient,
                                   castChannel.getNamespace(),
                                   castChannel);
                       } catch (IOException e) {
                           Log.e(tag, "Exception while creating channel", e);
                       }
                   }
               } else {
                   // Launch the receiver app
                   Cast.CastApi.launchApplication(mApiClient, APP_ID, false)
                           .setResultCallback(
                                   new ResultCallback<Cast.ApplicationConnectionResult>() {
                                       @Override
                                       public void onResult(
                                               Cast.ApplicationConnectionResult result) {
                                           Status status = result.getStatus();
                                           Log.d(tag,
                                                   "ApplicationConnectionResultCallback.onResult: statusCode"
                                                           + status.getStatusCode());
                                           if (status.isSuccess()) {
                                               ApplicationMetadata applicationMetadata = result
                                                       .getApplicationMetadata();
                                               // The session id is kept so that teardown can stop
                                               // this app instance.
                                               mSessionId = result
                                                       .getSessionId();
                                               String applicationStatus = result
                                                       .getApplicationStatus();
                                               boolean wasLaunched = result
                                                       .getWasLaunched();
                                               Log.d(tag,
                                                       "application name: "
                                                               + applicationMetadata
                                                                       .getName()
                                                               + ", status: "
                                                               + applicationStatus
                                                               + ", sessionId: "
                                                               + mSessionId
                                                               + ", wasLaunched: "
                                                               + wasLaunched);
                                               // The flag is set before the channel is created, so
                                               // it is already true even if registration then
                                               // throws.
                                               mApplicationStarted = true;
                                               // Create the custom message
                                               // channel
                                               castChannel = new CastChannel();
                                               try {
                                                   Cast.CastApi
                                                           .setMessageReceivedCallbacks(
                                                                   mApiClient,
                                                                   castChannel
                                                                           .getNamespace(),
                                                                   castChannel);
                                               } catch (IOException e) {
                                                   Log.e(tag,
                                                           "Exception while creating channel",
                                                           e);
                                               }
                                               
                                               // If the server is not running yet, nothing is sent
                                               // here. Turning the toggle on later sends the URL
                                               // through sendUrlWithDelay.
                                               if (ServerApplication.isServerIsStarted()){
                                       		     sendUrl();
                                               }
                                           } else {
                                               Log.e(tag,
                                                       "application could not launch");
                                               // A failed launch tears down the client, so a new
                                               // route selection starts again from launchReceiver.
                                               teardown();
                                           }
                                       }
                                   });
               }
           } catch (Exception e) {
               Log.e(tag, "Failed to launch application", e);
           }
       }

       @Override
       public void onConnectionSuspended(int cause) {
    	   Log.d(tag, "onConnectionSuspended");
            // The flag makes the next onConnected register the channel again instead of launching
            // the app.
            mWaitingForReconnect = true;
       }
   }
   
   private class ConnectionFailedListener implements
           GoogleApiClient.OnConnectionFailedListener {
       @Override
       public void onConnectionFailed(ConnectionResult result) {
           Log.e(tag, "onConnectionFailed ");

           // A failed connection resets all Cast state through teardown.
           teardown();
       }
   }
   
   /**
    * Send url to the media receiver
    */
  private void sendUrl(){
	   String url = "http://"+ServerApplication.getIp()+":"+ServerApplication.getPort();
	   Log.d(tag, "Sending URL: "+url);
	   sendMessage(url);	   
   }
    
   
   
   /**
    * Send url to the media receiver but with delay (let the receiver app start up)
    */
   private void sendUrlWithDelay(){
		   // Waits 800 ms on a new thread so the UI thread is not blocked, then sends from the UI
		   // thread. An interrupted sleep is logged and the URL is sent at once.
		   Runnable myRunnable = new Runnable() {
			   public void run() {
				   try { 
					   Thread.sleep(800); 
				   } catch (InterruptedException e) {
					    Log.w(tag, "sleep"+ e.getMessage());
					   } 
					   runOnUiThread(new Runnable() {
						   public void run() {
							   sendUrl();
						   }
					   });
			   }
		   };
	   
		   // Each call starts its own thread, so two calls close together send the URL twice.
		   Thread thread = new Thread(myRunnable);
		   thread.start();
   }
   
        
   /**
    * Send mesage to the receiver app
    * 
    */
  private void sendMessage(String message) { 	  
	  
      // Without a client or channel the message is not sent; it is only shown as a short toast.
      if (mApiClient == null || castChannel == null) {
    	  Toast.makeText(MainActivity.this,message, Toast.LENGTH_SHORT).show();
          return;
      }
      	  
	  try {
          // The send is asynchronous, and its result callback only logs whether it succeeded.
          Cast.CastApi
                  .sendMessage(mApiClient,
                          castChannel.getNamespace(), message)
                  .setResultCallback(
                          new ResultCallback<Status>() {
                              @Override
                              public void onResult(
                                      Status result) {
                                  if (!result.isSuccess()) {
                                      Log.e(tag,
                                              "Sending message failed");
                                  } else {
                                      Log.i(tag,"Meddelande s\u00e4nt");
                                  }
                              }
                          });
          
      } catch (Exception e) {
          Log.e(tag, "Exception while sending message", e);
      }
  
  }
      
   /**
    * Stop the cast device
    * 
    */
   private void teardown() {
	   
       Log.d(tag, "teardown");
       
       // Stopping the app and removing the channel happen only when the app was launched and the
       // client is connected or connecting. A launched app whose client is neither only has its
       // flag cleared. A client with no launched app is just disconnected. A second call finds
       // mApiClient null and only resets the three fields at the end.
       if (mApiClient != null) {
           if (mApplicationStarted) {
               if (mApiClient.isConnected() || mApiClient.isConnecting()) {
                   try {
                       // mSessionId identifies the app instance that was launched in onConnected.
                       Cast.CastApi.stopApplication(mApiClient, mSessionId);
                       if (castChannel != null) {
                           Cast.CastApi.removeMessageReceivedCallbacks(
                                   mApiClient,
                                   castChannel.getNamespace());
                           castChannel = null;
                       }
                   } catch (IOException e) {
                       Log.e(tag, "Exception while removing channel", e);
                   }
                   mApiClient.disconnect();
               }
               mApplicationStarted = false;
           } else if (mApiClient.isConnected() || mApiClient.isConnecting()) {
               mApiClient.disconnect();
           }
           mApiClient = null;
       }
       mSelectedDevice = null;
       mWaitingForReconnect = false;
       mSessionId = null;
   }
   
   /**
    * doInBackground runs off the UI thread and writes the IP and network fields. onPostExecute
    * runs on the UI thread and updates the views from them.
    */
   private class CheckNetworkStatus extends AsyncTask<Void,  Integer, String> {
		

		@Override
		protected String doInBackground(Void... params) {
			String s = null;
			NetworkStatus netStatus = new NetworkStatus(MainActivity.this);
			// getIP may return null; then the address label is left as it was.
			s =netStatus.getIP();	
			ServerApplication.setIp(s);
			wifiConection = netStatus.isConnectedToWifi();
			// A WiFi connection gives its network name. Otherwise a local address gives the
			// hotspot name, and if neither applies the name is null.
			if (wifiConection){
				wifiName = netStatus.nameOfConnectedWifi();
			}
			else if (netStatus.hasLocalAdress()) {
				wifiName = netStatus.nameOfHotspot();
				
			}
			else{
				wifiName = null;
			}			
			return s;
		}
		
		@Override
        protected void onProgressUpdate(Integer... progress) {			
			super.onProgressUpdate(progress);
         }
		
		@Override
		protected void onPostExecute(String result) {			
			if (result != null){
				result+=  ":" + ServerApplication.getPort();
				setWebadress("http://" + result);
				
			}
			if (wifiName != null)
			{
				setNetworkStatus("WiFi: "+wifiName);
				// Start the server if user has set pref to auto start		
				if (starting)
				{
					// starting is static, so it stays false for the rest of the process, even when
					// the activity is recreated. Autostart is tried only on the first check that
					// finds a network name.
					starting = false;
					// The preference defaults to true. setChecked fires onCheckedChanged only if
					// the toggle was unchecked, and that call starts the server.
					if (settings.getBoolean("prefAutostart", true))
	                       startSwitch.setChecked(true);
				}
			}
			else
			{
				// When no name is found, starting is left unchanged, so a later resume that does
				// find a network can still autostart.
				new NetworkErrorDialog(MainActivity.this);
			}
			
			super.onPostExecute(result);
		}

}
   
   private void aboutDialog(){
	   // The About dialog has no title bar and closes only through its OK button or a normal
	   // dialog cancel.
	   Dialog dialog = new Dialog(this);
	   dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	   dialog.setContentView(R.layout.about_layout);
	   Button dialogButton = (Button) dialog.findViewById(R.id.button_about_ok);
	   // if button is clicked, close the custom dialog
	   dialogButton.setOnClickListener(new View.OnClickListener() {
		   	@Override
		       public void onClick(View v) {
		    	   dialog.dismiss();
		       }
	   });
 
	   dialog.show();
   }
	
}
