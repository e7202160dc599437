/*
 * Fixed folder-name strings for app storage: one root and four category names.
 */
package com.example.panicbutton

object StorageFolders {
    const val ROOT = "PanicButton"
    const val ALARM = "Alarm"
    const val DELAYED_ALERT = "DelayedAlert"
    const val WELLNESS_CHECK = "WellnessCheck"
    const val VIDEO = "Video"
}
