/*
 * Exercises MainActivity, its two slide switches and MakeShortCutActivity against the system
 * screen-off timeout, notifications and broadcasts that Robolectric records. Each test writes the
 * timeout before opening the screen, drives views by clicks, seek-bar progress or raw touch
 * events, then reads back the setting, the labels and what the shadows captured. The shared app
 * context and the notification flag set in setUp keep singleton state from leaking between tests.
 */
package jp.jalriro.ginbuck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.jalriro.ginbuck.activity.MainActivity;
import jp.jalriro.ginbuck.activity.MakeShortCutActivity;
import jp.jalriro.ginbuck.util.UserInfoManager;
import jp.jalriro.ginbuck.view.SlideButton;

/** The main screen, its switches, the shortcut dialog and the shortcut maker, as Robolectric runs them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The manager keeps the first context for the process, so every test sets the flag it needs.
		UserInfoManager.getInstance(app).setNotification(false);
	}

	/**
	 * Writes the timeout before building the activity so it is read during creation, then runs
	 * setup() to bring the screen to resumed and visible.
	 */
	private ActivityController<MainActivity> open(int timeout) {
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeout);
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	private int timeout() {
		return Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1);
	}

	private static void touch(View view, int action, float x) {
		// Builds one event at (x, 1) with zero down and event times and no meta state; obtain()
		// draws from a pool, so the event is recycled after dispatch.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, 1, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * Down and up at the same point with no move in between, which the slide button takes as a
	 * tap.
	 */
	private static void tap(View view) {
		touch(view, MotionEvent.ACTION_DOWN, 1);
		touch(view, MotionEvent.ACTION_UP, 1);
	}

	@Test
	public void openingShowsTheCurrentTimeout() {
		MainActivity activity = open(60000).get();
		assertEquals("1分", ((TextView) activity.findViewById(R.id.sleep_time_textview)).getText().toString());
		// 60000 ms sits at step 3 of the seek bar, and the no-sleep switch starts off.
		assertEquals(3, ((SeekBar) activity.findViewById(R.id.seekbar)).getProgress());
		assertFalse(((SlideButton) activity.findViewById(R.id.slide_button)).isChecked());

		// A time between the steps keeps its own label in seconds.
		activity = open(45000).get();
		assertEquals("45秒", ((TextView) activity.findViewById(R.id.sleep_time_textview)).getText().toString());
		// Opening only reads the setting: a time between steps is not snapped to one.
		assertEquals(45000, timeout());
	}

	@Test
	public void seekBarWritesTheStepsTimeout() {
		MainActivity activity = open(60000).get();
		SeekBar seekBar = activity.findViewById(R.id.seekbar);
		TextView label = activity.findViewById(R.id.sleep_time_textview);

		// Step 7 is 7 minutes, 420000 ms, written to both the setting and the label.
		seekBar.setProgress(7);
		assertEquals(420000, timeout());
		assertEquals("7分", label.getText().toString());

		// Step 0 is the no-sleep step, stored as 86400000 ms.
		seekBar.setProgress(0);
		assertEquals(86400000, timeout());
		assertEquals("しない", label.getText().toString());
	}

	@Test
	public void noSleepSwitchSurvivesLeavingTheScreen() {
		ActivityController<MainActivity> controller = open(60000);
		MainActivity activity = controller.get();
		SlideButton noSleep = activity.findViewById(R.id.slide_button);
		View area = activity.findViewById(R.id.sleep_time_set_area);

		tap(noSleep);
		assertTrue(noSleep.isChecked());
		assertEquals(View.GONE, area.getVisibility());
		assertEquals(86400000, timeout());

		// A full leave-and-return cycle must keep the switch, the hidden area and the stored
		// value.
		controller.pause().stop().restart().start().resume();
		assertTrue(noSleep.isChecked());
		assertEquals(View.GONE, area.getVisibility());
		assertEquals(86400000, timeout());

		tap(noSleep);
		assertFalse(noSleep.isChecked());
		assertEquals(View.VISIBLE, area.getVisibility());
		// Switching off writes 15000, not the 60000 held before no-sleep.
		assertEquals(15000, timeout());

		// A time set elsewhere while away is shown on return, not overwritten.
		tap(noSleep);
		controller.pause();
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 45000);
		controller.resume();
		assertFalse(noSleep.isChecked());
		assertEquals("45秒", ((TextView) activity.findViewById(R.id.sleep_time_textview)).getText().toString());
		assertEquals(45000, timeout());
	}

	@Test
	public void notificationSwitchPostsAndCancelsTheNotice() {
		ActivityController<MainActivity> controller = open(60000);
		MainActivity activity = controller.get();
		SlideButton noticeOff = activity.findViewById(R.id.slide_button2);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Checked means the notice is off, matching the flag setUp cleared.
		assertTrue(noticeOff.isChecked());

		tap(noticeOff);
		assertTrue(UserInfoManager.getInstance(app).getNotification());
		List<Notification> posted = shadowOf(manager).getAllNotifications();
		assertEquals(1, posted.size());
		// The notice is posted as an ongoing event and shows the current time, 1分 for 60000.
		assertTrue((posted.get(0).flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertTrue(shadowOf(posted.get(0)).getContentText().toString().contains("1分"));

		((SeekBar) activity.findViewById(R.id.seekbar)).setProgress(5);
		controller.pause();
		posted = shadowOf(manager).getAllNotifications();
		assertEquals(1, posted.size());
		assertTrue(shadowOf(posted.get(0)).getContentText().toString().contains("3分"));

		controller.resume();
		tap(noticeOff);
		assertFalse(UserInfoManager.getInstance(app).getNotification());
		// Turning the notice off cancels it, leaving nothing posted.
		assertEquals(0, shadowOf(manager).getAllNotifications().size());
	}

	@Test
	public void shortcutDialogBroadcastsOnlyOnOk() {
		MainActivity activity = open(60000).get();
		activity.findViewById(R.id.shortcut_btn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling lets any broadcast posted by the click be recorded before checking that Cancel
		// sent none.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

		activity.findViewById(R.id.shortcut_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(1, sent.size());
		// OK sends exactly one launcher install-shortcut broadcast, carrying the same extras the
		// shortcut maker returns.
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", sent.get(0).getAction());
		assertShortcut(sent.get(0));
	}

	@Test
	public void shortcutMakerReturnsTheShortcut() {
		// create() alone is enough: the maker sets its result and finishes during creation.
		Activity activity = Robolectric.buildActivity(MakeShortCutActivity.class).create().get();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertShortcut(shadowOf(activity).getResultIntent());
		assertTrue(activity.isFinishing());
	}

	/**
	 * Checks the three shortcut extras: a launch intent for MainActivity, the app name as label
	 * and the app icon by resource name.
	 */
	private void assertShortcut(Intent intent) {
		Intent target = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(MainActivity.class.getName(), target.getComponent().getClassName());
		assertEquals(app.getString(R.string.app_name), intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource icon = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals(app.getResources().getResourceName(R.drawable.icon), icon.resourceName);
	}

	@Test
	public void slideButtonTogglesOnTapAndOnDrop() {
		MainActivity activity = open(60000).get();
		SlideButton button = activity.findViewById(R.id.slide_button);
		final boolean[] told = new boolean[1];
		button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton view, boolean isChecked) {
				told[0] = isChecked;
			}
		});

		tap(button);
		assertTrue(button.isChecked());
		assertTrue(told[0]);
		tap(button);
		assertFalse(button.isChecked());

		// Unchecked, the slider sits at the right edge: grab it and drop it left of the middle.
		int width = button.getWidth();
		assertTrue(width > 0);
		// Five pixels in from the right edge, on the slider while unchecked.
		float onSlider = width - 5;
		touch(button, MotionEvent.ACTION_DOWN, onSlider);
		// Moves three quarters of the width to the left; for example, with width 200 it goes from
		// 195 to 45, below the middle at 100.
		touch(button, MotionEvent.ACTION_MOVE, onSlider - width * 3 / 4f);
		touch(button, MotionEvent.ACTION_UP, onSlider - width * 3 / 4f);
		assertTrue(button.isChecked());
		assertTrue(told[0]);
	}

	@Test
	public void slideButtonsStopRedrawingWhenTheScreenCloses() {
		open(60000).pause().stop().destroy();
		// After destroy, idling one second runs anything already due; a next task time of ZERO
		// means nothing remains queued, so no redraw keeps rescheduling itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}
}
