/*
 * Browses the folders under the SD card as a grid, list or details view, with browser-style back,
 * forward and up history and a breadcrumb bar. Each move sets current, then loading() lists the
 * folder on a worker thread and posts a new FileAdapter and breadcrumbs back through handler.
 * Selections are kept as positions in files inside selectedIdxes. Operations, bookmarks and sort
 * choices are picked in separate activities and come back through onActivityResult, which reads
 * that same selection. View mode, sort key, sort direction and settings live in default shared
 * preferences, while path, history and selection survive recreation through the saved-state
 * bundle.
 */
package com.fenverix.android.woodfilemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenverix.android.woodfilemanager.api.AdmobUtils;
import com.fenverix.android.woodfilemanager.api.AlertUtils;
import com.fenverix.android.woodfilemanager.api.Constants;
import com.fenverix.android.woodfilemanager.api.FileUtils;
import com.fenverix.android.woodfilemanager.api.OperationUtils;
import com.fenverix.android.woodfilemanager.api.Utils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Stack;

public class Main extends Activity {
	
	/**
	 * View modes, cycled in this order by changeViewMode and stored under "view_mode" both in
	 * preferences and in the saved-state bundle.
	 */
	public static final int GRID_VIEW = 0;
	public static final int LIST_VIEW = 1;
	public static final int DETAILS_VIEW = 2;
	/**
	 * Request codes tell results apart in onActivityResult; the sort picker's is
	 * Constants.REQUEST_CODE_SORT_BY.
	 */
	private final int BOOK_MARK_REQUEST_CODE = 1107030323;
	private final int OPERATION_REQUEST_CODE = 1107050612;
	/**
	 * Created when the activity is constructed, so it posts to the main thread; loadFiles and
	 * loading rely on it to touch views from the worker thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Accepted by isHome as a second home path, besides the one FileUtils reports.
	 */
	private String SDCARD_OLD_VERSION_PATH = "/sdcard";
	private GridView gridView;
	private ListView listView;
	private ListView detailsView;
	private ViewGroup navigateBar;
	private HorizontalScrollView titleScroller;
	private TextView infoLabel;
	private FileAdapter adapter;
	/**
	 * Folder being shown; every navigation path assigns it before calling loading().
	 */
	private File current;
	private int viewMode;
	private Button multiSelectBtn;
	private boolean isMultiSelectMode = false;
	/**
	 * Holds positions into files, not the files themselves, so the entries only mean something
	 * against the listing they were chosen from; refresh and loading clear them.
	 */
	private HashSet<Integer> selectedIdxes = new HashSet<Integer>();
	/**
	 * Current listing, with hidden entries removed and sorted; each successful loadFiles call
	 * replaces it.
	 */
	private File[] files;
	/**
	 * History depth cap; pushToStack drops the oldest entries beyond it.
	 */
	private static final int STACK_MAX_SIZE = 20;
	/**
	 * Folders to return to with back(); stackForward holds those left by back() and is cleared by
	 * any fresh navigation.
	 */
	private Stack<File> stackBack = new Stack<File>();
	private Stack<File> stackForward = new Stack<File>();
	private String home;
	private View backBtn;
	private View upBtn;
	private View forwardBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setScreenOrientation(this);// set screen orientation first.
		setContentView(R.layout.main);
		// A recreated activity takes view mode, path, history and selection from the bundle; a
		// fresh start takes only the view mode from preferences.
		if (savedInstanceState != null) {
			restoreInstanceState(savedInstanceState);
		} else {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);
			viewMode = prefs.getInt("view_mode", GRID_VIEW);
		}
		home = FileUtils.getSDCardPath();
		Bundle bundle = getIntent().getExtras();
		// The intent's "current_path" extra applies only when there is no usable restored path. An
		// empty or missing extra opens home, and a path that no longer exists falls back to home
		// after an alert.
		if (current == null || !(current.exists())) {
			String path = null;
			if (bundle != null)
				path = bundle.getString("current_path");
			if (path == null || path.equals("")) {
				current = new File(home);
			} else {
				current = new File(path);
				if (!current.exists()) {
					FileUtils.alert(this,
							"Current folder doesn't exist");
					current = new File(home);
				}
				// Runs only when launched with an explicit path, and toggles the toolbar from
				// whatever visibility the layout gave it.
				showOrHideToolBar(this);
			}
		}
		// init must run before loading, since disableAndEnable and the posted adapter code use the
		// views init looks up.
		init();
		loading();
		AdmobUtils.showAd(this, (LinearLayout) findViewById(R.id.id_hold));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Below home, Back climbs one folder instead of leaving. Super is not called on that path,
		// so the default back handling does not run; at home or at the root it does.
		if (keyCode == KeyEvent.KEYCODE_BACK && !isHome(current)
				&& current.getParentFile() != null) {
			up();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A bookmarked folder is entered like any other move, growing back history and clearing
		// forward, unless it is already shown; a bookmarked file is opened instead.
		if (requestCode == BOOK_MARK_REQUEST_CODE && resultCode == RESULT_OK) {
			String path = data.getExtras().getString("bookmarked_path");
			File f = new File(path);
			if (f.exists()) {
				if (f.isDirectory()) {
					if (!current.getPath().equals(path)) {
						pushToStack(
								stackBack, current);
						stackForward.clear();
						current = f;
						loading();
					}
				} else {
					FileUtils.openFile(this, f);
				}
			} else {
				AlertUtils
				.alert(this, "bookmarked path doesn't Exist!");
			}
		} else if (requestCode == OPERATION_REQUEST_CODE
				&& resultCode == RESULT_OK) {
			try {
				String item = data.getExtras().getString(Operations.EXTRAS_KEY_OBJECT_NAME);
				// The selection is gathered before it may be cleared, so the operation still
				// receives the chosen files.
				ArrayList<File> selected = new ArrayList<File>();
				for (Integer i : selectedIdxes) {
					selected.add(files[i.intValue()]);
				}
				// Outside multi-select the selection was the single long-pressed item, so it is
				// dropped once used; in multi-select it stays for further operations.
				if (!isMultiSelectMode) {
					selectedIdxes.clear();
				}
				OperationUtils.doOperation(item, selected, this,
						isMultiSelectMode, current, handler);
			} catch (Exception e) {
				AlertUtils.alertError(this);
			}
		} else if (requestCode == OPERATION_REQUEST_CODE
				&& resultCode != RESULT_OK) {
			// A cancelled operation dialog also discards a single-select selection, so the
			// long-pressed item does not stay selected.
			if (!isMultiSelectMode) {
				selectedIdxes.clear();
			}
		} else if (requestCode == Constants.REQUEST_CODE_SORT_BY
				&& resultCode == RESULT_OK) {
			String item = data.getExtras().getString(Operations.EXTRAS_KEY_OBJECT_NAME);
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(this);
			int oldType = pref.getInt(Constants.PREF_KEY_SORT_BY, Constants.PREF_VALUE_SORT_BY_NAME);
			int newType = -1;
			boolean isAsc = pref.getBoolean(Constants.PREF_KEY_SORT_AS_ASC, true);
			// Maps the returned label to a sort key; a label matching none of these leaves newType
			// at -1.
			if (item.equals(Constants.OPTION_DISPLAY_NAME_SORT_BY_NAME)) {
				newType = Constants.PREF_VALUE_SORT_BY_NAME;
			} else if (item.equals(Constants.OPTION_DISPLAY_NAME_SORT_BY_SIZE)) {
				newType = Constants.PREF_VALUE_SORT_BY_SIZE;
			} else if (item.equals(Constants.OPTION_DISPLAY_NAME_SORT_BY_TYPE)) {
				newType = Constants.PREF_VALUE_SORT_BY_TYPE;
			} else if (item.equals(Constants.OPTION_DISPLAY_NAME_SORT_BY_DATE_MODIFIED)) {
				newType = Constants.PREF_VALUE_SORT_BY_MODIFIED_TIME;
			}
			// Picking the current key again flips direction, and any other key starts ascending.
			// For example, from name ascending, choosing name gives name descending, and then
			// choosing size gives size ascending.
			if (newType == oldType) {
				if (isAsc) {
					isAsc = false;
				} else {
					isAsc = true;
				}
			} else {
				isAsc = true;
			}
			sort(newType, isAsc);
		}
	}
	
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Path, history, view mode and selection go into the bundle so restoreInstanceState can
		// rebuild them after recreation.
		saveInstanceState(outState);
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// The adapter is closed only if a listing ever got far enough to create one.
		FileUtils.clear();
		if (adapter != null)
			adapter.close();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only the frame background follows rotation here; landscape and portrait each have their
		// own drawable, and other orientations leave it unchanged.
		int orientation = newConfig.orientation;
		View frame = findViewById(R.id.main_frame);
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			frame
					.setBackgroundResource(R.drawable.bg_lans);
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			frame
					.setBackgroundResource(R.drawable.bg);
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	public boolean onMenuOpened(int featureId, Menu menu) {
		super.onMenuOpened(featureId, menu);
		if (menu != null) {
			MenuItem showOrHideToolBar = menu
					.findItem(R.id.menu_show_or_hide_toolbar);
			View toolBar = findViewById(R.id.tool_bar);
			// isShow is true when the toolbar is hidden, so the item's title names the action the
			// item would perform.
			boolean isShow = (toolBar.getVisibility() != View.VISIBLE);
			if (isShow) {
				showOrHideToolBar.setTitle("Show Toolbar");
			} else {
				showOrHideToolBar.setTitle("Hide Toolbar");
			}
		}
		return true;
	}

	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_show_or_hide_toolbar:
			showOrHideToolBar(this);
			break;
		case R.id.menu_operation:
			showOptionsDialog();
			break;
		}
		// Handled items still fall through to super, whose return value is passed on.
		return super.onMenuItemSelected(featureId, item);
	}
	
	private void init() {
		gridView = (GridView) findViewById(R.id.file_grid);
		listView = (ListView) findViewById(R.id.file_list);
		detailsView = (ListView) findViewById(R.id.file_details_list);
		navigateBar = (ViewGroup) findViewById(R.id.navigate_bar);
		titleScroller = (HorizontalScrollView) findViewById(R.id.title_scroller);
		infoLabel = (TextView) findViewById(R.id.info_label);
		gridView.setOnItemClickListener(onItemClickListener);
		gridView.setOnItemLongClickListener(onItemLongClickListener);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnItemLongClickListener(onItemLongClickListener);
		detailsView.setOnItemClickListener(onItemClickListener);
		detailsView.setOnItemLongClickListener(onItemLongClickListener);
		// Only the view matching viewMode is shown; all three share one adapter and the same
		// listeners.
		if (viewMode == GRID_VIEW) {
			listView.setVisibility(View.GONE);
			detailsView.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
		} else if (viewMode == LIST_VIEW) {
			gridView.setVisibility(View.GONE);
			detailsView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else if (viewMode == DETAILS_VIEW) {
			gridView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			detailsView.setVisibility(View.VISIBLE);
		}
		upBtn = findViewById(R.id.up);
		upBtn.setOnClickListener(onClickListener);
		backBtn = findViewById(R.id.back);
		backBtn.setOnClickListener(onClickListener);
		forwardBtn = findViewById(R.id.forward);
		forwardBtn.setOnClickListener(onClickListener);
		findViewById(R.id.new_folder).setOnClickListener(onClickListener);
		multiSelectBtn = (Button) findViewById(R.id.multi_select);
		multiSelectBtn.setOnClickListener(onClickListener);
		findViewById(R.id.view).setOnClickListener(onClickListener);
		findViewById(R.id.close).setOnClickListener(onClickListener);
		findViewById(R.id.operations).setOnClickListener(onClickListener);
		findViewById(R.id.bookmark).setOnClickListener(onClickListener);
		findViewById(R.id.help).setOnClickListener(onClickListener);
		findViewById(R.id.sort).setOnClickListener(onClickListener);
		findViewById(R.id.storage).setOnClickListener(onClickListener);
		findViewById(R.id.settings).setOnClickListener(onClickListener);
		findViewById(R.id.toolbar_controler).setOnClickListener(onClickListener);
	}
	
	private void restoreInstanceState(Bundle savedInstanceState) {
		isMultiSelectMode = savedInstanceState.getBoolean(
				"is_multi_select", false);
		// Selection indices are restored only in multi-select, since outside it a selection lives
		// only between a long press and the operation result.
		viewMode = savedInstanceState.getInt("view_mode", GRID_VIEW);
		if (isMultiSelectMode) {
			ArrayList<Integer> list = savedInstanceState
					.getIntegerArrayList("selected_item_idxes");
			if (list != null) {
				for (Integer e : list) {
					selectedIdxes.add(e);
				}
			}
		}
		String path = savedInstanceState.getString("current_path");
		// The path is restored even if it no longer exists; onCreate then checks it and falls back
		// to the intent or to home.
		current = new File(path);
		ArrayList<String> back = savedInstanceState
				.getStringArrayList("back_stack");
		Utils.stringListToStack(back, stackBack);
		ArrayList<String> forward = savedInstanceState
				.getStringArrayList("forward_stack");
		Utils.stringListToStack(forward, stackForward);
	}
	
	private void saveInstanceState(Bundle outState) {
		outState.putBoolean("is_multi_select", isMultiSelectMode);
		outState.putInt("view_mode", viewMode);
		outState.putString("current_path", current.getAbsolutePath());
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (Integer e : selectedIdxes) {
			list.add(e);
		}
		outState.putIntegerArrayList("selected_item_idxes", list);
		outState
				.putStringArrayList("back_stack", Utils.stackToStringList(stackBack));
		outState.putStringArrayList("forward_stack", Utils
				.stackToStringList(stackForward));
	}

	/**
	 * Reloads on the caller's thread and drops the selection, since old positions may not match
	 * the new listing.
	 */
	public void refresh() {
		loadFiles();
		selectedIdxes.clear();
		adapter.refresh(files, selectedIdxes, null);
	}

	/**
	 * Works like refresh, but marks as highlighted each entry whose absolute path is in
	 * highlightFileName: with files [/s/a, /s/b] and highlights [/s/b], position 1 is highlighted.
	 */
	public void refresh(ArrayList<String> highlightFileName) {
		loadFiles();
		selectedIdxes.clear();
		int length = files.length;
		HashSet<Integer> highlightIdxes = new HashSet<Integer>();
		for (int i = 0; i != length; i++) {
			String name = files[i].getAbsolutePath();
			if (highlightFileName.contains(name)) {
				highlightIdxes.add(i);
			}
		}
		adapter.refresh(files, selectedIdxes, highlightIdxes);
	}
	
	/**
	 * Keeps selectedIdxes as positions, so each one now refers to whatever file sits at that
	 * position in the reloaded listing.
	 */
	protected void refreshKeepSelected() {
		loadFiles();
		adapter.refresh(files, selectedIdxes, null);
	}

	/**
	 * Can run on the worker thread started by loading, so label changes are posted through handler
	 * rather than made directly.
	 */
	private void loadFiles() {
		if (!FileUtils.isSDCardPresent()) {
			handler.post(new Runnable() {
				public void run() {
					infoLabel.setText("SD card unmouted or not present!");
					infoLabel.setVisibility(View.VISIBLE);
				}
			});
		} else {
			// Names starting with a dot are left out, hiding such entries in every view.
			files = current.listFiles(new FileFilter() {
				public boolean accept(File pathname) {
					return !(pathname.getName().startsWith("."));
				}
			});
			// listFiles gives null when the folder cannot be read; the empty array keeps later
			// uses of files.length working.
			if (files == null) {
				files = new File[0];
				handler.post(new Runnable() {
					public void run() {
						infoLabel
								.setText("I got error, sorry!\nplease restart me:(");
						infoLabel.setVisibility(View.VISIBLE);
					}
				});
			} else {
				// Sort key and direction come from the preferences that sort() writes, so a new
				// listing keeps the last chosen order.
				int type = PreferenceManager.getDefaultSharedPreferences(this)
						.getInt(Constants.PREF_KEY_SORT_BY, Constants.PREF_VALUE_SORT_BY_NAME);
				boolean isAsc = PreferenceManager.getDefaultSharedPreferences(
						this).getBoolean(Constants.PREF_KEY_SORT_AS_ASC, true);
				FileUtils.sort(files, type, isAsc);
				handler.post(new Runnable() {
					public void run() {
						// Once the SD card check has passed, the label is shown only for an empty
						// folder, with whatever text it already carries.
						if (files.length == 0) {
							infoLabel.setVisibility(View.VISIBLE);
						} else {
							infoLabel.setVisibility(View.GONE);
						}
					}
				});
			}
		}
	}
	
	/**
	 * Button states are set first, on the calling thread, from the history already pushed. Listing
	 * then happens off the main thread, and a fresh adapter is attached to all three views back on
	 * it.
	 */
	private void loading() {
		disableAndEnable();
		new Thread() {
			public void run() {
				loadFiles();
				// Clearing here means every navigation starts with no selection, in either select
				// mode.
				selectedIdxes.clear();
				handler.post(new Runnable() {
					public void run() {
						// files is still null only if no listing has succeeded yet, for instance
						// when the SD card was missing on the first load; then no adapter or bar
						// is built.
						if (files != null) {
							adapter = new FileAdapter(Main.this, files,
									selectedIdxes, viewMode);
							gridView.setAdapter(adapter);
							listView.setAdapter(adapter);
							detailsView.setAdapter(adapter);
							createNavigateBar();
						}
					}
				});
			};
		}.start();
	}
	
	/**
	 * Up is disabled at home, and back and forward are disabled when their stack is empty. Entries
	 * for folders that no longer exist still count, since back() and forward() skip them only when
	 * pressed.
	 */
	private void disableAndEnable() {
		if (isHome(current)) {
			upBtn.setEnabled(false);
		} else {
			upBtn.setEnabled(true);
		}
		if (stackBack.isEmpty()) {
			backBtn.setEnabled(false);
		} else {
			backBtn.setEnabled(true);
		}
		if (stackForward.isEmpty()) {
			forwardBtn.setEnabled(false);
		} else {
			forwardBtn.setEnabled(true);
		}
	}
	
	/**
	 * Walks from current up toward home, making one crumb per folder, then adds the crumbs in
	 * reverse so the outermost comes first: with home /mnt/sdcard and current /mnt/sdcard/a/b, the
	 * bar reads /sdcard /a /b.
	 */
	private void createNavigateBar() {
		File f = current;
		if (f.isFile()) {
			f = f.getParentFile();
		}
		navigateBar.removeAllViews();
		ArrayList<TextView> btns = new ArrayList<TextView>();
		while (true) {
			TextView btn = new TextView(this);
			btn.setText("/" + f.getName());
			btn
					.setBackgroundResource(R.drawable.navigater_btn);
			btn.setTextColor(getResources().getColor(
					R.color.navigate_bar_text_color));
			btn.setTextSize(20);
			// Each crumb captures its own folder; clicking it navigates there like any other move,
			// growing back history and clearing forward.
			final File temp = f;
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					pushToStack(stackBack, current);
					stackForward.clear();
					current = temp;
					loading();
				}
			});
			btns.add(btn);
			// stop at home, or at the file system root for paths outside home
			if (isHome(f) || f.getParentFile() == null) {
				int size = btns.size();
				for (int i = size - 1; i >= 0; i--) {
					navigateBar.addView(btns.get(i));
				}
				// The scroll is delayed so it runs after the new crumbs are laid out, bringing the
				// deepest folder into view.
				handler.postDelayed(new Runnable() {
					public void run() {
						titleScroller.smoothScrollBy(480, 0);
					}
				}, 100);
				break;
			}
			f = f.getParentFile();
		}
	}
	
	private final boolean isHome(File f) {
		String path = f.getAbsolutePath();
		// Case-insensitive match against either home spelling; the up button state and the
		// back-key handling both depend on it.
		return path
				.equalsIgnoreCase(SDCARD_OLD_VERSION_PATH)
				|| path.equalsIgnoreCase(home);
	}
	
	private void up() {
		// the file system root has no parent to climb to
		if (current.getParentFile() == null) {
			return;
		}
		// Order matters: the folder being left is pushed before current changes, and forward
		// history is dropped, as in a browser.
		pushToStack(stackBack, current);
		stackForward.clear();
		current = current.getParentFile();
		loading();
	}
	
	private void back() {
		// Pops until an entry still exists, discarding missing folders on the way; if none exists,
		// nothing changes except that the stack empties. The folder being left goes onto the
		// forward stack.
		while (!stackBack.empty()) {
			File temp = stackBack.pop();
			if (temp.exists()) {
				pushToStack(stackForward, current);
				current = temp;
				loading();
				break;
			}
		}
	}
	
	/**
	 * Pushes, then trims from the bottom, where index 0 is the oldest entry of a Stack: with 20
	 * entries, a 21st push removes the earliest one, leaving 20.
	 */
	private void pushToStack(Stack<File> stack, File bean) {
		stack.push(bean);
		while (stack.size() > STACK_MAX_SIZE){
			stack.remove(0);
		}
	}
	
	private void forward() {
		// Mirrors back(): it skips missing folders and pushes the folder being left onto the back
		// stack, but does not clear forward.
		while (!stackForward.empty()) {
			File temp = stackForward.pop();
			if (temp.exists()) {
				pushToStack(stackBack, current);
				current = temp;
				loading();
				break;
			}
		}
	}

	private void changeViewMode() {
		// Cycles 0, 1, 2 and wraps: from DETAILS_VIEW (2), 3 % 3 gives GRID_VIEW (0). The choice
		// is saved at once, so new launches start in it.
		viewMode++;
		viewMode %= 3;
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(
				"view_mode", viewMode).commit();
		if (viewMode == GRID_VIEW) {
			listView.setVisibility(View.GONE);
			detailsView.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
		} else if (viewMode == LIST_VIEW) {
			gridView.setVisibility(View.GONE);
			detailsView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else if (viewMode == DETAILS_VIEW) {
			gridView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			detailsView.setVisibility(View.VISIBLE);
		}
		if (adapter != null) {
			adapter.setViewMode(viewMode);
		}
	}
	
	/**
	 * Switching either way always starts from an empty selection, and the button drawable is
	 * updated to show the mode.
	 */
	public void changeSelectMode() {
		isMultiSelectMode = !isMultiSelectMode;
		if (isMultiSelectMode) {
			multiSelectBtn
					.setBackgroundResource(R.drawable.multi_select_on);
		} else {
			multiSelectBtn
					.setBackgroundResource(R.drawable.multi_select_off);
		}
		selectedIdxes.clear();
		if (adapter != null) {
			adapter.refresh(files, selectedIdxes, null);
		}
	}
	
	/**
	 * Static and keyed only on the toolbar's current visibility, so each call flips it, with a
	 * slide animation that matches the new state.
	 */
	private static void showOrHideToolBar(Activity activity) {
		View toolBar = activity.findViewById(R.id.tool_bar);
		if (toolBar.getVisibility() == View.VISIBLE) {
			toolBar.setVisibility(View.GONE);
			Animation slideHideAnim = AnimationUtils.loadAnimation(activity,
					R.anim.slide_hide);
			toolBar.startAnimation(slideHideAnim);
		} else {
			toolBar.setVisibility(View.VISIBLE);
			Animation slideShowAnim = AnimationUtils.loadAnimation(activity,
					R.anim.slide_show);
			toolBar.startAnimation(slideShowAnim);
		}
	}
	
	/**
	 * Order matches the which index handled in showSettingsDialog: 0 is thumbnails and 1 is
	 * auto-rotate.
	 */
	private static final String[] ITEMS = { "Show Thumbnails for Images",
			"Auto-rotate Screen" };

	private void showSettingsDialog() {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);
		boolean showThrumbnail = pref.getBoolean(
				"show_thrumbnail", true);
		boolean autoRotateScreen = pref.getBoolean(
				"auto_rotate_screen", true);
		final SharedPreferences.Editor editor = pref.edit();
		boolean[] defaultValues = { showThrumbnail, autoRotateScreen };
		// Each tick is saved and applied immediately, without waiting for the dialog to close.
		DialogInterface.OnMultiChoiceClickListener onMultiChoiceClickListener = new DialogInterface.OnMultiChoiceClickListener() {
			public void onClick(DialogInterface dialog, int which,
					boolean isChecked) {
				if (which == 0) {
					editor.putBoolean("show_thrumbnail",
							isChecked).commit();
					adapter.refreshThumbnail(isChecked);
				} else if (which == 1) {
					editor.putBoolean("auto_rotate_screen",
							isChecked).commit();
					Utils.setScreenOrientation(Main.this);
				}
			}
		};
		new AlertDialog.Builder(this).setMultiChoiceItems(ITEMS,
				defaultValues, onMultiChoiceClickListener).setNegativeButton("Close", null).create().show();
	}
	
	private final void showSortByDialog() {
		int type = PreferenceManager.getDefaultSharedPreferences(this).getInt(
				Constants.PREF_KEY_SORT_BY, Constants.PREF_VALUE_SORT_BY_NAME);
		// Marked index per key: name 0, type 1, modified time 2, size 3; an unknown key marks 0.
		int settingIndex = 0;
		if (type == Constants.PREF_VALUE_SORT_BY_NAME) {
			settingIndex = 0;
		} else if (type == Constants.PREF_VALUE_SORT_BY_TYPE) {
			settingIndex = 1;
		} else if (type == Constants.PREF_VALUE_SORT_BY_MODIFIED_TIME) {
			settingIndex = 2;
		} else if (type == Constants.PREF_VALUE_SORT_BY_SIZE) {
			settingIndex = 3;
		}
		// The picker returns the chosen label, which onActivityResult maps back to a key and then
		// passes to sort().
		Intent intent = new Intent(this, Operations.class);
		intent.putExtra(Operations.EXTRAS_KEY_ITEMS, Constants.SORT_BY_DISPLAY_ITEMS);
		intent.putExtra(Operations.EXTRAS_KEY_MARKED_INDEX, settingIndex);
		intent.putExtra(Operations.EXTRAS_KEY_MARKED_TYPE, Operations.MARKED_TYPE_NORMAL);
		startActivityForResult(intent, Constants.REQUEST_CODE_SORT_BY);
	}
	
	private void sort(int type, boolean isAsc) {
		ArrayList<Integer> hashCodes = null;
		try {
			// In multi-select, selected positions are turned into their files' hash codes before
			// reordering and back into positions afterwards, so the same files stay selected after
			// the sort moves them.
			if (isMultiSelectMode && !selectedIdxes.isEmpty()) {
				hashCodes = Utils.selectedIdxesToObjectHashCodes(
						files, selectedIdxes);
			}
			FileUtils.sort(files, type, isAsc);
			// Saved so that later loadFiles calls reuse this order.
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putInt(Constants.PREF_KEY_SORT_BY, type).putBoolean(
							Constants.PREF_KEY_SORT_AS_ASC, isAsc).commit();
			if (isMultiSelectMode && !selectedIdxes.isEmpty()) {
				selectedIdxes = Utils.objectHashCodesToSelectedIdexs(
						files, hashCodes);
			}
			adapter.refresh(files, selectedIdxes, null);
			AlertUtils.alert(this, "Mission Completed:)");
		} catch (Exception e) {
			// Any failure while sorting, saving or refreshing shows the generic error alert
			// instead of propagating.
			AlertUtils.alertError(this);
		}
	}
	
	private void showHelpDialog() {
		Intent intent = new Intent(this, Help.class);
		startActivity(intent);
	}
	
	private void showBookMarkDialog() {
		Intent i = new Intent(this, Bookmarks.class);
		startActivityForResult(i, BOOK_MARK_REQUEST_CODE);
	}
	
	private void showSDCardUsageDialog() {
		Intent i = new Intent(this, StorageUsage.class);
		startActivity(i);
	}
	
	/**
	 * The options offered depend on the files at the selected positions; the choice returns under
	 * OPERATION_REQUEST_CODE, where the selection is read again.
	 */
	private final void showOptionsDialog() {
		ArrayList<File> selected = new ArrayList<File>();
		for (Integer i : selectedIdxes) {
			selected.add(files[i.intValue()]);
		}
		String[] items = OperationUtils.getOptionItems(selected);
		Intent intent = new Intent(this, Operations.class);
		intent.putExtra(Operations.EXTRAS_KEY_ITEMS, items);
		startActivityForResult(intent, OPERATION_REQUEST_CODE);
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Every button shares this listener, dispatched by view id; any exception from an
			// action is shown as the generic error alert.
			try {
				int id = v.getId();
				if(id == R.id.close){
					finish();
				}else if(id == R.id.up){
					up();
				}else if(id == R.id.back){
					back();
				}else if(id == R.id.forward){
					forward();
				}else if(id == R.id.new_folder){
					FileUtils.newFolder(Main.this, current);
				}else if(id == R.id.multi_select){
					changeSelectMode();
				}else if(id == R.id.operations){
					showOptionsDialog();
				}else if(id == R.id.sort){
					showSortByDialog();
				}else if(id == R.id.view){
					changeViewMode();
				}else if(id == R.id.help){
					showHelpDialog();
				}else if(id == R.id.bookmark){
					showBookMarkDialog();
				}else if(id == R.id.storage){
					showSDCardUsageDialog();
				}else if(id == R.id.settings){
					showSettingsDialog();
				}else if(id == R.id.toolbar_controler){
					showOrHideToolBar(Main.this);
				}
			} catch (Exception e) {
				AlertUtils.alertError(Main.this);
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// In multi-select a tap toggles the position and redraws; otherwise a file is opened,
			// and a folder is entered with the usual history update.
			if (isMultiSelectMode) {
				if (selectedIdxes.contains(position)) {
					selectedIdxes.remove(position);
				} else {
					selectedIdxes.add(position);
				}
				adapter.refresh(files, selectedIdxes, null);
			} else {
				File me = files[position];
				if (me.isFile()) {
					FileUtils.openFile(Main.this, me);
				} else {
					pushToStack(stackBack, current);
					stackForward.clear();
					current = me;
					loading();
				}
			}
		}
	};

	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (isMultiSelectMode) {
				// A position that is already selected is left as it is, so a long press never
				// deselects.
				if (!selectedIdxes.contains(position)) {
					selectedIdxes.add(position);
					adapter.refresh(files, selectedIdxes, null);
				}
			} else {
				// The long-pressed item is added to the selection so the options dialog acts on
				// it; onActivityResult clears it afterwards, whether the operation runs or is
				// cancelled.
				selectedIdxes.add(position);
			}
			// Returning true consumes the long press, so the regular item click does not also
			// fire.
			showOptionsDialog();
			return true;
		}
	};
}
