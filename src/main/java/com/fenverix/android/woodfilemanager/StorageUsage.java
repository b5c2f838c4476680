/*
 * Shows the total, available and used space of the storage at FileUtils.getSDCardPath(), in
 * megabytes, and animates a progress bar up to the used share. onCreate reads the StatFs block
 * figures on the UI thread into a Bean and hands it to updateToUI. updateToUI sets the texts and
 * starts a thread that posts stepwise progress values through the handler.
 */
package com.fenverix.android.woodfilemanager;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.StatFs;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenverix.android.woodfilemanager.api.FileUtils;

public class StorageUsage extends Activity {

	/**
	 * Set in init on the UI thread. The animation thread posts every setProgress call through it.
	 */
	private Handler handler;

	private TextView totalView;
	private TextView availableView;
	private TextView usedView;
	private ProgressBar usageBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.storage);

		init();

		Bean bean = loadUsage();
		updateToUI(bean);
	}

	private Bean loadUsage() {
		Bean bean = new Bean();
		StatFs sf = new StatFs(FileUtils.getSDCardPath());
		// These are block counts, not bytes. The bar uses them as its units, so its max and
		// progress stay ints.
		bean.totalValue = sf.getBlockCount();
		bean.availableValue = sf.getAvailableBlocks();
		bean.usedValue = bean.totalValue - bean.availableValue;
		int blockSize = sf.getBlockSize();

		// Widened to long before multiplying so the byte count does not overflow int: 2,000,000
		// blocks × 4096 bytes = 8,192,000,000.
		long availableSize = (long) bean.availableValue * blockSize;
		long totalSize = (long) bean.totalValue * blockSize;
		long usedSize = totalSize - availableSize;
		bean.total = format(totalSize);
		bean.available = format(availableSize);
		bean.used = format(usedSize);

		return bean;
	}

	private static final String format(long size) {
		// Bytes to megabytes, rounded half up to two decimals: 1,572,864 bytes gives "1.5 MB".
		float mb = (int) (((float) size / 1024 / 1024) * 100 + 0.5f) / 100f;
		return mb + " MB";
	}

	private void init() {
		handler = new Handler();

		totalView = (TextView) findViewById(R.id.sdcard_total);
		availableView = (TextView) findViewById(R.id.sdcard_available);
		usedView = (TextView) findViewById(R.id.sdcard_used);
		usageBar = (ProgressBar) findViewById(R.id.sdcard_usage_bar);

		View close = findViewById(R.id.close);
		close.setOnClickListener(onClickListener);

		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText("Storage");
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	private void updateToUI(Bean bean) {
		totalView.setText(bean.total);
		availableView.setText(bean.available);
		usedView.setText(bean.used);
		// The max is in blocks, the same unit as the progress values posted later.
		usageBar.setMax(bean.totalValue);
		final int used = bean.usedValue;
		new Thread(new Runnable() {
			public void run() {
				int max = used;
				// Steps by 1/20 of the used blocks, or by 1 when that is 10 or less, and ends on the
				// used value. For example, 1000 blocks step 50, about 21 posts 100 ms apart.
				int piece = max / 20;
				if (piece <= 10) {
					piece = 1;
				}
				int temp = 0;
				// The bound of max + piece gives one pass beyond the last full step, whose value
				// Math.min clamps to max. With max 0 and piece 1, the loop posts 0 once.
				while (temp < max + piece) {
					final int t = Math.min(temp, max);
					temp += piece;
					handler.post(new Runnable() {
						public void run() {
							usageBar.setProgress(t);
						}
					});
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						// An interrupt sets temp to used, leaving one last pass that posts max,
						// and the loop then ends.
						temp = used;
						handler.post(new Runnable() {
							public void run() {
								usageBar.setProgress(used);
							}
						});
					}
				}
			}
		}).start();
	}

	/**
	 * Formatted strings for the three texts, plus raw block counts for the bar.
	 */
	private class Bean {
		String total;
		String available;
		String used;
		int totalValue;
		int availableValue;
		int usedValue;
	}

}
