/*
 * Drives the orders side of MainActivity against the local HTTP server that AppTest starts from
 * its seed data, which fixes the expected counts, serials and texts. It covers failed and
 * remembered logins, ordering while logged out, the prefilled order form and its required-field
 * toasts, the provider screens reached from an order, and logout. The helpers build on each other:
 * openPriceDetail searches Shanghai to Hamburg and presses Order on the first price, fillOrder
 * fills the four free-text fields, and placeOrder runs both, then submits and waits for the
 * success toast. Tests that expect the order form call loggedIn first, because a logged-out Order
 * press lands on the login screen instead.
 */
package com.calleren.yunar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class OrderTest extends AppTest {
	private TabHost tabs() {
		return (TabHost) act.findViewById(R.main.tabhost);
	}

	/** Opens the detail of the first Shanghai - Hamburg sea price (serial 101). */
	private void openPriceDetail() {
		setText(R.id.origName, "Shanghai");
		setText(R.id.destName, "Hamburg");
		press(R.main.pricecontent, R.string.Search);
		// The search answers on a worker thread, so the item click below must wait until the first
		// page of ten rows is in the list.
		waitFor(() -> rows(R.id.price_list).getCount() == 10);
		((ListView) act.findViewById(R.id.price_list)).performItemClick(null, 0, 0);
		// The serial in the detail confirms that row 0 is the price numbered 101 before Order is
		// pressed on it.
		waitFor(() -> text(R.id.transPower).endsWith(":101"));
		press(R.main.pricedetail, R.string.Order);
	}

	private void fillOrder() {
		setText(R.id.price_order_name, "Machine parts");
		setText(R.id.price_order_weight, "1200 kg");
		setText(R.id.price_order_number, "3");
		setText(R.id.price_order_transpower, "1 x 20GP");
	}

	private void placeOrder() {
		openPriceDetail();
		fillOrder();
		press(R.main.priceorder, R.string.Submit);
		waitForToast(R.string.Order_YES);
	}

	@Test
	public void loginWithAccountFillsProfileAndRemembersItForTheNextStart() throws Exception {
		String email = newAccount();
		login(email, "wrong");
		waitForToast(R.string.Password_Error);
		login("nobody@mail.example", "secret");
		waitForToast(R.string.Username_Error);
		assertTrue(shown(R.main.login));

		((CheckBox) act.findViewById(R.id.checkRemberPwd)).setChecked(true);
		login(email, "secret");
		waitForToast(R.string.Login_Yes);
		assertFalse(shown(R.main.login));
		// A freshly registered account shows the lowest level, joined to its label by a full-width
		// colon.
		assertEquals(act.getString(R.string.Mine_Level) + "：" + act.getString(R.string.ULevel0), text(R.id.mine_level));
		assertEquals(email, text(R.id.mine_email));

		// A second activity is built in the same test; it must find the account and password
		// already filled in and the box still ticked.
		act = start();
		assertEquals(email, text(R.id.editBoxAccount));
		assertEquals("secret", text(R.id.editBoxPassword));
		assertTrue(((CheckBox) act.findViewById(R.id.checkRemberPwd)).isChecked());
	}

	@Test
	public void orderingLoggedOutShowsTheLoginOfTheOrdersTab() {
		openPriceDetail();
		// Index 3 is the orders tab, and it shows its login screen rather than the order form.
		assertEquals(3, tabs().getCurrentTab());
		assertTrue(shown(R.main.login));
		assertFalse(shown(R.main.priceorder));
	}

	@Test
	public void orderIsPrefilledCheckedAndPlaced() throws Exception {
		loggedIn();
		openPriceDetail();
		assertTrue(shown(R.main.priceorder));
		// The ports come back as "city,country" although the search used bare city names.
		assertEquals("Shanghai,China", text(R.id.price_order_pol));
		assertEquals("Hamburg,Germany", text(R.id.price_order_pod));
		assertEquals(act.getString(R.string.Serial) + ":101", text(R.id.price_order_no));
		assertEquals("USD 1200 / 20GP", text(R.id.price_order_price));
		// Only the label prefix of the sender is checked, because the rest comes from the account.
		assertTrue(text(R.id.price_order_sender).startsWith(act.getString(R.string.Principal) + "："));

		fillOrder();
		press(R.main.priceorder, R.string.Submit);
		waitForToast(R.string.Order_YES);
		assertTrue(shown(R.main.priceorderdone));
		// The order list reloads on its own thread; one row is expected because each test
		// registers a fresh account with no earlier orders.
		waitFor(() -> rows(R.id.order_list).getCount() == 1);
		// Backing out of the done screen and then the form checks that each one hides in turn.
		back(R.main.priceorderdone);
		back(R.main.priceorder);
	}

	@Test
	public void eachEmptyRequiredFieldOfTheOrderHasItsToast() throws Exception {
		loggedIn();
		openPriceDetail();
		// Fields and toasts are paired by index; every other field holds a valid value while one
		// is broken, so the latest toast can only come from the field under test.
		int[] fields = {R.id.price_order_sender, R.id.price_order_name, R.id.price_order_weight,
				R.id.price_order_number, R.id.price_order_transpower};
		int[] toasts = {R.string.Sender_Required, R.string.Name_Required, R.string.Weight_Required,
				R.string.Number_Required, R.string.Trans_Power_Required};
		fillOrder();
		for (int i = 0; i < fields.length; i++) {
			String before = text(fields[i]);
			// Even indexes are emptied and odd ones get the placeholder text, so both an empty
			// field and one still holding the placeholder must count as missing; for example, at i
			// = 1 the name field gets the placeholder.
			setText(fields[i], i % 2 == 0 ? "" : act.getString(R.string.Required));
			press(R.main.priceorder, R.string.Submit);
			// The toast is read straight after the press with no wait, so the check runs on the
			// main thread before any request.
			assertEquals(act.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
			// Restoring the field leaves only one bad field for the next round.
			setText(fields[i], before);
		}
	}

	@Test
	public void providerOfTheOrderedPriceCanBeCalled() throws Exception {
		loggedIn();
		placeOrder();
		press(R.main.priceorderdone, R.string.Show_Provider);
		waitFor(() -> text(R.id.provider_company).equals("East Ocean Shipping"));
		assertEquals("88 Harbour Road Shanghai", text(R.id.provider_address));
		assertEquals("Li Wei", text(R.id.provider_contactman));
		assertEquals("021-5550-0101", text(R.id.provider_telephone));
		assertEquals("13900000101", text(R.id.provider_mobilephone));
		assertEquals("sales@eastocean.example", text(R.id.provider_email));

		act.findViewById(R.id.provider_telephone_btn).performClick();
		Intent call = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The dial URI carries the shown telephone number with its dashes removed.
		assertEquals("tel:02155500101", call.getDataString());

		back(R.main.provider);
		press(R.main.priceorderdone, R.string.My_Orders);
		// My Orders on the done screen switches to the orders tab.
		assertEquals(3, tabs().getCurrentTab());
	}

	@Test
	public void myOrdersShowDetailAndProvider() throws Exception {
		String email = loggedIn();
		placeOrder();
		TextView commodity = (TextView) row(R.id.order_list, 0).findViewById(R.id.orderitem1);
		assertEquals("Machine parts", commodity.getText().toString());
		// An account without a company name gets its e-mail as the consignee.
		assertEquals(email, ((TextView) row(R.id.order_list, 0).findViewById(R.id.orderitem2)).getText().toString());

		((ListView) act.findViewById(R.id.order_list)).performItemClick(null, 0, 0);
		// The item click loads the detail asynchronously, so the wait is on the commodity field
		// before the other fields are read.
		waitFor(() -> text(R.id.order_detail4).equals("Machine parts"));
		assertTrue(shown(R.main.order_detail));
		assertEquals(email, text(R.id.order_detail1));
		assertEquals("Shanghai,China", text(R.id.order_detail2));
		assertEquals("Hamburg,Germany", text(R.id.order_detail3));
		assertEquals("1200 kg", text(R.id.order_detail5));
		assertEquals("1 x 20GP", text(R.id.order_detail6));

		// The provider reached from an order uses its own screen and ids, separate from the one
		// opened from the done screen.
		press(R.main.order_detail, R.string.Show_Provider);
		waitFor(() -> text(R.id.provider_company2).equals("East Ocean Shipping"));
		back(R.main.provider2);
		back(R.main.order_detail);
	}

	@Test
	public void logoutShowsTheLoginAgain() throws Exception {
		loggedIn();
		press(R.main.ordercontent, R.string.Logout);
		assertTrue(shown(R.main.login));
		// While logged out, My Info must not open the profile screen.
		press(R.main.ordercontent, R.string.My_Info);
		assertFalse(shown(R.main.mine));

		// The account box still holds the address after logout, so it is reused for the new login.
		login(text(R.id.editBoxAccount), "secret");
		waitFor(() -> !shown(R.main.login));
		press(R.main.ordercontent, R.string.My_Info);
		assertTrue(shown(R.main.mine));
		press(R.main.mine, R.string.Logout);
		assertFalse(shown(R.main.mine));
		// Leaving the orders tab and coming back must still show the login, so the logged-out
		// state holds beyond the current screen.
		tabs().setCurrentTab(0);
		tabs().setCurrentTab(3);
		assertTrue(shown(R.main.login));
	}
}
