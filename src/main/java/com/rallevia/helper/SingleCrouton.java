/*
 * Shows a Crouton on an activity after cancelling all queued or displayed ones, so only the newest
 * message appears; a null activity makes both overloads do nothing.
 */
package com.rallevia.helper;

import android.app.Activity;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public abstract class SingleCrouton {

	public static void show(Activity activity, String message, Style style) {
		if (activity != null) {
			Crouton.cancelAllCroutons(); // Hide crouton if there is one displayed.
			Crouton.makeText(activity, message, style).show();
		}
	}
	
	public static void show(Activity activity, int resId, Style style) {
		if (activity != null) {
			show(activity, activity.getString(resId), style);
		}
	}	
}
