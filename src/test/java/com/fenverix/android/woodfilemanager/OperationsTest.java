/*
 * Drives the file operations end to end: a user step on Main starts the Operations picker, the
 * test builds it with screen, clicks a row with pick and hands the result back. It then checks the
 * files on disk, the toast text and the highlighted row. Toasts are read through toastAfter, which
 * fails unless a new toast appears, so every reporting operation must end in one. DONE and TAKEN
 * are the success and name-taken messages several tests compare against.
 */
package com.fenverix.android.woodfilemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * The file operations, each chosen in the Operations picker that Main starts and carried out by
 * OperationUtils and FileUtils.
 */
public class OperationsTest extends ScreenTestBase {

	private static final String DONE = "Mission Completed ^^";
	/**
	 * The trailing space belongs to the message, so comparisons must keep it.
	 */
	private static final String TAKEN = "There is already a file with the same name in this location:( ";

	private static String read(File f) throws IOException {
		// Reads the whole file as UTF-8, the same encoding write used to store it.
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	/** The rows of the picker Main started, which is then left without a choice. */
	private String options() {
		// The picker is finished without a choice and its result handed back, so Main gets a
		// cancel and the next step starts from a closed picker; the rows come back joined by
		// commas, one string per menu.
		Operations picker = screen(main, Operations.class);
		picker.finish();
		handBack(main, picker);
		return String.join(",", rows(picker));
	}

	@Test
	public void optionsFollowTheSelectionAndTheClipboard() throws IOException {
		folder(home, "d");
		write(home, "f.txt", "f");
		write(home, "z.zip", "z");
		start();
		List<String> seen = new ArrayList<String>();
		for (int pass = 0; pass < 2; pass++) {
			tap(R.id.operations);
			seen.add(options());
			for (String name : new String[] { "d", "f.txt", "z.zip" }) {
				longPress(name);
				seen.add(options());
			}
			select("d", "f.txt");
			// The Operations menu item opens the same picker as the toolbar button.
			shadowOf(main).clickMenuItem(R.id.menu_operation);
			seen.add(options());
			// Multi-select is switched off, clearing the selection, so the long press picks only
			// f.txt for the copy.
			tap(R.id.multi_select);
			longPress("f.txt");
			toastAfter(() -> choose("Copy"));
		}
		assertEquals(Arrays.asList("New,Properties",
				"Rename,Copy,Cut,Delete,Bookmark it,Add to Home,Zip,Properties",
				"Rename,Copy,Cut,Delete,Share & Send,Bookmark it,Zip,Properties",
				"Rename,Copy,Cut,Delete,Share & Send,Bookmark it,Extract,Properties",
				"Copy,Cut,Delete,Zip,Properties",
				"New,Paste,Properties",
				"Rename,Copy,Cut,Paste,Delete,Bookmark it,Add to Home,Zip,Properties",
				"Rename,Copy,Cut,Paste,Delete,Share & Send,Bookmark it,Zip,Properties",
				"Rename,Copy,Cut,Paste,Delete,Share & Send,Bookmark it,Extract,Properties",
				"Copy,Cut,Paste,Delete,Zip,Properties"), seen);
	}

	@Test
	public void newFolderIsCreatedAndHighlightedOrRefused() {
		start();
		tap(R.id.new_folder);
		type("n");
		assertTrue(new File(home, "n").isDirectory());
		assertEquals(R.drawable.highlight, drawableId(row("n").getBackground()));
		tap(R.id.new_folder);
		// Two spaces are refused as a name, so blank input fails rather than creating a folder.
		assertEquals("Opps ! Mission Failed :(", toastAfter(() -> type("  ")));
		tap(R.id.operations);
		choose("New");
		// New through the picker row behaves like the toolbar button, and the taken name n is
		// refused with TAKEN.
		assertEquals(TAKEN, toastAfter(() -> type("n")));
	}

	@Test
	public void renameIsHighlightedAndNeverOverwrites() throws IOException {
		write(home, "a.txt", "a");
		write(home, "c.txt", "c");
		start();
		longPress("a.txt");
		choose("Rename");
		// The rename dialog opens filled with the current name.
		assertEquals("a.txt", ((EditText) dialog().findViewById(R.id.newfilename)).getText().toString());
		type("b.txt");
		assertEquals("a", read(new File(home, "b.txt")));
		assertEquals(R.drawable.highlight, drawableId(row("b.txt").getBackground()));
		longPress("b.txt");
		choose("Rename");
		// Renaming onto the existing c.txt is refused, and c.txt keeps its content, so rename
		// never overwrites.
		assertEquals(TAKEN, toastAfter(() -> type("c.txt")));
		assertEquals("c", read(new File(home, "c.txt")));
		assertEquals(Arrays.asList("b.txt", "c.txt"), names());
	}

	@Test
	public void copyPastesFreeNamesWholeFoldersAndTimes() throws IOException {
		// The fixed time set here must survive the copy.
		write(home, "a.tar.gz", "a").setLastModified(1000000000000L);
		write(home, "notes", "n");
		write(folder(home, "d"), "x.txt", "x");
		File t = folder(home, "t");
		start();
		select("d", "a.tar.gz", "notes");
		tap(R.id.operations);
		toastAfter(() -> choose("Copy"));
		tap(R.id.operations);
		// All three items are pasted into their own folder, so each needs a free name: (1) goes
		// before the last dot, after the whole name when there is no dot, and after a folder's
		// name.
		assertEquals(DONE, toastAfter(() -> choose("Paste")));
		// Only the last extension stays after the suffix, so a.tar.gz becomes a.tar(1).gz.
		File copy = new File(home, "a.tar(1).gz");
		assertEquals(1000000000000L, copy.lastModified());
		assertEquals("n", read(new File(home, "notes(1)")));
		assertEquals("x", read(new File(home, "d(1)/x.txt")));
		assertEquals(R.drawable.highlight, drawableId(row("notes(1)").getBackground()));

		// A long-pressed folder is the paste target, and inside t the original names are free, so
		// no suffix is added; the clipboard still holds the copy.
		longPress("t");
		toastAfter(() -> choose("Paste"));
		assertEquals("a", read(new File(t, "a.tar.gz")));
	}

	@Test
	public void cutMovesOnceAndSubfolderIsRefused() throws IOException {
		File a = write(home, "a.txt", "a");
		folder(home, "c");
		File d = folder(home, "d");
		folder(d, "sub");
		File gone = folder(home, "gone");
		start();
		longPress("a.txt");
		toastAfter(() -> choose("Cut"));
		// a move that fails says so and keeps the file and the clipboard
		load(() -> click("gone"));
		gone.delete();
		tap(R.id.operations);
		assertEquals("Opps !  I got error.  Sorry:(", toastAfter(() -> choose("Paste")));
		assertTrue(a.exists());
		load(() -> tap(R.id.up));
		// After the failed paste the clipboard still offers Paste, which now moves a.txt into d.
		longPress("d");
		assertEquals(DONE, toastAfter(() -> choose("Paste")));
		assertFalse(a.exists());
		assertEquals("a", read(new File(d, "a.txt")));
		tap(R.id.operations);
		// After a successful cut the clipboard is empty, so the no-selection menu loses Paste.
		assertEquals("New,Properties", options());

		// any copied folder counts, not only the first
		select("c", "d");
		tap(R.id.operations);
		toastAfter(() -> choose("Copy"));
		load(() -> click("d"));
		// sub lies inside d, the second copied folder, so pasting into it must be refused and sub
		// stays empty.
		longPress("sub");
		assertEquals("The destination folder is a subfolder of the source folder",
				toastAfter(() -> choose("Paste")));
		assertEquals(0, new File(d, "sub").list().length);
	}

	@Test
	public void deleteAsksThenRemovesTheTree() throws IOException {
		File d = folder(home, "d");
		write(folder(d, "e"), "y.txt", "y");
		write(home, "g.txt", "g");
		start();
		longPress("d");
		choose("Delete");
		assertEquals("Are you sure you want to delete it?", shadowOf(dialog()).getMessage());
		// Cancel leaves d alone; the message wording differs for one item and several, and OK
		// removes d with its nested folder and file.
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(d.exists());
		select("d", "g.txt");
		tap(R.id.operations);
		choose("Delete");
		assertEquals("Are you sure you want to delete these items?", shadowOf(dialog()).getMessage());
		assertEquals(DONE, toastAfter(() -> dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
		assertFalse(d.exists());
		assertEquals(Collections.emptyList(), names());

		// a file gone before OK can't be deleted
		File f = write(home, "f.txt", "f");
		// Main is restarted so the new file is listed, and the file is then deleted on disk while
		// the confirm dialog is open.
		start();
		longPress("f.txt");
		choose("Delete");
		f.delete();
		assertEquals("Sorry, Some files can not be Deleted :(",
				toastAfter(() -> dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
	}

	@Test
	public void zipThenExtractKeepsPathsAndBytes() throws IOException {
		write(home, "a.txt", "aaa");
		write(folder(home, "d"), "x.txt", "xx");
		start();
		select("d", "a.txt");
		tap(R.id.operations);
		// The archive is named after d and holds d/x.txt then a.txt, with folder paths relative to
		// home.
		assertEquals(DONE, toastAfter(() -> choose("Zip")));
		ZipFile zip = new ZipFile(new File(home, "d.zip"));
		List<String> entries = new ArrayList<String>();
		zip.stream().forEach(e -> entries.add(e.getName()));
		zip.close();
		assertEquals(Arrays.asList("d/x.txt", "a.txt"), entries);
		assertEquals(R.drawable.highlight, drawableId(row("d.zip").getBackground()));

		// Multi-select is turned off so the long press acts on the zip alone.
		tap(R.id.multi_select);
		longPress("d.zip");
		assertEquals(DONE, toastAfter(() -> choose("Extract")));
		// The folder name d is taken, so extraction goes into d(1), keeping d/x.txt beneath it.
		assertEquals("xx", read(new File(home, "d(1)/d/x.txt")));
		assertEquals("aaa", read(new File(home, "d(1)/a.txt")));
		assertEquals(R.drawable.highlight, drawableId(row("d(1)").getBackground()));
	}

	/**
	 * Writes a zip under home whose entries each hold one byte of value 1; names are stored as
	 * given, including ones with .. or a file name reused as a folder.
	 */
	private void zip(String zip, String... names) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(home, zip)));
		for (String name : names) {
			out.putNextEntry(new ZipEntry(name));
			out.write(1);
		}
		out.close();
	}

	@Test
	public void extractSkipsEntriesThatEscapeAndSaysWhenAWriteFails() throws IOException {
		// ../x.txt would land in home beside the archive if followed, so its absence proves it was
		// skipped while ok.txt still lands in evil.
		zip("evil.zip", "../x.txt", "ok.txt");
		// x/y.txt can't be written under the file x
		zip("clash.zip", "x", "x/y.txt");
		start();
		longPress("evil.zip");
		toastAfter(() -> choose("Extract"));
		assertTrue(new File(home, "evil/ok.txt").exists());
		assertFalse(new File(home, "x.txt").exists());
		longPress("clash.zip");
		assertEquals("Opps !  I got error.  Sorry:(", toastAfter(() -> choose("Extract")));
	}

	@Test
	public void addToHomeBroadcastsAShortcutThatOpensTheFolder() throws IOException {
		write(folder(home, "d"), "x.txt", "x");
		start();
		longPress("d");
		choose("Add to Home");
		// The shortcut is checked as a broadcast: its name, its icon as the folder drawable, and
		// an intent that resolves to an activity.
		Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", broadcast.getAction());
		assertEquals("d", broadcast.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource icon = broadcast.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals(R.drawable.folder, main.getResources().getIdentifier(icon.resourceName, null, null));
		Intent shortcut = broadcast.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertNotNull(main.getPackageManager().resolveActivity(shortcut, 0));
		// Starting Main with the shortcut's own intent shows that it carries the folder to open.
		start(shortcut);
		assertEquals(Arrays.asList("x.txt"), names());
	}

	@Test
	public void shareOffersAChooserForTheFile() throws IOException {
		File f = write(home, "f.txt", "f");
		start();
		longPress("f.txt");
		choose("Share & Send");
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.parse("file://" + f.getAbsolutePath()), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/** The four value rows of the Properties screen Main started, once the walk has shown size. */
	private List<String> properties(String size) {
		Properties screen = screen(main, Properties.class);
		// Waiting on the size row means the other three are read after the screen has settled;
		// close must then finish the screen.
		waitFor(() -> size.equals(text(screen.getWindow().getDecorView(), R.id.props4_value)));
		List<String> ret = new ArrayList<String>();
		for (int id : new int[] { R.id.props1_value, R.id.props2_value, R.id.props3_value }) {
			ret.add(((TextView) screen.findViewById(id)).getText().toString());
		}
		screen.findViewById(R.id.close).performClick();
		assertTrue(screen.isFinishing());
		return ret;
	}

	@Test
	public void propertiesOfAFileAFolderSeveralAndTheCurrentFolder() throws IOException {
		// Sizes add the bytes of every file beneath: d holds 3 and 1 for 4, a.txt and b.txt make
		// 7, d with a.txt makes 9, and all of home makes 11.
		write(home, "a.txt", "hello");
		write(home, "b.txt", "hi");
		File d = folder(home, "d");
		write(d, "x.txt", "xyz");
		write(folder(d, "e"), "y.txt", "y");
		start();
		longPress("a.txt");
		choose("Properties");
		assertEquals(Arrays.asList("a.txt", "txt File", home.getPath()), properties("5 bytes"));
		longPress("d");
		choose("Properties");
		assertEquals(Arrays.asList("d", "Folder", home.getPath()), properties("4 bytes"));
		select("a.txt", "b.txt");
		tap(R.id.operations);
		choose("Properties");
		assertEquals(Arrays.asList("2 Files 0 Folders ", "All are txt Files", home.getPath()), properties("7 bytes"));
		// Multi-select is switched off, clearing the previous two, and select turns it on again
		// for d and a.txt.
		tap(R.id.multi_select);
		select("d", "a.txt");
		tap(R.id.operations);
		choose("Properties");
		assertEquals(Arrays.asList("5 Files 2 Folders ", "Mulli File Type", home.getPath()), properties("9 bytes"));
		// With nothing selected, Properties describes the current folder itself, whose parent is
		// temp's root.
		tap(R.id.multi_select);
		tap(R.id.operations);
		choose("Properties");
		assertEquals(Arrays.asList("sdcard", "Folder", temp.getRoot().getPath()), properties("11 bytes"));
	}
}
