package com.example.panicbutton

import android.Manifest
import android.content.Intent
import android.telephony.SmsManager
import android.telephony.SubscriptionManager
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder

@RunWith(RobolectricTestRunner::class)
class AntiTheftTest : AppTest() {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = AppPrefs(app)
    private val sms = SmsNetwork(app)

    @Before
    fun setUp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        grant(Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION)
        placePhoneAt(49.84, 24.03)
        insertSim("89380000000000000001")
    }

    private fun insertSim(iccId: String) = shadowOf(app.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfos(
        SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).setIccId(iccId).setCarrierName("Kyivstar").buildSubscriptionInfo()
    )

    private fun log() = blocking { prefs.getSecurityLog() }

    // The system broadcast, then the worker it enqueued, run without its start delay.
    private fun broadcastAndRun(action: String, uniqueWork: String) {
        app.sendBroadcast(Intent(action))
        idle()
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork(uniqueWork).get().single { it.state == WorkInfo.State.ENQUEUED }
        WorkManagerTestInitHelper.getTestDriver(app)!!.setInitialDelayMet(work.id)
        waitUntil("$uniqueWork done", timeoutMs = 40_000, sms = sms) {
            WorkManager.getInstance(app).getWorkInfoById(work.id).get()!!.state.isFinished
        }
    }

    private fun rememberSimsFromSettings(phone: String) {
        blocking {
            prefs.setAntiTheftEnabled(true)
            prefs.setAntiTheftPhoneNumber(phone)
            prefs.setAntiTheftMessageTemplate("Нова SIM: {reason} {map}")
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        activity.click("Меню")
        activity.click("Налаштування")
        activity.click("Запам’ятати поточні SIM")
        waitUntil("SIM remembered") { blocking { prefs.getAntiTheftLastSimFingerprint() }.contains("icc=89380000000000000001") }
    }

    @Test
    fun changedSimTextsTheAntiTheftNumberAndLogsIt() {
        rememberSimsFromSettings("+380971234567")
        insertSim("89380000000000000999")
        broadcastAndRun("android.intent.action.SIM_STATE_CHANGED", "sim_change_check")
        val (number, text) = sms.sent.first()
        assertEquals("+380971234567", number)
        assertTrue(text, text.startsWith("Нова SIM: зміна стану SIM https://maps.google.com/?q=49.84,24.03"))
        assertTrue(log(), log().contains("SIM changed\nreason=sim_state_changed"))
        assertTrue(log(), log().contains("sms_sent=true"))
    }

    @Test
    fun changedSimWithoutPhoneLogsTargetPhoneMissingAndTextsItOnceAPhoneIsSet() {
        rememberSimsFromSettings("")
        insertSim("89380000000000000999")
        broadcastAndRun("android.intent.action.SIM_STATE_CHANGED", "sim_change_check")
        assertTrue(log(), log().contains("error=target_phone_missing"))
        assertTrue(sms.sent.isEmpty())
        // No alert went out, so the change is still unreported: the next check texts it.
        blocking { prefs.setAntiTheftPhoneNumber("+380971234567") }
        broadcastAndRun("android.intent.action.SIM_STATE_CHANGED", "sim_change_check")
        assertEquals("+380971234567", sms.sent.first().first)
    }

    @Test
    fun bootWithAlarmActiveRestartsAlarmAndTextsBothNumbers() {
        blocking {
            prefs.save(PanicSettings(contactNumber = "+380501112233", isAlarmActive = true))
            prefs.setAntiTheftPhoneNumber("+380971234567")
        }
        broadcastAndRun(Intent.ACTION_BOOT_COMPLETED, "boot_alarm_check")
        val started = shadowOf(app).nextStartedService
        assertEquals(PanicService::class.java.name, started.component!!.className)
        assertEquals(PanicService.ACTION_START_RECOVERY, started.action)
        assertTrue(log(), log().contains("Boot panic SMS processed\nreason=boot_completed\nattempt=0\nrecipients=+380501112233,+380971234567"))
        assertTrue(sms.sent.isNotEmpty() && sms.sent.all { it.second.contains("https://maps.google.com/?q=49.84,24.03") })
    }

    @Test
    fun unlockWhileTheBootAlertIsSentLetsItFinish() {
        blocking { prefs.save(PanicSettings(contactNumber = "+380501112233", isAlarmActive = true)) }
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        idle()
        val boot = WorkManager.getInstance(app).getWorkInfosForUniqueWork("boot_alarm_check").get().single()
        WorkManagerTestInitHelper.getTestDriver(app)!!.setInitialDelayMet(boot.id)
        val network = shadowOf(app.getSystemService(SmsManager::class.java))
        waitUntil("boot SMS handed to the network") { network.lastSentMultipartTextMessageParams != null }
        app.sendBroadcast(Intent(Intent.ACTION_USER_UNLOCKED))
        idle()
        waitUntil("boot check done", sms = sms) { WorkManager.getInstance(app).getWorkInfoById(boot.id).get()!!.state.isFinished }
        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(app).getWorkInfoById(boot.id).get()!!.state)
        assertTrue(log(), log().contains("Boot panic SMS processed\nreason=boot_completed\nattempt=0\nrecipients=+380501112233\nresults=+380501112233=sent_ok"))
    }

    @Test
    fun bootWithAlarmOffDoesNothing() {
        blocking { prefs.save(PanicSettings(contactNumber = "+380501112233")) }
        broadcastAndRun(Intent.ACTION_BOOT_COMPLETED, "boot_alarm_check")
        assertNull(shadowOf(app).nextStartedService)
        assertTrue(sms.sent.isEmpty())
        assertTrue(log(), !log().contains("Boot panic"))
    }
}
