package com.example.panicbutton

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DrawerState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

/**
 * Navigation drawer sheet content: the app title, followed by the Home, Settings, About,
 * Instructions and Updates items.
 */
internal class MainActivityPanicScreenDrawerContentClosure(
    private val currentScreen: MutableState<AppScreen>,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState
) : @Composable (ColumnScope) -> Unit {

    @Composable
    override fun invoke(columnScope: ColumnScope) {
        Spacer(Modifier.height(12.dp))
        Text(
            text = stringResource(R.string.app_name),
            style = MaterialTheme.typography.titleLarge,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
        )
        HorizontalDivider(modifier = Modifier.padding(bottom = 8.dp))
        NavigationDrawerItem(
            label = { Text(stringResource(R.string.menu_home)) },
            selected = currentScreen.value == AppScreen.HOME,
            onClick = MainActivityPanicScreenShowHomeClosure(scope, currentScreen, drawerState),
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp)
        )
        NavigationDrawerItem(
            label = { Text(stringResource(R.string.menu_settings)) },
            selected = currentScreen.value == AppScreen.SETTINGS,
            onClick = MainActivityPanicScreenShowSettingsClosure(scope, currentScreen, drawerState),
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp)
        )
        NavigationDrawerItem(
            label = { Text(stringResource(R.string.menu_about)) },
            selected = currentScreen.value == AppScreen.ABOUT,
            onClick = MainActivityPanicScreenShowAboutClosure(scope, currentScreen, drawerState),
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp)
        )
        NavigationDrawerItem(
            label = { Text(stringResource(R.string.menu_instructions)) },
            selected = currentScreen.value == AppScreen.INSTRUCTIONS,
            onClick = MainActivityPanicScreenShowInstructionsClosure(scope, currentScreen, drawerState),
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp)
        )
        NavigationDrawerItem(
            label = { Text(stringResource(R.string.drawer_updates)) },
            selected = currentScreen.value == AppScreen.UPDATES,
            onClick = MainActivityPanicScreenShowUpdatesClosure(scope, currentScreen, drawerState),
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp)
        )
    }
}
