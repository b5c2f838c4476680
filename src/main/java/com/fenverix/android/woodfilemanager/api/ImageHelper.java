/*
 * Builds framed thumbnails for image files and sets them on ImageViews without decoding on the
 * calling thread. A miss in the LRU cache queues decoding on a two-thread pool; the scaled bitmap
 * is posted back through a Handler, cached there, and drawn only if the view still maps to the
 * same path, since a view can be reused for another file meanwhile. One shared instance holds the
 * cache, the view-to-path mapping and the frame bitmap; close drops it and shuts the pool, after
 * which getInstance builds a new one.
 */
package com.fenverix.android.woodfilemanager.api;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import com.fenverix.android.woodfilemanager.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageHelper {
	private static final int FRAME_SIZE = 128;

	private static final RectF FRAME_RECT = new RectF(0, 0, FRAME_SIZE, FRAME_SIZE);

	/**
	 * Thumbnail slot inside the 128 by 128 frame: 100 wide and 64 high starting at (14, 43),
	 * matching SMALL_WIDTH, SMALL_HEIGHT and SMALL_TOP.
	 */
	private static final RectF THUMB_RECT = new RectF(14, 43, 114, 107);
	
	private static final int SMALL_WIDTH = 100;
	
	private static final int SMALL_HEIGHT = 64;
	
	private static final int SMALL_TOP = 43;
	
	private static final int HARD_CACHE_CAPACITY = 200;
	
	private static final int CORE_THREAD_SIZE = 2;

	private static final int MAX_THREAD_SIZE = 2;

	private static final long ALIVE_TIME = 3;
	
	/**
	 * 200 / 16 gives room for 12 waiting jobs; when full, DiscardOldestPolicy drops the oldest
	 * waiting job, so the most recent requests are kept.
	 */
	private static final int QUEUE_SIZE = HARD_CACHE_CAPACITY / 16;
	
	/**
	 * A no-argument Handler binds to the looper of the thread that first loads this class, so
	 * posted cache and view updates run on that thread.
	 */
	private static final Handler handler = new Handler();
	
	private static ImageHelper instance;
	
	/**
	 * Last path requested for each view; a finished job compares against it to skip stale results.
	 */
	private final HashMap<ImageView, String> mapping = new HashMap<ImageView, String>();
	
	/**
	 * Keeps the HARD_CACHE_CAPACITY thumbnails used last; the least recently used one goes first.
	 */
	private final HashMap<String, Bitmap> cache = new LinkedHashMap<String, Bitmap>(
			HARD_CACHE_CAPACITY / 2, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			return size() > HARD_CACHE_CAPACITY;
		}
	};
	
	private ThreadPoolExecutor threadPool = new ThreadPoolExecutor(
			CORE_THREAD_SIZE, MAX_THREAD_SIZE, ALIVE_TIME, TimeUnit.SECONDS, 
			new ArrayBlockingQueue<Runnable>(QUEUE_SIZE),
			new ThreadPoolExecutor.DiscardOldestPolicy()
	);
	
	private Bitmap frame;
	
	private ImageHelper(Context ctx) {
		Resources resources = ctx.getResources();
		Drawable drawable = resources.getDrawable(R.drawable.img_no_content);				
		if (drawable instanceof BitmapDrawable) {
			frame = ((BitmapDrawable) drawable).getBitmap();
		} else {
			// Drawables that are not bitmaps are rendered onto a 128 by 128 bitmap so merge always
			// has a Bitmap frame to draw.
			frame = loadBitmap(drawable, FRAME_SIZE, FRAME_SIZE, Config.ARGB_4444);
		}
	}
	
	public static final ImageHelper getInstance(Context ctx) {
		if (instance == null) {
			instance = new ImageHelper(ctx);
		}
		return instance;
	}
	
	public void close() {
		instance = null;
		threadPool.shutdown();
	}

	private static final Bitmap loadBitmap(Drawable sprite, int width,
			int height, Config bitmapConfig) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, bitmapConfig);
		Canvas canvas = new Canvas(bitmap);
		sprite.setBounds(0, 0, width, height);
		sprite.draw(canvas);
		return bitmap;
	}

	public void loadThumbnail(File file, ImageView view) {
		String path = file.getAbsolutePath();
		mapping.put(view, path);
		Bitmap small = cache.get(path);
		if (small != null) {
			// A cache hit still builds a new framed bitmap, because only the plain scaled
			// thumbnail is cached.
			Bitmap bitmap = merge(small, frame);
			view.setImageBitmap(bitmap);
		} else {
			doTask(path, view);
		}
	}
	
	private void doTask(final String path, final ImageView view) {
		threadPool.execute(new Runnable() {

			@Override
			public void run() {
				try {
					// Any error, including running out of memory while decoding, is swallowed,
					// leaving the view with whatever it showed before.
					doJob(path, view);
				} catch(Throwable e) {}
			}
			
		});
	}
	
	private void doJob(final String path, final ImageView view) {
		final Bitmap small = loadThumbnail(path);
		if (small != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					cache.put(path, small);
					// Only show the thumbnail if the view still belongs to this path
					if (notOutOfTime(view, path)) {
						Bitmap bitmap = merge(small, frame);
						view.setImageBitmap(bitmap);
					}
				}
			});
		}
	}
	
	private Bitmap loadThumbnail(String path) {
		Bitmap bitmap = null;
		Bitmap hugeImage;
		try {
			hugeImage = decodeFile(path);
			if (hugeImage == null) {
				return bitmap;
			}
		} catch(Throwable e) {
			return bitmap;
		}
		bitmap = Bitmap.createScaledBitmap(
				hugeImage, SMALL_WIDTH, SMALL_HEIGHT, true);
		return bitmap;
	}
	
	private final boolean notOutOfTime(ImageView view, String path) {
		return mapping.get(view).equals(path);
	}
	
	private static final Bitmap merge(Bitmap thumb, Bitmap frame) {
		Bitmap ret = frame;
		if (thumb != null) {
			ret = Bitmap.createBitmap(FRAME_SIZE, FRAME_SIZE, Config.ARGB_4444);
			Canvas canvas = new Canvas(ret);
			canvas.drawBitmap(thumb, null, THUMB_RECT, null);
			// The frame is drawn after the thumbnail so it lies over it.
			canvas.drawBitmap(frame, null, FRAME_RECT, null);
		}
		return ret;
	}
	
	private static final Bitmap decodeFile(String path) throws FileNotFoundException {
		return decodeFile(new File(path));
	}

	private static final Bitmap decodeFile(File f) throws FileNotFoundException {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		FileInputStream in = new FileInputStream(f);
		try {
			BitmapFactory.decodeStream(in, null, o);
		} finally {
			FileUtils.closeQuietly(in);
		}
		// The first pass read only the bounds. The sample size doubles while both halved sides
		// stay at least 60: for 1000 by 500, the steps 500x250, 250x125 and 125x62 pass, then 62 /
		// 2 = 31 stops it, giving scale 8.
		final int REQUIRED_SIZE = 60;
		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		int scale = 1;
		while (true) {
			if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE)
				break;
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}

		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		in = new FileInputStream(f);
		try {
			return BitmapFactory.decodeStream(in,null, o2);
		} finally {
			FileUtils.closeQuietly(in);
		}
	}
	
}
