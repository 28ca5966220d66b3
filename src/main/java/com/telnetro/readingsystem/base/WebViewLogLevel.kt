package com.telnetro.readingsystem.base

/**
 * Levels are declared from most to least verbose, and console messages are filtered by comparing
 * levels in this order, so reordering changes which messages are logged.
 */
enum class WebViewLogLevel {
    DEBUG,
    INFO,
    WARNING,
    ERROR,
    NONE
}
