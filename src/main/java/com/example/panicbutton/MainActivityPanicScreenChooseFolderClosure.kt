package com.example.panicbutton

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

// No folder yet: pick one. A folder picked: offer to change or disconnect it.
internal class MainActivityPanicScreenChooseFolderClosure(
    private val folderPicker: ManagedActivityResultLauncher<Uri?, Uri?>,
    private val folderUri: MutableState<String>,
    private val pendingFolderTarget: MutableState<FolderTarget>,
    private val showFolderActionsDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        pendingFolderTarget.value = FolderTarget.MAIN
        if (folderUri.value.isBlank()) {
            folderPicker.launch(null)
        } else {
            showFolderActionsDialog.value = true
        }
    }
}
