/*
 * Fills a ListView with places parsed from a JSON string, sorted nearest first from the activity's
 * current position, and lets the user call a listed number. Callers set the public data field and
 * then call updateData, which parses it into cList and tells the adapter to refresh. The adapter
 * reads cList and the activity's latLon each time a row is drawn. The activity passed in must be a
 * MainActivity, because its latLon and resources are used during parsing and drawing.
 */
package com.calleren.yunar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapList {
	private ListView mapListView; 
    private MyAdapter adapter;
    private List<MapListItem> cList;
    public String data;
    private String[] selectedPhones;
    private MainActivity act;
    
    public class MapListItem{
    	String name;
    	String place;
    	String telephone;
    	String cellphone;
    	double lat;
    	double lon;
    	double distance;
    }
	
	public MapList(ListView lvMap, Activity act) {
		mapListView = lvMap;
		this.act = (MainActivity)act;
		cList = new ArrayList<MapListItem>();
		// Added to the list as a footer that starts hidden; its click runs loadMorePage.
		Button btnMore = new Button(act);
		btnMore.setId(2);
		btnMore.setText(R.string.More);
		btnMore.setVisibility(View.GONE);
		btnMore.setBackgroundResource(R.drawable.darkbluebtn);
		btnMore.setTextAppearance(act, R.style.BigWhiteText);
		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
                loadMorePage();
			}
		});
		mapListView.addFooterView(btnMore);
		adapter = new MyAdapter(act);
		mapListView.setAdapter(adapter);
	}
	
	private void loadMorePage() {
		
	}
	
	/**
	 * Keeps the old list when data is null or has no dataRows array. Otherwise it replaces cList
	 * and skips any row that lacks one of the fields read below, because getString throws
	 * JSONException and that row is never added.
	 */
	private void decodeData() {
		if(data != null) {
			JSONArray ja;
			try {
				ja = new JSONObject(data).getJSONArray("dataRows");
			} catch (JSONException e) {
				adapter.notifyDataSetChanged();
				return;
			}
			cList = new ArrayList<MapListItem>();
			for(int i = 0; i < ja.length(); i++) {
				MapListItem mli = new MapListItem();
				try {
					JSONObject mapObj = (JSONObject)ja.get(i);
					mli.name = mapObj.getString("name");
					mli.place = mapObj.getString("description");
					mli.lat = Double.parseDouble(mapObj.getString("lat"));
					mli.lon = Double.parseDouble(mapObj.getString("lon"));
					mli.distance = Utils.distance(act.latLon.lat, act.latLon.lon, mli.lat, mli.lon);
					// The server may send the text "null" for an absent number; it becomes an
					// empty string, which getView and the call dialog treat as no number.
					String tmp = mapObj.getString("mobileno");
					if(!tmp.equals("null")) mli.cellphone = tmp;
					else mli.cellphone = "";
					tmp = mapObj.getString("phoneno");
					if(!tmp.equals("null")) {
						// Joined as nationno-areano-phoneno; the dashes are stripped again before
						// dialing.
						String areano = mapObj.getString("nationno") + "-" + mapObj.getString("areano") + "-" + tmp;
				    	mli.telephone = areano;
				 	}else mli.telephone = "";
					cList.add(mli);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Sorted ascending by distance so the nearest place is the first row.
			Collections.sort(cList, new Comparator<MapListItem>(){
				@Override
				public int compare(MapListItem arg0, MapListItem arg1) {
					return Double.compare(arg0.distance, arg1.distance);
				}
			});
		}
	}
	
	public void updateData() {
		decodeData();
		adapter.notifyDataSetChanged();
	}
	
	public class MyAdapter extends BaseAdapter{
	    private LayoutInflater mInflater;
	    
		public MyAdapter(Context context){
			this.mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return cList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled: a new row is inflated only when none is offered, and its views
			// are cached in a ViewHolder tag so later reuse skips findViewById.
			if (convertView == null) {
				
				holder = new ViewHolder();  
                convertView = mInflater.inflate(R.layout.maplistitem, null);   
                holder.item1 = (TextView)convertView.findViewById(R.id.mapitem1);
                holder.item2 = (TextView)convertView.findViewById(R.id.mapitem2);
                holder.item3 = (TextView)convertView.findViewById(R.id.mapitem3);
                holder.item4 = (TextView)convertView.findViewById(R.id.mapitem4);
                holder.item5 = (TextView)convertView.findViewById(R.id.mapitem5);
                holder.item6 = (Button)convertView.findViewById(R.id.mapitem6);
                convertView.setTag(holder);
                
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			// render views
			MapListItem mi = cList.get(position);
			holder.item1.setText(mi.name);
			holder.item2.setText(mi.place);
			// arrow pointing from the current position towards the item
			String arrow = "";
			// Java's % keeps the sign of the left operand, so this is negative when the item's
			// longitude is greater than the current one, except for differences that are exact
			// multiples of 90; the latitude test then picks the upper or lower arrow.
			if((act.latLon.lon - mi.lon) % 90 < 0){
				if((act.latLon.lat - mi.lat) < 0){
					arrow = "↗";
				}else{
					arrow = "↘";
				}
			}else{
				if((act.latLon.lat - mi.lat) < 0){
					arrow = "↖";
				}else{
					arrow = "↙";
				}
			}
			String distance = "";
			// Integer division truncates, so 2750 is shown as 2 with the Kilometer label, while
			// 1000 or less is shown whole with the Meter label.
			if(mi.distance > 1000){
				distance += (int)mi.distance / 1000;
				distance += act.getString(R.string.Kilometer);
			}else{
				distance += (int) mi.distance;
				distance += act.getString(R.string.Meter);
			}
			holder.item3.setText(arrow + act.getString(R.string.Distance) + distance);
			if(!mi.cellphone.equals("")){
				holder.item4.setText(act.getString(R.string.Cellphone)+":"+mi.cellphone);
			}else{
				holder.item4.setText("");
			}
			if(!mi.telephone.equals("")){
				holder.item5.setText(act.getString(R.string.Telephone)+":"+mi.telephone);
			}else{
				holder.item5.setText("");
			}
			holder.item6.setOnClickListener(new View.OnClickListener()                
			{
				@Override
				public void onClick(View v)
				{
					// Walks up two parents from the button to the row view, so the numbers are
					// read from the tapped row's own text views.
					View vitem = (View) v.getParent().getParent();
					String item4 = ((TextView)vitem.findViewById(R.id.mapitem4)).getText().toString(); 
					String item5 = ((TextView)vitem.findViewById(R.id.mapitem5)).getText().toString();
					List<String> items = new ArrayList<String>();
					if(!item4.equals("")){
						items.add(item4);
					}
					if(!item5.equals("")){
						items.add(item5);
					}
					// Copied before the loop below rewrites items, so the dialog shows the
					// labelled text while selectedPhones keeps the same order. For example,
					// "<label>:86-10-1234" becomes "86101234".
					String[] itemStrings = new String[items.size()];
					items.toArray(itemStrings);
					for(int i = 0;i < items.size();i++){
						String item = items.get(i);
						items.set(i, item.substring(item.indexOf(':') + 1).replaceAll("-", ""));
					}
					// Stored in a field so the dialog listener can map the chosen index back to a
					// number; each tap replaces it.
					selectedPhones = new String[items.size()];
					items.toArray(selectedPhones);
					new AlertDialog.Builder(act)
					.setTitle(act.getString(R.string.MakeCall)).setIcon(android.R.drawable.ic_dialog_info)
					.setSingleChoiceItems(itemStrings, 0, 
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// ACTION_CALL starts the call directly rather than opening the
									// dialer, and the dialog closes after the first choice.
									Intent intent = new Intent(); 
									intent.setAction("android.intent.action.CALL"); 
									intent.setData(Uri.parse("tel:" + selectedPhones[which])); 
									act.startActivity(intent);
									dialog.dismiss();
								}
					}).setNegativeButton(act.getString(R.string.Cancel), null).show();
				}
			});
			return convertView;
		}
		
		public final class ViewHolder{  
            public TextView item1;  
            public TextView item2;
            public TextView item3;
            public TextView item4;
            public TextView item5;
            public Button item6;
        }  
		
	}
	
}
