/*
 * Checks the state after launch and the top-level navigation: the splash is hidden, the price tab
 * is selected with the cover hidden, the newest-version toast was shown, and the ad gallery
 * advances. It also checks that each cover button selects its tab, that back asks before quitting,
 * and that the menu key is consumed while the options menu still builds.
 */
package com.calleren.yunar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.Gallery;
import android.widget.TabHost;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTest {
	private TabHost tabs() {
		return (TabHost) act.findViewById(R.main.tabhost);
	}

	@Test
	public void startHidesSplashShowsPriceTabCyclesAdsAndChecksUpdate() {
		assertFalse(shown(R.main.SplashLayout));
		assertNotNull(shadowOf(tabs()).getSpecByTag("tab4"));
		assertEquals(0, tabs().getCurrentTab());
		assertTrue(shown(R.main.pricecontent));
		assertFalse(shown(R.main.cover));
		assertTrue(ShadowToast.showedToast(act.getString(R.string.Version_Newest)));

		Gallery g = (Gallery) act.findViewById(R.id.autoGallery);
		// Three ads: idling the main looper for three seconds must move the selection one step and
		// wrap, so 2 goes to 0.
		assertEquals(3, g.getCount());
		int before = g.getSelectedItemPosition();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals((before + 1) % 3, g.getSelectedItemPosition());
	}

	@Test
	public void coverMenuSlidesInAndEachButtonShowsItsTab() {
		int[] buttons = {R.string.Cover_Prices, R.string.Map, R.string.News, R.string.My_Orders};
		// Counting down from 3 makes every press a real change of tab, since the test starts on
		// tab 0.
		for (int tab = 3; tab >= 0; tab--) {
			// The cover button's text is the literal "Menu", not a string resource.
			press(R.main.pricecontent, "Menu");
			assertTrue(shown(R.main.cover));
			press(R.main.cover, buttons[tab]);
			assertFalse(shown(R.main.cover));
			assertEquals(tab, tabs().getCurrentTab());
		}
	}

	@Test
	public void backAsksBeforeQuittingAndMenuKeyIsIgnored() {
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(act.getString(R.string.AskQuit), shadowOf(ask).getMessage());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The negative button only closes the question; the activity stays open.
		assertFalse(act.isFinishing());

		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(act.isFinishing());

		// The menu key is consumed, yet the options menu can still be built with its settings
		// item.
		assertTrue(act.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		Menu menu = new RoboMenu(act);
		assertTrue(act.onCreateOptionsMenu(menu));
		assertNotNull(menu.findItem(R.id.action_settings));
	}
}
