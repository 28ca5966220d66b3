package com.telnetro.readingsystem.base

import android.webkit.WebChromeClient

/**
 * A `WebChromeClient` implementation that allows you to listen to
 * web view events happening in the reading system view
 */
open class TelnetroWebChromeClient: WebChromeClient()
