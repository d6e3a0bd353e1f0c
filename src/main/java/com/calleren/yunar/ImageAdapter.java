/*
 * Shows each drawable of the given list in an ImageView, one row per position. It keeps the list
 * reference it was given, so rows follow that list's later contents once the adapter is notified.
 */
package com.calleren.yunar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows each drawable in an ImageView (the ad gallery).
 */
public class ImageAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Drawable> drawables;

	public ImageAdapter(Context context, ArrayList<Drawable> drawables) {
		this.context = context;
		this.drawables = drawables;
	}

	public int getCount() {
		return drawables.size();
	}

	public Object getItem(int position) {
		return drawables.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled view only when it is an ImageView; otherwise it builds a new one
		// with the stored context.
		ImageView iv = (convertView instanceof ImageView) ? (ImageView) convertView : new ImageView(context);
		iv.setImageDrawable(drawables.get(position));
		return iv;
	}
}
