/*
 * Chooses which file actions to offer and carries out the one picked. getOptionItems picks a fixed
 * label array from how many files are selected, whether a single item is a directory or a .zip
 * file, and whether FileUtils reports a non-empty clipboard; doOperation then matches the chosen
 * label and hands the work to FileUtils, BookmarkUtils or AlertUtils. Labels are compared by
 * string equality, so the arrays and doOperation must use these same constants.
 */
package com.fenverix.android.woodfilemanager.api;

import android.os.Handler;

import com.fenverix.android.woodfilemanager.Main;

import java.io.File;
import java.util.ArrayList;

public class OperationUtils {
	
	public static final String OPTIONS_ZIP_TO = "Zip";

	public static final String OPTIONS_SHARE = "Share & Send";

	public static final String OPTIONS_BOOKMARK = "Bookmark it";

	public static final String OPTIONS_ADD_TO_HOME = "Add to Home";

	public static final String OPTIONS_RENAME = "Rename";

	public static final String OPTIONS_COPY = "Copy";

	public static final String OPTIONS_CUT = "Cut";

	public static final String OPTIONS_PASTE = "Paste";

	public static final String OPTIONS_DELETE = "Delete";
	
	public static final String OPTIONS_PROPERTIES = "Properties";
	
	public static final String OPTIONS_NEW = "New";
	
	public static final String OPTIONS_UNZIP = "Extract";

	/**
	 * getOptionItems returns these shared arrays themselves, so callers must not modify them.
	 */
	static final String[] NO_SELECTED_NO_CLIP_BOARD = new String[] {
			OPTIONS_NEW, OPTIONS_PROPERTIES };
	
	static final String[] NO_SELECTED_CLIP_BOARD_EXISTED = new String[] {
			OPTIONS_NEW, OPTIONS_PASTE, OPTIONS_PROPERTIES };

	/**
	 * Only directories get Add to Home, only plain files and zips get Share, and Extract takes the
	 * place of Zip for .zip files.
	 */
	static final String[] SINGLE_SELECTED_DIR_NO_CLIP_BOARD = new String[] {
			OPTIONS_RENAME, OPTIONS_COPY, OPTIONS_CUT, OPTIONS_DELETE,
			OPTIONS_BOOKMARK, OPTIONS_ADD_TO_HOME, OPTIONS_ZIP_TO, OPTIONS_PROPERTIES };

	static final String[] SINGLE_SELECTED_FILE_NO_CLIP_BOARD = new String[] {
			OPTIONS_RENAME, OPTIONS_COPY, OPTIONS_CUT, OPTIONS_DELETE, OPTIONS_SHARE,
			OPTIONS_BOOKMARK, OPTIONS_ZIP_TO, OPTIONS_PROPERTIES };
	
	static final String[] SINGLE_SELECTED_DIR_CLIP_BOARD_EXISTED = new String[] {
			OPTIONS_RENAME, OPTIONS_COPY, OPTIONS_CUT, OPTIONS_PASTE, OPTIONS_DELETE,
			OPTIONS_BOOKMARK, OPTIONS_ADD_TO_HOME, OPTIONS_ZIP_TO, OPTIONS_PROPERTIES };

	static final String[] SINGLE_SELECTED_FILE_CLIP_BOARD_EXISTED = new String[] {
			OPTIONS_RENAME, OPTIONS_COPY, OPTIONS_CUT, OPTIONS_PASTE, OPTIONS_DELETE,
			OPTIONS_SHARE, OPTIONS_BOOKMARK, OPTIONS_ZIP_TO, OPTIONS_PROPERTIES };
	
	static final String[] SINGLE_SELECTED_ZIP_CLIP_BOARD_EXISTED = new String[] {
			OPTIONS_RENAME, OPTIONS_COPY, OPTIONS_CUT, OPTIONS_PASTE, OPTIONS_DELETE,
			OPTIONS_SHARE, OPTIONS_BOOKMARK, OPTIONS_UNZIP, OPTIONS_PROPERTIES };
	
	static final String[] SINGLE_SELECTED_ZIP_NO_CLIP_BOARD = new String[] {
			OPTIONS_RENAME, OPTIONS_COPY, OPTIONS_CUT, OPTIONS_DELETE, OPTIONS_SHARE,
			OPTIONS_BOOKMARK, OPTIONS_UNZIP, OPTIONS_PROPERTIES };

	/**
	 * Multi-selection drops the actions that work on one item: rename, share, bookmark, add to
	 * home and extract.
	 */
	static final String[] MULTI_SELECTED_NO_CLIP_BOARD = new String[] {
			OPTIONS_COPY, OPTIONS_CUT, OPTIONS_DELETE, OPTIONS_ZIP_TO, OPTIONS_PROPERTIES };

	static final String[] MULTI_SELECTED_CLIP_BOARD_EXISTED = new String[] {
			OPTIONS_COPY, OPTIONS_CUT, OPTIONS_PASTE, OPTIONS_DELETE, OPTIONS_ZIP_TO, OPTIONS_PROPERTIES };
	
	public static final String[] getOptionItems(ArrayList<File> selected) {
		String[] ret = null;
		// Null and empty selections are treated alike; both clipboard states are handled here, so
		// the later size() calls never see null.
		if ((selected == null || selected.size() == 0)
				&& FileUtils.isClipBoardEmpty()) {
			ret = NO_SELECTED_NO_CLIP_BOARD;
		} else if ((selected == null || selected.size() == 0)
				&& !FileUtils.isClipBoardEmpty()) {
			ret = NO_SELECTED_CLIP_BOARD_EXISTED;
		} else if (selected.size() == 1 && FileUtils.isClipBoardEmpty()) {
			File file = selected.get(0);
			if (file.isDirectory()) {
				ret = SINGLE_SELECTED_DIR_NO_CLIP_BOARD;
			} else if (FileUtils.getExtension(file.getName()).equalsIgnoreCase("zip")) {
				ret = SINGLE_SELECTED_ZIP_NO_CLIP_BOARD;
			} else {
				ret = SINGLE_SELECTED_FILE_NO_CLIP_BOARD;
			}
		} else if (selected.size() == 1 && !FileUtils.isClipBoardEmpty()) {
			File file = selected.get(0);
			if (file.isDirectory()) {
				ret = SINGLE_SELECTED_DIR_CLIP_BOARD_EXISTED;
			} else if (FileUtils.getExtension(file.getName()).equalsIgnoreCase("zip")) {
				ret = SINGLE_SELECTED_ZIP_CLIP_BOARD_EXISTED;
			} else {
				ret = SINGLE_SELECTED_FILE_CLIP_BOARD_EXISTED;
			}
		} else if (selected.size() > 1 && FileUtils.isClipBoardEmpty()) {
			ret = MULTI_SELECTED_NO_CLIP_BOARD;
		} else if (selected.size() > 1 && !FileUtils.isClipBoardEmpty()) {
			ret = MULTI_SELECTED_CLIP_BOARD_EXISTED;
		}
		return ret;
	}
	
	/**
	 * name must be non-null; a label matching no branch does nothing.
	 */
	public static final void doOperation(
			final String name, final ArrayList<File> selected, 
			final Main main, final boolean isMultiSelectMode, 
			final File current, final Handler uiHandler) {
		// Single-item actions read only selected.get(0) and rely on getOptionItems offering them
		// only for one selection.
		if (name.equals(OPTIONS_RENAME)) {
			FileUtils.rename(main, selected.get(0));
		} else if (name.equals(OPTIONS_COPY)) {
			FileUtils.copy(main, selected);
			// After copy or cut in multi-select mode, main.changeSelectMode is called to switch
			// the select mode.
			if (isMultiSelectMode) {
				main.changeSelectMode();
			}
		} else if (name.equals(OPTIONS_CUT)) {
			FileUtils.cut(main, selected);
			if (isMultiSelectMode) {
				main.changeSelectMode();
			}
		} else if (name.equals(OPTIONS_PASTE)) {
			// Paste goes into the selected item only when exactly one is selected and it is a
			// directory; a single selected file or two selected folders paste into current.
			if (selected == null || selected.size() != 1) {
				FileUtils.paste(main, current, uiHandler);
			} else if (selected != null && selected.size() == 1) {
				File temp = selected.get(0);
				if (temp.isDirectory()) {
					FileUtils.paste(main, temp, uiHandler);
				} else {
					FileUtils.paste(main, current, uiHandler);
				}
			}
		} else if (name.equals(OPTIONS_BOOKMARK)) {
			// The toast reports whether the preference commit succeeded.
			if (BookmarkUtils.bookmark(main, selected.get(0))) {
				AlertUtils.alertSuccessed(main);
			} else {
				AlertUtils.alertFailed(main);
			}
		} else if (name.equals(OPTIONS_DELETE)) {
			String content = "Are you sure you want to delete it?";
			if (selected.size() > 1) {
				content = "Are you sure you want to delete these items?";
			}
			// Deletion runs only from the OK button of the confirm dialog; Cancel leaves the files
			// untouched.
			AlertUtils.comfirm(main, content, new AlertUtils.CallBack() {
				
				@Override
				public void ok() {
					FileUtils.delete(main, selected, uiHandler);
				}
			});
		} else if(name.equals(OPTIONS_ZIP_TO)) {
			FileUtils.zip(main, selected, uiHandler);
		} else if(name.equals(OPTIONS_UNZIP)) {
			FileUtils.unzip(main, selected, uiHandler);
		} else if(name.equals(OPTIONS_ADD_TO_HOME)) {
			FileUtils.addToHome(main, selected.get(0));
		} else if(name.equals(OPTIONS_SHARE)) {
			FileUtils.share(main, selected.get(0));
		} else if(name.equals(OPTIONS_PROPERTIES)) {
			// With nothing selected, properties describes the current directory, which is added to
			// the caller's list, or to a new one when there is none.
			ArrayList<File> files = (selected == null) ? new ArrayList<File>() : selected;
			if (files.size() == 0) {
				files.add(current);
			}
			FileUtils.properties(main, files);
		} else if (name.equals(OPTIONS_NEW)) {
			// New creates a folder in current whatever is selected.
			FileUtils.newFolder(main, current);
		}
	}
	
}
