/*
 * Feeds an AutoCompleteTextView with server suggestions. Each filter pass sends the typed text to
 * Network.autoComplete on the filter's worker thread, then swaps the result into places on the UI
 * thread. getCount and getItem read places instead of ArrayAdapter's own storage, so only the
 * filter fills the list.
 */
package com.calleren.yunar;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;

/**
 * Suggests places: the filter asks the server (Network.autoComplete) on its worker thread.
 */
public class PlacesAutoCompleteAdapter extends ArrayAdapter<String> {
	private ArrayList<String> places = new ArrayList<String>();

	public PlacesAutoCompleteAdapter(Context context, int resource) {
		super(context, resource);
	}

	@Override
	public int getCount() {
		return places.size();
	}

	@Override
	public String getItem(int index) {
		return places.get(index);
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// A null constraint leaves count at 0, which publishResults treats as no results.
				if (constraint != null) {
					ArrayList<String> found = Network.autoComplete(constraint.toString());
					results.values = found;
					results.count = found.size();
				}
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// When there are no results, the previous suggestions stay in places; the adapter
				// is only invalidated.
				if (results != null && results.count > 0) {
					places = (ArrayList<String>) results.values;
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
	}
}
