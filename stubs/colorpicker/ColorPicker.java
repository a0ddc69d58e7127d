// Stand-in for the app's colour wheel (colorpicker.ColorPicker): hands on to HoloColorPicker 1.5's ColorPicker.
package colorpicker;

import android.content.Context;
import android.util.AttributeSet;

public class ColorPicker extends com.larswerkman.holocolorpicker.ColorPicker {
	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	public ColorPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnColorChangedListener(final OnColorChangedListener listener) {
		super.setOnColorChangedListener(new com.larswerkman.holocolorpicker.ColorPicker.OnColorChangedListener() {
			@Override
			public void onColorChanged(int color) {
				listener.onColorChanged(color);
			}
		});
	}
}
