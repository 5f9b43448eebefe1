/*
 * Update requests from requestRefresh, from the alarm set by scheduleNextRefresh or from the
 * system all reach onUpdate through super.onReceive, and a resize goes through
 * onAppWidgetOptionsChanged to the same onUpdate for that one widget. onUpdate keeps the broadcast
 * open with goAsync, loads the snapshot and theme on the IO dispatcher, builds one RemoteViews per
 * widget id and then replaces the refresh alarm. Taps on the add and remove buttons come back to
 * onReceive as this provider's own actions, while the card and the hydration value open
 * MainActivity with a dashboardFocus extra.
 */
package com.welvavo

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RemoteViews
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Home-screen dashboard widget: shows DashboardWidgetSnapshotLoader's snapshot (loaded off the main
 * thread), its +/- buttons change today's glasses in HydrationStorage, and it asks for the next update
 * at the snapshot's nextRefreshAtEpochMs.
 */
class WelvaVoWidgetProvider : AppWidgetProvider() {
    companion object {
        /**
         * These strings tie glassIntent's intents to onReceive's branches; only these two actions
         * skip the base class.
         */
        const val ACTION_ADD_GLASS = "com.welvavo.widget.ADD_GLASS"
        const val ACTION_REMOVE_GLASS = "com.welvavo.widget.REMOVE_GLASS"

        /**
         * Sends the same ACTION_APPWIDGET_UPDATE broadcast the alarm uses, for every placed
         * instance of this widget; super.onReceive turns it into onUpdate.
         */
        fun requestRefresh(context: Context) {
            val ids = AppWidgetManager.getInstance(context)
                .getAppWidgetIds(ComponentName(context, WelvaVoWidgetProvider::class.java))
            // With no widget placed there is nothing to update.
            if (ids.isEmpty()) return
            context.sendBroadcast(updateIntent(context, ids))
        }

        /**
         * An explicit intent to this provider carrying the ids, the form
         * AppWidgetProvider.onReceive needs before it calls onUpdate.
         */
        private fun updateIntent(context: Context, ids: IntArray) =
            Intent(context, WelvaVoWidgetProvider::class.java)
                .setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The glass actions bypass super, so they never call onUpdate themselves; every other
        // action, updates and option changes included, is dispatched by the base class.
        when (intent.action) {
            // Each save in HydrationStorage refreshes the widget.
            ACTION_ADD_GLASS -> HydrationStorage(context).incrementGlass()
            ACTION_REMOVE_GLASS -> HydrationStorage(context).decrementGlass()
            else -> super.onReceive(context, intent)
        }
    }

    override fun onAppWidgetOptionsChanged(context: Context, manager: AppWidgetManager, appWidgetId: Int, newOptions: Bundle) {
        // Reruns the full update for just the resized widget, so buildViews can switch between the
        // compact and full layouts for its new height.
        onUpdate(context, manager, intArrayOf(appWidgetId))
    }

    override fun onUpdate(context: Context, manager: AppWidgetManager, appWidgetIds: IntArray) {
        // The application context outlives this receiver call, so the coroutine keeps using it
        // after onUpdate returns.
        val appContext = context.applicationContext
        // goAsync is null when onUpdate is called outside a broadcast.
        val pending: PendingResult? = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val snapshot = DashboardWidgetSnapshotLoader.load(appContext)
                val theme = ThemePreferences(appContext).theme.value
                for (id in appWidgetIds) {
                    manager.updateAppWidget(id, buildViews(appContext, snapshot, theme, manager.getAppWidgetOptions(id)))
                }
                // Runs once per onUpdate, after every widget is drawn, so the single alarm follows
                // the latest snapshot.
                scheduleNextRefresh(appContext, snapshot.nextRefreshAtEpochMs)
            } finally {
                // The finally finishes the pending broadcast even when loading or drawing throws.
                pending?.finish()
            }
        }
    }

    private fun buildViews(context: Context, s: DashboardWidgetSnapshot, theme: AppTheme, options: Bundle?): RemoteViews {
        val minHeight = options?.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT) ?: 0
        // A missing options bundle gives 0 and the full layout; e.g. a min height of 180 picks the
        // compact layout, 250 or more the full one.
        val layout = if (minHeight in 1 until 250) R.layout.widget_dashboard_compact else R.layout.widget_dashboard
        val v = RemoteViews(context.packageName, layout)
        val card: Int
        val chip: Int
        val button: Int
        // Each branch assigns all three vals, so the when has to cover every AppTheme value for
        // them to be definitely assigned.
        when (theme) {
            AppTheme.LIGHT -> { card = R.drawable.widget_card_background_light; chip = R.drawable.widget_info_chip_background_light; button = R.drawable.widget_action_button_background_light }
            AppTheme.TROPICAL -> { card = R.drawable.widget_card_background_tropical; chip = R.drawable.widget_info_chip_background_tropical; button = R.drawable.widget_action_button_background_tropical }
            AppTheme.DEFAULT -> { card = R.drawable.widget_card_background_default; chip = R.drawable.widget_info_chip_background_default; button = R.drawable.widget_action_button_background_default }
        }
        v.setInt(R.id.widget_root, "setBackgroundResource", card)
        v.setInt(R.id.widget_next_dive_card, "setBackgroundResource", chip)
        v.setInt(R.id.widget_marine_card, "setBackgroundResource", chip)
        v.setInt(R.id.widget_hydration_add, "setBackgroundResource", button)
        v.setInt(R.id.widget_hydration_remove, "setBackgroundResource", button)

        // The loader leaves the title blank while a dive is planned; the layout's title then stays.
        if (s.nextDiveTitle.isNotBlank()) v.setTextViewText(R.id.widget_next_dive_title, s.nextDiveTitle)
        v.setTextViewText(R.id.widget_next_dive_value, s.nextDiveValue)
        v.setTextViewText(R.id.widget_next_dive_meta, s.nextDiveMeta)
        // Visibility is always set, but text and colours only when the alert shows; a hidden alert
        // keeps whatever it had.
        v.setViewVisibility(R.id.widget_next_dive_alert, if (s.showNextDiveAlert) View.VISIBLE else View.GONE)
        if (s.showNextDiveAlert) {
            v.setTextViewText(R.id.widget_next_dive_alert, s.nextDiveAlertText)
            v.setTextColor(R.id.widget_next_dive_alert, s.nextDiveAlertTextColor)
            v.setInt(R.id.widget_next_dive_alert, "setBackgroundResource", s.nextDiveAlertBackgroundRes)
        }

        v.setTextViewText(R.id.widget_hydration_value, s.hydrationValue)
        v.setTextViewText(R.id.widget_hydration_meta, s.hydrationMeta)
        // Blank while the progress block is hidden, so no percentage shows without its bar.
        v.setTextViewText(R.id.widget_hydration_percent, if (s.showHydrationProgress) "${s.hydrationProgressPercent}%" else "")
        v.setTextViewText(R.id.widget_hydration_pace, s.hydrationPaceText)
        v.setViewVisibility(R.id.widget_hydration_progress_container, if (s.showHydrationProgress) View.VISIBLE else View.GONE)
        // One bar per trajectory status, each with its own tint; only the current one is shown.
        val shownBar = when (s.hydrationTrajectoryStatus) {
            HydrationTrajectoryStatus.ON_TRACK -> R.id.widget_hydration_progress_on_track
            HydrationTrajectoryStatus.AHEAD -> R.id.widget_hydration_progress_ahead
            HydrationTrajectoryStatus.BEHIND -> R.id.widget_hydration_progress_behind
            HydrationTrajectoryStatus.UNKNOWN -> R.id.widget_hydration_progress_unknown
        }
        // All four bars get the same value clamped to 0..100, e.g. 135 becomes 100 and -5 becomes
        // 0; only shownBar stays visible.
        for (bar in intArrayOf(
            R.id.widget_hydration_progress_on_track, R.id.widget_hydration_progress_ahead,
            R.id.widget_hydration_progress_behind, R.id.widget_hydration_progress_unknown
        )) {
            v.setViewVisibility(bar, if (bar == shownBar) View.VISIBLE else View.GONE)
            v.setProgressBar(bar, 100, s.hydrationProgressPercent.coerceIn(0, 100), false)
        }

        v.setTextViewText(R.id.widget_marine_value, s.marineConditionValue)
        v.setTextViewText(R.id.widget_marine_meta, s.marineConditionMeta)
        v.setTextViewText(R.id.widget_desaturation_value, s.desaturationValue)
        v.setTextColor(R.id.widget_desaturation_value, s.desaturationTextColor)
        v.setProgressBar(R.id.widget_desaturation_bar, 100, s.desaturationPercent, false)
        v.setTextViewText(R.id.widget_surface_interval_value, s.surfaceIntervalValue)

        // Distinct request codes keep the four PendingIntents apart: the two openApp intents
        // differ only in their extra, and extras are ignored when Android matches PendingIntents,
        // so a shared code would let FLAG_UPDATE_CURRENT overwrite one focus with the other.
        v.setOnClickPendingIntent(R.id.widget_hydration_add, glassIntent(context, ACTION_ADD_GLASS, 61001))
        v.setOnClickPendingIntent(R.id.widget_hydration_remove, glassIntent(context, ACTION_REMOVE_GLASS, 61002))
        v.setOnClickPendingIntent(R.id.widget_root, openApp(context, "next_dive", 61003))
        // The hydration value has its own intent, so tapping it opens the hydration focus instead
        // of the root's next_dive one.
        v.setOnClickPendingIntent(R.id.widget_hydration_value, openApp(context, "hydration", 61004))
        return v
    }

    private fun glassIntent(context: Context, action: String, requestCode: Int): PendingIntent =
        PendingIntent.getBroadcast(
            context, requestCode,
            Intent(context, WelvaVoWidgetProvider::class.java).setAction(action),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

    /**
     * With CLEAR_TOP, any activities above an existing MainActivity in its task are cleared.
     */
    private fun openApp(context: Context, focus: String, requestCode: Int): PendingIntent =
        PendingIntent.getActivity(
            context, requestCode,
            Intent(context, MainActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("dashboardFocus", focus),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

    // 0 means no refresh is due (no dive ahead); the periodic update of the widget info still runs.
    private fun scheduleNextRefresh(context: Context, atEpochMs: Long) {
        val alarmManager = context.getSystemService(AlarmManager::class.java) ?: return
        val ids = AppWidgetManager.getInstance(context)
            .getAppWidgetIds(ComponentName(context, WelvaVoWidgetProvider::class.java))
        // A fixed request code and the same update intent each time give one PendingIntent, which
        // set replaces and cancel removes.
        val pi = PendingIntent.getBroadcast(
            context, 61000, updateIntent(context, ids),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // A time already passed cancels any pending refresh, the same as 0.
        if (atEpochMs > System.currentTimeMillis()) {
            // RTC does not wake the device; if it is asleep at that time, the alarm is delivered
            // when it next wakes.
            alarmManager.set(AlarmManager.RTC, atEpochMs, pi)
        } else {
            alarmManager.cancel(pi)
        }
    }
}
