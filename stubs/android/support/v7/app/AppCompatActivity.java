// Stand-in for the Android support library's AppCompatActivity: a platform Activity with a toolbar action bar.
package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {
	public void setSupportActionBar(Toolbar toolbar) {
		setActionBar(toolbar);
	}

	public ActionBar getSupportActionBar() {
		// Never null here, unlike the library.
		return new ActionBar(getActionBar());
	}
}
