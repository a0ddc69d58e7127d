/*
 * Keeps one non-cancelable progress dialog for an activity, which the caller shows and hides
 * around a save.
 */
package com.jalverix.bestphotolabeffect;

import android.app.Activity;
import android.app.ProgressDialog;

// A plain progress dialog shown while the editor saves
public class LoadingOverlay {

	private final Activity activity;
	private final ProgressDialog dialog;

	public LoadingOverlay(Activity activity) {
		this.activity = activity;
		dialog = new ProgressDialog(activity);
		dialog.setMessage("Saving...");
		dialog.setCancelable(false);
	}

	public void show() {
		// Skips a finishing activity and a dialog that is already up, so repeated calls are
		// harmless.
		if (!activity.isFinishing() && !dialog.isShowing()) {
			dialog.show();
		}
	}

	public void hide() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
