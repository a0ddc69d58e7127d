// Stand-in for the Android design library's Snackbar: shows its text as a Toast.
package android.support.design.widget;

import android.view.View;
import android.widget.Toast;

public class Snackbar {
	public static final int LENGTH_LONG = 0;

	private final View view;
	private final CharSequence text;

	private Snackbar(View view, CharSequence text) {
		this.view = view;
		this.text = text;
	}

	/**
	 * Duration is ignored; a Toast shows.
	 */
	public static Snackbar make(View view, CharSequence text, int duration) {
		return new Snackbar(view, text);
	}

	public void show() {
		Toast.makeText(view.getContext(), text, Toast.LENGTH_LONG).show();
	}
}
