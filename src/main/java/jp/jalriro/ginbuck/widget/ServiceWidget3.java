/*
 * Drives a one-button widget that steps the system screen-off timeout through a fixed chain,
 * TIME_15 up to TIME_900 and then no-sleep, showing the current step as the button label. For any
 * value outside the chain, the fallback branch writes TIME_15. onStart reads and logs
 * SCREEN_OFF_TIMEOUT. A click computes the next step from that reading alone, writes it and
 * relabels the button, while any other start only mirrors the current value. Every start
 * re-registers the click intent and pushes the views to every GinBuckWidget3 instance. The
 * position in the cycle is held only by the system setting itself.
 */
package jp.jalriro.ginbuck.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.widget.RemoteViews;

import jp.jalriro.ginbuck.R;
import jp.jalriro.ginbuck.constants.SleepTimeConstants;
import jp.jalriro.ginbuck.util.NotificationUtil;
import jp.jalriro.ginbuck.util.UserInfoManager;

public class ServiceWidget3 extends Service
{
    private static final String BUTTON_CLICK_ACTION3 = "BUTTON_CLICK_ACTION3";

	/**
	 * Public redraw-only action, handled like a null intent or a null action.
	 */
	public static final String FIRST_ACTION3 = "FIRST_ACTION3";
	
	private static final int ACTIVE_TEXT_COLOR = Color.parseColor("#27ae60");
	private static final int NONACTIVE_TEXT_COLOR = Color.parseColor("#dddddd");

	public ServiceWidget3()
    {
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }    

    /**
     * Called for each start through the default onStartCommand. An action other than FIRST_ACTION3
     * or BUTTON_CLICK_ACTION3 enters the click branch but changes nothing, so the label stays the
     * layout default.
     */
    @SuppressWarnings("deprecation")
	@Override
	@Deprecated
    public void onStart(Intent intent, int startId)
    {
    	super.onStart(intent, startId);

        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.widget_layout3);
        
        int sleepTime = Settings.System.getInt(this.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1);
        // Logs the raw reading on every start, including the -1 returned when the setting is
        // absent.
        Log.d(this.getClass().getSimpleName(), "スリープ時間:" + sleepTime);
        // ボタンをクリックされたとき
        if(intent != null && intent.getAction() != null && !FIRST_ACTION3.equals(intent.getAction())){
			if(BUTTON_CLICK_ACTION3.equals(intent.getAction())){
	        	
	        	// スリープ時間があるなら
				String text = "";
	        	// TIME_900 is the last timed step, so it is tested first and moves to no-sleep
	        	// with the inactive color. Every other reading gets the active color before the
	        	// chain picks its next step.
	        	if(sleepTime == SleepTimeConstants.TIME_900) {
	        		// スリープしないように変更
	        		remoteViews.setTextViewText(R.id.button, "なし");
	        		setSleepTime(SleepTimeConstants.TIME_NON_SLEEP);
	        		remoteViews.setTextColor(R.id.button, NONACTIVE_TEXT_COLOR);
	        		text = "なし";
	        	}
	        	else {
	        		remoteViews.setTextColor(R.id.button, ACTIVE_TEXT_COLOR);
	        		// スリープするように変更
			        		if(sleepTime == SleepTimeConstants.TIME_15) {
								remoteViews.setTextViewText(R.id.button, "30秒");
								setSleepTime(SleepTimeConstants.TIME_30);
								text = "30秒";
							}
							else if(sleepTime == SleepTimeConstants.TIME_30){
								remoteViews.setTextViewText(R.id.button, "1分");
								setSleepTime(SleepTimeConstants.TIME_60);
								text = "1分";
							}
				        	else if(sleepTime == SleepTimeConstants.TIME_60){
								remoteViews.setTextViewText(R.id.button, "2分");
								setSleepTime(SleepTimeConstants.TIME_120);
								text = "2分";
							}
				        	else if(sleepTime == SleepTimeConstants.TIME_120){
								remoteViews.setTextViewText(R.id.button, "3分");
								setSleepTime(SleepTimeConstants.TIME_180);
								text = "3分";
							}
				        	else if(sleepTime == SleepTimeConstants.TIME_180){
								remoteViews.setTextViewText(R.id.button, "5分");
								setSleepTime(SleepTimeConstants.TIME_300);
								text = "5分";
							}
				        	else if(sleepTime == SleepTimeConstants.TIME_300){
								remoteViews.setTextViewText(R.id.button, "7分");
								setSleepTime(SleepTimeConstants.TIME_420);
								text = "7分";
							}
				        	else if(sleepTime == SleepTimeConstants.TIME_420){
								remoteViews.setTextViewText(R.id.button, "10分");
								setSleepTime(SleepTimeConstants.TIME_600);
								text = "10分";
							}
				        	else if(sleepTime == SleepTimeConstants.TIME_600){
								remoteViews.setTextViewText(R.id.button, "15分");
								setSleepTime(SleepTimeConstants.TIME_900);
								text = "15分";
							}
						else {
							// Any other time restarts the cycle at 15 seconds: one between the steps,
							// e.g. set in the system settings, or one out of range, including -1 and 86400000.
							remoteViews.setTextViewText(R.id.button, "15秒");
							setSleepTime(SleepTimeConstants.TIME_15);
							text = "15秒";
						}
	        	}
	        	
	        	// 通知タスクを更新
	        	if(UserInfoManager.getInstance(getApplicationContext()).getNotification()){
	        		// Every click path above assigns text, so the notification always gets the new
	        		// step's label. The refresh happens only when the user's notification
	        		// preference is on.
	        		NotificationUtil.setNotification(getApplicationContext(), text);
	        	}
	        }
        }
        
        // 初回表示なら
        else {
        	// テキストを変更
        	if(sleepTime >= 0 && sleepTime <= SleepTimeConstants.TIME_900){
        		// Inside 0 to TIME_900, only exact step values change the view. A reading between
        		// steps sets nothing, and the button keeps the layout's default label and color.
        		// Outside the range, including the -1 default, the else branch shows なし in the
        		// inactive color.
        		if(sleepTime == SleepTimeConstants.TIME_15) {
					remoteViews.setTextViewText(R.id.button, "15秒");
					remoteViews.setTextColor(R.id.button, ACTIVE_TEXT_COLOR);
				}
				else if(sleepTime == SleepTimeConstants.TIME_30){
					remoteViews.setTextViewText(R.id.button, "30秒");
					remoteViews.setTextColor(R.id.button, ACTIVE_TEXT_COLOR);
				}
	        	else if(sleepTime == SleepTimeConstants.TIME_60){
					remoteViews.setTextViewText(R.id.button, "1分");
					remoteViews.setTextColor(R.id.button, ACTIVE_TEXT_COLOR);
				}
	        	else if(sleepTime == SleepTimeConstants.TIME_120){
					remoteViews.setTextViewText(R.id.button, "2分");
					remoteViews.setTextColor(R.id.button, ACTIVE_TEXT_COLOR);
				}
	        	else if(sleepTime == SleepTimeConstants.TIME_180){
					remoteViews.setTextViewText(R.id.button, "3分");
					remoteViews.setTextColor(R.id.button, ACTIVE_TEXT_COLOR);
				}
	        	else if(sleepTime == SleepTimeConstants.TIME_300){
					remoteViews.setTextViewText(R.id.button, "5分");
					remoteViews.setTextColor(R.id.button, ACTIVE_TEXT_COLOR);
				}
	        	else if(sleepTime == SleepTimeConstants.TIME_420){
					remoteViews.setTextViewText(R.id.button, "7分");
					remoteViews.setTextColor(R.id.button, ACTIVE_TEXT_COLOR);
				}
	        	else if(sleepTime == SleepTimeConstants.TIME_600){
					remoteViews.setTextViewText(R.id.button, "10分");
					remoteViews.setTextColor(R.id.button, ACTIVE_TEXT_COLOR);
				}
	        	else if(sleepTime == SleepTimeConstants.TIME_900){
					remoteViews.setTextViewText(R.id.button, "15分");
					remoteViews.setTextColor(R.id.button, ACTIVE_TEXT_COLOR);
				}
        	}
        	else {
	        	remoteViews.setTextViewText(R.id.button, "なし");
				remoteViews.setTextColor(R.id.button, NONACTIVE_TEXT_COLOR);
        	}
        }
        
        // ボタンが押された時の設定を登録
		Intent buttonIntent = new Intent(BUTTON_CLICK_ACTION3, null, getApplicationContext(), ServiceWidget3.class);
		// Request code, action and target are identical on every redraw, so the same pending
		// intent comes back and the button keeps working across redraws.
		PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, buttonIntent, 0);
		remoteViews.setOnClickPendingIntent(R.id.button, pendingIntent);
		
		// ウィジェットに反映
        ComponentName thisWidget = new ComponentName(getApplicationContext(), GinBuckWidget3.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
    	appWidgetManager.updateAppWidget(thisWidget, remoteViews);
    }
    
    /**
     * putInt throws a SecurityException unless the app holds the WRITE_SETTINGS grant.
     */
    private void setSleepTime(int time) {
    	Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, time);
    }
}
