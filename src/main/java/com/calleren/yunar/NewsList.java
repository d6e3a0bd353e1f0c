/*
 * Shows four fixed news category labels and reports which one is tapped. The labels are built once
 * in the constructor, and nothing in the class changes the list afterwards. The inner adapter
 * draws each label into a newslistitem row. A tap passes the row position, 0 to 3 in list order,
 * to the activity's newsInfoClicked.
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

public class NewsList {
	private MainActivity act;
	private ListView listView;
	private MyAdapter adapter;
	private List<NewsListItem> cList;

	public class NewsListItem {
		String name;
		public NewsListItem( String name ) {
			this.name = name;
		}
	}
	public NewsList( ListView lv, Activity activity ) {
		listView = lv;
		act = (MainActivity)activity;
		cList = new ArrayList<NewsListItem>();
		// Order matters: each label's position here is the number the activity receives when that
		// label is tapped.
		cList.add(new NewsListItem("中物联快讯"));
		cList.add(new NewsListItem("商务部日常新闻"));
		cList.add(new NewsListItem("国际商会动态"));
		cList.add(new NewsListItem("贸易展会"));

		adapter = new MyAdapter( activity );
		listView.setAdapter( adapter );
		listView.setItemsCanFocus(false);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {   
				showNewsInfo(myItemInt);
			}   
		});
	}

	public void showNewsInfo( int num ) {
		act.newsInfoClicked(num);
	}

	public void updateData() {
		// The list is fixed, so this only asks the ListView to redraw the same four rows.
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

			view = mInflater.inflate(R.layout.newslistitem, null);
			navi = (TextView) view.findViewById(R.id.news_item1);

			convertView = view;
			// The TextView is kept as the row's tag so a recycled row can be refilled without
			// another findViewById.
			convertView.setTag( navi );
		} else {
			view = convertView;
			navi = (TextView) view.getTag();
		}

		NewsListItem ci = cList.get(position);
		navi.setText(ci.name);

		return view;
	}
}
}
