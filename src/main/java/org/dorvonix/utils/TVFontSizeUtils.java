package org.dorvonix.utils;

import android.content.Context;

import org.dorvonix.OTTPPrefs_;

/**
 * Text sizes and row heights in pixels, from the font setting and the screen density.
 */
public final class TVFontSizeUtils {

	private static final TVFontSizeUtils INSTANCE = new TVFontSizeUtils();

	private int mFont = 1;
	private float mDensity = 1;

	public static TVFontSizeUtils getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		mFont = new OTTPPrefs_(context).font().get();
		mDensity = context.getResources().getDisplayMetrics().density;
	}

	public float fontSize(int font) {
		return (14 + 4 * font) * mDensity;
	}

	public float baseFontSize() {
		return fontSize(mFont);
	}

	public int adjustedCategoryRowHeight() {
		return (int) (baseFontSize() * 2.5f);
	}

}
