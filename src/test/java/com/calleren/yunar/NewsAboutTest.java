/*
 * Tests the news tab's drill-down from category to titles to article, and the about screens
 * reached from the prices tab. Those screens cover the update check, the follow page, the feedback
 * and share dialogs and the call-centre intents. answering temporarily replaces the server's
 * /clientDo.do handler to force one failed article fetch.
 */
package com.calleren.yunar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class NewsAboutTest extends AppTest {
	@Test
	public void newsCategoriesTitlesAndArticle() {
		assertEquals(4, rows(R.id.news_class_list).getCount());
		((ListView) act.findViewById(R.id.news_class_list)).performItemClick(null, 1, 1);
		assertTrue(shown(R.main.newsinfolist));
		waitFor(() -> rows(R.id.news_info_list).getCount() == 3);
		TextView title = (TextView) row(R.id.news_info_list, 0).findViewById(R.id.newsinfo_item1);
		assertEquals("New rules for cross-border e-commerce", title.getText().toString());

		// a failed first fetch shows an empty article
		((TextView) act.findViewById(R.id.newsdetailtext)).setText("stale");
		answering("/clientDo.do", 500, "error", () -> {
			((ListView) act.findViewById(R.id.news_info_list)).performItemClick(null, 0, 0);
			waitFor(() -> text(R.id.newsdetailtext).isEmpty());
		});
		back(R.main.newsdetail);

		// Opening an article must leave the price count text as it was.
		String priceCount = text(R.id.priceNum);
		((ListView) act.findViewById(R.id.news_info_list)).performItemClick(null, 0, 0);
		assertTrue(shown(R.main.newsdetail));
		waitFor(() -> text(R.id.newsdetailtext).contains("Customs clearance"));
		assertTrue(text(R.id.newsdetailtext).contains("The rules take effect next quarter."));
		assertEquals(priceCount, text(R.id.priceNum));

		back(R.main.newsdetail);
		back(R.main.newsinfolist);
	}

	/**
	 * Consumes the next started activity, so each call checks one intent, in the order they were
	 * started.
	 */
	private void assertCalled(String number) {
		Intent call = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + number, call.getDataString());
	}

	@Test
	public void aboutScreensOpenCloseAndReachTheServices() {
		press(R.main.pricecontent, R.string.About_Yunar);
		assertTrue(shown(R.main.aboutcontent));

		press(R.main.aboutcontent, R.string.About_Yunar);
		assertTrue(shown(R.main.aboutdetail));
		back(R.main.aboutdetail);

		press(R.main.aboutcontent, "Version");
		assertTrue(shown(R.main.aboutversion));
		// The toast count is taken first so the wait ends on exactly one new toast, which must
		// read Version_Newest.
		int toasts = ShadowToast.shownToastCount();
		press(R.main.aboutversion, R.string.Check_Update);
		waitFor(() -> ShadowToast.shownToastCount() == toasts + 1);
		assertEquals(act.getString(R.string.Version_Newest), ShadowToast.getTextOfLatestToast());
		back(R.main.aboutversion);

		press(R.main.aboutcontent, R.string.Follow_Us);
		assertTrue(shown(R.main.aboutfollow2));
		assertEquals("file:///android_asset/follow.html",
				shadowOf((WebView) act.findViewById(R.id.followview)).getLastLoadedUrl());
		press(R.main.aboutfollow2, R.string.Follow_Sina_Weibo);
		// Both follow buttons show the same failure toast text.
		assertEquals("分享失败[-101] 没有授权", ShadowToast.getTextOfLatestToast());
		press(R.main.aboutfollow2, R.string.Follow_QQ_Weibo);
		assertEquals("分享失败[-101] 没有授权", ShadowToast.getTextOfLatestToast());
		back(R.main.aboutfollow2);

		press(R.main.aboutcontent, R.string.Feedback);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		press(R.main.aboutcontent, R.string.Share);
		AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
		// The share dialog lists "SINA" as its first choice.
		assertEquals("SINA", board.getListView().getAdapter().getItem(0).toString());

		press(R.main.aboutcontent, R.string.Call_Center);
		assertCalled("4001234567");
		// The map screen's call-centre button dials a different number from the about screen's.
		press(R.main.mapcontent, R.string.Call_Center);
		assertCalled("13900000000");

		back(R.main.aboutcontent);
		// Map on the prices screen switches the tab host to tab 1.
		press(R.main.pricecontent, R.string.Map);
		assertEquals(1, ((TabHost) act.findViewById(R.main.tabhost)).getCurrentTab());
		assertTrue(shown(R.main.mapcontent));
	}
}
