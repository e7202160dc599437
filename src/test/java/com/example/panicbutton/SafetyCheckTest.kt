package com.example.panicbutton

import android.Manifest
import android.app.Activity
import android.app.KeyguardManager
import android.app.NotificationManager
import android.content.Intent
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.example.panicbutton.receiver.SafetyCheckActionReceiver
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SafetyCheckTest : AppTest() {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = AppPrefs(app)
    private val sms = SmsNetwork(app)

    @Before
    fun setUp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        grant(Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_FINE_LOCATION)
        placePhoneAt(48.92, 24.71)
    }

    private fun settings() = blocking { prefs.settingsFlow.first() }

    private fun pending(mode: String): WorkInfo? =
        WorkManager.getInstance(app).getWorkInfosForUniqueWork("safety_check_$mode").get()
            .firstOrNull { it.state == WorkInfo.State.ENQUEUED }

    // Lets the scheduled stage's delay pass, so that WorkManager runs it now.
    private fun runNextStage(mode: String) {
        val work = pending(mode) ?: throw AssertionError("no stage of $mode scheduled")
        WorkManagerTestInitHelper.getTestDriver(app)!!.setInitialDelayMet(work.id)
        waitUntil("stage of $mode ran", sms = sms) {
            WorkManager.getInstance(app).getWorkInfoById(work.id).get()?.state?.isFinished ?: true
        }
    }

    private fun prompts() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    private fun startDelayedAlertFromHome(): Activity {
        blocking { prefs.save(PanicSettings(delayedAlertPhone = "+380631112233", delayedAlertMessageTemplate = "Тривога {map}")) }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        activity.click("Запустити відкладену тривогу")
        waitUntil("alert stored") { settings().delayedAlertActive && pending("delayed") != null }
        return activity
    }

    @Test
    fun unconfirmedDelayedAlertPromptsThenTextsAndClears() {
        val startedAt = System.currentTimeMillis()
        startDelayedAlertFromHome()
        val triggerIn = settings().delayedAlertTriggerAt - startedAt
        assertTrue("$triggerIn", triggerIn in 29 * 60_000L..31 * 60_000L)

        runNextStage("delayed")
        assertTrue(prompts().any { it.extras.getString("android.title") == "Відкладена тривога" })
        assertTrue(sms.sent.isEmpty())

        runNextStage("delayed")
        waitUntil("alert cleared", sms = sms) { !settings().delayedAlertActive }
        val (number, text) = sms.sent.single()
        assertEquals("+380631112233", number)
        assertTrue(text, text.startsWith("Тривога https://maps.google.com/?q=48.92,24.71"))
    }

    @Test
    fun confirmingThePromptClearsTheAlertAndSendsNothing() {
        startDelayedAlertFromHome()
        runNextStage("delayed")
        val confirm = prompts().single().actions.single { it.title == "Все добре" }
        confirm.actionIntent.send()
        waitUntil("alert cleared") { !settings().delayedAlertActive && pending("delayed") == null }
        assertTrue(sms.sent.isEmpty())
    }

    @Test
    fun cancellingFromHomeNeedsTheOwner() {
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(true)
        val activity = startDelayedAlertFromHome()
        activity.click("Скасувати відкладену тривогу")
        val authentication = shadowOf(activity).nextStartedActivityForResult
        settle()
        assertTrue(settings().delayedAlertActive)
        shadowOf(activity).receiveResult(authentication.intent, Activity.RESULT_OK, Intent())
        waitUntil("alert cancelled") { !settings().delayedAlertActive && pending("delayed") == null }
    }

    @Test
    fun wellnessCheckIsScheduledConfirmedAndCleared() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        val before = System.currentTimeMillis()
        activity.click("Увімкнути контроль самопочуття")
        waitUntil("wellness scheduled") { settings().wellnessNextCheckAt > 0L && pending("wellness") != null }
        val first = settings()
        assertTrue(first.wellnessNextCheckAt - before in 24 * 3_600_000L - 60_000L..24 * 3_600_000L + 60_000L)
        settle()
        assertTrue(activity.texts().any { it.contains("Наступна перевірка: ${formatDateTime(first.wellnessNextCheckAt)}") })

        // A confirmation plans the next check; an interval that is not a number counts as 24 hours.
        blocking { prefs.save(first.copy(wellnessIntervalHours = "кілька")) }
        Thread.sleep(5)
        app.sendBroadcast(
            Intent(app, SafetyCheckActionReceiver::class.java).setAction(SafetyCheckActionReceiver.ACTION_CONFIRM)
                .putExtra(SafetyCheckActionReceiver.EXTRA_MODE, "wellness")
        )
        waitUntil("next check") { settings().wellnessToken != first.wellnessToken }
        val next = settings()
        assertTrue(next.wellnessNextCheckAt > first.wellnessNextCheckAt)
        assertTrue(next.wellnessNextCheckAt - System.currentTimeMillis() <= 24 * 3_600_000L)
        assertTrue(pending("wellness") != null)

        activity.click("Вимкнути контроль самопочуття")
        waitUntil("wellness cleared") { !settings().wellnessEnabled && settings().wellnessNextCheckAt == 0L }
        assertFalse(pending("wellness") != null)
    }
}
