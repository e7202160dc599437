package com.example.panicbutton

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The fixed labels and button contents that the settings cards use. Kept out of MainActivity.kt, for which
 * the Compose compiler generates a class of this name itself.
 */
@Suppress("ClassName", "ObjectPropertyName")
internal object `ComposableSingletons$MainActivityKt` {
    val `lambda-49`: @Composable RowScope.() -> Unit = { Text("Журнал безпеки") }
    val `lambda-50`: @Composable RowScope.() -> Unit = { Text("Як надати дозвіл на SMS") }
    val `lambda-51`: @Composable RowScope.() -> Unit = { Text("Дозволи програми") }
    val `lambda-52`: @Composable RowScope.() -> Unit = { Text("Налаштування сповіщень") }
    val `lambda-53`: @Composable RowScope.() -> Unit = { Text("Вимкнути оптимізацію батареї") }
    val `lambda-54`: @Composable RowScope.() -> Unit = { Text("Налаштування геолокації") }
    val `lambda-55`: @Composable () -> Unit = { Text("Номер телефону") }
    val `lambda-56`: @Composable () -> Unit = { Text("Шаблон SMS") }
    val `lambda-57`: @Composable () -> Unit = { Text("Тривалість фрагмента запису, хв") }
    val `lambda-58`: @Composable RowScope.() -> Unit = { Text("Перевірити зовнішній мікрофон") }
    val `lambda-59`: @Composable RowScope.() -> Unit = { Text("Налаштування Bluetooth") }
    val `lambda-60`: @Composable RowScope.() -> Unit = { Text("Зберегти") }
    val `lambda-69`: @Composable () -> Unit = { Text("Телефон для SMS") }
    val `lambda-70`: @Composable () -> Unit = { Text("Текст повідомлення") }
    val `lambda-71`: @Composable () -> Unit = { Text("Інтервал перевірки, год") }
    val `lambda-72`: @Composable RowScope.() -> Unit = { Text("SMS", maxLines = 1, softWrap = false) }
    val `lambda-73`: @Composable RowScope.() -> Unit = { Text("Аудіо", maxLines = 1, softWrap = false) }
    val `lambda-74`: @Composable RowScope.() -> Unit = { Text("На весь екран", maxLines = 1) }
    val `lambda-75`: @Composable RowScope.() -> Unit = { Text("У шторці", maxLines = 1) }
    val `lambda-76`: @Composable RowScope.() -> Unit = { Text("Зберегти") }
}
