/*
 * Shows the properties of one or more paths passed in the "file_paths" string array extra.
 * onCreate turns the paths into File objects and starts a worker thread running doTask. doTask
 * fills a shared Bean with name, type, parent path and size, and posts a first display. For a
 * multi selection or a single folder, it then walks the tree recursively in fetch, adding to
 * counters and posting a display refresh after each entry. The handler carries every updateToUI
 * call onto the thread that built the activity, and the stoped flag ends the walk and drops
 * pending refreshes.
 */
package com.fenverix.android.woodfilemanager;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.fenverix.android.woodfilemanager.api.FileUtils;

import java.io.File;
import java.util.HashSet;

public class Properties extends Activity {

	/**
	 * Created along with the activity, so runnables posted from the worker thread run on the
	 * thread that built the activity, where the views live.
	 */
	private Handler handler = new Handler();

	private TextView nameView1;
	private TextView valuesView1;

	private TextView nameView2;
	private TextView valuesView2;

	private TextView nameView3;
	private TextView valuesView3;

	private TextView nameView4;
	private TextView valuesView4;

	private TextView nameView5;
	private TextView valuesView5;

	private Bean bean;

	/**
	 * Written only by the walk. multiFilesSize sums the lengths of non-directory entries,
	 * fileCount counts every entry visited including folders, and folderCount counts only
	 * directories.
	 */
	private long multiFilesSize = 0;
	private long folderCount = 0;
	private long fileCount = 0;
	/**
	 * Volatile so that the worker thread sees a stop set on the UI thread.
	 */
	private volatile boolean stoped = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.properties);

		Bundle bundle = getIntent().getExtras();
		// Without extras there is nothing to show, so the screen closes before any view lookup.
		if (bundle == null) {
			finish();
			return;
		}

		init();

		multiFilesSize = 0;
		folderCount = 0;
		fileCount = 0;
		stoped = false;
		bean = new Bean();

		// The first path decides the shown parent path and, for a single selection, also the name
		// and type.
		String[] paths = bundle.getStringArray("file_paths");
		File[] files = new File[paths.length];
		int i = 0;
		for (String path : paths) {
			files[i++] = new File(path);
		}

		loading(files);
	}

	/**
	 * Leaving the screen any way, not only by Close, stops the walk.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stoped = true;
	}

	private void init() {
		nameView1 = (TextView) findViewById(R.id.props1_name);
		valuesView1 = (TextView) findViewById(R.id.props1_value);

		nameView2 = (TextView) findViewById(R.id.props2_name);
		valuesView2 = (TextView) findViewById(R.id.props2_value);

		nameView3 = (TextView) findViewById(R.id.props3_name);
		valuesView3 = (TextView) findViewById(R.id.props3_value);

		nameView4 = (TextView) findViewById(R.id.props4_name);
		valuesView4 = (TextView) findViewById(R.id.props4_value);

		nameView5 = (TextView) findViewById(R.id.props5_name);
		valuesView5 = (TextView) findViewById(R.id.props5_value);

		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText("Properties");

		View close = findViewById(R.id.close);
		close.setOnClickListener(onClickListener);
	}

	/**
	 * Listing and measuring run on a new thread so they do not block the UI thread.
	 */
	private void loading(final File[] files) {
		new Thread() {
			@Override
			public void run() {
				doTask(files);
			}
		}.start();
	}

	/**
	 * get properties from the files
	 * 
	 * @param files
	 *            the files to analyze
	 */
	private void doTask(File[] files) {
		File file = files[0];
		bean.isMultiFiles = (files.length == 1) ? false : true;
		if (bean.isMultiFiles) {
			bean.name = "(Multi File)";
			// The counters are still zero here, so this reads "0 Files 0 Folders " until fetch
			// updates it.
			bean.including = formatName(fileCount, folderCount);
			bean.isSingleFolder = false;
		} else {
			bean.name = file.getName();
			bean.isSingleFolder = file.isDirectory();
			if (bean.isSingleFolder) {
				bean.including = formatName(fileCount, folderCount);
			} else {
				bean.including = "";
			}
		}
		bean.type = getType(files);
		// Only the first file's parent is shown, even when several files are selected.
		bean.path = file.getParent();
		// Starts as the first file's own length. For a multi selection or a folder, fetch
		// overwrites it with the summed total after the first entry.
		bean.size = formatSize(file.length());

		handler.post(new Runnable() {
			public void run() {
				updateToUI();
			}
		});

		if (bean.isMultiFiles) {
			fetch(files);
		} else {
			if (bean.isSingleFolder) {
				// A plain file gets no walk. A folder walks its children, so the folder itself is
				// not added to folderCount.
				files = file.listFiles();
				fetch(files);
			}
		}
	}

	private void fetch(File[] files) {
		// Checked on entry so that recursive calls return as soon as Close or onDestroy sets the
		// flag.
		if (stoped) {
			return;
		}

		// listFiles gives null for a path it cannot list, and such an entry adds nothing.
		if (files != null) {
			for (File file : files) {
				if (stoped) {
					break;
				}

				if (file.isDirectory()) {
					// Depth first, so a subfolder's contents are counted before the subfolder
					// itself. Recursion depth follows the nesting depth.
					fetch(file.listFiles());
					folderCount++;
				} else {
					multiFilesSize += file.length();
				}
				// Counts every entry. A folder holding a.txt and sub/b.txt ends as "3 Files 1
				// Folders ".
				fileCount++;
				bean.including = formatName(fileCount, folderCount);
				bean.size = formatSize(multiFilesSize);
				// Each runnable reads the shared bean when it runs, so it shows the newest values
				// rather than those at posting time.
				handler.post(new Runnable() {
					public void run() {
						if (!stoped) {
							updateToUI();
						}
					}
				});
			}
		}
	}

	private String getType(File[] files) {
		StringBuilder buf = new StringBuilder();

		if (files.length != 1) {
			String type;
			HashSet<String> typeSet = new HashSet<String>();
			boolean show_multi_file_type = false;

			for (File file : files) {
				if (file.isDirectory()) {
					type = "folder";
				} else {
					type = FileUtils.getExtension(file.getName());
				}
				// The set holds at most one type: it is added to only when empty or already
				// holding it, so the first differing type sets the flag and stops the loop.
				if (typeSet.size() == 0 || typeSet.contains(type)) {
					typeSet.add(type);
					continue;
				}

				show_multi_file_type = true;
				break;
			}

			if (show_multi_file_type) {
				buf.append("Mulli File Type");
			} else {
				// Every entry has the same type, so the first one stands for all of them.
				if (files[0].isDirectory()) {
					buf.append("All are Folders");
				} else {
					String extName = FileUtils.getExtension(files[0].getName());
					buf.append("All are ").append(extName).append(" Files");
				}
			}
		} else {
			File file = files[0];
			if (file.isDirectory()) {
				buf.append("Folder");
			} else {
				String extName = FileUtils.getExtension(file.getName());
				buf.append(extName).append(" File");
			}
		}

		return buf.toString();
	}

	private static final String formatSize(long size) {
		StringBuilder buf = new StringBuilder();

		// The limits are inclusive: 1024 gives "1024 bytes", while 1025 gives 1025/1024 ≈ 1.001,
		// rounded to "1.0 KB".
		if (size <= 1024) {
			buf.append(size).append(" bytes");
		} else if (size <= 1024 * 1024) {
			buf.append(formatFloat(size / 1024f)).append(" KB");
		} else if (size <= 1024 * 1024 * 1024) {
			buf.append(formatFloat(size / 1024f / 1024f)).append(" MB");
		} else {
			buf.append(formatFloat(size / 1024f / 1024f / 1024f)).append(" GB");
		}

		return buf.toString();
	}

	private static final float formatFloat(float value) {
		// Rounds half up to two decimals for positive values: 1.536 → (int)(153.6 + 0.5) = 154 →
		// 1.54.
		return (int) (value * 100 + 0.5f) / 100f;
	}

	private String formatName(long fileCount, long folderCount) {
		StringBuilder buf = new StringBuilder();
		buf.append(fileCount).append(" Files ");
		buf.append(folderCount).append(" Folders ");
		return buf.toString();
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The flag is set before finish so that the walk stops even before onDestroy runs.
			stoped = true;
			finish();
		}
	};

	/**
	 * A multi selection shows the counts in the first row in place of a name. A single folder adds
	 * a fifth "Including" row. A single file keeps the four default rows.
	 */
	private void updateToUI() {
		String[] names = new String[] { "Name: ", "Type: ", "Path: ", "Size: " };
		String[] values = new String[] { bean.name, bean.type, bean.path, bean.size };

		if (bean.isMultiFiles) {
			names = new String[] { "Name: ", "Type: ", "Path: ", "Size: " };
			values = new String[] { bean.including, bean.type, bean.path, bean.size };
		} else {
			if (bean.isSingleFolder) {
				names = new String[] { "Name: ", "Type: ", "Path: ", "Size: ", "Including: " };
				values = new String[] { bean.name, bean.type, bean.path, bean.size, bean.including };
			}
		}

		// One row view per entry; the fifth row, hidden in the layout, is shown for a single folder.
		nameView1.setText(names[0]);
		valuesView1.setText(values[0]);

		nameView2.setText(names[1]);
		valuesView2.setText(values[1]);

		nameView3.setText(names[2]);
		valuesView3.setText(values[2]);

		nameView4.setText(names[3]);
		valuesView4.setText(values[3]);

		if (names.length > 4) {
			nameView5.setText(names[4]);
			valuesView5.setText(values[4]);
			findViewById(R.id.props5).setVisibility(View.VISIBLE);
		}
	}

	int n = 0;

	/**
	 * Display strings shared by the worker and the UI thread, overwritten in place as the walk
	 * proceeds.
	 */
	private class Bean {
		String name;
		String including;
		String type;
		String path;
		String size;
		boolean isMultiFiles;
		boolean isSingleFolder;
	}

}
