package com.welrotia.eye;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.welrotia.eye.notification.NotificationHandler;
import com.welrotia.eye.server.Server;
import com.welrotia.eye.server.session.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import standin.StandInPhone;

/** Plays the phone (standin.StandInPhone) and drives the app the way a user and a browser do. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected Application app;
	protected SharedPreferences prefs;
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;
	private final ExecutorService browser = Executors.newCachedThreadPool();

	@Before
	public void setUpPhone() throws Exception {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		StandInPhone.setUp(app, "TestNet", 76);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// A process starts with the app's static state fresh; one Robolectric sandbox keeps it.
		setStatic(MainActivity.class, "starting", true);
		setStatic(NotificationHandler.class, "instance", null);
		setStatic(SessionManager.class, "instance", null);
	}

	@After
	public void stopPhone() {
		StandInPhone.shutDown();
		ServerApplication.setStreming(false);
		ServerApplication.setServerIsStarted(false);
		ServerApplication.closeCame();
		browser.shutdownNow();
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		java.lang.reflect.Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Opens MainActivity as the launcher does; autostart (on by default) starts the server. */
	protected MainActivity launch() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		idle();
		return activity;
	}

	/** Runs what the main looper holds and hosts the services the app started or stopped. */
	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		StandInPhone.hostServices(app);
	}

	protected static Socket connect(String host) throws Exception {
		for (int i = 0; ; i++) {
			try {
				return new Socket(InetAddress.getLoopbackAddress(), ServerApplication.getPort(), InetAddress.getByName(host), 0);
			} catch (ConnectException e) {
				if (i == 40 || !Server.isStarted())
					throw e;
				Thread.sleep(50);
			}
		}
	}

	/** Runs a browser's call while the camera delivers preview frames. */
	protected <T> T browse(Callable<T> call) throws Exception {
		Future<T> answer = browser.submit(call);
		for (int i = 0; !answer.isDone() && i < 400; i++) {
			StandInPhone.deliverFrame(i);
			Thread.sleep(25);
		}
		return answer.get(1, TimeUnit.SECONDS);
	}

	/** The whole answer to "METHOD path" from the client address host. */
	protected byte[] request(String method, String path, String host) throws Exception {
		return browse(() -> {
			try (Socket socket = connect(host)) {
				socket.getOutputStream().write((method + " " + path + " HTTP/1.0\r\n\r\n").getBytes());
				return socket.getInputStream().readAllBytes();
			}
		});
	}

	protected String get(String path) throws Exception {
		return new String(request("GET", path, "127.0.0.1"), "ISO-8859-1");
	}

	/** The body of an answer: what follows the empty line that ends the header. */
	protected static String body(String answer) {
		return answer.substring(answer.indexOf("\n\r\n") + 3);
	}
}
