package com.example.panicbutton

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MainActivityPanicScreenShowInstructionsClosure(
    private val scope: CoroutineScope,
    private val currentScreen: MutableState<AppScreen>,
    private val drawerState: DrawerState,
) : () -> Unit {
    override fun invoke() {
        currentScreen.value = AppScreen.INSTRUCTIONS
        scope.launch { drawerState.close() }
    }
}
