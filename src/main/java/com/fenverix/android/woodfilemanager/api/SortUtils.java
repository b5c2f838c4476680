package com.fenverix.android.woodfilemanager.api;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

public class SortUtils {

	/**
	 * Sorts the list in place with a merge sort. Unlike Collections.sort it never checks the
	 * comparator's contract, so the date comparators, which never return 0, sort files with equal
	 * times without an exception.
	 */
	public static final void sort(ArrayList<File> list, Comparator<File> comparator) {
		File[] files = list.toArray(new File[0]);
		mergeSort(files, new File[files.length], 0, files.length, comparator);
		list.clear();
		for (File e : files) {
			list.add(e);
		}
	}

	private static final void mergeSort(File[] files, File[] temp, int from, int to,
			Comparator<File> comparator) {
		if (to - from < 2) {
			return;
		}
		int middle = (from + to) / 2;
		mergeSort(files, temp, from, middle, comparator);
		mergeSort(files, temp, middle, to, comparator);
		int left = from;
		int right = middle;
		int i = from;
		while (left < middle && right < to) {
			if (comparator.compare(files[right], files[left]) < 0) {
				temp[i++] = files[right++];
			} else {
				temp[i++] = files[left++];
			}
		}
		while (left < middle) {
			temp[i++] = files[left++];
		}
		while (right < to) {
			temp[i++] = files[right++];
		}
		System.arraycopy(temp, from, files, from, to - from);
	}
}
