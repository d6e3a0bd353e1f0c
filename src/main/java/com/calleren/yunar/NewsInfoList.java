/*
 * Shows a list of news headlines and fetches the body of whichever headline is tapped. A caller
 * stores the server's JSON text in data and calls updateData, which rebuilds cList from its
 * dataRows array and refreshes the ListView through the inner adapter. A tap records the row index
 * in clickedNum and hands control to the activity. getNewsDetail then posts that row's link and
 * type to the server and caches the joined reply in detailText, which updateDetail renders as
 * HTML. getNewsDetail has to run before updateDetail, or the text of the previously fetched
 * article is shown.
 */
package com.calleren.yunar;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsInfoList {
	private MainActivity act;
	private ListView listView;
	private MyAdapter adapter;
	private List<NewsInfoListItem> cList;

	public String data;
	/**
	 * Sent to the server as a decimal string with each detail request, so 2 is sent as "2".
	 */
	public int type = 0;
	private int clickedNum;
	private String detailText = "";

	public class NewsInfoListItem {
		String title;
		String link;
		public NewsInfoListItem( String title, String link ) {
			this.title = title;
			this.link = link;
		}
	}
	public NewsInfoList( ListView lv, Activity activity ) {
		listView = lv;
		act = (MainActivity)activity;
		cList = new ArrayList<NewsInfoListItem>();
		adapter = new MyAdapter( activity );
		listView.setAdapter( adapter );
		listView.setItemsCanFocus(false);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {   
				showNewsDetail(myItemInt);
			}   
		});
	}

	public void showNewsDetail( int num ) {
		clickedNum = num;
		act.showNewsDetail();
	}

	public void getNewsDetail() {
		if ( cList != null ) {
			// clickedNum is the ListView position, which equals the cList index because no header
			// views are added.
			NewsInfoListItem item = cList.get(clickedNum);

			Map<String, String> map = new IdentityHashMap<String, String>();
			map.put( "type", "" + type);
			map.put( "link", item.link );

			String result = Network.post("clientDo.do?cmd=newsDetailQuery", map);
			// An empty reply leaves detailText unchanged, so the last article fetched is shown
			// again.
			decodeDetail(clickedNum, result);
		}
	}

	private void decodeDetail(int num, String result) {
		if ( !result.equals("") ) {
			JSONObject jsonObj;
			JSONArray ja;
			try {
				jsonObj = new JSONObject(result);
				ja = jsonObj.getJSONArray("dataRows");

			} catch (JSONException e) {
				return;
			}

			StringBuilder sb = new StringBuilder();
			// Elements are appended in string form with no separator, so ["<p>a</p>","<p>b</p>"]
			// becomes "<p>a</p><p>b</p>".
			for (int i = 0; i < ja.length(); i++) {
				try {
					sb.append(ja.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			detailText = sb.toString();
		}
	}

	public void updateDetail() {
		TextView nd = (TextView) act.findViewById(R.id.newsdetailtext);
		nd.setText(Html.fromHtml(detailText));
	}
	private void decodeData() {

		if ( data != null ) {
			JSONObject jsonObj;
			JSONArray ja;
			try {
				jsonObj = new JSONObject(data);
				ja = jsonObj.getJSONArray("dataRows");

			} catch (JSONException e) {
				// On a malformed reply the old rows stay and the view is only refreshed.
				adapter.notifyDataSetChanged();
				return;
			}
			cList.clear();

			for (int i = 0; i < ja.length(); i++) {

				NewsInfoListItem newsInfoListItem;
				try {
					JSONObject news = (JSONObject) ja.get(i);
					newsInfoListItem = new NewsInfoListItem(
							news.getString("title"),
							news.getString("link")
							);
					// The add comes after both getString calls, so a row lacking title or link is
					// skipped rather than added half filled.
					cList.add(newsInfoListItem);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/** update data */
	public void updateData() {
		decodeData();
		adapter.notifyDataSetChanged();
	}

	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return cList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			TextView navi;
			if (convertView == null) {

				view = mInflater.inflate(R.layout.newsinfolistitem, null);
				navi = (TextView) view.findViewById(R.id.newsinfo_item1);

				convertView = view;
				convertView.setTag( navi );
			} else {
				view = convertView;
				navi = (TextView) view.getTag();
			}

			NewsInfoListItem ci = cList.get(position);
			// Titles are parsed as HTML, so entities and tags in them are rendered rather than
			// shown literally.
			navi.setText(Html.fromHtml(ci.title));

			return view;
		}
	}
}
