package com.example.panicbutton

import android.app.Activity
import android.os.Looper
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
