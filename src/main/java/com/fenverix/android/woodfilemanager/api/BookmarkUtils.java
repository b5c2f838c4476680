/*
 * Stores bookmarks in the default shared preferences, one string entry per bookmark keyed by the
 * prefix plus the absolute path, with a JSON object holding name and url as the value. Reading
 * scans every preference key for the prefix, parses each value, drops any that fail to parse, and
 * orders the rest with FileUtils sorting by type. Because the key depends only on the url,
 * bookmarking the same path again overwrites the earlier entry, and deleting needs only the url.
 */
package com.fenverix.android.woodfilemanager.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenverix.android.woodfilemanager.bean.Bookmark;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkUtils {
	
	private static final String DOUBLE_QUOTE = "\"";
	
	public static final String PREFIX = "bookmark_";

	public static final ArrayList<Bookmark> getAllBookMarks(Context ctx) {
		ArrayList<Bookmark> ret = new ArrayList<Bookmark>();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		Set<String> keys = pref.getAll().keySet();
		Iterator<String> iterator = keys.iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			if (key.startsWith(PREFIX)) {
				String jsonStr = pref.getString(key, "");
				Bookmark bookmark = stringToBookmark(jsonStr);
				if (bookmark != null) {
					ret.add(bookmark);
				}
			}
		}
		sort(ret);
		return ret;
	}
	
	/**
	 * Sorting works on File objects, so each bookmark is mapped from a File built from its url and
	 * the sorted files are looked up back in the map; the url-based keys keep urls unique, so no
	 * two bookmarks share a map entry.
	 */
	private static void sort(ArrayList<Bookmark> bookmarks) {
		HashMap<File, Bookmark> map = new HashMap<File, Bookmark>();
		File[] files = new File[bookmarks.size()];
		int i = 0;
		for (Bookmark bookmark : bookmarks) {
			File file = new File(bookmark.url);
			map.put(file, bookmark);
			files[i ++] = file;
		}
		FileUtils.sort(files, Constants.PREF_VALUE_SORT_BY_TYPE, true);
		bookmarks.clear();
		for (File file : files) {
			Bookmark bookmark = map.get(file);
			bookmarks.add(bookmark);
		}
	}
	
	public static void deleteBookmark(Context ctx, Bookmark bookmark) {
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().
				remove(PREFIX + bookmark.url).commit();
	}
	
	public static final boolean bookmark(Context ctx, File file) {
		Bookmark bean = new Bookmark();
		bean.name = file.getName();
		bean.url = file.getAbsolutePath();
		return bookmark(ctx, bean);
	}
	
	/**
	 * JSONObject.quote escapes the values, so names or paths containing quotes or backslashes
	 * still parse back in stringToBookmark.
	 */
	private static final String bookmarkToString(Bookmark bean) {
		StringBuilder buf = new StringBuilder();
		buf.append("{").append(DOUBLE_QUOTE).
				append("name").append(DOUBLE_QUOTE).append(":").
				append(JSONObject.quote(bean.name)).append(",");
		buf.append(DOUBLE_QUOTE).
				append("url").append(DOUBLE_QUOTE).append(":").
				append(JSONObject.quote(bean.url)).append("}");
		return buf.toString();
	}
	
	private static final Bookmark stringToBookmark(String jsonStr) {
		Bookmark bookmark = null;
		try {
			JSONObject json = new JSONObject(jsonStr);
			bookmark = new Bookmark();
			bookmark.name = json.getString("name");
			bookmark.url = json.getString("url");
		} catch (JSONException e) {
			bookmark = null;
		}
		return bookmark;
	}
	
	public static final boolean bookmark(Context ctx, Bookmark bean) {
		String key = PREFIX + bean.url;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		return pref.edit().putString(key, bookmarkToString(bean)).commit();
	}
	
}
