// Stand-in for the text colour wheel (org.kepler.nexon.swift.color.ColorPicker): hands on to HoloColorPicker 1.5's ColorPicker.
package org.kepler.nexon.swift.color;

import android.content.Context;
import android.util.AttributeSet;

public class ColorPicker extends com.larswerkman.holocolorpicker.ColorPicker {
	public ColorPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
