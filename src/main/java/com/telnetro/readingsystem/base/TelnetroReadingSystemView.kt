package com.telnetro.readingsystem.base

import android.content.Context
import android.util.AttributeSet
import android.view.ActionMode
import android.view.View
import android.webkit.WebView
import app.reader.ReadingSystemViewBase

/**
 * `TelnetroReadingSystemView` renders and controls the reading system.
 */
class TelnetroReadingSystemView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleArg: Int = 0
) : ReadingSystemViewBase(context, attributeSet, defStyleArg) {

  /**
   * Destroy the reading system view by freeing all the allocated resources.
   * The view or its engine should not be used after it has been destroyed.
   */
  fun destroy() {
    // Release resources here only when the view is finished for good, because nothing in this
    // class guards later calls.
    super.destroyInternal()
  }

  /**
   * The returned engine must not be used once destroy() has been called on this view.
   */
  fun getReadingSystemEngine(): ReadingSystemEngine {
    return super.getReadingSystemEngineInternal()
  }

  /**
   * Get the webview used by the `TelnetroReadingSystemView`.
   */
  fun getWebView(): WebView {
    return super.getWebViewInternal()
  }

  /**
   * Set a callback to handle crashes in the renderer process.
   *
   * @param onRendererCrash function to redefine the existing behaviour when the renderer
   * process crashes
   */
  fun setOnRendererProcessCrash(onRendererCrash: () -> Unit) {
    super.setOnRendererProcessCrashInternal(onRendererCrash)
  }

  /**
   * Set custom action mode callbacks.
   *
   * @param callbacks custom action mode
   * @param floatingCallbacks custom floating action mode
   */
  fun setOnStartActionModeCallbacks(
      callbacks: ((View, ActionMode.Callback) -> ActionMode?)? = null,
      floatingCallbacks: ((View, ActionMode.Callback) -> ActionMode?)? = null
  ) {
    // Both callbacks default to null, so calling this with no arguments passes null for each.
    super.setOnStartActionModeCallbacksInternal(callbacks, floatingCallbacks)
  }

  /**
   * Sets the `TelnetroWebChromeClient` which provides additional hooks for listening to
   * web view events
   *
   * @param [customWebChromeClient] The client to set
   */
  fun setWebChromeClient(customWebChromeClient: TelnetroWebChromeClient) {
    super.setWebChromeClientInternal(customWebChromeClient)
  }
}
