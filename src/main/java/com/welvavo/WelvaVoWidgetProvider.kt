package com.welvavo

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent

/**
 * Home-screen widget. requestRefresh asks the widget host to update every placed widget.
 */
class WelvaVoWidgetProvider : AppWidgetProvider() {
    companion object {
        fun requestRefresh(context: Context) {
            val ids = AppWidgetManager.getInstance(context)
                ?.getAppWidgetIds(ComponentName(context, WelvaVoWidgetProvider::class.java))
                ?: return
            if (ids.isEmpty()) return
            context.sendBroadcast(
                Intent(context, WelvaVoWidgetProvider::class.java)
                    .setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
            )
        }
    }
}
