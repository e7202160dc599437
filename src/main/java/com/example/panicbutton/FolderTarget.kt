package com.example.panicbutton

private enum class FolderTarget {
    MAIN,
    DELAYED,
    WELLNESS,
}
