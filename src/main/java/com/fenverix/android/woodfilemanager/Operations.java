/*
 * A chooser activity that lists the labels passed in its intent and returns the tapped one. The
 * caller supplies the labels, an object id and an optional marked index and type as extras. A tap
 * sends back the label and the same object id with RESULT_OK and closes the screen. Without any
 * extras it shows an error and finishes.
 */
package com.fenverix.android.woodfilemanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenverix.android.woodfilemanager.api.AlertUtils;

public class Operations extends Activity {

	public static final String EXTRAS_KEY_ITEMS = "items";
	public static final String EXTRAS_KEY_OBJECT_ID = "object_id";
	public static final String EXTRAS_KEY_OBJECT_NAME = "operation_name";
	public static final String EXTRAS_KEY_MARKED_INDEX = "marked_index";
	public static final String EXTRAS_KEY_MARKED_TYPE = "marked_type";

	/**
	 * Marker type values passed under EXTRAS_KEY_MARKED_TYPE, which OperationListAdapter uses to
	 * choose the marker image.
	 */
	public static final int MARKED_TYPE_NORMAL = 1;
	public static final int MARKED_TYPE_UP = 2;
	public static final int MARKED_TYPE_DOWN = 3;

	private String[] items;
	private int markedIdx = -1;
	private int markedType = MARKED_TYPE_NORMAL;
	private int objectId = -1;
	private ListView operationList;

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent data = new Intent();
			data.putExtra(EXTRAS_KEY_OBJECT_NAME, items[position]);
			// The object id is echoed back unchanged, or -1 when the caller sent none, so the
			// caller can tell which object the choice applies to.
			data.putExtra(EXTRAS_KEY_OBJECT_ID, objectId);
			setResult(RESULT_OK, data);
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.operations);
		boolean successed = getData();
		if (!successed) {
			AlertUtils.alertError(this);
			// Finishes without setting a result, so the caller receives the default cancelled
			// result.
			finish();
		} else {
			init();
			loading();
		}
	}

	private boolean getData() {
		boolean result = true;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			items = extras.getStringArray(EXTRAS_KEY_ITEMS);
			objectId = extras.getInt(EXTRAS_KEY_OBJECT_ID, -1);
			markedIdx = extras.getInt(EXTRAS_KEY_MARKED_INDEX, -1);
			markedType = extras.getInt(EXTRAS_KEY_MARKED_TYPE, MARKED_TYPE_NORMAL);
		} else {
			result = false;
		}
		return result;
	}

	private void init() {
		operationList = (ListView) findViewById(R.id.operations_list);
		operationList.setOnItemClickListener(onItemClickListener);
	}

	private void loading() {
		LayoutInflater inflater = LayoutInflater.from(this);
		OperationListAdapter adapter = new OperationListAdapter(inflater,
				items, markedIdx, markedType);
		operationList.setAdapter(adapter);
	}
}
