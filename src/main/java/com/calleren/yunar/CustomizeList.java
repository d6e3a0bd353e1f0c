/*
 * Binds the saved routes to a ListView. updateData replaces cList with what Database.page returns
 * and notifies the adapter, which renders each route as "orig - dest". A tap hands the tapped
 * CustomizeItem to MainActivity.searchCustomize, and a long press hands it to askDeleteCustom.
 * Both handlers look the item up by position in cList, so cList must be the list the adapter last
 * showed. Until updateData is first called, the list is empty.
 */
package com.calleren.yunar;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the saved routes from the database. A click searches the route, a long click asks to
 * delete it.
 */
public class CustomizeList {
	private MainActivity act;
	private ListView listView;
	private MyAdapter adapter;
	private List<CustomizeItem> cList;

	public CustomizeList( ListView lv, Activity activity ) {
		listView = lv;
		// The cast throws ClassCastException unless the activity passed in is a MainActivity.
		act = (MainActivity)activity;
		cList = new ArrayList<CustomizeItem>();
		adapter = new MyAdapter( activity );
		listView.setAdapter( adapter );
		listView.setItemsCanFocus(false);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {
				act.searchCustomize(cList.get(myItemInt));
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {
				act.askDeleteCustom(cList.get(myItemInt));
				// Returning true consumes the long press, so no ordinary item click follows it.
				return true;
			}
		});
	}

	/** update data */
	public void updateData() {
		// Asks Database.page for everything from 0 up to Integer.MAX_VALUE. The adapter reads
		// cList through the outer instance, so reassigning the field and then notifying is enough
		// to redraw.
		cList = Database.page(0, Integer.MAX_VALUE);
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
			return cList.get(position);
		}

		public long getItemId(int position) {
			// The row id is just the position, not the database id kept in CustomizeItem.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			TextView navi;
			// A fresh row looks its TextView up once and stores it in the tag. A recycled row
			// takes the TextView back from the tag and skips findViewById.
			if (convertView == null) {
				view = mInflater.inflate(R.layout.customizelistitem, null);
				navi = (TextView) view.findViewById(R.id.custom_item1);

				convertView = view;
				convertView.setTag( navi );
			} else {
				view = convertView;
				navi = (TextView) view.getTag();
			}

			CustomizeItem ci = cList.get(position);
			navi.setText(ci.getOrig() + " - " + ci.getDest());

			return view;
		}
	}
}
