package com.example.panicbutton

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Stores the new folder id for the chosen target and confirms with a toast.
internal class MainActivityPanicScreenCreateDedicatedDriveFolderDoneClosure(
    private val mode: FolderTarget,
    private val folderId: String,
    private val context: Context,
    private val delayedAlertFolderUri: MutableState<String>,
    private val wellnessFolderUri: MutableState<String>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (mode) {
            FolderTarget.DELAYED -> delayedAlertFolderUri.value = folderId
            FolderTarget.WELLNESS -> wellnessFolderUri.value = folderId
            else -> {}
        }
        Toast.makeText(context, "Окрему папку Google Drive створено", Toast.LENGTH_LONG).show()
    }
}
