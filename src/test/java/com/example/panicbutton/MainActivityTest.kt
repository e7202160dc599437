package com.example.panicbutton

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest : AppTest() {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = AppPrefs(app)

    private fun launch() = Robolectric.buildActivity(
        MainActivity::class.java,
        app.packageManager.getLaunchIntentForPackage(app.packageName)!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
    ).setup()

    @Test
    fun startsFromLauncherToHome() {
        val activity = launch().get()
        settle()
        assertTrue(activity.texts().toString(), activity.texts().any { it.contains("ТРИВОГА") })
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/screen-home.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun drawerOpensEachScreen() {
        val activity = launch().get()
        settle()
        for ((item, content) in listOf(
            "Налаштування" to "Системні налаштування",
            "Про програму" to "Тривожна кнопка записує аудіо",
            "Інструкція" to "Надайте дозволи",
            "Оновлення" to "Поточна версія",
            "Головна" to "ТРИВОГА",
        )) {
            activity.click("Меню")
            activity.click(item)
            settle()
            assertTrue("$item: ${activity.texts()}", activity.texts().any { it.contains(content) })
        }
    }

    @Test
    fun savedSettingsAreStoredAndBackAfterRecreate() {
        val controller = launch()
        settle()
        controller.get().click("Меню")
        controller.get().click("Налаштування")
        controller.get().type("Номер телефону", "+380671112233")
        controller.get().type("Телефон для SMS", "+380672223344")
        controller.get().type("Інтервал перевірки, год", "12")
        controller.get().click("Зберегти")
        settle()
        val saved = blocking { prefs.settingsFlow.first() }
        assertEquals("+380671112233", saved.contactNumber)
        assertEquals("+380672223344", saved.delayedAlertPhone)
        assertEquals("12", saved.wellnessIntervalHours)

        controller.recreate()
        settle()
        val activity = controller.get()
        activity.click("Меню")
        activity.click("Налаштування")
        val texts = activity.texts()
        for (value in listOf("+380671112233", "+380672223344", "12")) assertTrue(value, texts.any { it.contains(value) })
    }

    @Test
    fun securityLogDialogShowsAndClearsTheLog() {
        blocking { prefs.appendSecurityLog("[test] SIM changed entry") }
        val activity = launch().get()
        settle()
        activity.click("Меню")
        activity.click("Налаштування")
        activity.click("Журнал безпеки")
        settle()
        assertTrue(activity.texts().any { it.contains("SIM changed entry") })
        activity.click("Очистити")
        settle()
        assertEquals("", blocking { prefs.getSecurityLog() })
    }
}
