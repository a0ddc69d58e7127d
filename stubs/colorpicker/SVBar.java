// Stand-in for the app's saturation/value bar (colorpicker.SVBar): hands on to HoloColorPicker 1.5's SVBar.
package colorpicker;

import android.content.Context;
import android.util.AttributeSet;

public class SVBar extends com.larswerkman.holocolorpicker.SVBar {
	public SVBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
