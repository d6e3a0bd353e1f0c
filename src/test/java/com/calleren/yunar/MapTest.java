/*
 * Tests the map tab: the WebView page's JavaScript bridge and location updates, the list of nearby
 * providers sorted by distance with its call dialog, and the accelerometer shake that opens that
 * list. js finds the bridge object registered as "androidJs" through the WebView shadow and calls
 * its methods by reflection, as the page itself would.
 */
package com.calleren.yunar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Vibrator;
import android.view.View;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

public class MapTest extends AppTest {
	private WebView map() {
		return (WebView) act.findViewById(R.id.mapview);
	}

	/** What the map page calls on the app's JavaScript interface. */
	private void js(String method, Object... args) throws Exception {
		Object androidJs = shadowOf(map()).getJavascriptInterface("androidJs");
		Class<?>[] types = new Class<?>[args.length];
		// Every parameter type is set to double, so only bridge methods whose parameters are all
		// doubles can be reached this way.
		java.util.Arrays.fill(types, double.class);
		androidJs.getClass().getMethod(method, types).invoke(androidJs, args);
	}

	private Location at(String provider, double lat, double lon) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lon);
		return l;
	}

	/**
	 * Each call builds the row afresh through the adapter's getView with no recycled view.
	 */
	private String rowText(int position, int id) {
		return ((TextView) row(R.id.map_list, position).findViewById(id)).getText().toString();
	}

	@Test
	public void mapPageGetsThePositionFromTheLocationManager() throws Exception {
		assertTrue(shadowOf(map()).getLastLoadedUrl().startsWith("http"));
		LocationManager lm = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);

		js("androidGetLatLon"); // nothing known yet: the app asks for updates
		// Idles the main looper once, so the request for updates is in place before locations are
		// simulated.
		waitFor(() -> true);
		// The fix is sent on every provider, so whichever one the app listens to receives it.
		for (String provider : lm.getAllProviders())
			shadowOf(lm).simulateLocation(at(provider, 31.2304, 121.4737));
		waitFor(() -> act.latLon.lat == 31.2304);
		// The app pushes the position into the page by loading a javascript: URL.
		assertEquals("javascript:setPosition(31.2304,121.4737)", shadowOf(map()).getLastLoadedUrl());

		for (String provider : lm.getAllProviders())
			shadowOf(lm).setLastKnownLocation(provider, at(provider, 30.9, 121.9));
		js("androidGetLatLon"); // now the last known position answers at once
		waitFor(() -> act.latLon.lat == 30.9);
		assertEquals(121.9, act.latLon.lon, 0);

		// androidSetLatLon updates latLon synchronously, so it is checked without waiting.
		js("androidSetLatLon", 31.0, 121.0);
		assertEquals(31.0, act.latLon.lat, 0);

		// A load error reported to the app's WebViewClient makes the map fall back to the bundled
		// error page.
		shadowOf(map()).getWebViewClient().onReceivedError(map(), -2, "no network", "http://map.example/");
		assertEquals("file:///android_asset/error.html", shadowOf(map()).getLastLoadedUrl());
	}

	@Test
	public void nearbyProvidersAreSortedByDistanceAndCalled() throws Exception {
		// Fixes the position first, so the list's distances are measured from 31.2304,121.4737.
		js("androidSetLatLon", 31.2304, 121.4737);
		press(R.main.mappic, R.string.List_Mode);
		assertTrue(shown(R.main.map_list));
		assertFalse(shown(R.main.mappic));
		// The first query yields four providers, nearest first; the first is about 0 metres away
		// and the fourth about 24 km.
		waitFor(() -> rows(R.id.map_list).getCount() == 4);
		assertEquals("East Ocean Shipping", rowText(0, R.id.mapitem1));
		assertEquals("Pudong Logistics Park", rowText(1, R.id.mapitem1));
		assertEquals("Hongqiao Air Freight", rowText(2, R.id.mapitem1));
		assertEquals("Minhang Warehouse", rowText(3, R.id.mapitem1));
		assertTrue(rowText(0, R.id.mapitem3).endsWith("0" + act.getString(R.string.Meter)));
		assertTrue(rowText(3, R.id.mapitem3).endsWith("24" + act.getString(R.string.Kilometer)));
		assertEquals(act.getString(R.string.Cellphone) + ":13900000101", rowText(0, R.id.mapitem4));
		assertEquals(act.getString(R.string.Telephone) + ":86-21-5550-0101", rowText(0, R.id.mapitem5));
		// A provider with no cellphone shows an empty cellphone line.
		assertEquals("", rowText(2, R.id.mapitem4));

		// The call button opens a dialog of numbers, and item 1 is the telephone. It is dialled
		// without hyphens, so "86-21-5550-0101" becomes tel:862155500101.
		row(R.id.map_list, 0).findViewById(R.id.mapitem6).performClick();
		AlertDialog phones = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(phones).clickOnItem(1);
		Intent call = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:862155500101", call.getDataString());

		act.getNearbyMarkers(); // the wider radius reaches Yangshan and Suzhou
		waitFor(() -> rows(R.id.map_list).getCount() == 6);
		assertEquals("Suzhou Truck Centre", rowText(5, R.id.mapitem1));

		press(R.main.map_list, R.string.Map_Mode);
		assertTrue(shown(R.main.mappic));
		assertFalse(shown(R.main.map_list));
	}

	@Test
	public void shakeOnTheMapTabShowsTheNearbyListAndVibrates() {
		SensorManager sm = (SensorManager) act.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(accelerometer);
		TabHost tabs = (TabHost) act.findViewById(R.main.tabhost);
		// No sensor listener exists before the map tab is current.
		assertTrue(shadowOf(sm).getListeners().isEmpty());

		// The listener is registered only while tab 1 is current and the activity is resumed.
		// Pausing removes it and resuming adds it back.
		tabs.setCurrentTab(1);
		assertEquals(1, shadowOf(sm).getListeners().size());
		controller.pause();
		assertTrue(shadowOf(sm).getListeners().isEmpty());
		controller.resume();
		assertEquals(1, shadowOf(sm).getListeners().size());

		// A reading of gravity alone does not count as a shake; adding 15 on the x axis does,
		// which opens the list and vibrates for 500 ms.
		shadowOf(sm).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] {0f, 9.8f, 0f}).build());
		assertFalse(shown(R.main.map_list));
		shadowOf(sm).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] {15f, 9.8f, 0f}).build());
		assertTrue(shown(R.main.map_list));
		assertEquals(1, tabs.getCurrentTab());
		assertEquals(500, shadowOf((Vibrator) act.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		// Leaving the map tab removes the listener again.
		tabs.setCurrentTab(0);
		assertTrue(shadowOf(sm).getListeners().isEmpty());
	}
}
