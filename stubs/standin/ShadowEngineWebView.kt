// Engine stand-in (test classpath only): a Robolectric shadow of android.webkit.WebView that plays
// the web reading-system engine, which is not part of this project. It is registered for every
// Robolectric run in src/test/resources/robolectric.properties.
package standin

import android.webkit.ValueCallback
import android.webkit.WebView
import app.channel.NativeBridge
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowWebView

@Implements(WebView::class)
class ShadowEngineWebView : ShadowWebView() {
    /**
     * The engine running in this WebView, once the engine page is loaded.
     */
    var engine: StandInEngine? = null
        private set

    @RealObject
    private lateinit var view: WebView

    @Implementation
    override fun loadUrl(url: String) {
        super.loadUrl(url)
        if (url.endsWith(ENGINE_PAGE)) {
            val bridge = getJavascriptInterface("TelnetroNativeBridge") as NativeBridge
            engine = StandInEngine(bridge::postMessage) { webViewClient.shouldInterceptRequest(view, it) }.also { it.start() }
        }
    }

    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        super.evaluateJavascript(script, callback)
        engine?.receive(script)
    }

    @Implementation
    override fun destroy() {
        super.destroy()
        engine?.destroy()
        engine = null
    }

    companion object {
        const val ENGINE_PAGE = "/assets/telnetro/engine.html"
    }
}
