// Stand-in for the Android support library's v7 ActionBar: hands on to the platform action bar.
package android.support.v7.app;

public class ActionBar {
	private final android.app.ActionBar bar;

	ActionBar(android.app.ActionBar bar) {
		this.bar = bar;
	}

	public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
		if (bar != null) {
			bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
		}
	}

	public void setTitle(CharSequence title) {
		if (bar != null) {
			bar.setTitle(title);
		}
	}
}
