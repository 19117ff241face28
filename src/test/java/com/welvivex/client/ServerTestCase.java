/*
 * Base for every test class here. It runs under RobolectricTestRunner, starts an EduApiServer on
 * port 80 for each class, and provides helpers to start activities, read views, toasts and started
 * intents, advance the main looper, log in and set the location. App work runs on real background
 * threads while Robolectric's main looper only runs when told to, so tests poll with waitFor,
 * which idles the looper between checks.
 */
package com.welvivex.client;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.welvivex.client.application.FyApplication;

import eduapi.EduApiServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Tests run the app in Robolectric against the stand-in server (stubs/server) on port 80; the test JVM
 * resolves the app's host names to this machine through stubs/hosts. Each test class gets a fresh server state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {
	/**
	 * Static and reassignable: stopServer stops whatever this holds, so a test that replaces the
	 * server must assign the new one here.
	 */
	protected static EduApiServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = EduApiServer.start(80);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Stops the stand-in server and answers every request with this JSON until the returned server stops. */
	protected static HttpServer answerAll(String json) throws IOException {
		// Port 80 must be free before the other server can bind it; the caller stops the returned
		// server and starts the usual one again if it is needed.
		server.stop();
		HttpServer other = HttpServer.create(new InetSocketAddress(80), 0);
		other.createContext("/", ex -> {
			// The content length is the UTF-8 byte count, not the character count, since each
			// Chinese character takes three bytes.
			byte[] body = json.getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		other.start();
		return other;
	}

	protected static FyApplication app() {
		return FyApplication.getInstance();
	}

	/** Runs the main looper until the condition holds (background tasks run on real threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// A 30-second deadline on the wall clock, since the background work takes real time.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// Idling first runs whatever background threads have posted to the main looper, so the
			// condition sees their results.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// Checked only after the condition, so a condition that becomes true at the deadline
			// still passes.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Lets the main looper run its delayed messages up to the given time. */
	protected static void idleFor(long millis) {
		// Moves Robolectric's clock forward and runs messages due within that span; no real time
		// passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Logs in with the app's own call and keeps the account, as LoginActivity does. */
	protected static void logIn(String phone, String password) throws Exception {
		app().setUser(app().getApi().login(phone, password, false).getData());
		app().setUserPass(phone, password);
	}

	/** A fresh fix, so that locating (MenuActivity's city check, the list screens) answers at once. */
	protected static void locateAt(double latitude, double longitude) {
		// Permissions are granted first, since location lookups without them are refused.
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		// Stamped with the current time so that the location counts as fresh.
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(here);
	}

	/** Location services on, but the location permission was taken back: locating fails at once. */
	@Implements(LocationManager.class)
	public static class LocationRefused extends ShadowLocationManager {
		@Implementation
		protected Location getLastKnownLocation(String provider) {
			// Throws for every provider, not only GPS.
			throw new SecurityException("no location permission");
		}
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		// setup() runs create, start, postCreate, resume and makes the activity visible before
		// returning it.
		return controller.setup().get();
	}

	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String text(View root, int id) {
		// The id must name a TextView or a subclass such as Button, or the cast fails.
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
