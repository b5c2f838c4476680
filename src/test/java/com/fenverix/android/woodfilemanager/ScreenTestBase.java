package com.fenverix.android.woodfilemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenverix.android.woodfilemanager.api.FileUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts Main on a mounted SD card in a temporary folder and drives it as a user would: taps,
 * long-presses, the Operations picker and the dialogs. Worker threads are waited for by polling
 * while the main looper idles.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	protected File home;
	protected ActivityController<Main> controller;
	protected Main main;

	@Before
	public void mountCard() throws IOException {
		home = temp.newFolder("sdcard");
		ShadowEnvironment.setExternalStorageDirectory(home.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileUtils.clear();
	}

	protected static File write(File dir, String name, String text) throws IOException {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return f;
	}

	protected static File folder(File dir, String name) {
		File f = new File(dir, name);
		f.mkdirs();
		return f;
	}

	protected Main start() {
		return start((File) null);
	}

	protected Main start(File path) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Main.class);
		if (path != null) {
			intent.putExtra("current_path", path.getPath());
		}
		return start(intent);
	}

	protected Main start(Intent intent) {
		controller = Robolectric.buildActivity(Main.class, intent).setup();
		main = controller.get();
		waitFor(() -> grid().getAdapter() != null);
		return main;
	}

	protected static void waitFor(BooleanSupplier done) {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Runs a step that reloads the listing and waits for the new adapter. */
	protected void load(Runnable step) {
		ListAdapter old = grid().getAdapter();
		step.run();
		waitFor(() -> grid().getAdapter() != old);
	}

	/** Runs a step that ends in a toast and waits for it. */
	protected String toastAfter(Runnable step) {
		int count = ShadowToast.shownToastCount();
		step.run();
		waitFor(() -> ShadowToast.shownToastCount() > count);
		return toast();
	}

	protected static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text))
				.getText().toString();
	}

	protected void tap(int id) {
		main.findViewById(id).performClick();
	}

	protected GridView grid() {
		return (GridView) main.findViewById(R.id.file_grid);
	}

	/** The names the listing shows, read from the views the adapter makes. */
	protected List<String> names() {
		ListAdapter adapter = grid().getAdapter();
		List<String> ret = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			ret.add(text(adapter.getView(i, null, grid()), R.id.name));
		}
		return ret;
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected void click(String name) {
		int i = names().indexOf(name);
		grid().performItemClick(null, i, i);
	}

	/** Turns on multi-select and taps the named entries. */
	protected void select(String... names) {
		tap(R.id.multi_select);
		for (String name : names) {
			click(name);
		}
	}

	protected void longPress(String name) {
		hold(grid(), names().indexOf(name));
	}

	/** Holds a finger on the list's entry at position until the long press fires, then lifts it. */
	protected static void hold(AbsListView list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		View child = list.getChildAt(position - list.getFirstVisiblePosition());
		float x = child.getLeft() + child.getWidth() / 2f;
		float y = child.getTop() + child.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2));
		list.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected View row(String name) {
		return grid().getAdapter().getView(names().indexOf(name), null, grid());
	}

	protected static int drawableId(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	/** Builds the screen the activity started last, with the intent it started. */
	protected static <T extends Activity> T screen(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands a finished screen's result back to the activity that started it. */
	protected static void handBack(Activity from, Activity screen) {
		shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
	}

	protected static List<String> rows(Operations picker) {
		ListAdapter adapter = ((ListView) picker.findViewById(R.id.operations_list)).getAdapter();
		List<String> ret = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			ret.add((String) adapter.getItem(i));
		}
		return ret;
	}

	/** Clicks the row named item in the picker and hands its result back. */
	protected static void pick(Activity from, Operations picker, String item) {
		int i = rows(picker).indexOf(item);
		assertTrue(item, i >= 0);
		((ListView) picker.findViewById(R.id.operations_list)).performItemClick(null, i, i);
		handBack(from, picker);
	}

	protected static void choose(Activity from, String item) {
		pick(from, screen(from, Operations.class), item);
	}

	protected void choose(String item) {
		choose(main, item);
	}

	protected static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Types into the latest name dialog and presses OK. */
	protected static void type(String text) {
		AlertDialog dialog = dialog();
		((EditText) dialog.findViewById(R.id.newfilename)).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
