/*
 * Supplies rows for the options chooser, one per label, with a marker image shown only beside the
 * row at markedIdx. The marker's drawable is looked up from markType in a small map, and a type
 * with no entry leaves the marker visible with whatever background it already had.
 */
package com.fenverix.android.woodfilemanager;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

public class OperationListAdapter extends BaseAdapter {

	/**
	 * Keys are marker type numbers. The normal type maps to the plain marker, key 3 maps to the up
	 * marker and key 2 to the down marker.
	 */
	private HashMap<Integer, Integer> markTypeToDrawableId;

	private int markType;
	private int markedIdx;
	private LayoutInflater inflater;
	private String[] items;

	public OperationListAdapter(LayoutInflater inflater, String[] items,
			int markedIdx, int markType) {
		this.inflater = inflater;
		this.items = items;
		this.markedIdx = markedIdx;
		this.markType = markType;
		this.markTypeToDrawableId = new HashMap<Integer, Integer>();
		markTypeToDrawableId.put(Operations.MARKED_TYPE_NORMAL,
				R.drawable.marked);
		markTypeToDrawableId.put(3,
				R.drawable.marked_up);
		markTypeToDrawableId.put(2,
				R.drawable.marked_down);
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		// Ids come from the label's hash, so two rows with the same text share an id.
		return items[position].hashCode();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(R.layout.operation_row_item, null);
		}
		TextView nameView = (TextView) view.findViewById(R.id.name);
		ImageView marked = (ImageView) view.findViewById(R.id.marked);
		nameView.setText(items[position]);
		// A markedIdx of -1 matches no position, so no row is marked.
		if (position == markedIdx) {
			marked.setVisibility(View.VISIBLE);
			Integer id = markTypeToDrawableId.get(markType);
			if (id != null) {
				marked.setBackgroundResource(id);
			}
		} else {
			view.setBackgroundColor(Color.TRANSPARENT);
			marked.setVisibility(View.GONE);
		}
		return view;
	}

}
