/*
 * Tests the price tab: place suggestions for the checked transport types, the price count shown
 * when a suggestion is picked, the origin and destination swap, the result list with its paging
 * and footer, the price detail, and saved routes. The seeded server gives Shanghai to Hamburg
 * twelve current sea prices, so a search shows ten rows and a second page adds two. The footer
 * then moves through further modes, adding rows each time, until it hides. searchSeaRoute is the
 * shared starting point, and more presses the footer and waits for the new total.
 */
package com.calleren.yunar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PriceSearchTest extends AppTest {
	/**
	 * Clicks the box as a user would, so it toggles and its click handler runs; a second call
	 * unticks it.
	 */
	private void check(int id) {
		((CheckBox) act.findViewById(id)).performClick();
	}

	private Button footer() {
		// The footer button is looked up by the view id 1; the cast fails if another view holds
		// that id.
		return (Button) act.findViewById(1);
	}

	/** Searches Shanghai to Hamburg by sea: 12 current prices, so two pages. */
	private void searchSeaRoute() {
		setText(R.id.origName, "Shanghai");
		setText(R.id.destName, "Hamburg");
		check(R.id.haiyun);
		press(R.main.pricecontent, R.string.Search);
		// The list screen shows at once after the press, while the rows arrive later.
		assertTrue(shown(R.main.pricelist));
		waitFor(() -> rows(R.id.price_list).getCount() == 10);
	}

	/**
	 * rowsAfter is the total expected in the list, not the number added.
	 */
	private void more(int rowsAfter) {
		footer().performClick();
		waitFor(() -> rows(R.id.price_list).getCount() == rowsAfter);
	}

	@Test
	public void suggestionsComeFromTheServerForEveryCheckedType() {
		check(R.id.haiyun);
		check(R.id.luyun);
		// Ticking sea and then land leaves the two type codes in that order.
		assertEquals(Arrays.asList("1", "2"), Network.transTypes);
		AutoCompleteTextView orig = (AutoCompleteTextView) act.findViewById(R.id.origName);
		// Typing directly, instead of through the setText helper, lets the box filter and ask the
		// server for suggestions.
		orig.setText("bre");
		waitFor(() -> orig.getAdapter().getCount() == 1);
		// Bremen is served by sea only, so it is found only when both checked types are sent.
		assertEquals("Bremen,Germany", orig.getAdapter().getItem(0));
		// an error page in place of the list gives no suggestions
		answering("/commonQuery.do", 200, "<html>busy</html>", () -> assertTrue(Network.autoComplete("bre").isEmpty()));
	}

	@Test
	public void pickingASuggestionCountsThePrices() {
		setText(R.id.origName, "Shanghai");
		setText(R.id.destName, "Hamburg");
		check(R.id.haiyun);
		AutoCompleteTextView dest = (AutoCompleteTextView) act.findViewById(R.id.destName);
		// The item click listener is called directly for position 0 with null views, which is
		// enough to start the price count.
		dest.getOnItemClickListener().onItemClick(null, null, 0, 0);
		// The count arrives asynchronously; its full text is the number followed by the label.
		waitFor(() -> text(R.id.priceNum).startsWith("12"));
		assertEquals("12" + act.getString(R.string.New_Price_Count), text(R.id.priceNum));
	}

	@Test
	public void changePlaceSwapsOriginAndDestination() {
		setText(R.id.origName, "Shanghai");
		setText(R.id.destName, "Hamburg");
		// The swap is synchronous, so the fields are read straight after the press.
		press(R.main.pricecontent, R.string.Dis_Route);
		assertEquals("Hamburg", text(R.id.origName));
		assertEquals("Shanghai", text(R.id.destName));
	}

	@Test
	public void footerPagesThenWalksThroughTheOtherModesToTheEnd() {
		searchSeaRoute();
		View first = row(R.id.price_list, 0);
		assertEquals(act.getString(R.string.Type) + " Sea", ((TextView) first.findViewById(R.id.item1)).getText().toString());
		assertEquals("Shanghai,China - Hamburg,Germany", ((TextView) first.findViewById(R.id.item2)).getText().toString());
		assertEquals(act.getString(R.string.Price) + ":USD 1200 / 20GP", ((TextView) first.findViewById(R.id.item3)).getText().toString());
		assertEquals(act.getString(R.string.EDate) + " 2026-11-01", ((TextView) first.findViewById(R.id.item5)).getText().toString());
		assertEquals(act.getString(R.string.More), footer().getText().toString());

		more(12); // page 2 of 2
		assertEquals(act.getString(R.string.More_Type), footer().getText().toString());
		more(14); // air and rail on the route
		assertEquals(act.getString(R.string.More_Nearby), footer().getText().toString());
		more(16); // Ningbo - Hamburg, Shanghai - Bremen
		assertEquals(act.getString(R.string.More_Expired), footer().getText().toString());
		more(17); // the expired sea price
		// After the expired prices no mode is left, so the footer hides.
		assertEquals(View.GONE, footer().getVisibility());

		back(R.main.pricelist);
	}

	@Test
	public void aNewSearchStartsAFreshListInTheFirstMode() {
		searchSeaRoute();
		more(12);
		// Searching again after paging must clear the list back to ten rows and the first footer
		// label.
		press(R.main.pricecontent, R.string.Search);
		waitFor(() -> rows(R.id.price_list).getCount() == 10);
		assertEquals(act.getString(R.string.More), footer().getText().toString());
	}

	@Test
	public void pageButtonsAskTheNextAndPreviousPage() {
		searchSeaRoute();
		press(R.main.pricelist, R.string.Next_Page);
		// Rows build up: the next page adds the last two sea prices to the ten already shown.
		waitFor(() -> rows(R.id.price_list).getCount() == 12);
		// The last page moved the list on to the other types, so the previous page is asked there.
		press(R.main.pricelist, R.string.Prev_Page);
		waitFor(() -> rows(R.id.price_list).getCount() == 14);
	}

	@Test
	public void priceDetailShowsThePartsAndStepsBetweenPrices() {
		searchSeaRoute();
		ListView lv = (ListView) act.findViewById(R.id.price_list);
		lv.performItemClick(null, 0, 0);
		// The page text is the position in the list over the list's row count.
		waitFor(() -> text(R.id.detailPage).equals("1/10"));
		assertTrue(shown(R.main.pricedetail));
		// Each "city,country" place is split into city and country fields.
		assertEquals("Shanghai", text(R.id.price_pol1));
		assertEquals("China", text(R.id.price_pol2));
		assertEquals("Hamburg", text(R.id.price_pod1));
		assertEquals("Germany", text(R.id.price_pod2));
		assertEquals("USD 1200 / 20GP", text(R.id.price_value));
		assertEquals(act.getString(R.string.End_Date) + ":2030-12-31", text(R.id.price_edate));
		assertEquals(act.getString(R.string.Carrier) + ":COSCO", text(R.id.price_prov));
		assertEquals("East Ocean Shipping", text(R.id.price_prov2));
		assertEquals(act.getString(R.string.Trans_Time) + ":30 days", text(R.id.price_transTime));
		assertEquals(act.getString(R.string.Trans_Power) + ":40 TEU", text(R.id.price_transCap));
		assertEquals(act.getString(R.string.Serial) + ":101", text(R.id.transPower));

		// Next and previous step through the list's rows, so the serial goes from 101 to 102 and
		// back.
		press(R.main.pricedetail, R.string.Next_Item);
		waitFor(() -> text(R.id.detailPage).equals("2/10"));
		assertEquals(act.getString(R.string.Serial) + ":102", text(R.id.transPower));
		press(R.main.pricedetail, R.string.Prev_Item);
		waitFor(() -> text(R.id.detailPage).equals("1/10"));

		back(R.main.pricedetail);
	}

	@Test
	public void savedRoutesAreKeptSearchedAndDeleted() {
		// Add on the price tab opens the route form, and Add inside the form saves the route.
		press(R.main.pricecontent, R.string.Add);
		assertTrue(shown(R.main.customizeset));
		setText(R.id.origName2, "Shanghai");
		setText(R.id.destName2, "Hamburg");
		press(R.main.customizeset, R.string.Add);
		assertTrue(ShadowToast.showedToast(act.getString(R.string.Customize_Yes)));
		assertFalse(shown(R.main.customizeset));
		assertEquals(1, rows(R.id.customize_list).getCount());

		// The form still holds the last route, so a second save is a duplicate and the list stays
		// at one row.
		press(R.main.pricecontent, R.string.Add);
		press(R.main.customizeset, R.string.Add);
		assertTrue(ShadowToast.showedToast(act.getString(R.string.Customize_No)));
		assertEquals(1, rows(R.id.customize_list).getCount());
		assertEquals("Shanghai - Hamburg", ((TextView) row(R.id.customize_list, 0).findViewById(R.id.custom_item1)).getText().toString());

		press(R.main.pricecontent, R.string.Add);
		setText(R.id.origName2, "Beijing");
		setText(R.id.destName2, "Shanghai");
		press(R.main.customizeset, R.string.Add);
		ListView routes = (ListView) act.findViewById(R.id.customize_list);
		// Beijing - Shanghai has one page, after which the list moves on to the other types.
		routes.performItemClick(null, 1, 0);
		assertTrue(shown(R.main.pricelist));
		waitFor(() -> rows(R.id.price_list).getCount() == 3);
		back(R.main.pricelist);
		// The next saved route starts a fresh search in the first mode.
		routes.performItemClick(null, 0, 0);
		waitFor(() -> rows(R.id.price_list).getCount() == 10);
		for (int i = 0; i < 10; i++)
			assertEquals("Shanghai,China - Hamburg,Germany", ((TextView) row(R.id.price_list, i).findViewById(R.id.item2)).getText().toString());

		// A long press asks for confirmation; the main looper has to idle before the deletion
		// shows in the list.
		routes.getOnItemLongClickListener().onItemLongClick(routes, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, rows(R.id.customize_list).getCount());
	}
}
