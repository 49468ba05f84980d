/*
 * Runs a one-button widget that toggles the system screen-off timeout between no-sleep and
 * TIME_15. Each start rebuilds the views from scratch. onStart reads SCREEN_OFF_TIMEOUT, then
 * either applies a toggle for the button's own intent or only mirrors the current setting. It then
 * re-registers the click intent and pushes the views to every GinBuckWidget instance. The system
 * setting is the only state, and the service stores nothing between starts.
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
import jp.jalriro.ginbuck.util.UserInfoManager;

public class ServiceWidget extends Service
{
    private static final String BUTTON_CLICK_ACTION = "BUTTON_CLICK_ACTION";

	/**
	 * Public so other code can start the service to redraw without toggling; it is handled like a
	 * null intent or a null action.
	 */
	public static final String FIRST_ACTION = "FIRST_ACTION";
	
	private static final int ACTIVE_TEXT_COLOR = Color.parseColor("#27ae60");
	private static final int NONACTIVE_TEXT_COLOR = Color.parseColor("#dddddd");

	public ServiceWidget()
    {
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }    

    /**
     * Called for each start request through the default onStartCommand. An action other than
     * FIRST_ACTION or BUTTON_CLICK_ACTION enters the click branch but matches nothing, so the
     * button keeps the layout's default text and color while its click intent is still registered.
     */
    @SuppressWarnings("deprecation")
	@Override
	@Deprecated
    public void onStart(Intent intent, int startId)
    {
    	super.onStart(intent, startId);

        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.widget_layout);
        
        // The -1 default, returned when the setting is absent, fails the range test below, so a
        // click writes TIME_15 and first display shows the off label.
        int sleepTime = Settings.System.getInt(this.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1);
        
        // ボタンをクリックされたとき
        if(intent != null && intent.getAction() != null && !FIRST_ACTION.equals(intent.getAction())){
			if(BUTTON_CLICK_ACTION.equals(intent.getAction())){
	        	
	        	// スリープ時間があるなら
	        	String text;
	        	// This range test alone picks the direction: any reading in (0, TIME_900] is
	        	// switched to no-sleep, and anything else is switched to TIME_15.
	        	if(sleepTime > 0 && sleepTime <= SleepTimeConstants.TIME_900) {
	        		// スリープしないように変更
	        		remoteViews.setTextViewText(R.id.button, getString(R.string.off));
	        		remoteViews.setTextColor(R.id.button, NONACTIVE_TEXT_COLOR);
	        		setSleepTime(SleepTimeConstants.TIME_NON_SLEEP);
	        		text = "しない";
	        	}
	        	else {
	        		// スリープするように変更
		        	remoteViews.setTextViewText(R.id.button, getString(R.string.on));
					remoteViews.setTextColor(R.id.button, ACTIVE_TEXT_COLOR);
					setSleepTime(SleepTimeConstants.TIME_15);
					text = "15秒";
	        	}
	        	
	        	// 通知タスクを更新
	        	if(UserInfoManager.getInstance(getApplicationContext()).getNotification()){
	        		NotificationUtil.cancelNotification(getApplicationContext());
	        		NotificationUtil.setNotification(getApplicationContext(), text);
	        	}
	        }
        }
        
        // 初回表示なら
        else {
        	// テキストを変更
        	if(sleepTime > 0 && sleepTime <= SleepTimeConstants.TIME_900) {
    			remoteViews.setTextViewText(R.id.button, getString(R.string.on));
				remoteViews.setTextColor(R.id.button, ACTIVE_TEXT_COLOR);
        	}
        	else {
	        	remoteViews.setTextViewText(R.id.button, getString(R.string.off));
				remoteViews.setTextColor(R.id.button, NONACTIVE_TEXT_COLOR);
        	}
        }
        
        // ボタンが押された時の設定を登録
		Intent buttonIntent = new Intent(getApplicationContext(), ServiceWidget.class);
		buttonIntent.setAction(BUTTON_CLICK_ACTION);
		// Request code, target service and action are the same on every redraw, so the existing
		// pending intent is returned.
		PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, buttonIntent, 0);
		remoteViews.setOnClickPendingIntent(R.id.button, pendingIntent);
		
		// ウィジェットに反映
        ComponentName thisWidget = new ComponentName(getApplicationContext(), GinBuckWidget.class);
        // Updating by ComponentName replaces the views of every placed instance of this provider
        // at once, so no widget id is needed.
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
