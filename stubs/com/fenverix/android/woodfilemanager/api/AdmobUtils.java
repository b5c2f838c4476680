package com.fenverix.android.woodfilemanager.api;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service, which can't be had here: it shows no ad and leaves the holder
 * empty.
 */
public class AdmobUtils {

	public static final void showAd(Activity activity, LinearLayout holder) {
	}
}
