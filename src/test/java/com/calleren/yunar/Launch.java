/*
 * Starts the app once for a manual look and prints what it shows. It starts the backend server on
 * a free port, points the app at it through the yunar.server property and grants the permissions.
 * It then builds MainActivity and waits for the splash to hide. Finally it prints the server URL,
 * whether the splash is still up, the current tab and the visible text of that tab's view tree.
 */
package com.calleren.yunar;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.YunarServer;

/**
 * Starts the app in its host (mvn -q test -Dtest=Launch): the backend stand-in on a free port,
 * the manifest's permissions granted as at install, then MainActivity, and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void launch() throws Exception {
		int port = new YunarServer(Paths.get(YunarServer.DEFAULT_SEED)).start(0).getAddress().getPort();
		// The property is set before the activity is built, so the app talks to this port.
		System.setProperty("yunar.server", "http://127.0.0.1:" + port + "/");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.VIBRATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Polls up to 100 times with 50 ms sleeps, about five seconds, idling the main looper each
		// round so posted work runs. If the splash is still up afterwards, the test does not fail;
		// it only prints that.
		for (int i = 0; i < 100 && act.findViewById(R.main.SplashLayout).getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		TabHost tabs = (TabHost) act.findViewById(R.main.tabhost);
		System.out.println("Yunar started, server " + Network.serverUrl);
		System.out.println("splash shown: " + (act.findViewById(R.main.SplashLayout).getVisibility() == View.VISIBLE));
		// Labels indexed by TabHost.getCurrentTab, so tabs 0 to 3 map to these names in order.
		String[] names = {"prices", "map", "news", "orders"};
		System.out.println("tab shown: " + names[tabs.getCurrentTab()]);
		System.out.println("on the screen:");
		print(tabs.getCurrentView());
	}

	private static void print(View v) {
		// A view that is not visible prunes its whole subtree. Only TextViews with text print,
		// Buttons included since they extend TextView, in depth-first order with a two-space
		// indent.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
