package com.example.panicbutton

import android.accounts.Account
import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.example.panicbutton.stubs.DriveStub
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
import java.io.File
import java.time.Duration
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.flow.first
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GoogleDriveTest : AppTest() {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = AppPrefs(app)
    private lateinit var drive: DriveStub
    private val googleAddress = GoogleDriveHelper.baseUrl
    private val googleTokens = GoogleDriveHelper.tokenProvider

    @Before
    fun setUp() {
        drive = DriveStub()
        GoogleDriveHelper.baseUrl = drive.url
        // Google's sign-in service stands aside: the signed-in account's token is this one.
        GoogleDriveHelper.tokenProvider = { _, email -> "token-of-$email" }
    }

    @After
    fun tearDown() {
        drive.close()
        GoogleDriveHelper.baseUrl = googleAddress
        GoogleDriveHelper.tokenProvider = googleTokens
    }

    private fun settings() = blocking { prefs.settingsFlow.first() }

    private fun connectedDrive() = blocking {
        val rootId = GoogleDriveHelper.ensureChildFolder(app, "owner@example.com", "root", StorageFolders.ROOT)
        prefs.saveGoogleDrive("owner@example.com", rootId)
    }

    private fun openSettings(): Activity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        activity.click("Меню")
        activity.click("Налаштування")
        return activity
    }

    @Test
    fun connectingCreatesDedicatedFoldersAndDisconnecting() {
        val activity = openSettings()
        activity.click("Підключити Google Drive")
        val signIn = shadowOf(activity).nextStartedActivityForResult
        val account = GoogleSignInAccount.fromAccount(Account("owner@example.com", "com.google"))
        shadowOf(activity).receiveResult(
            signIn.intent, Activity.RESULT_OK,
            Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS),
        )
        waitUntil("connected") { settings().googleFolderId.isNotBlank() }
        assertEquals("owner@example.com", settings().googleAccountEmail)
        assertEquals(drive.find("PanicButton")!!.id, settings().googleFolderId)

        activity.click("Вибрати підпапку DelayedAlert на Google Drive")
        waitUntil("DelayedAlert folder") { settings().delayedAlertFolderUri.isNotBlank() }
        assertEquals(drive.find("PanicButton/DelayedAlert")!!.id, settings().delayedAlertFolderUri)
        activity.click("Вибрати підпапку WellnessCheck на Google Drive")
        waitUntil("WellnessCheck folder") { settings().wellnessFolderUri.isNotBlank() }
        assertEquals(drive.find("PanicButton/WellnessCheck")!!.id, settings().wellnessFolderUri)

        activity.click("Відключити Google Drive")
        waitUntil("disconnected") { settings().googleAccountEmail.isBlank() && settings().googleFolderId.isBlank() }
    }

    @Test
    fun videoChunkAndLocationLogAreUploaded() {
        connectedDrive()
        val video = File(app.filesDir, "video_1.mp4").apply { writeText("frames") }
        blocking { uploadVideoFile(app, video) }
        assertEquals("frames", String(drive.children("PanicButton/Video").single { it.name == "video_1.mp4" }.content))

        val log = File(app.filesDir, "video_locations_1.txt").apply { writeText("START") }
        blocking { uploadVideoLocationLog(app, log) }
        log.appendText("\nSTOP")
        blocking { uploadVideoLocationLog(app, log) }
        val logs = drive.children("PanicButton/Video").filter { it.name == "video_locations_1.txt" }
        assertEquals("START\nSTOP", String(logs.single().content))
    }

    @Test
    fun panicChunkReachesAlarmFolderWhileTheNextRecordsAndStopKeepsBoth() {
        connectedDrive()
        grant(android.Manifest.permission.RECORD_AUDIO)
        val connected = settings()
        blocking { prefs.save(connected.copy(chunkMinutes = "1")) }
        // Drive is slow: each upload waits until the test lets it through.
        val uploading = CountDownLatch(1)
        val uploads = CountDownLatch(1)
        GoogleDriveHelper.tokenProvider = { _, email -> uploading.countDown(); uploads.await(); "token-of-$email" }
        val service = Robolectric.buildService(
            PanicService::class.java,
            Intent(app, PanicService::class.java).putExtra(PanicService.EXTRA_SUPPRESS_STARTUP_SMS, true),
        ).create().startCommand(0, 1)
        // The next chunk records while the first one uploads; stopping then keeps both.
        val recordings = File(app.getExternalFilesDir(null) ?: app.filesDir, "panic_audio")
        waitUntil("second chunk recording while the first uploads") {
            if (recordings.list().orEmpty().size < 2) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
            recordings.list().orEmpty().size == 2 && uploading.count == 0L
        }
        service.destroy()
        uploads.countDown()
        waitUntil("alarm off") { settings().let { !it.isAlarmActive && it.serviceStatus == "Запис зупинено" } }
        assertEquals(2, drive.children("PanicButton/Alarm").size)
    }

    @Test
    fun failingDriveEndsInTheFailureToast() {
        connectedDrive()
        drive.close()
        val activity = openSettings()
        activity.click("Вибрати підпапку DelayedAlert на Google Drive")
        waitUntil("failure toast") { ShadowToast.getTextOfLatestToast() == "Не вдалося створити папку Google Drive" }
        assertTrue(settings().delayedAlertFolderUri.isBlank())
    }
}
