/*
 * Turns the page's console notifications into Android log lines. handleNotification maps the
 * engine's six console types onto four WebViewLogLevel values and drops anything below the
 * framework's current level. It then logs the message, url and stack that are present, one per
 * line, under one tag.
 */
package app.channel

import android.util.Log
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.nativebridge.message.console.ConsoleNotification
import com.telnetro.nativebridge.message.console.ConsoleNotificationLogType
import com.telnetro.readingsystem.base.TelnetroReaderFramework
import com.telnetro.readingsystem.base.WebViewLogLevel

/**
 * Handler of the CONSOLE channel: writes the engine's console messages to the log, at and above
 * [TelnetroReaderFramework.webViewLogLevel].
 */
class ConsoleChannel : OutgoingChannel() {
    override val channelId: NativeBridgeChannelId = NativeBridgeChannelId.CONSOLE

    override fun handleNotification(notification: NativeBridgeMessage) {
        val console = notification as ConsoleNotification
        // LOG and INFO both become INFO, and ERROR and ONERROR both become ERROR, so the level
        // filter treats each pair alike.
        val level = when (console.logType) {
            ConsoleNotificationLogType.DEBUG -> WebViewLogLevel.DEBUG
            ConsoleNotificationLogType.LOG, ConsoleNotificationLogType.INFO -> WebViewLogLevel.INFO
            ConsoleNotificationLogType.WARN -> WebViewLogLevel.WARNING
            ConsoleNotificationLogType.ERROR, ConsoleNotificationLogType.ONERROR -> WebViewLogLevel.ERROR
        }
        // Enums compare by declaration order. For example, with the level set to WARNING, a LOG
        // message (INFO) returns here.
        if (level < TelnetroReaderFramework.webViewLogLevel) return
        // Null parts are skipped, so a message with no url or stack becomes a single line.
        val text = listOfNotNull(console.message, console.url, console.stack).joinToString("\n")
        when (level) {
            WebViewLogLevel.DEBUG -> Log.d(TAG, text)
            WebViewLogLevel.INFO -> Log.i(TAG, text)
            WebViewLogLevel.WARNING -> Log.w(TAG, text)
            else -> Log.e(TAG, text)
        }
    }

    private companion object {
        const val TAG = "TelnetroWebView"
    }
}
