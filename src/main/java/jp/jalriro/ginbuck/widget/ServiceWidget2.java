/*
 * Drives a five-button widget in which each button selects one fixed screen-off timeout and the
 * selected button is highlighted. onStart reads SCREEN_OFF_TIMEOUT and writes the pressed button's
 * value only if it differs. It then recolors the buttons with btnClear plus one highlight, and
 * refreshes the notification only when a new value was written. Every start then re-registers all
 * five click intents and pushes the rebuilt views to every GinBuckWidget2 instance. The system
 * setting is the only state kept.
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
import android.widget.RemoteViews;

import jp.jalriro.ginbuck.R;
import jp.jalriro.ginbuck.constants.SleepTimeConstants;
import jp.jalriro.ginbuck.util.NotificationUtil;
import jp.jalriro.ginbuck.util.StringUtil;
import jp.jalriro.ginbuck.util.UserInfoManager;

public class ServiceWidget2 extends Service
{
    /**
     * The five intents differ only in action, and Intent equality counts the action, so the shared
     * request code 0 still yields five separate pending intents.
     */
    private static final String BUTTON_CLICK_ACTION2_1 = "BUTTON_CLICK_ACTION2_1";
    private static final String BUTTON_CLICK_ACTION2_2 = "BUTTON_CLICK_ACTION2_2";
    private static final String BUTTON_CLICK_ACTION2_3 = "BUTTON_CLICK_ACTION2_3";
    private static final String BUTTON_CLICK_ACTION2_4 = "BUTTON_CLICK_ACTION2_4";
    private static final String BUTTON_CLICK_ACTION2_5 = "BUTTON_CLICK_ACTION2_5";
    
	/**
	 * Public redraw-only action, handled in the same branch as a null intent or a null action.
	 */
	public static final String FIRST_ACTION2 = "FIRST_ACTION2";
	
	private static final int ACTIVE_TEXT_COLOR = Color.parseColor("#27ae60");
	private static final int NONACTIVE_TEXT_COLOR = Color.parseColor("#dddddd");

	public ServiceWidget2()
    {
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }    

    /**
     * Called for each start through the default onStartCommand. The five checks are separate ifs,
     * but the action strings are distinct, so at most one runs. An unknown action runs none of
     * them, leaving the default colors and the notification unchanged.
     */
    @SuppressWarnings("deprecation")
	@Override
	@Deprecated
    public void onStart(Intent intent, int startId)
    {
    	super.onStart(intent, startId);

        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.widget_layout2);
        
        int sleepTime = Settings.System.getInt(this.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1);
        
        // ボタンをクリックされたとき
        if(intent != null && intent.getAction() != null && !FIRST_ACTION2.equals(intent.getAction())){
        	// Stays empty unless a new timeout is written, and then holds the label passed to the
        	// notification. The emptiness check below therefore skips the refresh when the pressed
        	// value was already in effect.
        	String text = "";
			if(BUTTON_CLICK_ACTION2_1.equals(intent.getAction())){
	        	// スリープしないように
				if(sleepTime != SleepTimeConstants.TIME_NON_SLEEP){
					text = "しない";
		        	setSleepTime(SleepTimeConstants.TIME_NON_SLEEP);
	        	}
				// btnClear must come first: RemoteViews applies its actions in the order they were
				// added, and the clear also sets this button inactive.
				btnClear(remoteViews);
				remoteViews.setTextColor(R.id.button1, ACTIVE_TEXT_COLOR);
	        }
			if(BUTTON_CLICK_ACTION2_2.equals(intent.getAction())){
		        // スリープするように
				if(sleepTime != SleepTimeConstants.TIME_15){
					text = "15秒";
		        	setSleepTime(SleepTimeConstants.TIME_15);
		        }
				btnClear(remoteViews);
				remoteViews.setTextColor(R.id.button2, ACTIVE_TEXT_COLOR);
			}
			if(BUTTON_CLICK_ACTION2_3.equals(intent.getAction())){
		        // スリープするように
				if(sleepTime != SleepTimeConstants.TIME_60){
					text = "1分";
		        	setSleepTime(SleepTimeConstants.TIME_60);
		        }
				btnClear(remoteViews);
				remoteViews.setTextColor(R.id.button3, ACTIVE_TEXT_COLOR);
			}
			
			if(BUTTON_CLICK_ACTION2_4.equals(intent.getAction())){
		        // スリープするように
				if(sleepTime != SleepTimeConstants.TIME_300){
					text = "5分";
		        	setSleepTime(SleepTimeConstants.TIME_300);
		        }
				btnClear(remoteViews);
				remoteViews.setTextColor(R.id.button4, ACTIVE_TEXT_COLOR);
			}
			if(BUTTON_CLICK_ACTION2_5.equals(intent.getAction())){
		        // スリープするように
				if(sleepTime != SleepTimeConstants.TIME_900){
					text = "15分";
		        	setSleepTime(SleepTimeConstants.TIME_900);
		        }
				btnClear(remoteViews);
				remoteViews.setTextColor(R.id.button5, ACTIVE_TEXT_COLOR);
			}
			
        	// 何か変更があったなら通知タスクを更新
        	if(StringUtil.isNotEmpty(text) && UserInfoManager.getInstance(getApplicationContext()).getNotification()){
        		NotificationUtil.cancelNotification(getApplicationContext());
        		NotificationUtil.setNotification(getApplicationContext(), text);
        	}
        }
        // 初回表示なら
        else {
        	// Readings of zero or below, including the -1 default for an absent setting, skip
        	// recoloring entirely, so the buttons keep the layout's default colors.
        	if(sleepTime > 0){
	        	btnClear(remoteViews);
	        	// Case labels compile only because these constants are compile-time constants with
	        	// distinct values. A positive reading that matches none of them leaves all five
	        	// buttons inactive after the clear.
	        	switch(sleepTime){
	                case SleepTimeConstants.TIME_NON_SLEEP:
	                	remoteViews.setTextColor(R.id.button1, ACTIVE_TEXT_COLOR);
	                    break;
	        		case SleepTimeConstants.TIME_15:
	        			remoteViews.setTextColor(R.id.button2, ACTIVE_TEXT_COLOR);
	                    break;
	        		case SleepTimeConstants.TIME_60:
	        			remoteViews.setTextColor(R.id.button3, ACTIVE_TEXT_COLOR);
	                    break;
	        		case SleepTimeConstants.TIME_300:
	        			remoteViews.setTextColor(R.id.button4, ACTIVE_TEXT_COLOR);
	                    break;
	        		case SleepTimeConstants.TIME_900:
	        			remoteViews.setTextColor(R.id.button5, ACTIVE_TEXT_COLOR);
	                    break;
	            }
        	}
        }
        
        // ボタンが押された時の設定を登録
        // スリープしないボタン
		remoteViews.setOnClickPendingIntent(R.id.button1, PendingIntent.getService(getApplicationContext(), 0, new Intent(BUTTON_CLICK_ACTION2_1, null, getApplicationContext(), ServiceWidget2.class), 0));
		remoteViews.setOnClickPendingIntent(R.id.button2, PendingIntent.getService(getApplicationContext(), 0, new Intent(BUTTON_CLICK_ACTION2_2, null, getApplicationContext(), ServiceWidget2.class), 0));
		remoteViews.setOnClickPendingIntent(R.id.button3, PendingIntent.getService(getApplicationContext(), 0, new Intent(BUTTON_CLICK_ACTION2_3, null, getApplicationContext(), ServiceWidget2.class), 0));
		remoteViews.setOnClickPendingIntent(R.id.button4, PendingIntent.getService(getApplicationContext(), 0, new Intent(BUTTON_CLICK_ACTION2_4, null, getApplicationContext(), ServiceWidget2.class), 0));
		remoteViews.setOnClickPendingIntent(R.id.button5, PendingIntent.getService(getApplicationContext(), 0, new Intent(BUTTON_CLICK_ACTION2_5, null, getApplicationContext(), ServiceWidget2.class), 0));
		
		// ウィジェットに反映
        ComponentName thisWidget = new ComponentName(getApplicationContext(), GinBuckWidget2.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
    	appWidgetManager.updateAppWidget(thisWidget, remoteViews);
    }
    
    /**
     * putInt throws a SecurityException unless the app holds the WRITE_SETTINGS grant.
     */
    private void setSleepTime(int time) {
    	Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, time);
    }
    
    /**
     * Sets all five buttons to the inactive color so that a single highlight added afterwards
     * stands alone; callers must add that highlight after this call.
     */
    private void btnClear(RemoteViews remoteViews){
    	remoteViews.setTextColor(R.id.button1, NONACTIVE_TEXT_COLOR);
    	remoteViews.setTextColor(R.id.button2, NONACTIVE_TEXT_COLOR);
    	remoteViews.setTextColor(R.id.button3, NONACTIVE_TEXT_COLOR);
    	remoteViews.setTextColor(R.id.button4, NONACTIVE_TEXT_COLOR);
    	remoteViews.setTextColor(R.id.button5, NONACTIVE_TEXT_COLOR);
    }
}
