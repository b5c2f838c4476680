/*
 * Lists the saved bookmarks and returns the tapped one to the calling activity. Bookmarks are
 * loaded on a worker thread and handed back to the UI thread through the handler, which either
 * fills the list or shows the empty label. A long press stores the row in selected and opens the
 * Operations chooser. Its result comes back through onActivityResult, which starts either the
 * rename dialog or a delete confirmation, and both act on the bookmark at selected.
 */
package com.fenverix.android.woodfilemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenverix.android.woodfilemanager.api.AlertUtils;
import com.fenverix.android.woodfilemanager.api.BookmarkUtils;
import com.fenverix.android.woodfilemanager.bean.Bookmark;

import java.util.ArrayList;

public class Bookmarks extends Activity {

	/**
	 * Ties the Operations result to this screen; onActivityResult ignores results that carry any
	 * other request code.
	 */
	private static final int BOOKMARK_OPTIONS_REQUEST_CODE = 1107110124;
	/**
	 * Labels handed to the chooser. The chosen label comes back as text and is matched against
	 * these entries: entry 0 leads to rename and entry 1 to delete.
	 */
	private static final String[] OPTIONS = { "Rename", "Delete this bookmark" };

	private ArrayList<Bookmark> beans;
	private BookMarkAdapter adapter;
	private ListView bookmarkList;
	private View noBookmarks;
	/**
	 * Created along with the activity on the UI thread, so runnables posted from the loading
	 * thread run there and may touch views.
	 */
	private Handler handler = new Handler();
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent data = new Intent();
			// Hands back the bookmark's url under "bookmarked_path" with RESULT_OK, then closes
			// the screen.
			data.putExtra("bookmarked_path", beans.get(position).url);
			setResult(RESULT_OK, data);
			finish();
		}
	};
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Kept here because the chooser result arrives later in onActivityResult without the
			// position.
			selected = position;
			showOptionsDialog(beans.get(position));
			// Returning true consumes the long press, so the plain click listener does not also
			// fire.
			return true;
		}
	};

	private int selected;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookmarks);
		noBookmarks = findViewById(R.id.no_bookmarks_label);
		bookmarkList = (ListView) findViewById(R.id.bookmark_list);
		bookmarkList.setOnItemClickListener(onItemClickListener);
		bookmarkList.setOnItemLongClickListener(onItemLongClickListener);
		findViewById(R.id.close).setOnClickListener(onClickListener);
		((TextView) findViewById(R.id.title_text)).setText("Bookmarks");
		loading();
	}

	private void loading() {
		new Thread() {
			@Override
			public void run() {
				// Reads the stored bookmarks off the UI thread; a null or empty result is treated
				// as no bookmarks.
				beans = BookmarkUtils.getAllBookMarks(Bookmarks.this);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (beans == null || beans.isEmpty()) {
							bookmarkList.setVisibility(View.GONE);
							noBookmarks.setVisibility(View.VISIBLE);
						} else {
							// The adapter is only created when there is data, so rename and delete
							// reach it only after a row existed to long-press.
							adapter = new BookMarkAdapter(Bookmarks.this, beans);
							bookmarkList.setAdapter(adapter);
						}
					}
				});
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == BOOKMARK_OPTIONS_REQUEST_CODE
				&& resultCode == RESULT_OK) {
			// A missing extras bundle or item name throws here and is reported as a generic error.
			try {
				String item = data.getExtras().getString(
						Operations.EXTRAS_KEY_OBJECT_NAME);
				if (item.equals(OPTIONS[0])) {
					showRenameDialog();
				} else if (item.equals(OPTIONS[1])) {
					String content = "Are you sure you want to delete it?";
					AlertUtils.comfirm(Bookmarks.this, content,
							new AlertUtils.CallBack() {
								@Override
								public void ok() {
									delete();
								}
							});
				}
			} catch (Exception e) {
				AlertUtils.alertError(Bookmarks.this);
			}
		}
	}

	private void showRenameDialog() {
		final Bookmark bean = beans.get(selected);
		View view = LayoutInflater.from(this).inflate(R.layout.rename_panel,
				null);
		TextView label = (TextView) view.findViewById(R.id.text);
		label.setText("New Bookmark Name");
		final EditText editor = (EditText) view.findViewById(R.id.newfilename);
		editor.setText(bean.name);
		AlertDialog dialog = new AlertDialog.Builder(this).setView(view)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						try {
							String newName = editor.getText().toString();
							rename(bean, newName);
						} catch (Exception e) {
							AlertUtils
									.alertError(Bookmarks.this);
						}
					}
				}).setNegativeButton("Cancel", null).create();
		dialog.show();
	}

	private void rename(Bookmark bean, String newName) {
		// Blank or whitespace-only names fail. A trimmed name equal to the current one returns
		// with no message, e.g. "  Music " on a bookmark named "Music".
		if (newName == null || newName.trim().equals("")) {
			AlertUtils.alertFailed(this);
		} else {
			newName = newName.trim();
			if (newName.equals(bean.name)) {
				return;
			}
			// Saves a bookmark with the new name and the same url. The shown item is updated only
			// when that save reports success.
			Bookmark temp = new Bookmark();
			temp.name = newName;
			temp.url = bean.url;
			boolean successed = BookmarkUtils.bookmark(this, temp);
			if (successed) {
				bean.name = newName;
				adapter.notifyDataSetChanged();
				AlertUtils.alertSuccessed(this);
			} else {
				AlertUtils.alertFailed(this);
			}
		}
	}

	private void delete() {
		Bookmark bean = beans.get(selected);
		// Removed from storage first, then from the shown list. When the last one goes, the empty
		// label replaces the list.
		BookmarkUtils.deleteBookmark(this, bean);
		beans.remove(bean);
		adapter.notifyDataSetChanged();
		if (beans.isEmpty()) {
			bookmarkList.setVisibility(View.GONE);
			noBookmarks.setVisibility(View.VISIBLE);
		}
	}

	private void showOptionsDialog(Bookmark bean) {
		// bean is not passed on. The chooser only receives the option labels, and the row is
		// tracked through selected.
		Intent intent = new Intent(this, Operations.class);
		intent.putExtra(Operations.EXTRAS_KEY_ITEMS, OPTIONS);
		startActivityForResult(intent, BOOKMARK_OPTIONS_REQUEST_CODE);
	}
}
