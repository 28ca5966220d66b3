package app.reader

import android.content.Context
import android.webkit.MimeTypeMap
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import app.channel.ResourceProviderChannel
import app.resource.ByteRangeRequest
import archive.ArchiveErrors
import com.telnetro.core.io.ResourceRequestOptions
import java.io.ByteArrayInputStream
import java.io.IOException
import java.net.HttpURLConnection

/**
 * The reader WebView's client: reports a crashed renderer process to the view, and answers the
 * requests for the app-internal host: `<host>/assets/<path>` from the app's assets, and
 * `<host>/resources/<publication id>/<path>` from the resource provider of a publication loaded
 * from one (a byte range asked in the X-Telnetro-Range header, `bytes=<first>-<last>`).
 */
internal class ReaderWebViewClient(
    private val resourceProviders: ResourceProviderChannel,
    private val onRendererCrash: () -> Unit,
) : WebViewClient() {
    /**
     * The crash is handled here, so the app itself is not brought down with the renderer.
     */
    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        // The view is told first, before the WebView is told that the crash was handled.
        onRendererCrash()
        return true
    }

    /**
     * Runs on a WebView thread; requests for other hosts go to the network as usual.
     */
    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        // The trailing slash keeps a host that merely begins with the same text from matching. A
        // null return lets the WebView load the request itself.
        if (!request.url.toString().startsWith(ReadingSystemViewBase.APP_INTERNAL_HOST + "/")) return null
        val segments = request.url.pathSegments
        return when (segments.firstOrNull()) {
            ASSETS -> asset(view.context, segments.drop(1).joinToString("/"))
            // An id that is missing or not a number becomes null and ends in a 404.
            RESOURCES -> resource(segments.getOrNull(1)?.toIntOrNull(), segments.drop(2).joinToString("/"), request.requestHeaders[RANGE_HEADER])
            else -> null
        }
    }

    /**
     * Any missing asset is answered with a 404 rather than falling through to the network.
     */
    private fun asset(context: Context, path: String): WebResourceResponse = try {
        WebResourceResponse(mimeType(path), null, context.assets.open(path))
    } catch (e: IOException) {
        error(HttpURLConnection.HTTP_NOT_FOUND, "Not Found")
    }

    private fun resource(publicationId: Int?, path: String, rangeHeader: String?): WebResourceResponse {
        val provider = publicationId?.let { resourceProviders.findResourceProvider(it) } ?: return error(HttpURLConnection.HTTP_NOT_FOUND, "Not Found")
        // A header that does not match is ignored, and the whole resource is sent. For example,
        // "bytes=100-199" asks from 100 to 199, and "bytes=100-" leaves the end open (null).
        val range = rangeHeader?.let { RANGE.matchEntire(it.trim()) }?.destructured?.let { (first, last) ->
            ByteRangeRequest(first.toLong(), last.toLongOrNull())
        }
        return try {
            val response = provider.fetch(path, ResourceRequestOptions(range = range))
            val body = response.asBytes()
            val mimeType = response.metadata.mediaType ?: mimeType(path)
            if (range == null) {
                WebResourceResponse(mimeType, null, ByteArrayInputStream(body))
            } else {
                // The range is rebuilt from the bytes actually returned. Starting at 100 with 50
                // bytes of a 1000-byte resource gives "bytes 100-149/1000". An unknown size
                // becomes "*".
                val contentRange = "bytes ${range.start}-${range.start + body.size - 1}/${response.metadata.size ?: "*"}"
                WebResourceResponse(mimeType, null, HttpURLConnection.HTTP_PARTIAL, "Partial Content", mapOf("Content-Range" to contentRange), ByteArrayInputStream(body))
            }
        } catch (e: ArchiveErrors.ResourceError) {
            error(HttpURLConnection.HTTP_NOT_FOUND, "Not Found")
        } catch (e: Exception) {
            error(HttpURLConnection.HTTP_INTERNAL_ERROR, "Internal Server Error")
        }
    }

    private fun error(status: Int, reason: String) =
        WebResourceResponse("text/plain", null, status, reason, emptyMap(), ByteArrayInputStream(ByteArray(0)))

    private fun mimeType(path: String) =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substringAfterLast('.', "").lowercase()) ?: "application/octet-stream"

    companion object {
        const val ASSETS = "assets"
        const val RESOURCES = "resources"
        const val RANGE_HEADER = "X-Telnetro-Range"
        private val RANGE = Regex("bytes=(\\d+)-(\\d*)")
    }
}
