/*
 * Reads and writes one boolean notification flag in the private "account" SharedPreferences file,
 * returning false when it was never set. getInstance creates one shared instance on its first call
 * and returns that instance afterwards, ignoring the Context passed later; commit writes
 * synchronously.
 */
package jp.jalriro.ginbuck.util;

import android.content.Context;
import android.content.SharedPreferences;

public class UserInfoManager {
	private static final String PREFS_NAME_ACCOUNT = "account";
	private static final String KEY_NOTIFICATION = "notification";

	private static UserInfoManager sInstance;
	private Context mContext;

	public UserInfoManager(Context context) {
		mContext = context;
	}

	public static UserInfoManager getInstance(Context context) {
		if (sInstance != null)
			return sInstance;
		else {
			sInstance = new UserInfoManager(context);
			return sInstance;
		}
	}

	public boolean getNotification() {
		SharedPreferences pref = getPrefs();
		return pref.getBoolean(KEY_NOTIFICATION, false);
	}

	public void setNotification(boolean isEnabledNotification) {
		SharedPreferences pref = getPrefs();
		pref.edit().putBoolean(KEY_NOTIFICATION, isEnabledNotification).commit();
	}

	private SharedPreferences getPrefs() {
		return mContext.getSharedPreferences(PREFS_NAME_ACCOUNT,
				Context.MODE_PRIVATE);
	}
}
