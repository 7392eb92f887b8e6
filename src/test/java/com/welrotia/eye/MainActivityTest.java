/*
 * Drives MainActivity and the app around it as a user would, through Robolectric. Each test sets
 * preferences or the phone's state first and launches the activity itself. It then clicks views,
 * menu items and dialog buttons, and checks the views, notifications, started activities and the
 * server's answers. Between steps, idle runs the main looper and hosts the services that were
 * started or stopped, so the server's state follows each click.
 */
package com.welrotia.eye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.cast.CastDevice;
import com.welrotia.eye.network.NetworkStatus;
import com.welrotia.eye.server.Server;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNsdManager;
import org.robolectric.shadows.ShadowToast;

import java.net.ConnectException;
import java.net.Socket;

import standin.ShadowBusyCamera;
import standin.StandInPhone;

public class MainActivityTest extends AppTestBase {

	/**
	 * The address the activity shows, from the network IP and the port in use.
	 */
	private String address() {
		return "http://" + new NetworkStatus(app).getIP() + ":" + ServerApplication.getPort();
	}

	private TextView text(int id) {
		return (TextView) activity.findViewById(id);
	}

	@Test
	public void launchShowsPreviewNetworkAndAddressAndAutostartsTheServer() throws Exception {
		launch();
		// The camera preview surface is the first child of the camera frame.
		assertEquals(ServerApplication.getSurfaceView(), ((FrameLayout) activity.findViewById(R.id.cameraFrameLayout)).getChildAt(0));
		assertEquals("WiFi: \"TestNet\"", text(R.id.text_network).getText().toString());
		assertEquals(address(), text(R.id.webbadress).getText().toString());
		assertTrue(Server.isStarted());
		assertTrue(get("/").startsWith("HTTP/1.0 200 OK"));
	}

	@Test
	public void launchWithABusyCameraSaysSoAndStillServes() throws Exception {
		// While busy is set, Camera.open throws with this message, which the app shows after
		// "Error open camera: ".
		ShadowBusyCamera.busy = true;
		launch();
		assertTrue(ShadowToast.showedToast("Error open camera: Fail to connect to camera service"));
		// The failed open leaves no camera, yet the server still answers.
		assertNull(ServerApplication.getCame());
		assertTrue(get("/").startsWith("HTTP/1.0 200 OK"));
	}

	@Test
	public void launchWithoutNetworkShowsTheErrorDialogWhoseExitStopsTheServer() {
		// A null Wi-Fi name leaves no active network.
		StandInPhone.setUp(app, null, 76);
		launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.network_error), shadowOf(dialog).getTitle().toString());
		assertFalse(Server.isStarted());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Only the looper is run here. idle would also host services and take the stopped-service
		// record that the next line checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Server.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void powerSwitchStartsAndStopsTheServerWithItsLookNotificationAndStartInfo() throws Exception {
		// With autostart off, launch leaves the server stopped until the power switch is clicked.
		prefs.edit().putBoolean("prefAutostart", false).commit();
		launch();
		assertFalse(Server.isStarted());
		activity.findViewById(R.id.powerSwitch).performClick();
		idle();
		assertTrue(get("/").startsWith("HTTP/1.0 200 OK"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.textOnAir).getVisibility());
		assertEquals(Color.WHITE, text(R.id.webbadress).getCurrentTextColor());
		assertEquals(R.drawable.share_on, shadowOf(((ImageButton) activity.findViewById(R.id.imageButtonShare)).getDrawable()).getCreatedFromResId());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The running server's notification carries the address as its text.
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(address(), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// The first start shows the start info dialog. Ticking its don't-show box and pressing OK
		// stores prefStartInfo as false.
		Dialog startInfo = ShadowDialog.getLatestDialog();
		assertTrue(startInfo.isShowing());
		((CheckBox) startInfo.findViewById(R.id.checkBox_DontShow)).setChecked(true);
		((AlertDialog) startInfo).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(prefs.getBoolean("prefStartInfo", true));

		// A second click on the power switch stops the server, removes its notification and
		// restores the off look.
		activity.findViewById(R.id.powerSwitch).performClick();
		idle();
		assertFalse(Server.isStarted());
		// The listening socket lets go once the server's thread wakes from accept().
		for (int i = 0; ; i++) {
			try {
				new Socket("127.0.0.1", ServerApplication.getPort()).close();
			} catch (ConnectException refused) {
				break;
			}
			if (i == 40)
				throw new AssertionError("the port still answers");
			Thread.sleep(50);
		}
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.textOnAir).getVisibility());
		assertEquals(R.drawable.share_off, shadowOf(((ImageButton) activity.findViewById(R.id.imageButtonShare)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void shareSendsTheNetworkAndAddress() {
		launch();
		activity.findViewById(R.id.imageButtonShare).performClick();
		// The chooser intent carries the ACTION_SEND intent in EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared text has no space after "WiFi:", unlike the label shown in the activity.
		assertEquals("WiFi:\"TestNet\"\n" + address(), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void menuOpensSettingsAndAboutAndToastsUnknownItems() {
		launch();
		// clickMenuItem returns true when the activity handles the item; the settings item starts
		// Settings_Activity.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.serverSettiings));
		assertEquals(Settings_Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(R.id.menuAbout);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		about.findViewById(R.id.button_about_ok).performClick();
		assertFalse(about.isShowing());
		// The media route item has no action of its own here and only toasts "Not implemented".
		shadowOf(activity).clickMenuItem(R.id.media_route_menu_item);
		assertEquals("Not implemented", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsRefuseAPortOutsideTheRangeAndTheServerListensOnAKeptOne() throws Exception {
		// The settings activity must exist so that its check of prefPort runs when the value is
		// committed.
		Robolectric.buildActivity(Settings_Activity.class).setup();
		for (String refused : new String[] {"80", "49152", "abc"}) {
			prefs.edit().putString("prefPort", refused).commit();
			// Each refused value, 80, 49152 and a non-number, turns back into 8080; the refused
			// value is the assert's message.
			assertEquals(refused, "8080", prefs.getString("prefPort", null));
		}
		prefs.edit().putString("prefPort", "9090").commit();
		assertEquals("9090", prefs.getString("prefPort", null));
		// Launching after the port is set makes the server listen on 9090, and the shown address
		// ends with it.
		launch();
		assertTrue(get("/").startsWith("HTTP/1.0 200 OK"));
		assertTrue(text(R.id.webbadress).getText().toString().endsWith(":9090"));
	}

	@Test
	public void passwordSettingsUntrustStopStreamingAndTrustAgain() throws Exception {
		launch();
		Robolectric.buildActivity(Settings_Activity.class).setup();
		assertTrue(body(get("/")).contains("live.jpeg"));
		// Streaming is marked on so that the next step can show it is switched off.
		ServerApplication.setStreming(true);
		prefs.edit().putBoolean("prefPasswordLock", true).putString("prefPassword", "secret").commit();
		assertFalse(ServerApplication.isStreming());
		String lockPage = body(new String(request("GET", "/", "127.0.0.2"), "ISO-8859-1"));
		assertTrue(lockPage, lockPage.contains("loggin.html"));
		assertTrue(body(get("/")).contains("loggin.html"));
		// Turning the lock off lets every client see the live page again, including a new one at
		// 127.0.0.3.
		prefs.edit().putBoolean("prefPasswordLock", false).commit();
		assertTrue(body(get("/")).contains("live.jpeg"));
		assertTrue(body(new String(request("GET", "/", "127.0.0.3"), "ISO-8859-1")).contains("live.jpeg"));
	}

	@Test
	public void backLeavesUnlessStreamingWhenItsDialogHidesOrStopsTheServer() {
		launch();
		ServerApplication.setStreming(true);
		// While streaming, back shows a dialog instead of finishing.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The neutral button finishes the activity but leaves the server running.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertTrue(activity.isFinishing());
		assertTrue(Server.isStarted());
		// Streaming is still on, so back shows the dialog again; its negative button stops both
		// streaming and the server.
		activity.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(ServerApplication.isStreming());
		assertFalse(Server.isStarted());
	}

	@Test
	public void castButtonSendsTheAddressAndUnselectingTearsDown() throws Exception {
		launch();
		// The options menu is built into a MenuBuilder so that the media route item's action view,
		// the cast button, can be created and clicked.
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		View castButton = MenuItemCompat.getActionProvider(menu.findItem(R.id.media_route_menu_item)).onCreateActionView();
		castButton.performClick();
		idle();
		// 8080 is the port when no other is set.
		String url = "http://" + ServerApplication.getIp() + ":8080";
		assertEquals(url, CastDevice.DEVICE.getLastMessage());
		// Switched on again, the server sends its address after a delay; unselected meanwhile, it shows it.
		activity.findViewById(R.id.powerSwitch).performClick();
		idle();
		activity.findViewById(R.id.powerSwitch).performClick();
		idle();
		castButton.performClick();
		idle();
		// Unselecting the device stops its application.
		assertFalse(CastDevice.DEVICE.isApplicationRunning());
		// Waits up to 60 rounds of 50 ms, running the looper each time so the delayed step can
		// post its toast.
		for (int i = 0; !url.equals(ShadowToast.getTextOfLatestToast()) && i < 60; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(url, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void appRegistersTheServerForNetworkServiceDiscovery() {
		NsdServiceInfo service = new NsdServiceInfo();
		service.setServiceName("PhoneEye");
		service.setServiceType("_http._tcp.");
		ShadowNsdManager nsd = Shadow.extract(app.getSystemService(Context.NSD_SERVICE));
		NsdManager.RegistrationListener listener = nsd.getRegistrationListener(service);
		assertNotNull(listener);
		assertEquals(8080, nsd.getRegisteredServiceInfo(listener).getPort());
		// The registration failure callback is only called; the test checks that it does not
		// throw.
		listener.onRegistrationFailed(service, NsdManager.FAILURE_INTERNAL_ERROR);
		// A peer found on the network is resolved for its host and port; a lost one has neither.
		NsdServiceInfo peer = new NsdServiceInfo();
		peer.setServiceName("PhoneEye (2)");
		peer.setServiceType("_http._tcp.");
		((NsdManager.DiscoveryListener) listener).onServiceFound(peer);
		assertEquals(1, nsd.getResolveListeners(peer).size());
		((NsdManager.DiscoveryListener) listener).onServiceLost(peer);
	}
}
