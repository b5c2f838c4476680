/*
 * Shows short messages to the user: a custom toast built from the toast layout, four canned
 * messages that all go through alert, a one-button message dialog, and a confirmation dialog that
 * runs a caller-supplied callback only when OK is pressed. All methods are static and need a
 * Context able to inflate layouts and show dialogs.
 */
package com.fenverix.android.woodfilemanager.api;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenverix.android.woodfilemanager.R;

public class AlertUtils {
	
	private static final String ERROR = "Opps !  I got error.  Sorry:(";
	
	private static final String SUCCESSED = "Mission Completed ^^";
	
	private static final String CANCELED = "Operation Canceled !";
	
	private static final String FAILED = "Opps ! Mission Failed :(";
	
	public static final void alert(Context ctx, String content) {
		LayoutInflater inflater = LayoutInflater.from(ctx);
		View toastView = inflater.inflate(R.layout.toast, null);
		TextView text = (TextView) toastView.findViewById(R.id.text);
		text.setText(content);
		// Density turns dp into pixels, so the toast sits 60 dp above the bottom; at density 2.0
		// that is 120 px.
		float factor = ctx.getResources().getDisplayMetrics().density ;
		int yOffset = (int) (60 * factor);
		int xOffset = 0;
		int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		Toast toast = new Toast(ctx);
		toast.setGravity(gravity, xOffset, yOffset);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(toastView);
		toast.show();
	}
	
	public static final void alertError(Context ctx) {
		alert(ctx, ERROR);
	}
	
	public static final void alertSuccessed(Context ctx) {
		alert(ctx, SUCCESSED);
	}
	
	public static final void alertCanceled(Context ctx) {
		alert(ctx, CANCELED);
	}
	
	public static final void alertFailed(Context ctx) {
		alert(ctx, FAILED);
	}
	
	public static void alertDialog(Context ctx, String msg) {
		new AlertDialog.Builder(ctx).
				setMessage(msg).setNegativeButton("OK", null).create().show();
	}
	
	/**
	 * Cancel has no listener, so closing the dialog that way never calls the callback; callback
	 * must be non-null because OK calls it directly.
	 */
	public static void comfirm(Context ctx, String msg, final CallBack callback) {
		new AlertDialog.Builder(ctx).
		setMessage(msg).
		setPositiveButton("OK", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				callback.ok();
			}
			
		}).
		setNegativeButton("Cancel", null).create().show();
	}
	
	public interface CallBack {
		
		public void ok();
	}
}
