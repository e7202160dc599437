/*
 * Enumerates three folder targets: MAIN, DELAYED and WELLNESS.
 */
package com.example.panicbutton

internal enum class FolderTarget {
    MAIN,
    DELAYED,
    WELLNESS,
}
