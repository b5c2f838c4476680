/*
 * Drives the main file screen through ScreenTestBase on a temporary SD card folder and asserts
 * what the screen shows after each user step. Each test builds its files under home before
 * starting Main. It then checks the listing through names, the crumb bar and the resource ids that
 * drawables were built from. Steps that should bring a new listing go through load, which fails
 * unless the grid gets a new adapter. The helpers here read the crumb bar, read a toolbar view's
 * enabled state and tick rows of the settings dialog.
 */
package com.fenverix.android.woodfilemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The main screen's jobs, each driven from Main as a user drives it.
 */
public class MainTest extends ScreenTestBase {

	/**
	 * Reads each child of the navigate bar as text, in order, so home/a/b gives /sdcard, /a, /b;
	 * every child must be a TextView or the cast fails.
	 */
	private List<String> crumbs() {
		ViewGroup bar = (ViewGroup) main.findViewById(R.id.navigate_bar);
		List<String> ret = new ArrayList<String>();
		for (int i = 0; i < bar.getChildCount(); i++) {
			ret.add(((TextView) bar.getChildAt(i)).getText().toString());
		}
		return ret;
	}

	/**
	 * Looks the view up on the current main, so it must be called after start or recreation has
	 * set main.
	 */
	private boolean enabled(int id) {
		return main.findViewById(id).isEnabled();
	}

	/** Ticks a box of the settings dialog. */
	private static void check(int which) {
		// Clicks through the list view with the adapter's own row view so the dialog's item
		// handling runs as for a user; which is zero-based, 0 being the thumbnail box and 1
		// rotation, as the settings tests show.
		ListView list = dialog().getListView();
		list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
	}

	@Test
	public void browseListsFoldersFirstAndHidesDotFiles() throws IOException {
		// The dot file is written but never listed, and folder z sorts ahead of a.txt despite its
		// name, so one listing of two shows both rules.
		write(home, "a.txt", "a");
		write(home, ".hidden", "h");
		folder(home, "z");
		start();
		assertEquals(Arrays.asList("z", "a.txt"), names());
		// The info label stays hidden whenever the folder has entries to show.
		assertEquals(View.GONE, main.findViewById(R.id.info_label).getVisibility());
	}

	@Test
	public void browseStartsAtCurrentPathOrAlertsAndFallsBackHome() throws IOException {
		File docs = folder(home, "docs");
		write(docs, "d.txt", "d");
		start(docs);
		assertEquals(Arrays.asList("d.txt"), names());

		// gone is never created, so the alert must come and the listing falls back to home, which
		// then holds only docs.
		start(new File(home, "gone"));
		assertEquals("Current folder doesn't exist", shadowOf(dialog()).getMessage());
		assertEquals(Arrays.asList("docs"), names());
	}

	@Test
	public void browseShowsEmptyErrorAndUnmountedLabels() throws IOException {
		// An empty folder lists without error, so the label shows the empty message rather than
		// the error one.
		TextView label = start(folder(home, "empty")).findViewById(R.id.info_label);
		assertEquals(View.VISIBLE, label.getVisibility());
		assertEquals("This folder is empty", label.getText().toString());

		// a file can't be listed, so its listing fails
		label = start(write(home, "f.txt", "f")).findViewById(R.id.info_label);
		assertEquals("I got error, sorry!\nplease restart me:(", label.getText().toString());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Main is built directly here rather than through start, and the test polls the info label
		// instead of waiting for the grid adapter.
		main = Robolectric.buildActivity(Main.class).setup().get();
		TextView unmounted = main.findViewById(R.id.info_label);
		waitFor(() -> unmounted.getVisibility() == View.VISIBLE);
		assertEquals("SD card unmouted or not present!", unmounted.getText().toString());
	}

	@Test
	public void navigateByTapCrumbsUpBackAndForward() {
		// folder returns the folder it made, so nesting the calls builds home/a/b and keeps b for
		// deletion later.
		File b = folder(folder(home, "a"), "b");
		start();
		// Starting at home leaves Up and Back disabled, so the later checks prove that navigation
		// switched them on.
		assertFalse(enabled(R.id.up));
		assertFalse(enabled(R.id.back));
		load(() -> click("a"));
		load(() -> click("b"));
		assertEquals(Arrays.asList("/sdcard", "/a", "/b"), crumbs());
		assertTrue(enabled(R.id.up));
		ViewGroup bar = (ViewGroup) main.findViewById(R.id.navigate_bar);
		// Tapping the first crumb jumps straight to home, which lists only a.
		load(() -> bar.getChildAt(0).performClick());
		assertEquals(Arrays.asList("a"), names());

		// the vanished b is skipped on the way back
		b.delete();
		// History is now home, a, b, home; with b gone, one Back lands on a, then Forward reaches
		// home again and has nowhere further to go.
		load(() -> tap(R.id.back));
		assertEquals(Arrays.asList("/sdcard", "/a"), crumbs());
		assertTrue(enabled(R.id.forward));
		load(() -> tap(R.id.forward));
		assertEquals(Arrays.asList("/sdcard"), crumbs());
		assertFalse(enabled(R.id.forward));
		load(() -> click("a"));
		load(() -> tap(R.id.up));
		assertEquals(Arrays.asList("/sdcard"), crumbs());
	}

	@Test
	public void crumbsReadFromRootOutsideHome() {
		// temp's root is the parent of home, so the crumbs start from / rather than /sdcard and
		// end with the root folder's own name.
		start(temp.getRoot());
		List<String> crumbs = crumbs();
		assertEquals("/", crumbs.get(0));
		assertEquals("/" + temp.getRoot().getName(), crumbs.get(crumbs.size() - 1));

		// at the root Up stays and the Back key leaves
		start(new File("/"));
		// Up at / is tapped without load since no new listing comes; the Back key then needs both
		// down and up before the activity finishes.
		tap(R.id.up);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void historyKeepsTwentyFolders() {
		folder(home, "a");
		start();
		// Eleven round trips from home to a and back make 22 moves after the start; each of the
		// twenty Back taps must reload, and Back is then disabled, so exactly twenty earlier
		// folders are kept.
		for (int i = 0; i < 11; i++) {
			load(() -> click("a"));
			load(() -> tap(R.id.up));
		}
		for (int i = 0; i < 20; i++) {
			load(() -> tap(R.id.back));
		}
		assertFalse(enabled(R.id.back));
	}

	@Test
	public void backKeyClimbsBelowHomeAndLeavesAtHome() {
		folder(home, "a");
		start();
		load(() -> click("a"));
		// Only the down event is sent here and it already climbs from a to home; at home the test
		// sends down and up before Main finishes.
		load(() -> main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(Arrays.asList("a"), names());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void openFileViewsItsTypeOrAsksOpenAs() throws IOException {
		File txt = write(home, "a.txt", "a");
		write(home, "b.qqq", "b");
		start();
		click("a.txt");
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(txt), view.getData());
		assertEquals("text/plain", view.getType());

		click("b.qqq");
		assertEquals("Open As", shadowOf(dialog()).getTitle().toString());
		shadowOf(dialog()).clickOnItem(3);
		assertEquals("image/*", shadowOf(main).getNextStartedActivity().getType());

		// with no app for the type, Open As is offered too, and a type no app takes fails
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click("a.txt");
		assertEquals("Open As", shadowOf(dialog()).getTitle().toString());
		assertEquals("Opps ! Mission Failed :(", toastAfter(() -> shadowOf(dialog()).clickOnItem(0)));
	}

	@Test
	public void viewCyclesModesStoresAndShowsDetails() throws IOException {
		File f = write(home, "a.txt", "hello");
		folder(home, "d");
		start();
		// Each view tap moves to the next mode: grid to list, then list to details; after the
		// restart below details is kept, and one more tap returns to grid.
		tap(R.id.view);
		assertEquals(View.VISIBLE, main.findViewById(R.id.file_list).getVisibility());
		assertEquals(R.id.list_item_panel, row("a.txt").getId());
		tap(R.id.view);
		assertEquals(View.VISIBLE, main.findViewById(R.id.file_details_list).getVisibility());
		View details = row("a.txt");
		// hello is five bytes, shown as 5bytes with no space; the date uses the MM/dd/yyyy pattern
		// on the same file time.
		assertEquals("5bytes", text(details, R.id.size));
		assertEquals(android.text.format.DateFormat.format("MM/dd/yyyy", f.lastModified()).toString(),
				text(details, R.id.modified_at));
		assertEquals("TXT", text(details, R.id.type));
		assertEquals(View.GONE, row("d").findViewById(R.id.size).getVisibility());
		assertEquals("Folder", text(row("d"), R.id.type));
		// Folder rows hide the size and use the folder drawable, compared by the resource id the
		// drawable was built from.
		assertEquals(R.drawable.folder, drawableId(((ImageView) row("d").findViewById(R.id.icon)).getDrawable()));

		start();
		assertEquals(View.VISIBLE, main.findViewById(R.id.file_details_list).getVisibility());
		tap(R.id.view);
		assertEquals(View.VISIBLE, grid().getVisibility());
		assertEquals(R.id.grid_item_panel, row("a.txt").getId());
	}

	private static Drawable icon(View row) {
		// Returns what the row's icon view currently shows, which is how the thumbnail checks tell
		// a bitmap from a resource icon.
		return ((ImageView) row.findViewById(R.id.icon)).getDrawable();
	}

	/** Whether the row shows a framed thumbnail. */
	private static boolean framed(View row) {
		// The written images are 2 pixels wide, so a bitmap 128 wide marks a thumbnail the screen
		// built rather than the raw file.
		return icon(row) instanceof BitmapDrawable && ((BitmapDrawable) icon(row)).getBitmap().getWidth() == 128;
	}

	@Test
	public void thumbnailsFollowTheSetting() throws IOException {
		for (int i = 0; i < 201; i++) {
			// Names 100.png to 300.png all have three digits, so name order matches number order,
			// and 201 is one more than the 200 the cache may hold.
			ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", new File(home, 100 + i + ".png"));
		}
		ListAdapter adapter = start().<GridView>findViewById(R.id.file_grid).getAdapter();
		// The wait calls getView on every poll, so the row is rebuilt until it comes back framed.
		waitFor(() -> framed(adapter.getView(0, null, grid())));

		// a row reused for a cached thumbnail keeps it when the load it started before ends
		View reused = adapter.getView(200, null, grid());
		// The row made for entry 200 is rebound to entry 0, whose thumbnail is cached, while 200's
		// load may still run; when that load ends it must leave entry 0's drawable in place.
		adapter.getView(0, reused, grid());
		Drawable shown = icon(reused);
		waitFor(() -> framed(adapter.getView(200, null, grid())));
		assertSame(shown, icon(reused));

		// no more than 200 thumbnails stay cached
		for (int i = 0; i < 201; i++) {
			int at = i;
			waitFor(() -> framed(adapter.getView(at, null, grid())));
		}
		// Every entry was shown framed once above, so a count of 201 here would mean nothing was
		// evicted.
		int cached = 0;
		for (int i = 0; i < 201; i++) {
			cached += framed(adapter.getView(i, null, grid())) ? 1 : 0;
		}
		assertTrue(cached <= 200);

		// Ticking row 0 switches thumbnails off, so the same entry 0 falls back to the plain img
		// drawable.
		tap(R.id.settings);
		check(0);
		assertEquals(R.drawable.img, drawableId(icon(adapter.getView(0, null, grid()))));
	}

	@Test
	public void multiSelectTogglesModeAndSelection() throws IOException {
		write(home, "a.txt", "a");
		start();
		// With multi-select on, taps toggle selection instead of opening, and a long press also
		// selects and starts the Operations picker, which screen takes; turning multi-select off
		// clears the selection.
		tap(R.id.multi_select);
		assertEquals(R.drawable.multi_select_on, drawableId(main.findViewById(R.id.multi_select).getBackground()));
		click("a.txt");
		assertEquals(R.drawable.selected, drawableId(row("a.txt").getBackground()));
		click("a.txt");
		assertFalse(drawableId(row("a.txt").getBackground()) == R.drawable.selected);
		longPress("a.txt");
		assertEquals(R.drawable.selected, drawableId(row("a.txt").getBackground()));
		screen(main, Operations.class);
		tap(R.id.multi_select);
		assertEquals(R.drawable.multi_select_off, drawableId(main.findViewById(R.id.multi_select).getBackground()));
		assertFalse(drawableId(row("a.txt").getBackground()) == R.drawable.selected);
	}

	@Test
	public void sortPickerMarksFlipsAndStores() throws IOException {
		// a.txt holds 3 bytes and b.txt 1, so name order and size order differ.
		write(home, "a.txt", "aaa");
		write(home, "b.txt", "b");
		start();
		tap(R.id.sort);
		Operations picker = screen(main, Operations.class);
		assertEquals(Arrays.asList("Name", "Type", "Date Modified", "Size"), rows(picker));
		ListView list = picker.findViewById(R.id.operations_list);
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.marked).getVisibility());
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.marked).getVisibility());
		// Name is the marked current order, so choosing it again flips it to b before a; the first
		// Size gives ascending size, b then a, and choosing Size again flips it.
		pick(main, picker, "Name");
		assertEquals(Arrays.asList("b.txt", "a.txt"), names());
		tap(R.id.sort);
		choose("Size");
		assertEquals(Arrays.asList("b.txt", "a.txt"), names());
		tap(R.id.sort);
		choose("Size");
		assertEquals(Arrays.asList("a.txt", "b.txt"), names());
		// sort_by is read with 1 as the default, so 4 proves the Size choice was written; the
		// restart below still lists a before b.
		assertEquals(4, PreferenceManager.getDefaultSharedPreferences(main).getInt("sort_by", 1));

		start();
		assertEquals(Arrays.asList("a.txt", "b.txt"), names());
	}

	@Test
	public void sortKeepsTheSelectionAndCopesWithEqualDates() throws IOException {
		for (int i = 0; i < 40; i++) {
			// Forty files share three times, i % 3 seconds apart, so most date comparisons meet
			// equal times; the sort must still finish and leave times non-decreasing.
			write(home, "f" + (100 + i), "x").setLastModified(1000000000000L + i % 3 * 1000);
		}
		start();
		select("f100");
		tap(R.id.sort);
		choose("Date Modified");
		List<String> names = names();
		for (int i = 1; i < 40; i++) {
			assertTrue(new File(home, names.get(i - 1)).lastModified() <= new File(home, names.get(i)).lastModified());
		}
		// Name is chosen twice, so the second choice flips it and f100 ends last; its selected
		// background proves the selection survived all three sorts.
		tap(R.id.sort);
		choose("Name");
		tap(R.id.sort);
		choose("Name");
		assertEquals("f100", names().get(39));
		assertEquals(R.drawable.selected, drawableId(row("f100").getBackground()));
	}

	@Test
	public void settingsStoreBothChecksAndRotation() {
		start();
		tap(R.id.settings);
		// One click on each row stores false for both keys; they are read with true as the
		// default, so an unwritten key would fail, and with rotation off the screen is held in
		// portrait.
		check(0);
		check(1);
		android.content.SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(main);
		assertFalse(pref.getBoolean("show_thrumbnail", true));
		assertFalse(pref.getBoolean("auto_rotate_screen", true));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
	}

	@Test
	public void toolbarHidesAndShowsFromMenuAndButton() {
		start();
		Menu menu = shadowOf(main).getOptionsMenu();
		View toolBar = main.findViewById(R.id.tool_bar);
		// onMenuOpened is called before each title check, as opening the menu would, so the title
		// reflects the toolbar's state at that moment.
		main.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, menu);
		assertEquals("Hide Toolbar", menu.findItem(R.id.menu_show_or_hide_toolbar).getTitle().toString());
		shadowOf(main).clickMenuItem(R.id.menu_show_or_hide_toolbar);
		assertEquals(View.GONE, toolBar.getVisibility());
		main.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, menu);
		assertEquals("Show Toolbar", menu.findItem(R.id.menu_show_or_hide_toolbar).getTitle().toString());
		// The toolbar_controler button brings the toolbar back without going through the menu.
		tap(R.id.toolbar_controler);
		assertEquals(View.VISIBLE, toolBar.getVisibility());
	}

	@Test
	public void closeFinishesAndRecreationKeepsState() throws IOException {
		write(folder(home, "a"), "x.txt", "x");
		start();
		load(() -> click("a"));
		tap(R.id.view);
		tap(R.id.multi_select);
		// Recreation must keep the folder, the history that enables Back, list mode and
		// multi-select; a single tap then selects x.txt instead of opening it.
		controller.recreate();
		main = controller.get();
		// controller.get returns the new instance, and the wait lets its listing arrive before the
		// crumbs are read.
		waitFor(() -> grid().getAdapter() != null);
		assertEquals(Arrays.asList("/sdcard", "/a"), crumbs());
		assertTrue(enabled(R.id.back));
		assertEquals(View.VISIBLE, main.findViewById(R.id.file_list).getVisibility());
		click("x.txt");
		assertEquals(R.drawable.selected, drawableId(row("x.txt").getBackground()));

		Configuration config = new Configuration(main.getResources().getConfiguration());
		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Each orientation change swaps the main frame background: bg_lans for landscape and bg
		// for portrait.
		controller.configurationChange(config);
		assertEquals(R.drawable.bg_lans, drawableId(main.findViewById(R.id.main_frame).getBackground()));
		config.orientation = Configuration.ORIENTATION_PORTRAIT;
		controller.configurationChange(config);
		assertEquals(R.drawable.bg, drawableId(main.findViewById(R.id.main_frame).getBackground()));

		tap(R.id.close);
		assertTrue(main.isFinishing());
	}
}
