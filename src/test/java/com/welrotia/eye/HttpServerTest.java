/*
 * Checks the app's HTTP server from outside, the way a browser sees it. Before each test
 * MainActivity is launched, and autostart starts the server. Raw HTTP/1.0 requests then go over
 * loopback through AppTestBase, which delivers camera frames while it waits. The status lines,
 * headers and bodies of the answers are checked, along with the files and camera state the
 * requests change.
 */
package com.welrotia.eye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;

import com.welrotia.eye.server.Server;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;

import javax.imageio.ImageIO;

import standin.StandInPhone;

public class HttpServerTest extends AppTestBase {

	@Before
	public void startServer() {
		launch();
	}

	/**
	 * Takes a whole answer and returns the width of the JPEG in its body. The body must start with
	 * the JPEG start-of-image bytes FF D8. ISO-8859-1 maps each char back to one byte, so the body
	 * decodes as the bytes that were sent.
	 */
	private static int imageWidth(String answer) throws Exception {
		assertTrue(answer.contains("Content-Type: image/jpeg"));
		assertTrue(body(answer).startsWith("\u00ff\u00d8"));
		return ImageIO.read(new ByteArrayInputStream(body(answer).getBytes("ISO-8859-1"))).getWidth();
	}

	@Test
	public void pagesComeFromTheAssetsWithErrorsForMissingPathsAndOtherMethods() throws Exception {
		String index = get("/");
		assertTrue(index.startsWith("HTTP/1.0 200 OK"));
		assertTrue(index.contains("Content-Type: text/html"));
		assertTrue(body(index).contains("<img id=\"live\" src=\"/live.jpeg\""));
		assertTrue(get("/missing.html").startsWith("HTTP/1.0 404 Not Found"));
		// A method other than GET or HEAD gets 501.
		assertTrue(new String(request("POST", "/", "127.0.0.1")).startsWith("HTTP/1.0 501 Not Implemented"));
		String head = new String(request("HEAD", "/", "127.0.0.1"));
		// The answer to HEAD ends right after the blank line that closes the header, so it has no
		// body.
		assertTrue(head.startsWith("HTTP/1.0 200 OK") && head.endsWith("\n\r\n"));
		assertTrue(get("/screenshot/").startsWith("HTTP/1.0 501 Not Implemented"));
	}

	@Test
	public void aStartDeliveredAgainLeavesTheServerServing() throws Exception {
		// Sends the server a second start while it already runs; hostServices reuses the created
		// service and only calls startCommand again.
		app.startService(new Intent(app, Server.class));
		idle();
		assertTrue(get("/").startsWith("HTTP/1.0 200 OK"));
		assertTrue(get("/").startsWith("HTTP/1.0 200 OK"));
	}

	@Test
	public void passwordLockShowsTheLockPageUntilTheRightHashLogsIn() throws Exception {
		prefs.edit().putBoolean("prefPasswordLock", true).putString("prefPassword", "secret").commit();
		assertTrue(body(get("/")).contains("/loggin.html?password="));
		// The server refuses this hash and answers 0.
		assertEquals("0", body(get("/loggin.html?password=5e83a317d13e343da4d3bce8d61325c7")));
		// BigInteger(1, ...) reads the digest as positive, and %032x pads it with leading zeros to
		// 32 lowercase hex digits, so a digest whose first byte is 0 still gives 32 digits.
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("secret".getBytes())));
		assertEquals("1", body(get("/loggin.html?password=" + md5)));
		// Once logged in, the same client address gets the live page.
		assertTrue(body(get("/")).contains("/live.jpeg"));
	}

	@Test
	public void webcamAnswersAJpegOfTheNextFrame() throws Exception {
		// The JPEG is encoded from the next preview frame that browse delivers, and it is 640
		// pixels wide.
		assertEquals(640, imageWidth(get("/webcam/")));
	}

	@Test
	public void liveStreamSendsJpegPartsUntilLiveStop() throws Exception {
		// Reads the stream one byte at a time until the first part's header and two body bytes
		// have come. It then asks for /live.stop on a second connection, which ends the stream so
		// that readAllBytes on the first connection returns.
		String stream = browse(() -> {
			try (Socket live = connect("127.0.0.1")) {
				live.getOutputStream().write("GET /live.jpeg HTTP/1.0\r\n\r\n".getBytes());
				InputStream in = live.getInputStream();
				StringBuilder seen = new StringBuilder();
				// (?s) lets . match line ends, and the two trailing dots wait for the first two
				// bytes of the JPEG.
				while (!seen.toString().matches("(?s).*image/jpeg.*\r\n\r\n..")) {
					seen.append((char) in.read());
				}
				try (Socket stop = connect("127.0.0.1")) {
					stop.getOutputStream().write("GET /live.stop HTTP/1.0\r\n\r\n".getBytes());
					stop.getInputStream().readAllBytes();
				}
				return seen + new String(in.readAllBytes(), "ISO-8859-1");
			}
		});
		assertTrue(stream.contains("Content-Type: multipart/x-mixed-replace; boundary=--BoundaryString"));
		assertTrue(stream.matches("(?s).*--BoundaryString\r\nContent-type: image/jpeg\r\nContent-Length: \\d+\r\n\r\n\u00ff\u00d8.*"));
		// Stopping the live stream also clears the streaming flag.
		assertFalse(ServerApplication.isStreming());
	}

	@Test
	public void switchCameraOpensTheOtherAndFlashTurnsTheTorchOnAndOff() throws Exception {
		int before = ShadowCamera.getLastOpenedCameraId();
		assertEquals("OK", body(get("/switch.camera")));
		// Camera ids 0 and 1 swap: from 0 the switch opens 1, and from 1 it opens 0.
		assertEquals((before + 1) % 2, ShadowCamera.getLastOpenedCameraId());
		get("/flash.start");
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, ServerApplication.getCame().getParameters().getFlashMode());
		get("/flash.stop");
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, ServerApplication.getCame().getParameters().getFlashMode());
	}

	@Test
	public void takenPicturesAreSavedListedAndShownWithThumbnails() throws Exception {
		// With no picture saved yet, the list has no links.
		assertFalse(body(get("/images/")).contains("<a"));
		assertEquals("OK", body(get("/take.picture")));
		// The picture is only written once a frame arrives, so one frame is handed over here
		// before the folder is read.
		StandInPhone.deliverFrame(0);
		File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
		// The one request left exactly one file in the folder.
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().matches("PhoneEye_.*\\.jpg"));
		String path = saved[0].getAbsolutePath();
		String list = body(get("/images/"));
		assertTrue(list.contains("<a href=\"/image/" + path + "\"><img src=\"/image/thumbnail/" + path + "\""));
		assertEquals(640, imageWidth(get("/image/" + path)));
		// The thumbnail is 200 pixels wide, against 640 for the full picture.
		assertEquals(200, imageWidth(get("/image/thumbnail/" + path)));
		// A path with no file behind it gets 404.
		assertTrue(get("/image/" + path + ".missing").startsWith("HTTP/1.0 404 Not Found"));
	}

	@Test
	public void batteryAndPhoneInfoGiveTheLevelThePhoneReports() throws Exception {
		// 76 is the battery level that AppTestBase gives StandInPhone.setUp.
		assertEquals("76", body(get("/battery_procent.txt")));
		String info = get("/phone_info.xml");
		assertTrue(info.contains("Content-Type: text/xml"));
		assertTrue(body(info).contains("<BATTERY>76</BATTERY>"));
	}

	@Test
	public void checkAnswersTheStatusOfAUrlOrZeroWhenNothingListens() throws Exception {
		// Asked about the server's own root, check reports its status, 200.
		assertEquals("200", body(get("/check.html?url=http://127.0.0.1:" + ServerApplication.getPort() + "/")));
		int free;
		// Binding port 0 takes a free port; closing the socket at once leaves nothing listening
		// there, so Check.server fails to connect and the answer is 0.
		try (ServerSocket unused = new ServerSocket(0)) {
			free = unused.getLocalPort();
		}
		assertEquals("0", body(get("/check.html?url=http://127.0.0.1:" + free + "/")));
	}
}
