package com.example.panicbutton

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class MainActivityPanicScreenDelayedAlertFolderLabelClosure(
    private val delayedAlertFolderUri: MutableState<String>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        val text = if (delayedAlertFolderUri.value.isBlank()) {
            "Вибрати підпапку DelayedAlert на Google Drive"
        } else {
            "Змінити підпапку DelayedAlert на Google Drive"
        }
        Text(text, color = MaterialTheme.colorScheme.primary)
    }
}
