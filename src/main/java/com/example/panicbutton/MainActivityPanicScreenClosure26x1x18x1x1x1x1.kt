package com.example.panicbutton

import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.AnnotatedString

// Opens the link under the tapped offset.
class MainActivityPanicScreenClosure26x1x18x1x1x1x1(
    private val annotatedText: AnnotatedString,
    private val uriHandler: UriHandler
) : (Int) -> Unit {
    override fun invoke(offset: Int) {
        annotatedText.getStringAnnotations("URL", offset, offset)
            .firstOrNull()
            ?.let { uriHandler.openUri(it.item) }
    }
}
