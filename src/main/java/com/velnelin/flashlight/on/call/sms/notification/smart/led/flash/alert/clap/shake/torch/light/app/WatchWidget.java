/*
 * Gives every placed instance of the home-screen widget a tap that opens MainActivity.
 */
package com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import app.talbevio.IdRes;
import app.talbevio.LayoutRes;

/**
 * Implementation of App Widget functionality.
 */
public class WatchWidget extends AppWidgetProvider {
  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                       int[] appWidgetIds) {
    RemoteViews views = new RemoteViews(context.getPackageName(), LayoutRes.watchWidget);
    Intent intent = new Intent(context, MainActivity.class);
    // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later. With request code 0
    // and FLAG_UPDATE_CURRENT, every update reuses one PendingIntent.
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    views.setOnClickPendingIntent(IdRes.widgetLayout, pendingIntent);

    // One RemoteViews is applied to all ids at once, since every instance shows the same layout
    // and click.
    appWidgetManager.updateAppWidget(appWidgetIds, views);
  }
}
