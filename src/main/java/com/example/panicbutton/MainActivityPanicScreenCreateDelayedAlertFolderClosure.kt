package com.example.panicbutton

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

// Creates the DelayedAlert folder under the connected Drive root.
internal class MainActivityPanicScreenCreateDelayedAlertFolderClosure(
    private val context: Context,
    private val scope: CoroutineScope,
    private val liveSettings: State<PanicSettings>,
    private val delayedAlertFolderUri: MutableState<String>,
    private val wellnessFolderUri: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        createDedicatedDriveFolder(FolderTarget.DELAYED, context, scope, liveSettings, delayedAlertFolderUri, wellnessFolderUri)
    }
}
