package com.example.panicbutton

import android.Manifest
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.panicbutton.stubs.DriveStub
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VideoScreenTest : AppTest() {
    private val app = RuntimeEnvironment.getApplication()

    private fun openFromHome(): Activity {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        home.click("Відкрити відеозапис")
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(VideoTestActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(VideoTestActivity::class.java, intent).setup().get().also { settle() }
    }

    private fun View.texts(): List<String> =
        if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).texts() } else listOfNotNull((this as? TextView)?.text?.toString())

    @Test
    fun opensFromHomeWithItsTextsAndBatteryHint() {
        val screen = openFromHome()
        assertTrue(screen.texts().any { it.contains("Відеозапис") })
        assertTrue(screen.window.decorView.texts().any { it.startsWith("Щоб запис не переривався") })
    }

    @Test
    fun smsSendsTheFilledVideoTemplate() {
        grant(Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_FINE_LOCATION)
        placePhoneAt(46.48, 30.72)
        blocking { AppPrefs(app).save(PanicSettings(videoPhoneNumber = "+380661234567", videoMessageTemplate = "Відео {map} {reason}")) }
        val screen = openFromHome()
        val sms = SmsNetwork(screen)
        screen.click("SMS")
        waitUntil("video SMS", sms = sms) { sms.sent.isNotEmpty() }
        assertEquals("+380661234567" to "Відео https://maps.google.com/?q=46.48,30.72 video_mode", sms.sent.single())
    }

    @Test
    fun smsWithoutNumberShowsTheToast() {
        val screen = openFromHome()
        screen.click("SMS")
        waitUntil("toast") { ShadowToast.getTextOfLatestToast() == "Не вказано номер для SMS" }
    }

    @Test
    fun videoWithCoordinatesNeedsLocationPermission() {
        val screen = openFromHome()
        screen.click("Відео + Координати")
        assertEquals("Для цього режиму потрібен дозвіл на геолокацію", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun coordinatesLogStartsAndStopsAndIsUploaded() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION)
        placePhoneAt(46.48, 30.72)
        DriveStub().use { drive ->
            GoogleDriveHelper.baseUrl = drive.url
            GoogleDriveHelper.tokenProvider = { _, email -> "token-of-$email" }
            val rootId = blocking { GoogleDriveHelper.ensureChildFolder(app, "owner@example.com", "root", StorageFolders.ROOT) }
            blocking { AppPrefs(app).saveGoogleDrive("owner@example.com", rootId) }
            val tracker = VideoLocationTracker(app, CoroutineScope(Dispatchers.Main))
            tracker.start()
            fun uploaded() = drive.children("PanicButton/Video").singleOrNull { it.name.startsWith("video_locations_") }?.content?.let(::String)
            waitUntil("START uploaded") { uploaded()?.contains("| START | lat=46.48 | lon=30.72 |") == true }
            tracker.stop()
            waitUntil("STOP uploaded") { uploaded()?.contains("| STOP | lat=46.48 | lon=30.72 |") == true }
        }
    }
}
