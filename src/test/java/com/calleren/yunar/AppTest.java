package com.calleren.yunar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.YunarServer;

/**
 * Runs MainActivity as Launch does, against the backend stand-in, which starts once for the
 * whole run (Network.serverUrl is read once).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static HttpServer server;
	private static int accounts = 0;

	protected MainActivity act;
	protected ActivityController<MainActivity> controller;

	@Before
	public void launch() throws Exception {
		synchronized (AppTest.class) {
			if (System.getProperty("yunar.server") == null) {
				server = new YunarServer(Paths.get(YunarServer.DEFAULT_SEED)).start(0);
				System.setProperty("yunar.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
			}
		}
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.VIBRATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		act = start();
	}

	protected MainActivity start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = controller.get();
		waitFor(() -> a.findViewById(R.main.SplashLayout).getVisibility() == View.GONE);
		return a;
	}

	/** Lets the main looper and the app's worker threads run until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	protected void waitForToast(int stringId) {
		String text = act.getString(stringId);
		waitFor(() -> ShadowToast.showedToast(text));
	}

	/** Clicks the button with this text inside the screen, as a user would. */
	protected void press(int screenId, int textId) {
		press(screenId, act.getString(textId));
	}

	protected void press(int screenId, String text) {
		Button b = find(act.findViewById(screenId), text);
		assertTrue(text, b != null && b.isEnabled());
		b.performClick();
	}

	private static Button find(View v, String text) {
		if (v instanceof Button && text.contentEquals(((Button) v).getText()))
			return (Button) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = find(((ViewGroup) v).getChildAt(i), text);
				if (b != null)
					return b;
			}
		return null;
	}

	/** Presses the screen's Back button; the screen hides. */
	protected void back(int screenId) {
		press(screenId, R.string.Back);
		assertFalse(shown(screenId));
	}

	/** Sets a field; a place box takes it as a picked suggestion, without asking the server again. */
	protected void setText(int id, String text) {
		View v = act.findViewById(id);
		if (v instanceof AutoCompleteTextView)
			((AutoCompleteTextView) v).setText(text, false);
		else
			((TextView) v).setText(text);
	}

	protected String text(int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	protected boolean shown(int id) {
		return act.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The rows of a list, without its footer. */
	protected ListAdapter rows(int listId) {
		ListAdapter a = ((ListView) act.findViewById(listId)).getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	protected View row(int listId, int position) {
		ListView lv = (ListView) act.findViewById(listId);
		return rows(listId).getView(position, null, lv);
	}

	/** Posts a form to the backend stand-in, as a setup step outside the app. */
	protected static String post(String uri, String... keysAndValues) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < keysAndValues.length; i += 2)
			body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
					.append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(Network.serverUrl + uri).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Runs the action while requests under the path get this status and body instead of the stand-in's. */
	protected static void answering(String path, int status, String body, Runnable action) {
		server.createContext(path, ex -> {
			ex.getRequestBody().readAllBytes();
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		});
		try {
			action.run();
		} finally {
			server.removeContext(path);
		}
	}

	/** Registers a new account at the stand-in and returns its e-mail; the password is "secret". */
	protected static String newAccount() throws Exception {
		String email = "user" + (++accounts) + "-" + System.nanoTime() + "@mail.example";
		post("logon.do?cmd=clientReg", "r_email", email, "r_pwd", "secret");
		return email;
	}

	/** Logs in through the login screen of the orders tab. */
	protected void login(String email, String password) {
		setText(R.id.editBoxAccount, email);
		setText(R.id.editBoxPassword, password);
		press(R.main.login, R.string.login);
	}

	/** Logs a new account in; returns its e-mail. */
	protected String loggedIn() throws Exception {
		String email = newAccount();
		login(email, "secret");
		waitForToast(R.string.Login_Yes);
		return email;
	}

	/**
	 * Runs the action and returns what was printed on standard output (the stand-in's SMS and mail)
	 * once it holds the marker.
	 */
	protected static String printed(Runnable action, String marker) {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			action.run();
			waitFor(() -> out.toString().contains(marker));
		} finally {
			System.setOut(old);
		}
		return out.toString();
	}
}
