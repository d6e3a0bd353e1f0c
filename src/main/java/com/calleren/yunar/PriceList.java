/*
 * Shows freight price search results page by page, stepping through four search modes when the
 * pages of one mode run out. setInfo stores the route, page and filters that the activity reads
 * back for its request. The activity then puts the JSON reply in data and calls updateData, which
 * appends parsed Price records to prices, adds one display map per new record to priceList, and
 * sets the footer button's visibility and label. The footer asks the activity for the next page,
 * or for the next mode after the last page. A tapped row selects a Price by index; getPriceDetail
 * fills in its extra fields.
 */
package com.calleren.yunar;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PriceList {
	/**
	 * Modes are tried in this numeric order; upMode moves one step at a time and stops at
	 * EXPIRED_PRICE.
	 */
	public static final int ACCURATE_PRICE = 1;
	public static final int OTHER_TYPE_PRICE = 2;
	public static final int NEARBY_PRICE = 3;
	public static final int EXPIRED_PRICE = 4;

	/**
	 * Keys of the per-row maps in priceList; DEST actually holds the formatted price text, and
	 * ORIG holds the route.
	 */
	static final String TYPE = "priceType";
	static final String DATE = "effectiveDate";
	static final String ORIG = "origination";
	static final String DEST = "destination";

	/**
	 * Starts at ACCURATE_PRICE and is set back there by modeReset; upMode is the only method that
	 * advances it.
	 */
	private int priceMode = ACCURATE_PRICE;
	/**
	 * Taken from the reply's "total" field and compared with currentPage, which counts from 1 as
	 * shouldClear shows.
	 */
	private int totalPage = 0;
	private int currentPage = 0;

	private MainActivity act;
	private ListView listView;
	private MyAdapter adapter;
	/**
	 * Kept parallel to prices: entry i describes prices.get(i), which lets updateData append only
	 * the new tail.
	 */
	private List<Map<String, String>> priceList;
	private List<Price> prices;
	private String orig;
	private String dest;
	private String vipFlag;
	private String[] transType;

	public String data;

	private int clickedNum;

	public final class ViewHolder {
		public TextView item1;
		public TextView item2;
		public TextView item3;
		public TextView item4;
		public TextView item5;
	}

	public final class Price {
		public String flightId;
		public String pol;
		public String pod;
		public String eDate;
		public String transType;
		public String transPrice;
		public String currency;

		public String carryCatacity;
		public String pubCarrier;
		public String transTime;
		public String companyName;
		public String endDate;
	}
	public PriceList( ListView lv, Activity activity ) {
		listView = lv;
		act = (MainActivity)activity;
		priceList = new ArrayList<Map<String, String>>();
		Button btnLoadMore = new Button(activity);
		// The fixed id 1 is how updateData finds this button again through the activity.
		btnLoadMore.setId(1);
		btnLoadMore.setText(R.string.More);
		btnLoadMore.setVisibility(View.GONE);
		btnLoadMore.setBackgroundResource(R.drawable.darkbluebtn);
		btnLoadMore.setTextAppearance(activity, R.style.BigWhiteText );	
		btnLoadMore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				loadMorePage();
			}
		});
		listView.addFooterView(btnLoadMore);
		adapter = new MyAdapter( activity );
		listView.setAdapter( adapter );
		listView.setItemsCanFocus(false);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {   
				showDetail(myItemInt);
			}   
		});
	}

	public void setInfo(String orig, String dest, int page, String vipFlag, String[] transType ) {
		this.orig = orig;
		this.dest = dest;
		this.currentPage = page;
		this.vipFlag = vipFlag;
		this.transType = transType;
	}
	public boolean shouldClear() {
		// True only for the first page of the first mode, when a new search replaces earlier
		// results; every later page or mode appends.
		return (currentPage==1) && (priceMode==ACCURATE_PRICE);
	}
	
	/**
	 * True return if all modes and pages reached
	 */
	public boolean shouldEnd() {
		return (currentPage==totalPage) && (priceMode==EXPIRED_PRICE);
	}

	public void modeReset() {
		priceMode = ACCURATE_PRICE;
	}
	public int getMode() {
		return priceMode;
	}
	/**
	 * Go next mode if there is no next page.
	 * @return next mode
	 */
	public int upMode() {
		// Example: page 3 of 3 in mode 1 moves to mode 2, while page 2 of 3 stays in mode 1.
		// currentPage is not reset here.
		if ( currentPage>=totalPage && priceMode<EXPIRED_PRICE ) priceMode++;
		return priceMode;
	}

	public void showDetail( int num ) {
		clickedNum = num;
		act.showPriceDetail();
	}
	public Price getClickedPrice() {
		if ( prices != null && clickedNum < prices.size() )
			return prices.get(clickedNum);

		return null;
	}
	public boolean prevPrice() {
		if (clickedNum>0) {
			clickedNum--;
			return true;
		}
		return false;
	}
	public boolean nextPrice() {
		if (clickedNum<prices.size()-1) {
			clickedNum++;
			return true;
		}
		return false;
	}

	public void getPriceDetail() {
		if ( prices != null ) {
			Price price = prices.get(clickedNum);

			Map<String, String> map = new IdentityHashMap<String, String>();
			map.put( "flightId", price.flightId );
			// Any language other than "zh-CN" asks for English detail text.
			if ( !MainActivity.lang.equals("zh-CN") ) 
				map.put( "lang", "en" );

			String result = Network.post("priceSearch.do?cmd=priceDetail", map);
			decodeDetail(clickedNum, result);
		}
	}

	private void loadMorePage() {
		// While pages remain, the next page of the current mode is requested; otherwise the
		// activity moves on to the next mode.
		if (currentPage<totalPage) {
			act.onNextPricePage(null);
		}
		else {
			act.onNextModePricePage(null);
		}
	}

	private void decodeDetail(int num, String result) {
		if ( !result.equals("") ) {
			// Detail fields are written into the same Price object held in prices, so
			// getClickedPrice sees them later; a missing key leaves the fields after it unset.
			Price price = prices.get(num);
			try {
				JSONObject jsonObj = new JSONObject(result);
				JSONObject jo2 = jsonObj.getJSONObject("dataRows");
				price.endDate = jo2.getString("endDate");
				price.transTime = jo2.getString("transTime");
				price.carryCatacity = jo2.getString("carryCatacity");
				price.pubCarrier = jo2.getString("pubCarrier");
				price.companyName = jo2.getString("companyName");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void decodeData(boolean clear) {

		if ( data != null ) {
			JSONObject jsonObj;
			JSONArray ja;
			try {
				jsonObj = new JSONObject(data);
				// totalPage is set before dataRows is read, so it changes even when the array is
				// missing.
				totalPage = jsonObj.getInt("total");
				ja = jsonObj.getJSONArray("dataRows");

			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}

			// Without clearing, new records are appended to the existing prices, which builds the
			// growing "load more" list.
			if (clear) {
				prices = new ArrayList<Price>();
			}

			for (int i = 0; i < ja.length(); i++) {

				Price newPrice = new Price();
				try {
					JSONObject price = (JSONObject) ja.get(i);
					newPrice.flightId = price.getString("flightId");
					newPrice.pod = price.getString("podFullName");
					newPrice.pol = price.getString("polFullName");
					newPrice.eDate = price.getString("EffectiveDate");
					newPrice.transType = price.getString("transTypeName");
					newPrice.transPrice = price.getString("transPrice");
					newPrice.currency = ""; 
					prices.add(newPrice);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** update data */
	public void updateData() {
		// Read before upMode runs, because upMode may advance priceMode and change what
		// shouldClear would answer.
		boolean clear = shouldClear();
		// the "load more" footer button was given id 1 in the constructor
		Button btn = (Button)act.findViewById(1);
		decodeData(clear);
		// Visibility is decided from the mode that produced this reply, before upMode moves on.
		if ( shouldEnd() ) 
			btn.setVisibility(View.GONE);
		else 
			btn.setVisibility(View.VISIBLE);
		// The label names what the next tap loads; after the last accurate page, for example, the
		// mode becomes OTHER_TYPE_PRICE and the button reads More_Type.
		switch ( upMode() ) {
		case OTHER_TYPE_PRICE:
			btn.setText(R.string.More_Type);
			break;
		case NEARBY_PRICE:
			btn.setText(R.string.More_Nearby);
			break;
		case EXPIRED_PRICE:
			btn.setText(R.string.More_Expired);
			break;
		default:
			btn.setText(R.string.More);
			break;
		}
		if (prices!=null) {
			if (clear) priceList.clear();

			// Starts at priceList.size() so only records added by this reply get maps; with 10
			// shown and 10 appended, i runs from 10 to 19.
			for (int i=priceList.size(); i<prices.size(); i++) {
				Price price = prices.get(i);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put( TYPE, act.getString(R.string.Type) + " " + price.transType);
				map.put( DATE, act.getString(R.string.EDate) + " " + price.eDate);
				map.put( ORIG, price.pol + " - " + price.pod);
				String newPrice = price.transPrice;
				// Prices longer than 32 characters are cut to their first 30 plus "...", so a
				// 40-character price shows as 33 characters, while exactly 32 is kept whole.
				if ( price.transPrice.length() > 32 )
					newPrice = price.transPrice.substring(0, 30) + "...";
				map.put( DEST, act.getString(R.string.Price) + ":" + newPrice + price.currency);
				priceList.add( map );

			}
			adapter.notifyDataSetChanged();
		}
	}

	public String getOrig() {
		return orig;
	}

	public String getDest() {
		return dest;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public String getVip() {
		return vipFlag;
	}

	public String[] getTransType() {
		return transType;
	}

	/**
	 * One-based position for display, so clickedNum 0 is shown as 1.
	 */
	public int getCurrentNum() {
		return clickedNum + 1;
	}

	public int getTotalNum() {
		return prices.size();
	}

	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return priceList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {

				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.pricelistitem, null);
				holder.item1 = (TextView) convertView.findViewById(R.id.item1);
				holder.item2 = (TextView) convertView.findViewById(R.id.item2);
				holder.item3 = (TextView) convertView.findViewById(R.id.item3);
				holder.item4 = (TextView) convertView.findViewById(R.id.item4);
				holder.item5 = (TextView) convertView.findViewById(R.id.item5);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.item1.setText(priceList.get(position).get(TYPE));
			holder.item5.setText(priceList.get(position).get(DATE));

			String orig = priceList.get(position).get(ORIG);
			// Route text longer than 22 characters drops to 14sp to fit; shorter text keeps the row's 16sp.
			if ( orig.length() > 22) {
				holder.item2.setTextSize( 14 );
			} else {
				holder.item2.setTextSize( 16 );
			}
			holder.item2.setText(orig);
			holder.item3.setText(priceList.get(position).get(DEST));

			return convertView;
		}
	}

}
