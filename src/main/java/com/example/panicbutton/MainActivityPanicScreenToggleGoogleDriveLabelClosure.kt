package com.example.panicbutton

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource

internal class MainActivityPanicScreenToggleGoogleDriveLabelClosure(
    private val liveSettings: State<PanicSettings>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        val connected = liveSettings.value.googleAccountEmail.isNotBlank()
        Text(stringResource(if (connected) R.string.disconnect_google_drive else R.string.connect_google_drive))
    }
}
