package com.welvavo

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent

/**
 * Home-screen dashboard widget. Only the refresh request is written here: it asks every placed
 * widget of this provider to update.
 */
class WelvaVoWidgetProvider : AppWidgetProvider() {
    companion object {
        fun requestRefresh(context: Context) {
            val ids = AppWidgetManager.getInstance(context)
                .getAppWidgetIds(ComponentName(context, WelvaVoWidgetProvider::class.java))
            // With no widget placed there is nothing to update.
            if (ids.isEmpty()) return
            context.sendBroadcast(
                Intent(context, WelvaVoWidgetProvider::class.java)
                    .setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
            )
        }
    }
}
