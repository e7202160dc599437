package com.example.panicbutton

import android.Manifest
import android.content.Intent
import android.os.Looper
import java.io.File
import java.nio.file.Files
import java.time.Duration
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

@RunWith(RobolectricTestRunner::class)
class PanicServiceTest : AppTest() {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = AppPrefs(app)
    private val sms = SmsNetwork(app)
    private lateinit var folder: File

    @Before
    fun setUp() {
        grant(Manifest.permission.SEND_SMS, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION)
        placePhoneAt(50.45, 30.52)
        folder = Files.createTempDirectory("picked").toFile()
    }

    private fun saveSettings(phone: String) {
        val tree = FolderTreeProvider.install(folder).toString()
        blocking { prefs.save(PanicSettings(contactNumber = phone, chunkMinutes = "1", driveTreeUri = tree)) }
    }

    private fun settings() = blocking { prefs.settingsFlow.first() }

    private fun chunks(subfolder: String) = File(folder, "PanicButton/$subfolder").listFiles().orEmpty()

    private fun recordings() = File(app.getExternalFilesDir(null) ?: app.filesDir, "panic_audio").listFiles().orEmpty()

    private val services = mutableListOf<ServiceController<PanicService>>()

    // The service as Android would run it for the intent that the app started it with.
    private fun runService(intent: Intent) =
        Robolectric.buildService(PanicService::class.java, intent).create().startCommand(0, 1).also { services += it }

    @After
    fun stopAlarm() {
        if (settings().isAlarmActive) services.forEach { it.destroy() }
        // The service's last writes run on the main looper: they end before the test does.
        if (services.isNotEmpty()) waitUntil("alarm off") { settings().let { !it.isAlarmActive && it.serviceStatus == "Запис зупинено" } }
    }

    @Test
    fun panicButtonStartsAlarmTextsLocationSavesChunkAndStopEndsIt() {
        saveSettings("+380501234567")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        activity.click("ТРИВОГА")
        val started = shadowOf(app).nextStartedService
        assertEquals(PanicService::class.java.name, started.component!!.className)
        val service = runService(started)
        assertTrue(shadowOf(service.get()).isForegroundStopped.not() && shadowOf(service.get()).lastForegroundNotification != null)
        waitUntil("alarm SMS", sms = sms) { settings().isAlarmActive && sms.sent.isNotEmpty() }
        val (number, text) = sms.sent.single()
        assertEquals("+380501234567", number)
        assertTrue(text, text.contains("https://maps.google.com/?q=50.45,30.52"))

        // The clock runs on in steps shorter than a chunk until the second recording starts, then stands while the
        // first is kept: the second is still being recorded, so stopping has a last chunk to keep.
        waitUntil("second recording in panic_audio, first chunk kept") {
            if (recordings().size < 2) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
            recordings().size == 2 && chunks("Alarm").size == 1
        }

        activity.click("Зупинити")
        assertEquals(PanicService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        service.destroy()
        waitUntil("alarm off") { !settings().isAlarmActive }
        assertEquals(2, chunks("Alarm").size)
    }

    @Test
    fun blankNumberStillRecordsAndSaysNoSms() {
        saveSettings("")
        runService(Intent(app, PanicService::class.java).setAction(PanicService.ACTION_START))
        waitUntil("status") { settings().serviceStatus.contains("SMS не надіслано") }
        assertTrue(settings().isAlarmActive)
        recordMinutes("chunk") { chunks("Alarm").isNotEmpty() }
    }

    @Test
    fun safetyCheckStartSendsNoSmsAndSavesIntoItsSubfolder() {
        saveSettings("+380501234567")
        runService(
            Intent(app, PanicService::class.java).setAction(PanicService.ACTION_START)
                .putExtra(PanicService.EXTRA_SUPPRESS_STARTUP_SMS, true)
                .putExtra(PanicService.EXTRA_STORAGE_SUBFOLDER, StorageFolders.DELAYED_ALERT)
        )
        waitUntil("alarm on") { settings().isAlarmActive }
        recordMinutes("chunk in DelayedAlert", sms) { chunks(StorageFolders.DELAYED_ALERT).isNotEmpty() }
        assertTrue(sms.sent.isEmpty())
        assertTrue(chunks("Alarm").isEmpty())
    }
}
