package com.example.panicbutton

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

internal class MainActivityPanicScreenChooseFolderLabelClosure(
    private val folderUri: MutableState<String>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Text(stringResource(if (folderUri.value.isBlank()) R.string.choose_folder else R.string.folder_selected))
    }
}
