/*
 * Lets the user pick the system screen-off timeout from ten seek-bar steps and writes it straight
 * to Settings.System, with one slide button for "no sleep" and another that turns the app's
 * notification on or off. Each onResume reads the current timeout, then init finds the views and
 * restores the seek bar, label and buttons while their listeners are detached. Seek-bar moves go
 * through onProgressChanged, which updates text and time and writes the setting. onPause posts the
 * notification again with that text when the timeout changed during the visit. A dialog opened
 * from the shortcut button can broadcast a home-screen shortcut request.
 */
package jp.jalriro.ginbuck.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.jalriro.ginbuck.R;
import jp.jalriro.ginbuck.constants.SleepTimeConstants;
import jp.jalriro.ginbuck.util.DisplayUtil;
import jp.jalriro.ginbuck.util.NotificationUtil;
import jp.jalriro.ginbuck.util.UserInfoManager;
import jp.jalriro.ginbuck.view.SlideButton;

/**
 * メインのActivity
 */

public class MainActivity extends Activity implements CompoundButton.OnCheckedChangeListener,
		SeekBar.OnSeekBarChangeListener, View.OnClickListener, DialogInterface.OnClickListener {

	public static final int SLIDE_BUTTON_SLIDER_WIDTH = 55;

	public static final int DIALOG_SHORTCUT = 1;

	/**
	 * Set in onCreateDialog; onClick(DialogInterface) compares against it, so only this dialog's
	 * positive button makes a shortcut.
	 */
	private Dialog shortcutDialog;

	private LinearLayout sleep_time_set_area;

	private TextView sleep_time_textview;
	private SeekBar seekBar;

	/**
	 * Label for the current timeout; it is also the notification text posted in onPause and when
	 * notifications are turned back on.
	 */
	private String text;
	/**
	 * Milliseconds last written from the seek bar. It is reset to 0 on each resume, so 0 means the
	 * user changed nothing during this visit.
	 */
	private int time;
	/**
	 * Timeout read at resume, or -1 if the setting is absent.
	 */
	private int currentTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}

	@Override
	protected void onResume() {
		super.onResume();

		time = 0;
		currentTime = getSleepTime();
		init();
	}

	/**
	 * Activityが非アクティブになったとき
	 */
	@Override
	protected void onPause() {
		super.onPause();

		// 通知のチェック
		if (time != 0 && time != currentTime
				&& UserInfoManager.getInstance(getApplicationContext()).getNotification()) {
			// Reached only when the user moved the seek bar to a value other than the one read at
			// resume and notifications are enabled. The old notification is cancelled before the
			// new text is posted.
			NotificationUtil.cancelNotification(getApplicationContext());
			NotificationUtil.setNotification(getApplicationContext(), text);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		if (buttonView.getId() == R.id.slide_button) { // スリープ変更ボタンのとき

			// Checked means no sleep, so progress 0 makes onProgressChanged write TIME_NON_SLEEP.
			// Unchecked shows the area and starts at step 1, which is 15 seconds.
			if (isChecked) { // ボタンオン
				sleep_time_set_area.setVisibility(View.GONE);
				seekBar.setProgress(0);
			} else { // ボタンオフ
				sleep_time_set_area.setVisibility(View.VISIBLE);
				seekBar.setProgress(1); // 初期値

			}
		} else if (buttonView.getId() == R.id.slide_button2) { // 通知非表示(表示)ボタンのとき

			// Checked means hidden, so the stored flag is the inverse of isChecked, matching how
			// init sets this button.
			UserInfoManager.getInstance(getApplicationContext()).setNotification(!isChecked);

			if (isChecked) {
				NotificationUtil.cancelNotification(getApplicationContext());
			} else {
				NotificationUtil.setNotification(getApplicationContext(), text);
			}

		}
	}

	/**
	 * Maps progress 0 to 9 to a label and a millisecond value and writes the value to the system
	 * at once. For example, progress 3 gives "1分" and 60000. Progress 0 or an out-of-range value
	 * keeps the no-sleep defaults.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		text = SleepTimeConstants.TEXT_NON_SLEEP;
		time = SleepTimeConstants.TIME_NON_SLEEP;

		switch (progress) {
		case 0:
			break;
		case 1:
			text = SleepTimeConstants.TEXT_15;
			time = SleepTimeConstants.TIME_15;
			break;
		case 2:
			text = SleepTimeConstants.TEXT_30;
			time = SleepTimeConstants.TIME_30;
			break;
		case 3:
			text = SleepTimeConstants.TEXT_60;
			time = SleepTimeConstants.TIME_60;
			break;
		case 4:
			text = SleepTimeConstants.TEXT_120;
			time = SleepTimeConstants.TIME_120;
			break;
		case 5:
			text = SleepTimeConstants.TEXT_180;
			time = SleepTimeConstants.TIME_180;
			break;
		case 6:
			text = SleepTimeConstants.TEXT_300;
			time = SleepTimeConstants.TIME_300;
			break;
		case 7:
			text = SleepTimeConstants.TEXT_420;
			time = SleepTimeConstants.TIME_420;
			break;
		case 8:
			text = SleepTimeConstants.TEXT_600;
			time = SleepTimeConstants.TIME_600;
			break;
		case 9:
			text = SleepTimeConstants.TEXT_900;
			time = SleepTimeConstants.TIME_900;
			break;

		default:
			break;
		}

		sleep_time_textview.setText(text);
		setSleepTime(time);

	}

	public void onStartTrackingTouch(SeekBar seekBar) {
		// いらん
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		// いらん
	}

	public void onClick(View v) {

		if (v.getId() == R.id.shortcut_btn) {
			showDialog(DIALOG_SHORTCUT);
		}
	}

	public void onClick(DialogInterface dialog, int which) {

		// Both dialog buttons call back here, so the button is checked as well as the dialog.
		if (shortcutDialog.equals(dialog) && (which == DialogInterface.BUTTON_POSITIVE)) {

			final Intent targetIntent = new Intent(Intent.ACTION_MAIN);
			targetIntent.setClassName(getApplicationContext(), MainActivity.class.getCanonicalName());

			// ★ショートカットを作成を実行
			makeShortCut(targetIntent, getString(R.string.app_name), R.drawable.icon);
		}
	}

	@Deprecated
	@Override
	protected Dialog onCreateDialog(int id) {
		// The deprecated showDialog calls this the first time an id is shown. Ids other than
		// DIALOG_SHORTCUT fall back to the superclass result.
		Dialog dialog = super.onCreateDialog(id);
		if (DIALOG_SHORTCUT == id) {
			shortcutDialog = new AlertDialog.Builder(this).setMessage(getString(R.string.msg_make_shortcut))
					.setPositiveButton(getString(R.string.ok), this).setNegativeButton(getString(R.string.cancel), this)
					.create();
			dialog = shortcutDialog;

		}
		return dialog;
	}

	/**
	 * Runs on every resume, after currentTime has been read, so the views are looked up again each
	 * time.
	 */
	private void init() {

		// スリープ時間設定エリア準備
		sleep_time_set_area = (LinearLayout) findViewById(R.id.sleep_time_set_area);

		// スリープ変更ボタンの準備
		final SlideButton sleepOnBtn = (SlideButton) findViewById(R.id.slide_button);
		// SLIDE_BUTTON_SLIDER_WIDTH is passed through DisplayUtil.dipToPx before the slider width
		// is set.
		sleepOnBtn.setSliderWidth(DisplayUtil.dipToPx(this, SLIDE_BUTTON_SLIDER_WIDTH));
		sleepOnBtn.setOnCheckedChangeListener(null);

		// シークバーの準備
		sleep_time_textview = (TextView) findViewById(R.id.sleep_time_textview);
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		seekBar.setOnSeekBarChangeListener(null);
		// Fallback label. getProgress replaces it only for timeouts in its list, so a timeout of
		// 45000 ms keeps "45秒".
		text = String.valueOf(currentTime / 1000) + "秒"; // 初期文字を設定しておく
		// Done with the listeners detached above and attached again at the end, so restoring the
		// state neither writes the setting back nor sets time, on every resume.
		seekBar.setProgress(getProgress(currentTime)); // シークバーに初期値を設定
		sleep_time_textview.setText(text); // 初期経過時間をセットしておく

		// 通知のON/OFF
		final SlideButton notifiBtn = (SlideButton) findViewById(R.id.slide_button2);
		notifiBtn.setSliderWidth(DisplayUtil.dipToPx(this, SLIDE_BUTTON_SLIDER_WIDTH));
		// Checked means notifications hidden, which is the inverse of the stored flag.
		notifiBtn.setChecked(!UserInfoManager.getInstance(getApplicationContext()).getNotification(), false);

		// 起動時にすべきことをする
		if (currentTime < 0 || currentTime == SleepTimeConstants.TIME_NON_SLEEP) {
			// A negative or 24-hour timeout counts as no sleep, so the button starts checked and
			// the time area is hidden.
			sleepOnBtn.setChecked(true, false);
			sleep_time_set_area.setVisibility(View.GONE);
		} else {
			sleepOnBtn.setChecked(false, false);
			sleep_time_set_area.setVisibility(View.VISIBLE);
		}

		findViewById(R.id.shortcut_btn).setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(this);
		sleepOnBtn.setOnCheckedChangeListener(this);
		notifiBtn.setOnCheckedChangeListener(this);
	}

	/**
	 * 現在の設定時間を返してあげるメソッド
	 */
	private int getSleepTime() {
		// Returns -1 when the setting is missing; getProgress and init treat that as no sleep.
		return Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1);
	}

	/**
	 * スリープ時間を設定してやる
	 * 
	 * @param sleepTime
	 */
	private void setSleepTime(int sleepTime) {
		// Called for every seek-bar change, so each step takes effect right away.
		Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, sleepTime);
	}

	/**
	 * Sets text as a side effect for exact matches and returns the lowest step whose time is at
	 * least sleepTime. For example, 45000 ms gives 3, since 30000 < 45000 ≤ 60000. Values up to
	 * 15000 give 1, and anything above 600000 other than 24 hours gives 9.
	 */
	private int getProgress(int sleepTime) {
		switch (sleepTime) {
		case SleepTimeConstants.TIME_NON_SLEEP:
		case -1:
			text = SleepTimeConstants.TEXT_NON_SLEEP;
			break;
		case SleepTimeConstants.TIME_15:
			text = SleepTimeConstants.TEXT_15;
			break;
		case SleepTimeConstants.TIME_30:
			text = SleepTimeConstants.TEXT_30;
			break;
		case SleepTimeConstants.TIME_60:
			text = SleepTimeConstants.TEXT_60;
			break;
		case SleepTimeConstants.TIME_120:
			text = SleepTimeConstants.TEXT_120;
			break;
		case SleepTimeConstants.TIME_180:
			text = SleepTimeConstants.TEXT_180;
			break;
		case SleepTimeConstants.TIME_300:
			text = SleepTimeConstants.TEXT_300;
			break;
		case SleepTimeConstants.TIME_420:
			text = SleepTimeConstants.TEXT_420;
			break;
		case SleepTimeConstants.TIME_600:
			text = SleepTimeConstants.TEXT_600;
			break;
		case SleepTimeConstants.TIME_900:
			text = SleepTimeConstants.TEXT_900;
			break;
		default:
			break;

		}

		// シークバーをセット
		int progress = 0;
		// Both -1 and the 24-hour value map to step 0, the no-sleep position.
		if (sleepTime == -1 || sleepTime == SleepTimeConstants.TIME_NON_SLEEP) {
			progress = 0;
		} else if (sleepTime <= SleepTimeConstants.TIME_15) {

			progress = 1;
		} else if (sleepTime > SleepTimeConstants.TIME_15 && sleepTime <= SleepTimeConstants.TIME_30) {
			progress = 2;
		} else if (sleepTime > SleepTimeConstants.TIME_30 && sleepTime <= SleepTimeConstants.TIME_60) {
			progress = 3;
		} else if (sleepTime > SleepTimeConstants.TIME_60 && sleepTime <= SleepTimeConstants.TIME_120) {
			progress = 4;
		} else if (sleepTime > SleepTimeConstants.TIME_120 && sleepTime <= SleepTimeConstants.TIME_180) {
			progress = 5;
		} else if (sleepTime > SleepTimeConstants.TIME_180 && sleepTime <= SleepTimeConstants.TIME_300) {
			progress = 6;
		} else if (sleepTime > SleepTimeConstants.TIME_300 && sleepTime <= SleepTimeConstants.TIME_420) {
			progress = 7;
		} else if (sleepTime > SleepTimeConstants.TIME_420 && sleepTime <= SleepTimeConstants.TIME_600) {
			progress = 8;
		} else {
			progress = 9;
		}

		return progress;
	}

	/**
	 * ホーム画面にショートカットを作成する
	 */
	private void makeShortCut(Intent target, String title, int iconId) {
		// The intent to open, the icon resource and the name travel as the standard shortcut
		// extras, for a launcher that handles this action.
		final Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// 起動したいアプリのIntentを設定しておく
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
		// ショートカットのアイコン
		final Parcelable icon = Intent.ShortcutIconResource.fromContext(getApplicationContext(), iconId);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		// ショートカット名
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
		// ブロードキャスト送信
		getApplicationContext().sendBroadcast(intent);
	}

}
