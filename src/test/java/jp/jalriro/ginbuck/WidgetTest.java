/*
 * Adds each widget provider through the shadow AppWidgetManager, runs the services its update
 * starts, then taps buttons on the inflated views. It checks the screen-off timeout, the button
 * text and the colors. Starting services is manual here: every add, tap and resulting update goes
 * through runStartedServices before any assertion. setUp turns the notice off, and one test turns
 * it on.
 */
package jp.jalriro.ginbuck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import jp.jalriro.ginbuck.util.UserInfoManager;
import jp.jalriro.ginbuck.widget.GinBuckWidget;
import jp.jalriro.ginbuck.widget.GinBuckWidget2;
import jp.jalriro.ginbuck.widget.GinBuckWidget3;

/** The three home-screen widgets, added, drawn and tapped as a launcher would. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.RoutingAppWidgetManager.class)
public class WidgetTest {

	/**
	 * Text color of the selected or active button; GREY marks the rest, such as OFF.
	 */
	private static final int GREEN = Color.parseColor("#27ae60");
	private static final int GREY = Color.parseColor("#dddddd");

	/** Robolectric drops updateAppWidget(ComponentName, RemoteViews); hand it to the provider's widgets. */
	@Implements(AppWidgetManager.class)
	public static class RoutingAppWidgetManager extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Expands the provider to all its widget ids and reuses the per-id update, which the
			// shadow keeps for getViewFor.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	private Application app;
	private ShadowAppWidgetManager widgets;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		UserInfoManager.getInstance(app).setNotification(false);
	}

	/** Runs each service that was started, as Android would. */
	private void runStartedServices() throws Exception {
		Intent intent;
		// getNextStartedService hands out each queued intent once, so a service started during the
		// loop is also run.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			Class<? extends Service> service = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			// Each intent gets a fresh service, delivered through onCreate and then onStartCommand
			// with flags 0 and start id 1.
			Robolectric.buildService(service, intent).create().startCommand(0, 1);
		}
	}

	private int add(Class<? extends AppWidgetProvider> provider, int layout, int timeout) throws Exception {
		// The timeout is set before createWidget, whose update starts the service that reads it to
		// draw the first views.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeout);
		int widgetId = widgets.createWidget(provider, layout);
		runStartedServices();
		return widgetId;
	}

	private TextView button(int widgetId, int buttonId) {
		// Views inflated from the latest RemoteViews the widget received.
		return widgets.getViewFor(widgetId).findViewById(buttonId);
	}

	private void tap(int widgetId, int buttonId) throws Exception {
		// Clicking fires the button's pending intent; idling delivers it, and the services it
		// starts then redraw.
		button(widgetId, buttonId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		runStartedServices();
	}

	private int timeout() {
		return Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1);
	}

	private void assertButton(int widgetId, int buttonId, String text, int color) {
		assertEquals(text, button(widgetId, buttonId).getText().toString());
		assertEquals(color, button(widgetId, buttonId).getCurrentTextColor());
	}

	@Test
	public void onOffWidgetSwitchesBetweenNoSleepAndFifteenSeconds() throws Exception {
		int widget = add(GinBuckWidget.class, R.layout.widget_layout, 60000);
		String on = app.getString(R.string.on);
		String off = app.getString(R.string.off);
		// 60000 ms is not no-sleep, so the button reads ON in green.
		assertButton(widget, R.id.button, on, GREEN);

		tap(widget, R.id.button);
		assertEquals(86400000, timeout());
		assertButton(widget, R.id.button, off, GREY);

		tap(widget, R.id.button);
		assertEquals(15000, timeout());
		assertButton(widget, R.id.button, on, GREEN);
	}

	@Test
	public void fiveButtonWidgetGreensTheTappedTime() throws Exception {
		// A launcher rebuilds the widget from the latest views alone, e.g. after a rotation.
		widgets.setAlwaysRecreateViewsDuringUpdate(true);
		int widget = add(GinBuckWidget2.class, R.layout.widget_layout2, 300000);
		int[] buttons = { R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5 };
		String[] words = { "しない", "15秒", "1分", "5分", "15分" };
		// Each step is {button index, expected timeout}; -1 skips the tap and only checks the
		// first draw, where 300000 makes 5分 green.
		int[][] taps = { { 3, -1 }, { 4, 900000 }, { 0, 86400000 }, { 2, 60000 }, { 2, 60000 } };
		for (int[] step : taps) {
			if (step[1] != -1) {
				tap(widget, buttons[step[0]]);
				assertEquals(step[1], timeout());
			}
			for (int i = 0; i < buttons.length; i++) {
				// Only the button at the step's index is green; for example, after {0, 86400000}
				// that is しない.
				assertButton(widget, buttons[i], words[i], i == step[0] ? GREEN : GREY);
			}
		}
	}

	@Test
	public void steppingWidgetWalksThroughTheTimes() throws Exception {
		int widget = add(GinBuckWidget3.class, R.layout.widget_layout3, 600000);
		// 600000 ms is shown as the 10分 step.
		assertButton(widget, R.id.button, "10分", GREEN);

		tap(widget, R.id.button);
		assertEquals(900000, timeout());
		assertButton(widget, R.id.button, "15分", GREEN);

		tap(widget, R.id.button);
		assertEquals(86400000, timeout());
		// No-sleep reads なし in grey, and the next tap goes to 15秒.
		assertButton(widget, R.id.button, "なし", GREY);

		tap(widget, R.id.button);
		assertEquals(15000, timeout());
		assertButton(widget, R.id.button, "15秒", GREEN);

		// A time between the steps, e.g. from the system settings, starts the cycle again.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 45000);
		tap(widget, R.id.button);
		// 45000 lies between 15秒 and 1分, yet the tap gives 15000 rather than 60000.
		assertEquals(15000, timeout());
		assertButton(widget, R.id.button, "15秒", GREEN);
	}

	@Test
	public void tapsPostTheNoticeWithTheNewTime() throws Exception {
		UserInfoManager.getInstance(app).setNotification(true);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Each add runs its own update, and all three widgets share the one setting.
		int widget1 = add(GinBuckWidget.class, R.layout.widget_layout, 60000);
		int widget2 = add(GinBuckWidget2.class, R.layout.widget_layout2, 60000);
		int widget3 = add(GinBuckWidget3.class, R.layout.widget_layout3, 60000);

		tap(widget1, R.id.button);
		assertNotice(manager, "しない");
		tap(widget2, R.id.button5);
		assertNotice(manager, "15分");
		tap(widget3, R.id.button);
		// widget3 steps on from the 900000 that widget2 just wrote, reaching no-sleep, shown as
		// なし.
		assertNotice(manager, "なし");
	}

	private void assertNotice(NotificationManager manager, String time) {
		// There is exactly one notice after each tap, so later taps replace the notice rather than
		// add another.
		List<Notification> posted = shadowOf(manager).getAllNotifications();
		assertEquals(1, posted.size());
		assertTrue(shadowOf(posted.get(0)).getContentText().toString().contains(time));
	}
}
