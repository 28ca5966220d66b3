package com.telnetro.readingsystem.base

/**
 * The level names serialize by constant name; reordering changes ordinal values, not names.
 */
enum class WebViewLogLevel {
    DEBUG,
    INFO,
    WARNING,
    ERROR,
    NONE
}
