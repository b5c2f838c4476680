/*
 * Supplies list rows for the bookmark screen, one per Bookmark in the list passed to the
 * constructor, showing the bookmark's name and an icon picked from what its stored url points to
 * on disk. The list is held by reference, so a caller that changes it must call
 * notifyDataSetChanged to redraw the rows.
 */
package com.fenverix.android.woodfilemanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenverix.android.woodfilemanager.api.FileUtils;
import com.fenverix.android.woodfilemanager.bean.Bookmark;

import java.io.File;
import java.util.ArrayList;

public class BookMarkAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<Bookmark> beans;
	
	public BookMarkAdapter(Context ctx, ArrayList<Bookmark> beans) {
		inflater = LayoutInflater.from(ctx);
		this.beans = beans;
	}
	
	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is never reused, so each row is
		// built from scratch.
		View ret = inflater.inflate(R.layout.file_list_item, null);
		TextView nameView = (TextView) ret.findViewById(R.id.name);
		ImageView iconView = (ImageView) ret.findViewById(R.id.icon);
		Bookmark bean = beans.get(position);
		nameView.setText(bean.name);
		setImageResource(bean.url, iconView);
		return ret;
	}

	/**
	 * Directories get the folder icon. For files, the extension is tested against each icon
	 * category in turn and the first match wins, so a name that matches nothing shows the unknown
	 * icon.
	 */
	private final void setImageResource(String url, ImageView view) {
		File file = new File(url);
		int id;
		if (file.isDirectory()) {
			id = R.drawable.folder;
		} else {
			String ext = FileUtils.getExtension(file.getName());
			if (FileUtils.typeof(ext, FileUtils.ICON_TYPE_TEXT)) {
				id = R.drawable.txt;
			} else if (FileUtils.typeof(ext, FileUtils.ICON_TYPE_AUDIO)) {
				id = R.drawable.audio;
			} else if (FileUtils.typeof(ext, FileUtils.ICON_TYPE_IMG)) {
				id = R.drawable.img;
			} else if (FileUtils.typeof(ext, FileUtils.ICON_TYPE_VIDEO)) {
				id = R.drawable.video;
			} else if (FileUtils.typeof(ext, FileUtils.ICON_TYPE_PDF)) {
				id = R.drawable.pdf;
			} else if (FileUtils.typeof(ext, FileUtils.ICON_TYPE_PACK)) {
				id = R.drawable.zip;
			} else {
				id = R.drawable.unkown;
			}
		}
		view.setImageResource(id);
	}
}
