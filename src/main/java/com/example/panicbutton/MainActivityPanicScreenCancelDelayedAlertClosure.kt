package com.example.panicbutton

import android.content.Context
import kotlinx.coroutines.CoroutineScope

internal class MainActivityPanicScreenCancelDelayedAlertClosure(
    private val requestOwnerAuthentication: (String, String, () -> Unit) -> Unit,
    private val dismissDelayedAlarmPrompt: () -> Unit,
    private val scope: CoroutineScope,
    private val prefs: AppPrefs,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        requestOwnerAuthentication(
            "Скасувати відкладену тривогу",
            "Підтвердіть особу відбитком пальця або PIN-кодом",
        ) {
            cancelDelayedAlert(scope, prefs, context)
            dismissDelayedAlarmPrompt()
        }
    }
}
