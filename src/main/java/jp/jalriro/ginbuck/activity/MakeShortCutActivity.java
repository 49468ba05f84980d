/*
 * Builds a shortcut description from an intent that opens MainActivity, the app icon resource and
 * the app name. It hands this back as the activity's RESULT_OK result and then finishes at once
 * without showing a layout.
 */
package jp.jalriro.ginbuck.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import jp.jalriro.ginbuck.R;

public class MakeShortCutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final Intent shortcutIntent = new Intent(getApplicationContext(), MainActivity.class);
		final Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

		// ショートカットのアイコン
		final Parcelable icon = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.icon);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		
		// ショートカット名
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));

		setResult(RESULT_OK, intent);

		finish();
	}

}
