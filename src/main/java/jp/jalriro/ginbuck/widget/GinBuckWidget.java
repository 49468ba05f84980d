/*
 * Provides a home-screen widget that draws nothing itself: each update starts the configured
 * service with its fixed first action, and that service builds the views. The two final fields fix
 * which service and action are used, so subclasses change only those, through the protected
 * constructor.
 */
package jp.jalriro.ginbuck.widget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * ON/OFFボタンのウィジェット。更新のたびにServiceWidgetを初回表示として起動し、描画はサービスに任せる。<br>
 * GinBuckWidget2, GinBuckWidget3は起動するサービスとアクションだけが違う。
 */
public class GinBuckWidget extends AppWidgetProvider {

	private final Class<? extends Service> serviceClass;
	private final String firstAction;

	public GinBuckWidget() {
		this(ServiceWidget.class, ServiceWidget.FIRST_ACTION);
	}

	protected GinBuckWidget(Class<? extends Service> serviceClass, String firstAction) {
		this.serviceClass = serviceClass;
		this.firstAction = firstAction;
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		context.startService(new Intent(context, serviceClass).setAction(firstAction));
	}
}
