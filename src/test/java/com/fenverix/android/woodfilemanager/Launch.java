package com.fenverix.android.woodfilemanager;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import java.io.File;

/**
 * The start: run as "mvn test -Dtest=Launch -Dpath=FOLDER". Starts Main with current_path set to
 * FOLDER (home when it is absent), waits for the listing and prints the crumb bar and the entries.
 */
public class Launch extends ScreenTestBase {

	@Test
	public void launch() {
		String path = System.getProperty("path");
		start(path == null || path.isEmpty() ? null : new File(path));
		ViewGroup crumbs = (ViewGroup) main.findViewById(R.id.navigate_bar);
		StringBuilder bar = new StringBuilder();
		for (int i = 0; i < crumbs.getChildCount(); i++) {
			bar.append(((TextView) crumbs.getChildAt(i)).getText()).append(" ");
		}
		System.out.println(bar);
		for (String name : names()) {
			System.out.println("  " + name);
		}
	}
}
