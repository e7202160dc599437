package com.example.panicbutton

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** The fixed labels and button contents that the settings cards use. */
internal object SettingsLabels {
    val securityLog: @Composable RowScope.() -> Unit = { Text("Журнал безпеки") }
    val smsPermissionHelp: @Composable RowScope.() -> Unit = { Text("Як надати дозвіл на SMS") }
    val appPermissions: @Composable RowScope.() -> Unit = { Text("Дозволи програми") }
    val notificationSettings: @Composable RowScope.() -> Unit = { Text("Налаштування сповіщень") }
    val disableBatteryOptimization: @Composable RowScope.() -> Unit = { Text("Вимкнути оптимізацію батареї") }
    val locationSettings: @Composable RowScope.() -> Unit = { Text("Налаштування геолокації") }
    val phone: @Composable () -> Unit = { Text("Номер телефону") }
    val messageTemplate: @Composable () -> Unit = { Text("Шаблон SMS") }
    val chunkMinutes: @Composable () -> Unit = { Text("Тривалість фрагмента запису, хв") }
    val externalMicTest: @Composable RowScope.() -> Unit = { Text("Перевірити зовнішній мікрофон") }
    val bluetoothSettings: @Composable RowScope.() -> Unit = { Text("Налаштування Bluetooth") }
    val save: @Composable RowScope.() -> Unit = { Text("Зберегти") }
    val wellnessPhone: @Composable () -> Unit = { Text("Телефон для SMS") }
    val wellnessMessage: @Composable () -> Unit = { Text("Текст повідомлення") }
    val wellnessInterval: @Composable () -> Unit = { Text("Інтервал перевірки, год") }
    val wellnessSms: @Composable RowScope.() -> Unit = { Text("SMS", maxLines = 1, softWrap = false) }
    val wellnessAudio: @Composable RowScope.() -> Unit = { Text("Аудіо", maxLines = 1, softWrap = false) }
    val fullscreenPrompt: @Composable RowScope.() -> Unit = { Text("На весь екран", maxLines = 1) }
    val shadePrompt: @Composable RowScope.() -> Unit = { Text("У шторці", maxLines = 1) }
    val wellnessSave: @Composable RowScope.() -> Unit = { Text("Зберегти") }
}
