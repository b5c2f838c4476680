/*
 * Drives the Bookmarks, Storage and Help screens through the inherited helpers: tests set up files
 * under home, call start, open a screen with main's button and check what it shows or where it
 * leads. Bookmarks are made from main's long-press menu, so the Bookmarks tests rest on that menu
 * as well. The storage test feeds fixed block counts to the StatFs shadow before start so the
 * screen reads those numbers.
 */
package com.fenverix.android.woodfilemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Bookmarks, Storage and Help screens, opened from Main's buttons.
 */
public class ScreensTest extends ScreenTestBase {

	/**
	 * Reads the bookmark names in adapter order by building each row with no view to recycle and
	 * taking its name text, so the result does not depend on which rows the list has laid out.
	 */
	private static List<String> bookmarks(Bookmarks screen) {
		ListView list = screen.findViewById(R.id.bookmark_list);
		List<String> ret = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ret.add(text(list.getAdapter().getView(i, null, list), R.id.name));
		}
		return ret;
	}

	private Bookmarks openBookmarks() {
		tap(R.id.bookmark);
		Bookmarks screen = screen(main, Bookmarks.class);
		View empty = screen.findViewById(R.id.no_bookmarks_label);
		ListView list = screen.findViewById(R.id.bookmark_list);
		// Returning before the adapter is set or the empty label is shown would let callers read
		// an empty list; waiting on either covers both the filled and the empty case.
		waitFor(() -> list.getAdapter() != null || empty.getVisibility() == View.VISIBLE);
		return screen;
	}

	@Test
	public void bookmarksListOpenAndAlertWhenGone() throws IOException {
		File d = folder(home, "d");
		write(d, "x.txt", "x");
		File f = write(home, "f.txt", "f");
		start();
		for (String name : new String[] { "f.txt", "d" }) {
			longPress(name);
			assertEquals("Mission Completed ^^", toastAfter(() -> choose("Bookmark it")));
		}
		Bookmarks screen = openBookmarks();
		// f.txt was bookmarked first yet comes second, so the list is not kept in the order
		// bookmarks were made.
		assertEquals(Arrays.asList("d", "f.txt"), bookmarks(screen));
		ListView list = screen.findViewById(R.id.bookmark_list);
		list.performItemClick(null, 0, 0);
		// Row 0 is d; handing the result back to main makes it list d, whose only entry is x.txt.
		load(() -> handBack(main, screen));
		assertEquals(Arrays.asList("x.txt"), names());

		f.delete();
		Bookmarks again = openBookmarks();
		((ListView) again.findViewById(R.id.bookmark_list)).performItemClick(null, 1, 1);
		// Row 1 is still f.txt, deleted above, so handing it back gives the alert toast instead of
		// a listing.
		assertEquals("bookmarked path doesn't Exist!", toastAfter(() -> handBack(main, again)));
	}

	@Test
	public void bookmarkRenameAndDelete() {
		folder(home, "d");
		start();
		longPress("d");
		toastAfter(() -> choose("Bookmark it"));
		Bookmarks screen = openBookmarks();
		ListView list = screen.findViewById(R.id.bookmark_list);
		hold(list, 0);
		assertFalse(screen.isFinishing());
		choose(screen, "Rename");
		// A name made of only a space is refused with the failure toast.
		assertEquals("Opps ! Mission Failed :(", toastAfter(() -> type(" ")));
		hold(list, 0);
		choose(screen, "Rename");
		type("Docs");
		// Reopening the screen shows the new name, so the rename is stored and not only drawn.
		assertEquals(Arrays.asList("Docs"), bookmarks(openBookmarks()));

		// list and screen still refer to the first Bookmarks screen, not the one just opened for
		// the check.
		hold(list, 0);
		choose(screen, "Delete this bookmark");
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the dialog's button before the label is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.no_bookmarks_label).getVisibility());
		// A freshly opened screen also shows the empty label, so the deletion persists.
		assertEquals(View.VISIBLE, openBookmarks().findViewById(R.id.no_bookmarks_label).getVisibility());
	}

	@Test
	public void storageShowsTheCardsSpace() {
		// The counts are total, free and available blocks; total 1000 x 4096 = 4,096,000 bytes
		// shows as 3.91 MB.
		ShadowStatFs.registerStats(home, 1000, 400, 300);
		start();
		tap(R.id.storage);
		StorageUsage screen = screen(main, StorageUsage.class);
		// blocks of 4096 bytes
		assertEquals("3.91 MB", text(screen, R.id.sdcard_total));
		// Available is 300 x 4096 = 1,228,800 bytes, about 1.17 MB; used is total minus available,
		// 700 blocks or 2,867,200 bytes, about 2.73 MB, so the 400 free blocks are not what
		// counts.
		assertEquals("1.17 MB", text(screen, R.id.sdcard_available));
		assertEquals("2.73 MB", text(screen, R.id.sdcard_used));
		ProgressBar bar = screen.findViewById(R.id.sdcard_usage_bar);
		assertEquals(1000, bar.getMax());
		// The bar shows used blocks out of the total, 700 of 1000, and is waited on because it may
		// be set after the texts.
		waitFor(() -> bar.getProgress() == 700);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void helpOpensTitledAndCloses() {
		start();
		tap(R.id.help);
		Help screen = screen(main, Help.class);
		assertEquals("Help", text(screen, R.id.title_text));
		screen.findViewById(R.id.close).performClick();
		// The close button finishes the Help screen.
		assertTrue(screen.isFinishing());
	}
}
