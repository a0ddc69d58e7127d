package model;

import android.graphics.PorterDuff;

// One tile of the editor: a thumbnail and the value a tap applies (an image path, or a hex colour with its mode)
public class EffectItem {

	private final String thumb;
	private final String value;
	private final PorterDuff.Mode mode;

	public EffectItem(String thumb, String value, PorterDuff.Mode mode) {
		this.thumb = thumb;
		this.value = value;
		this.mode = mode;
	}

	public String getThumb() {
		return thumb;
	}

	public String getValue() {
		return value;
	}

	public PorterDuff.Mode getMode() {
		return mode;
	}
}
