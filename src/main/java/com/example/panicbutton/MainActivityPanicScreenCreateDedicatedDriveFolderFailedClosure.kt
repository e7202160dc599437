package com.example.panicbutton

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.CoroutineScope

internal class MainActivityPanicScreenCreateDedicatedDriveFolderFailedClosure(
    private val context: Context,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        Toast.makeText(
            context, "Не вдалося створити папку Google Drive",
            Toast.LENGTH_LONG,
        ).show()
    }
}
