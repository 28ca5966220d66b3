package app.reader

import android.content.Context
import android.util.AttributeSet
import android.view.ActionMode
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import app.channel.ChannelHub
import app.channel.NativeBridge
import com.telnetro.readingsystem.base.ReadingSystemEngine
import com.telnetro.readingsystem.base.TelnetroWebChromeClient
import com.telnetro.readingsystem.exception.BridgeDestroyedException

/**
 * Hosts the WebView in which the engine runs, and joins the parts: the channel handlers, the
 * bridge that carries their messages, and the engine the app talks to.
 */
open class ReadingSystemViewBase @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleArg: Int = 0
) : FrameLayout(context, attributeSet, defStyleArg) {
    /**
     * Built in this order because the bridge needs the WebView and the handlers, and the engine
     * needs the hub.
     */
    private val webView = ReaderWebView(context)
    private val channelHub = ChannelHub()
    private val bridge = NativeBridge(webView, channelHub.handlers)
    private val engine = ReadingSystemEngineImpl(channelHub)
    private var destroyed = false

    /**
     * By default a crashed renderer ends the view: the bridge is destroyed, so pending and later
     * requests fail with BridgeDestroyedException. An app's callback replaces this.
     */
    private var onRendererCrash: () -> Unit = { destroyInternal() }

    private var actionModeCallbacks: ((View, ActionMode.Callback) -> ActionMode?)? = null
    private var floatingActionModeCallbacks: ((View, ActionMode.Callback) -> ActionMode?)? = null

    init {
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Messages the handlers receive go on to the engine.
        channelHub.setInput(engine)
        // The licence options go out once the engine page is ready. If the key is not set by then,
        // the first load sends them.
        bridge.onReady = { engine.configure() }
        // The lambda reads onRendererCrash when a crash happens, so a callback set after
        // construction still applies.
        webView.webViewClient = ReaderWebViewClient(channelHub.resourceProviderHandler) { onRendererCrash() }
        // Registered before the page loads, so the interface already exists when the page's
        // scripts run.
        webView.addJavascriptInterface(bridge, BRIDGE_NAME)
        webView.loadUrl(ENGINE_URL)
    }

    protected fun destroyInternal() {
        // Runs once; later calls, such as a crash after an explicit destroy, do nothing.
        if (destroyed) return
        destroyed = true
        // The bridge goes first, so nothing more is carried to or from the page while the handlers
        // and the WebView are torn down.
        bridge.destroy()
        channelHub.destroy()
        removeView(webView)
        webView.destroy()
    }

    protected fun getReadingSystemEngineInternal(): ReadingSystemEngine {
        // After destruction the engine is no longer handed out.
        if (destroyed) throw BridgeDestroyedException()
        return engine
    }

    protected fun getWebViewInternal(): WebView = webView

    protected fun setOnRendererProcessCrashInternal(onRendererCrash: () -> Unit) {
        this.onRendererCrash = onRendererCrash
    }

    protected fun setOnStartActionModeCallbacksInternal(
        callbacks: ((View, ActionMode.Callback) -> ActionMode?)?,
        floatingCallbacks: ((View, ActionMode.Callback) -> ActionMode?)?
    ) {
        actionModeCallbacks = callbacks
        floatingActionModeCallbacks = floatingCallbacks
    }

    protected fun setWebChromeClientInternal(customWebChromeClient: TelnetroWebChromeClient) {
        webView.webChromeClient = customWebChromeClient
    }

    /**
     * An action mode the WebView starts (a text selection's, say) goes to the app's callback for
     * its type where one is set.
     */
    override fun startActionModeForChild(originalView: View, callback: ActionMode.Callback, type: Int): ActionMode? {
        // Every type other than floating uses the non-floating callback.
        val custom = if (type == ActionMode.TYPE_FLOATING) floatingActionModeCallbacks else actionModeCallbacks
        // A callback that returns null falls back to the default handling.
        return custom?.invoke(originalView, callback) ?: super.startActionModeForChild(originalView, callback, type)
    }

    internal companion object {
        const val BRIDGE_NAME = "TelnetroNativeBridge"
        const val APP_INTERNAL_HOST = "https://appinternal.reading.example"

        /**
         * The engine's page, which the app ships in its assets.
         */
        const val ENGINE_URL = "$APP_INTERNAL_HOST/assets/telnetro/engine.html"
    }
}
