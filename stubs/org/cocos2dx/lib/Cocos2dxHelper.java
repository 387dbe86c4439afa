// Stand-in for the cocos2d-x engine's Java side (not part of this source): the engine's key-value
// store, kept in the app's SharedPreferences.
package org.cocos2dx.lib;

import android.content.Context;
import android.content.SharedPreferences;

public class Cocos2dxHelper {
	public static final String PREFS_NAME = "Cocos2dxHelper";
	private static SharedPreferences sPrefs;

	static void init(Context context) {
		sPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void setIntegerForKey(String key, int value) {
		sPrefs.edit().putInt(key, value).apply();
	}

	public static void setStringForKey(String key, String value) {
		sPrefs.edit().putString(key, value).apply();
	}
}
