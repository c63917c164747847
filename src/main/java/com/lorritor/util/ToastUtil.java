/*
 * Shows toast messages through static helpers that reuse one Toast. Text and duration are set on
 * every call, so a long duration from a previous message does not carry over.
 */
package com.lorritor.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * One Toast instance is shared by all calls, so a new message replaces the one showing; it is made
 * on the application context of the first caller and kept until cancel.
 */
public class ToastUtil {

	private static Toast toast;

	public static void show(Context context, int resId) {
		if (toast == null) {
			toast = Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT);
		}
		toast.setText(resId);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void show(Context context, CharSequence message) {
		if (toast == null) {
			toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
		}
		toast.setText(message);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void show(Context context, int resId, int duration) {
		if (toast == null) {
			toast = Toast.makeText(context.getApplicationContext(), resId, duration);
		}
		toast.setText(resId);
		toast.setDuration(duration);
		toast.show();
	}


	public static void show(Context context, CharSequence message, int duration) {
		if (toast == null) {
			toast = Toast.makeText(context.getApplicationContext(), message, duration);
		}
		toast.setText(message);
		toast.setDuration(duration);
		toast.show();
	}

	public static void showCenter(Context context, CharSequence message) {
		if (toast == null) {
			toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
		}
		toast.setText(message);
		// Gravity is set on the shared Toast and the other methods never reset it, so later show
		// calls also appear centred until cancel drops the instance.
		toast.setGravity(Gravity.CENTER,0,0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Hides the current toast and drops the instance, so the next call builds a fresh one with the
	 * default position from the new caller's context.
	 */
	public static void cancel() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}
}
