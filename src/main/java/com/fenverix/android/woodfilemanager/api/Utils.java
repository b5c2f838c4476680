/*
 * Small helpers for activities: screen orientation from the auto_rotate_screen preference, and
 * conversions that let a directory history stack and a set of selected list positions be saved as
 * plain lists and restored. Selections are saved as File hash codes rather than positions, so they
 * can be matched again after the file array is rebuilt.
 */
package com.fenverix.android.woodfilemanager.api;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Stack;

public class Utils {
	
	public static final void setScreenOrientation(Activity activity) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
		// Defaults to true, so with no stored preference the system picks the orientation.
		boolean autoScreen = pref.getBoolean("auto_rotate_screen", true);
		if (autoScreen) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	public static final ArrayList<String> stackToStringList(Stack<File> stack) {
		ArrayList<String> ret = new ArrayList<String>();
		// Iterates from the bottom of the stack to the top, so stringListToStack pushing in list
		// order rebuilds the same order.
		Iterator<File> iterator = stack.listIterator();
		while (iterator.hasNext()) {
			String abPath = iterator.next().getAbsolutePath();
			ret.add(abPath);
		}
		return ret;
	}

	public static final void stringListToStack(ArrayList<String> list,
			Stack<File> stack) {
		Iterator<String> iterator = list.iterator();
		while (iterator.hasNext()) {
			String abPath = iterator.next();
			// Pushes onto the given stack without clearing it first.
			stack.push(new File(abPath));
		}
	}
	
	public static final ArrayList<Integer> selectedIdxesToObjectHashCodes(
			File[] files, HashSet<Integer> selectedIdxes) {
		ArrayList<Integer> hashCodes = new ArrayList<Integer>();
		for (Integer selectedIdx : selectedIdxes) {
			int idx = selectedIdx.intValue();
			int hashCode = files[idx].hashCode();
			hashCodes.add(hashCode);
		}
		return hashCodes;
	}

	public static final HashSet<Integer> objectHashCodesToSelectedIdexs(
			File[] files, ArrayList<Integer> hashCodes) {
		HashSet<Integer> ret = new HashSet<Integer>();
		int length = files.length;
		for (Integer code : hashCodes) {
			int hashCode = code.intValue();
			// Each code matches the first file with that hash; File hash codes follow the path, so
			// equal paths match, and a code with no match is dropped.
			for (int i = 0; i != length; i ++) {
				if (files[i].hashCode() == hashCode) {
					ret.add(i);
					break;
				}
			}
		}
		return ret;
	}
}
