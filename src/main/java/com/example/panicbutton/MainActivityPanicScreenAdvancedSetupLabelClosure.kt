package com.example.panicbutton

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class MainActivityPanicScreenAdvancedSetupLabelClosure(
    private val showAdvancedSetup: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Text(if (showAdvancedSetup.value) "Сховати розширене налаштування" else "Розширене налаштування")
    }
}
