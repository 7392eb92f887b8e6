package com.welrotia.eye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.welrotia.eye.network.NetworkStatus;
import com.welrotia.eye.server.Server;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

	@Test
	public void launchShowsPreviewNetworkAndAddressAndAutostartsTheServer() throws Exception {
		launch();
		assertEquals(ServerApplication.getSurfaceView(), ((android.widget.FrameLayout) activity.findViewById(R.id.cameraFrameLayout)).getChildAt(0));
		assertEquals("WiFi: \"TestNet\"", ((TextView) activity.findViewById(R.id.text_network)).getText().toString());
		assertEquals("http://" + new NetworkStatus(app).getIP() + ":8080", ((TextView) activity.findViewById(R.id.webbadress)).getText().toString());
		assertTrue(Server.isStarted());
		assertTrue(get("/").startsWith("HTTP/1.0 200 OK"));
	}
}
