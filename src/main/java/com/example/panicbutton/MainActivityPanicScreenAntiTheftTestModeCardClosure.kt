package com.example.panicbutton

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp

class MainActivityPanicScreenAntiTheftTestModeCardClosure(
    private val uriHandler: UriHandler
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {

        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // ТЕСТОВИЙ РЕЖИМ
            Text(
                text = "Тестовий режим",
                style = MaterialTheme.typography.titleSmall
            )

            Spacer(modifier = Modifier.height(8.dp))

            Text(
                text = "Функція протиугону SIM зараз працює у тестовому режимі і може спрацьовувати не на всіх телефонах однаково.",
                style = MaterialTheme.typography.bodyMedium
            )

            Spacer(modifier = Modifier.height(8.dp))

            // ТЕКСТ ПРОСБА НАПИСАТИ + СПОСИЛАННЯ НА ФОРУМ
            val annotatedText = buildAnnotatedString {
                append("Будь ласка, напишіть на ")

                pushStringAnnotation(
                    tag = "URL",
                    annotation = PROGRAM_PAGE_URL
                )
                withStyle(
                    SpanStyle(
                        color = MaterialTheme.colorScheme.primary,
                        textDecoration = TextDecoration.Underline
                    )

                ) {
                    append("форум")
                }
                pop()

                append(", чи спрацювало у вас, чи ні, а також вкажіть модель телефону, версію Android і одну чи дві SIM ви використовували.")
            }

            ClickableText(
                text = annotatedText,
                style = MaterialTheme.typography.bodyMedium,
                onClick = MainActivityPanicScreenOpenForumLinkClosure(
                    annotatedText,
                    uriHandler
                )
            )
        }
    }
}
