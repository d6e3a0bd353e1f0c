/*
 * Lists orders parsed from a JSON reply and remembers which one was tapped. A caller stores the
 * reply in data and calls updateData, which replaces cList with OrderListItem records built from
 * the dataRows array and refreshes the ListView. Each row shows the commodity and consignee
 * fields. Tapping a row saves its position in clickedNum and asks the activity to show the order
 * detail, which can read the record back through getClickedOrder.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderList {
	private MainActivity act;
	private ListView listView;
	private MyAdapter adapter;
	private List<OrderListItem> cList;

	public String data;
	private int clickedNum;

	/**
	 * Plain record of one order; each field holds the raw string from its JSON key, so numbers
	 * such as weights stay as text.
	 */
	public class OrderListItem {
		String orderId;
		String flightId;
		String shipper;
		String consinee;
		String consignor;
		String notify;
		String capacityCount;
		String totalCtns;
		String totalWeight;
		String ctns;
		String commoduty;
		String grossWeight;
		String pol;
		String pod;
	}

	public OrderList( ListView lv, Activity activity ) {
		listView = lv;
		act = (MainActivity)activity;
		cList = new ArrayList<OrderListItem>();
		adapter = new MyAdapter( activity );
		listView.setAdapter( adapter );
		listView.setItemsCanFocus(false);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {   
				showDetail(myItemInt);
			}   
		});
	}

	public void showDetail( int num ) {
		clickedNum = num;
		act.showOrderDetail();
	}
	/**
	 * Returns null when the saved index no longer fits, e.g. clickedNum 5 after a reload left
	 * three orders.
	 */
	public OrderListItem getClickedOrder() {
		if ( cList != null && clickedNum < cList.size() )
			return cList.get(clickedNum);
		
		return null;
	}
	
	private void decodeData() {

		if ( data != null ) {
			JSONObject jsonObj;
			JSONArray ja;
			try {
				jsonObj = new JSONObject(data);
				ja = jsonObj.getJSONArray("dataRows");

			} catch (JSONException e) {
				// A malformed reply keeps the previous orders on screen.
				adapter.notifyDataSetChanged();
				return;
			}
			// A fresh list replaces the old one; the adapter reads cList through the outer field
			// on every call, so it sees the new list.
			cList = new ArrayList<OrderListItem>();

			for (int i = 0; i < ja.length(); i++) {

				OrderListItem oli = new OrderListItem();
				try {
					JSONObject order = (JSONObject) ja.get(i);
					oli.orderId = order.getString("OrderId");
					oli.flightId = order.getString("flightId");
					oli.shipper = order.getString("Shipper");
					oli.consinee = order.getString("Consinee");
					oli.consignor =order.getString("Consignor");
					oli.notify = order.getString("Notify");
					oli.totalCtns = order.getString("TotalCtns");
					oli.totalWeight = order.getString("TotalWeight");
					oli.capacityCount = order.getString("CapacityCount");
					oli.ctns = order.getString("Ctns");
					oli.commoduty = order.getString("Commoduty");
					oli.grossWeight = order.getString("GrossWeight");
					oli.pol = order.getString("PolName");
					oli.pod = order.getString("PodName");
					// Added only after all fourteen keys were read, so an entry missing any one
					// key is dropped whole.
					cList.add(oli);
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
			ViewHolder holder;
			if (convertView == null) {

				holder = new ViewHolder();

				// Rows are inflated once and then recycled; the ViewHolder tag keeps both
				// TextViews so recycled rows skip the lookups.
				convertView = mInflater.inflate(R.layout.orderlistitem, null);
				holder.item1 = (TextView) convertView.findViewById(R.id.orderitem1);
				holder.item2 = (TextView) convertView.findViewById(R.id.orderitem2);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// position indexes cList directly because there are no header rows; the tap handler
			// also works from position alone, so getItem and getItemId are not relied on.
			OrderListItem mi = cList.get(position);
			holder.item1.setText(mi.commoduty);
			holder.item2.setText(mi.consinee);

			return convertView;
		}

		public final class ViewHolder {
			public TextView item1;
			public TextView item2;
		}
	}
}
