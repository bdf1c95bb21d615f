/*
 * Typed access to the single SharedPreferences file named OTTPPrefs, opened private to the app.
 * Each method returns a field bound to one key and its default, read with get() and written with
 * put(). The activity, the settings screen, the boot receiver and the font sizes each build their
 * own instance over the same file, so a value saved by one is read by the others.
 */
package org.dorvonix;

import android.content.Context;

import com.googlecode.androidannotations.api.sharedpreferences.BooleanPrefField;
import com.googlecode.androidannotations.api.sharedpreferences.IntPrefField;
import com.googlecode.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import com.googlecode.androidannotations.api.sharedpreferences.StringPrefField;

/**
 * The app's settings, one preferences file shared by every screen.
 */
public final class OTTPPrefs_
	extends SharedPreferencesHelper
{

	public OTTPPrefs_(Context context) {
		super(context.getSharedPreferences("OTTPPrefs", Context.MODE_PRIVATE));
	}

	public StringPrefField playlist() {
		return stringField("playlist", "");
	}

	public StringPrefField key() {
		return stringField("key", "");
	}

	public IntPrefField mode() {
		return intField("mode", 0);
	}

	public IntPrefField listMode() {
		return intField("listMode", 0);
	}

	public IntPrefField scheme() {
		return intField("scheme", 0);
	}

	public IntPrefField font() {
		// Font defaults to index 1, the middle of the three font buttons on the settings screen.
		return intField("font", 1);
	}

	public BooleanPrefField clock() {
		return booleanField("clock", true);
	}

	public BooleanPrefField autostart() {
		return booleanField("autostart", false);
	}

	public BooleanPrefField emulation() {
		return booleanField("emulation", false);
	}

	public BooleanPrefField parental() {
		return booleanField("parental", false);
	}

	public StringPrefField pin() {
		return stringField("pin", "0000");
	}

	public StringPrefField lastChannel() {
		return stringField("lastChannel", "");
	}

	public StringPrefField favorites() {
		return stringField("favorites", "");
	}

}
