/*
 * Supplies rows for the file browser from an array of files, in one of three layouts (grid, list
 * or details) picked by viewMode. Each row gets an icon chosen from the file type. Image files
 * show a placeholder and are then handed to ImageHelper for an async thumbnail when the preference
 * allows it. Selection and highlight index sets, replaced through refresh, decide each row's
 * background. The owner swaps data with refresh, changes layout with setViewMode, and calls close
 * to release the image helper.
 */
package com.fenverix.android.woodfilemanager;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenverix.android.woodfilemanager.api.FileUtils;
import com.fenverix.android.woodfilemanager.api.ImageHelper;

import java.io.File;
import java.util.Date;
import java.util.HashSet;

public class FileAdapter extends BaseAdapter {

	/**
	 * Read from the "show_thrumbnail" preference at construction, defaulting to true, and later
	 * changed through refreshThumbnail.
	 */
	private boolean showThumbnail = true;
	private ImageHelper imageHelper;
	private LayoutInflater inflater;
	private File[] files;
	/**
	 * Positions in files. A position present in both sets is drawn as selected, because selection
	 * is checked first.
	 */
	private HashSet<Integer> selectedIdxes;
	private HashSet<Integer> highlightIdxes;
	private int viewMode;

	public FileAdapter(Context ctx, File[] files,
			HashSet<Integer> selectedIdxes, int viewMode) {
		imageHelper = ImageHelper.getInstance(ctx);
		inflater = LayoutInflater.from(ctx);
		showThumbnail = PreferenceManager.getDefaultSharedPreferences(ctx)
				.getBoolean("show_thrumbnail", true);
		this.files = files;
		this.selectedIdxes = selectedIdxes;
		this.highlightIdxes = new HashSet<Integer>();
		this.viewMode = viewMode;
	}

	@Override
	public int getCount() {
		return files.length;
	}

	@Override
	public Object getItem(int position) {
		return files[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View ret = null;
		// viewMode is compared with Main's view constants, and each branch builds or reuses its
		// own row layout.
		if (viewMode == Main.GRID_VIEW) {
			ret = getGridView(position, view, parent);
		} else if (viewMode == Main.LIST_VIEW) {
			ret = getListView(position, view, parent);
		} else if (viewMode == Main.DETAILS_VIEW) {
			ret = getDetailsView(position, view, parent);
		}
		if (selectedIdxes.contains(position)) { // 检查选中状态
			ret.setBackgroundResource(R.drawable.selected);
		} else if (highlightIdxes.contains(position)) {// 检查高亮状态
			ret.setBackgroundResource(R.drawable.highlight);
		} else {
			ret.setBackgroundColor(Color.TRANSPARENT);
		}
		return ret;
	}

	private View getDetailsView(int position, View view, ViewGroup parent) {
		// A recycled view is reused only if its root id matches this layout, so rows left over
		// from another view mode are inflated again.
		if (view == null || view.getId() != R.id.details_item_panel) {
			view = inflater.inflate(R.layout.file_list_details_item, null);
		}
		ImageView iconView = (ImageView) view.findViewById(R.id.icon);
		TextView nameView = (TextView) view.findViewById(R.id.name);
		TextView sizeView = (TextView) view.findViewById(R.id.size);
		TextView modifiedView = (TextView) view.findViewById(R.id.modified_at);
		TextView typeView = (TextView) view.findViewById(R.id.type);
		File file = files[position];
		nameView.setText(file.getName());
		setImageResource(file, iconView);
		modifiedView.setText(formatDate(file.lastModified()));
		// Folders hide the size field and show "Folder". Files show their size, and their
		// extension upper-cased as the type.
		if (file.isDirectory()) {
			sizeView.setVisibility(View.GONE);
			typeView.setText("Folder");
		} else {
			sizeView.setVisibility(View.VISIBLE);
			sizeView.setText(formatSize(file.length()));
			typeView.setText(FileUtils.getExtension(file.getName())
					.toUpperCase());
		}
		return view;
	}

	private View getListView(int position, View view, ViewGroup parent) {
		if (view == null || view.getId() != R.id.list_item_panel) {
			view = inflater.inflate(R.layout.file_list_item, null);
		}
		TextView nameView = (TextView) view.findViewById(R.id.name);
		ImageView iconView = (ImageView) view.findViewById(R.id.icon);
		File file = files[position];
		nameView.setText(file.getName());
		setImageResource(file, iconView);
		return view;
	}

	private View getGridView(int position, View view, ViewGroup parent) {
		if (view == null || view.getId() != R.id.grid_item_panel) {
			view = inflater.inflate(R.layout.file_grid_item, null);
		}
		TextView nameView = (TextView) view.findViewById(R.id.name);
		ImageView iconView = (ImageView) view.findViewById(R.id.icon);
		File file = files[position];
		nameView.setText(file.getName());
		setImageResource(file, iconView);
		return view;
	}

	private final void setImageResource(File file, ImageView view) {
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
				// start async loading thumbnail
				view.setImageResource(id);
				if (showThumbnail) {
					imageHelper.loadThumbnail(file, view);
				}
				return;
			} else if (FileUtils.typeof(ext, FileUtils.ICON_TYPE_VIDEO)) {
				id = R.drawable.video;
			} else if (FileUtils.typeof(ext, FileUtils.ICON_TYPE_PDF)) {
				id = R.drawable.pdf;
			} else if (FileUtils.typeof(ext, FileUtils.ICON_TYPE_PACK)) {
				id = R.drawable.zip;
			}else if(FileUtils.typeof(ext, FileUtils.ICON_TYPE_APK)){
				id = R.drawable.apk;
			} else {
				id = R.drawable.unkown;
			}
		}
		view.setImageResource(id);
	}

	/**
	 * Null sets are replaced with empty ones so getView can call contains without null checks;
	 * notifyDataSetChanged then redraws with the new data.
	 */
	protected void refresh(File[] files, HashSet<Integer> selectedIdxes,
			HashSet<Integer> highlightIdxes) {
		this.files = files;
		this.selectedIdxes = selectedIdxes;
		this.highlightIdxes = highlightIdxes;
		if (this.selectedIdxes == null) {
			this.selectedIdxes = new HashSet<Integer>();
		}

		if (this.highlightIdxes == null) {
			this.highlightIdxes = new HashSet<Integer>();
		}
		notifyDataSetChanged();
	}

	/**
	 * Redraws the rows so the new thumbnail setting applies to those on screen.
	 */
	public void refreshThumbnail(boolean showThumbnail) {
		this.showThumbnail = showThumbnail;
		notifyDataSetChanged();
	}

	public void setViewMode(int value) {
		this.viewMode = value;
		notifyDataSetChanged();
	}

	public void close() {
		imageHelper.close();
	}

	// 1K = 1024, 1M = 1048576, 1G = 1073741824
	private static final String formatSize(long size) {
		// Picks the largest unit the size reaches in steps of 1024. For example, 1536 bytes gives
		// 1536/1024 = 1.5 and "1.5KB", while anything under 1024 is shown as a raw count with
		// "bytes".
		StringBuilder buf = new StringBuilder();
		if (size < 1024) {
			buf.append(size).append("bytes");
		} else if (size < 1024 * 1024) {
			buf.append(formatFloat(size / 1024.0F)).append("KB");
		} else if (size < 1024 * 1024 * 1024) {
			buf.append(formatFloat(size / 1024.0F / 1024.0F)).append("MB");
		} else {
			buf.append(formatFloat(size / 1024.0F / 1024.0F / 1024.0F))
					.append("GB");
		}
		return buf.toString();
	}

	private static final float formatFloat(float value) {
		// Rounds to two decimals by scaling, adding 0.5 and truncating. For example, 1.2345
		// becomes 123.45, then 123.95, then 123, then 1.23.
		return (int) (value * 100.00F + 0.5f) / 100.00F;
	}

	private static final CharSequence formatDate(long modifiedAt) {
		// Formats the last-modified time, given in milliseconds, as a month/day/year string.
		return DateFormat.format("MM/dd/yyyy", new Date(modifiedAt));
	}
}
