package app.reader

import android.webkit.RenderProcessGoneDetail
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The reader WebView's client: reports a crashed renderer process to the view.
 */
internal class ReaderWebViewClient(private val onRendererCrash: () -> Unit) : WebViewClient() {
    /**
     * The crash is handled here, so the app itself is not brought down with the renderer.
     */
    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        onRendererCrash()
        return true
    }
}
