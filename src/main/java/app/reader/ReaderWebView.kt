/*
 * Sets up a WebView for reader pages and wraps every text-selection action mode so two optional
 * hooks can take part in it. Both startActionMode overloads build an ActionModeCallbackWrapper
 * that captures the hooks' current values. A hook assigned later only affects modes started after
 * that. The wrapper forwards each call to the original callback, runs the prepare hook after the
 * callback has prepared the mode, and lets the click hook consume an item before the callback sees
 * it.
 */
package app.reader

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import com.telnetro.readingsystem.base.TelnetroReaderFramework

class ReaderWebView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {
  // Optional hooks handed to every action mode callback wrapper this view creates.
  internal var prepareActionModeHandler: ((ActionMode, Int) -> Unit)? = null
  /**
   * Only a true result consumes the click. A result of false or null passes the click on to the
   * wrapped callback.
   */
  internal var actionItemClickHandler: ((ActionMode, MenuItem) -> Boolean?)? = null

  init {
    settings.apply {
      javaScriptEnabled = true
      domStorageEnabled = true
      javaScriptCanOpenWindowsAutomatically = false
      mediaPlaybackRequiresUserGesture = false
      // Font-size floors of 1 and a fixed textZoom of 100 leave text at the size the page's own
      // styles give it.
      minimumFontSize = 1
      minimumLogicalFontSize = 1
      textZoom = 100
      mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
    }
    isVerticalScrollBarEnabled = false
    isHorizontalScrollBarEnabled = false
    // This switch is static, so it applies to every WebView in the process and follows the
    // framework's debug flag.
    WebView.setWebContentsDebuggingEnabled(TelnetroReaderFramework.debugEnabled)
  }

  /**
   * The one-argument overload always starts a primary mode and gives TYPE_PRIMARY both to the
   * wrapper and to super.
   */
  override fun startActionMode(callback: ActionMode.Callback?): ActionMode {
    return super.startActionMode(
      ActionModeCallbackWrapper(
        callback = callback,
        prepareHandler = prepareActionModeHandler,
        actionItemHandler = actionItemClickHandler,
        actionType = ActionMode.TYPE_PRIMARY
      ),
      ActionMode.TYPE_PRIMARY
    )
  }

  override fun startActionMode(callback: ActionMode.Callback?, type: Int): ActionMode {
    return super.startActionMode(
      ActionModeCallbackWrapper(
        callback = callback,
        prepareHandler = prepareActionModeHandler,
        actionItemHandler = actionItemClickHandler,
        actionType = type
      ),
      type
    )
  }

  /**
   * Wraps an [ActionMode.Callback]. The prepare handler runs after the wrapped
   * callback has prepared the mode, and the item click handler gets the first
   * chance to consume a click before the wrapped callback sees it.
   */
  internal class ActionModeCallbackWrapper(
    private val callback: ActionMode.Callback?,
    private val prepareHandler: ((ActionMode, Int) -> Unit)?,
    private val actionItemHandler: ((ActionMode, MenuItem) -> Boolean?)?,
    private val actionType: Int
  ) : ActionMode.Callback2() {
    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
      // With no wrapped callback this returns true, so the mode is still created.
      return callback?.onCreateActionMode(mode, menu) ?: true
    }

    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
      // For a null mode, neither the callback nor the hook runs.
      if (mode == null) return false
      // The wrapped callback's return value is ignored, and this always reports the menu as
      // updated.
      callback?.onPrepareActionMode(mode, menu)
      prepareHandler?.invoke(mode, actionType)
      return true
    }

    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
      if (mode == null || item == null) {
        // If the mode or item is null, the hook is skipped and the callback decides. The result is
        // false when there is no callback.
        return callback?.onActionItemClicked(mode, item) ?: false
      }

      if (actionItemHandler?.invoke(mode, item) == true) return true

      return callback?.onActionItemClicked(mode, item) == true
    }

    override fun onDestroyActionMode(mode: ActionMode?) {
      callback?.onDestroyActionMode(mode)
    }

    override fun onGetContentRect(mode: ActionMode?, view: View?, outRect: Rect?) {
      // Only a Callback2 can supply a content rect. Otherwise outRect is left untouched here.
      if (callback is ActionMode.Callback2) {
        callback.onGetContentRect(mode, view, outRect)
      }
    }
  }
}
