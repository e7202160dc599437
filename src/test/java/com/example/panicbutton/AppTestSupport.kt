package com.example.panicbutton

import android.app.Activity
import android.os.Looper
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.async
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.robolectric.Shadows.shadowOf

// Reads and drives the composed screen through its semantics, as a person would through the screen.
fun idle() = shadowOf(Looper.getMainLooper()).idle()

// Lets background work (DataStore, IO) finish and the screen catch up.
fun settle(millis: Long = 300) {
    repeat(8) {
        idle()
        Thread.sleep(millis / 8)
    }
    idle()
}

private fun View.composeRoot(): ViewRootForTest? {
    if (this is ViewRootForTest) return this
    if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).composeRoot()?.let { return it }
    return null
}

fun Activity.nodes(): List<SemanticsNode> {
    idle()
    val roots = listOfNotNull(window.decorView.composeRoot()) +
        // Dialogs live in windows of their own.
        android.view.WindowManagerGlobal.getInstance().windowViews.mapNotNull { it.composeRoot() }
    return roots.distinct().flatMap { all(it.semanticsOwner.rootSemanticsNode) }
}

private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::all)

fun SemanticsNode.text(): String =
    (config.getOrNull(SemanticsProperties.Text).orEmpty().map(AnnotatedString::text) +
        listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text) +
        config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()).joinToString(" ")

fun Activity.texts(): List<String> = nodes().map { it.text() }

private fun SemanticsNode.clickable() = config.getOrNull(SemanticsActions.OnClick) != null

fun Activity.node(text: String): SemanticsNode =
    nodes().let { all -> all.firstOrNull { it.text() == text && it.clickable() } ?: all.firstOrNull { it.text().contains(text) && it.clickable() } }
        ?: nodes().firstOrNull { it.text().contains(text) }
        ?: throw AssertionError("no node with \"$text\" in ${texts()}")

fun Activity.click(text: String) {
    val action = node(text).config.getOrNull(SemanticsActions.OnClick)?.action ?: throw AssertionError("\"$text\" is not clickable")
    action()
    idle()
}

fun Activity.type(label: String, value: String) {
    val field = nodes().firstOrNull { it.text().contains(label) && it.config.getOrNull(SemanticsActions.SetText) != null }
        ?: throw AssertionError("no field \"$label\" in ${texts()}")
    field.config[SemanticsActions.SetText].action!!(AnnotatedString(value))
    idle()
}

// Drives the main looper and real time together until the condition holds.
fun waitUntil(what: String, timeoutMs: Long = 20_000, sms: SmsNetwork? = null, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        idle()
        sms?.pump()
        if (condition()) return
        Thread.sleep(20)
    }
    throw AssertionError("timed out waiting for $what")
}

/** The phone network for the tests: answers each SMS the app sends, through its sent intent, as delivered. */
class SmsNetwork(private vararg val contexts: android.content.Context) {
    init {
        shadowOf(contexts.first().packageManager)
            .setSystemFeature(android.content.pm.PackageManager.FEATURE_TELEPHONY_MESSAGING, true)
        // The SMS system service that SmsManager asks for its subscription: one SIM, subscription 1.
        @Suppress("UNCHECKED_CAST")
        val isms = Class.forName("com.android.internal.telephony.ISms") as Class<android.os.IInterface>
        val service = java.lang.reflect.Proxy.newProxyInstance(isms.classLoader, arrayOf(isms)) { _, method, _ ->
            when (method.returnType) {
                Int::class.javaPrimitiveType -> 1
                Boolean::class.javaPrimitiveType -> false
                android.os.IBinder::class.java -> android.os.Binder()
                else -> null
            }
        } as android.os.IInterface
        org.robolectric.shadows.ShadowServiceManager.addBinderService("isms", isms, service)
    }

    val sent = mutableListOf<Pair<String, String>>()
    private val seen = mutableSetOf<Any>()

    fun pump() {
        for (context in contexts) {
            val manager = shadowOf(context.getSystemService(android.telephony.SmsManager::class.java))
            manager.lastSentTextMessageParams?.takeIf { seen.add(it) }?.let { params ->
                sent += params.destinationAddress to params.text
                params.sentIntent?.send(context, android.app.Activity.RESULT_OK, null)
            }
            // A long (Cyrillic) message goes out in parts, each answered through its sent intent.
            manager.lastSentMultipartTextMessageParams?.takeIf { seen.add(it) }?.let { params ->
                sent += params.destinationAddress to params.parts.joinToString("")
                params.sentIntents?.forEach { it.send(context, android.app.Activity.RESULT_OK, null) }
            }
        }
    }
}

// Lets the alarm's clock run on: each round is one minute more of recording.
fun recordMinutes(what: String, sms: SmsNetwork? = null, done: () -> Boolean) = waitUntil(what, sms = sms) {
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61))
    done()
}

fun grant(vararg permissions: String) = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(*permissions)

// Puts the phone at a place that the location providers report.
fun placePhoneAt(latitude: Double, longitude: Double) {
    val manager = org.robolectric.RuntimeEnvironment.getApplication()
        .getSystemService(android.location.LocationManager::class.java)
    shadowOf(manager).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true)
    shadowOf(manager).simulateLocation(android.location.Location(android.location.LocationManager.GPS_PROVIDER).apply {
        this.latitude = latitude
        this.longitude = longitude
        time = System.currentTimeMillis()
        elapsedRealtimeNanos = android.os.SystemClock.elapsedRealtimeNanos()
    })
}

// Runs a suspending call of the app's off the main thread, keeping the main looper going until it ends.
fun <T> blocking(block: suspend () -> T): T {
    val call = kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.IO).async { block() }
    waitUntil("the call") { call.isCompleted }
    return kotlinx.coroutines.runBlocking { call.await() }
}

/**
 * The app's DataStore outlives a test in this process, and runs each edit in its caller's context: each test starts
 * from empty settings, and ends with the main looper driven until the edits that the app made from it are done.
 */
abstract class AppTest {
    @org.junit.Before
    fun clearAppData() {
        blocking { org.robolectric.RuntimeEnvironment.getApplication().dataStore.edit { it.clear() } }
    }

    @org.junit.After
    fun finishMainLooperWrites() = settle(600)
}
