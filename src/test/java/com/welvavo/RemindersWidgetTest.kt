/*
 * Checks the reminder and widget paths end to end under Robolectric. Stored data is turned into
 * alarms by ReminderScheduler.scheduleAll. The test fires an alarm by broadcasting its saved
 * intent and reads back the notification, its dashboard focus and the bell entry. The widget test
 * compares the widget's TextViews with DashboardWidgetSnapshotLoader and drives its plus and minus
 * buttons against HydrationStorage. setUp needs WorkManager, SyncPreferences and UserSession ready
 * before any scheduling runs, and every test starts from an empty database.
 */
package com.welvavo

import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import com.welvavo.stubs.SoftwareAndroidKeyStore
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.TimeZone
import kotlin.math.abs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RemindersWidgetTest {
    private val ctx: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        SoftwareAndroidKeyStore.install()
        resetDb()
        // WorkManager.initialize throws if it has already run in the process, so it is only called
        // when nothing is initialized yet.
        if (!WorkManager.isInitialized()) WorkManager.initialize(ctx, Configuration.Builder().build())
        SyncPreferences.init(ctx)
        UserSession.init(ctx)
    }

    @After
    fun tearDown() = resetDb()

    @Test
    fun plannedDiveAlarmsAndReminderOpensFocusedDashboard() {
        // Truncating to minutes makes the start round-trip exactly through the stored "HH:mm"
        // text, so the computed alarm times match to the millisecond.
        val start = LocalDateTime.now().plusHours(2).truncatedTo(ChronoUnit.MINUTES)
        offMain {
            BriefingStorage(ctx).saveActive(BriefingDay(dives = listOf(BriefingDive(
                order = 1, dateLocal = start.toLocalDate().toString(),
                startTimeLocal = start.format(DateTimeFormatter.ofPattern("HH:mm")), siteName = "Canyon",
            ))))
        }
        ReminderScheduler.scheduleAll(ctx)
        // at(m) gives the epoch milliseconds m minutes before the start, in the system zone that
        // scheduling also uses.
        val at = { m: Long -> start.minusMinutes(m).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() }
        val alarms = shadowOf(ctx.getSystemService(AlarmManager::class.java))
        // A planned dive gets both a 30-minute and a 15-minute alarm.
        await { alarms.scheduledAlarms.map { it.triggerAtMs }.containsAll(listOf(at(30), at(15))) }

        // The 30-minute alarm fires: the receiver posts the notification and a bell entry.
        shadowOf(ctx).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val alarm = alarms.scheduledAlarms.first { it.triggerAtMs == at(30) }
        // Broadcasting the alarm's saved intent runs the receiver as the alarm firing would.
        ctx.sendBroadcast(shadowOf(alarm.operation).savedIntent)
        val nm = shadowOf(ctx.getSystemService(NotificationManager::class.java))
        await { nm.allNotifications.isNotEmpty() }
        // Exactly one notification is expected, for the 30-minute alarm.
        val notification = nm.allNotifications.single()
        assertEquals("Next dive in 30 minutes", notification.extras.getString("android.title"))
        val opened = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
        // Opening the notification's intent sets the dashboard focus that MainActivity would read.
        AppDeepLink.handleIntent(opened)
        assertEquals(DashboardFocus.NEXT_DIVE, AppDeepLink.dashboardFocus.value)
        assertEquals(DashboardFocus.NEXT_DIVE, offMain { BellNotificationStorage(ctx).getAll() }.single().dashboardFocus)
    }

    @Test
    fun hydrationCheckTwoHoursAheadWhenBehindAndItsReminderFocusesHydration() {
        // Local time 10:xx: no glass yet is behind the day's pace, so the next check comes two hours later.
        val saved = TimeZone.getDefault()
        // The default zone's offset becomes 10 minus the current UTC hour, so the local clock
        // reads 10:xx; for example, UTC 14:xx gives −4. The original zone is restored in finally.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(10 - ZonedDateTime.now(ZoneOffset.UTC).hour)))
        try {
            offMain { DiverProfileStorage(ctx).save(DiverProfile(weightKg = 80.0, heightCm = 180.0)) }
            ReminderScheduler.scheduleAll(ctx)
            val alarms = shadowOf(ctx.getSystemService(AlarmManager::class.java))
            // An alarm counts as due if it triggers within 60 s of now plus 7,200,000 ms, which is
            // two hours.
            val due = { alarms.scheduledAlarms.firstOrNull { abs(it.triggerAtMs - System.currentTimeMillis() - 7_200_000L) < 60_000L } }
            await { due() != null }
            shadowOf(ctx).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
            ctx.sendBroadcast(shadowOf(due()!!.operation).savedIntent)
            val nm = shadowOf(ctx.getSystemService(NotificationManager::class.java))
            await { nm.allNotifications.isNotEmpty() }
            val notification = nm.allNotifications.single()
            assertEquals("Hydration behind", notification.extras.getString("android.title"))
            // The notification opens the dashboard with the "hydration" focus extra.
            assertEquals("hydration", shadowOf(notification.contentIntent).savedIntent.getStringExtra("dashboardFocus"))
        } finally {
            TimeZone.setDefault(saved)
        }
    }

    @Test
    fun widgetShowsSnapshotAndPlusButtonAddsGlass() {
        val manager = shadowOf(AppWidgetManager.getInstance(ctx))
        // Creating the widget runs the provider's update, which fills the layout.
        val id = manager.createWidget(WelvaVoWidgetProvider::class.java, R.layout.widget_dashboard)
        // The text of a view is read from the widget's current views on each call, so it reflects
        // later updates.
        val text = { viewId: Int -> manager.getViewFor(id).findViewById<TextView>(viewId)!!.text.toString() }
        val before = offMain { DashboardWidgetSnapshotLoader.load(ctx) }
        val shown = { listOf(text(R.id.widget_hydration_meta), text(R.id.widget_next_dive_value), text(R.id.widget_desaturation_value)) }
        // The widget may fill in after creation, so the three shown values are polled until they
        // equal the loader's snapshot.
        awaitValue("the snapshot", shown) { it == listOf(before.hydrationMeta, before.nextDiveValue, before.desaturationValue) }

        // The plus button must store exactly one glass for today in the empty database.
        manager.getViewFor(id).findViewById<View>(R.id.widget_hydration_add)!!.performClick()
        await { offMain { HydrationStorage(ctx).getToday().glasses } == 1 }
        val after = offMain { DashboardWidgetSnapshotLoader.load(ctx) }
        // The meta text is then compared with a fresh snapshot taken after the glass was added.
        await { text(R.id.widget_hydration_meta) == after.hydrationMeta }
        manager.getViewFor(id).findViewById<View>(R.id.widget_hydration_remove)!!.performClick()
        // The minus button takes the count back to zero.
        await { offMain { HydrationStorage(ctx).getToday().glasses } == 0 }
    }
}
