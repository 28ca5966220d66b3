/*
 * Builds ZIP archives in memory and reads them back through the engine's ZIP resource provider.
 * The tests check whole and ranged fetches, metadata, rebuilding a provider from its serialized
 * archive information, and how missing entries, failing reads and non-archives fail. Calls into
 * the engine go through runOnMain, which turns the main looper until the call completes. Requests
 * the page would make are replayed against the WebView client: a resource path with a range
 * header, an app asset, and another host.
 */
package com.telnetro.core.io

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import app.resource.ByteRangeRequest
import app.zip.ZipResourceProviderOptions
import archive.ArchiveErrors
import com.telnetro.readingsystem.base.EpubReaderPublication
import com.telnetro.readingsystem.base.EpubResourceProviderLoadConfig
import com.telnetro.readingsystem.base.TelnetroReadingSystemView
import com.telnetro.readingsystem.exception.TelnetroException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.BytesDataSource
import testing.idleMain
import testing.newReadingView
import testing.runOnMain
import testing.session
import testing.standIn
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.zip.CRC32
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class ZipResourceProviderTest {
    /** A ZIP of the entries, the ones named in [stored] left uncompressed. */
    private fun zip(vararg entries: Pair<String, String>, stored: Set<String> = emptySet(), extra: Pair<String, ByteArray>? = null): ByteArray {
        // The entries are written in order, with any extra binary entry last.
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            (entries.map { it.first to it.second.toByteArray() } + listOfNotNull(extra)).forEach { (name, bytes) ->
                zip.putNextEntry(ZipEntry(name).apply {
                    // ZipOutputStream needs the size and CRC of a STORED entry before the entry
                    // starts, because it writes no data descriptor for it. Without them
                    // putNextEntry throws.
                    if (name in stored) {
                        method = ZipEntry.STORED
                        size = bytes.size.toLong()
                        crc = CRC32().apply { update(bytes) }.value
                    }
                })
                zip.write(bytes)
                zip.closeEntry()
            }
        }
        return out.toByteArray()
    }

    /**
     * Creates the provider on the main thread through the view's engine. The options set chunk
     * size and cache size.
     */
    private fun TelnetroReadingSystemView.provider(bytes: ByteArray, options: ZipResourceProviderOptions = ZipResourceProviderOptions()) =
        runOnMain { getReadingSystemEngine().createZipResourceProvider(BytesDataSource(bytes), options) }

    /** Asks the view's WebView client for a URL, as the page does. */
    private fun TelnetroReadingSystemView.get(url: String, headers: Map<String, String> = emptyMap()): WebResourceResponse? =
        shadowOf(getWebView()).webViewClient.shouldInterceptRequest(getWebView(), object : WebResourceRequest {
            // Only the URL and headers vary; the request is a plain GET that is not for the main
            // frame.
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = headers
        })

    @Test
    fun aProviderFromAZipFetchesStoredAndDeflatedEntries() {
        // Random bytes do not compress: the deflated entry spans many 256-byte chunks, more than the cache holds.
        val noise = Random(7).nextBytes(3000)
        // "OEBPS/" is a stored directory entry with no bytes. The manifest checked below lists
        // only the two files.
        val bytes = zip("mimetype" to "application/epub+zip", "OEBPS/" to "", stored = setOf("mimetype", "OEBPS/"), extra = "OEBPS/noise.bin" to noise)
        val provider = newReadingView().provider(bytes, ZipResourceProviderOptions(chunkCacheSize = 1000, preferredChunkSize = 256))

        // The sizes are uncompressed: 20 for "application/epub+zip" and 3000 for the noise.
        assertEquals(listOf("mimetype" to 20L, "OEBPS/noise.bin" to 3000L), provider.resourceManifest.map { it.path to it.size })
        assertArrayEquals("application/epub+zip".toByteArray(), provider.fetch("mimetype").asBytes())
        assertArrayEquals(noise, provider.fetch("OEBPS/noise.bin").asBytes())
        // The range end is inclusive: 10..19 is 10 bytes, which equals copyOfRange(10, 20).
        assertArrayEquals(noise.copyOfRange(10, 20), provider.fetch("OEBPS/noise.bin", ResourceRequestOptions(range = ByteRangeRequest(10, 19))).asBytes())
        assertEquals(3000L, provider.fetchMetadata("OEBPS/noise.bin").size)

        // The archive information read back from its bytes gives the same provider.
        val again = runOnMain { ZipResourceProvider.create(BytesDataSource(bytes), provider.serializedZipArchiveInformation) }
        assertArrayEquals(noise, again.fetch("OEBPS/noise.bin").asBytes())
    }

    @Test
    fun missingEntriesAndFailingReadsFail() {
        val bytes = zip("a.txt" to "a")
        // Flipping this makes every later chunk read throw, so the test can see how a failed read
        // surfaces.
        var failing = false
        val source = object : RandomAccessDataSource {
            override val size = bytes.size.toLong()
            override fun fetchChunk(startOffset: Long, endOffset: Long): ByteArray =
                if (failing) throw IOException("gone") else bytes.copyOfRange(startOffset.toInt(), endOffset.toInt())
        }
        val view = newReadingView()
        val provider = runOnMain { view.getReadingSystemEngine().createZipResourceProvider(source) }
        // A path absent from the archive fails with ResourceError for both content and metadata.
        assertThrows(ArchiveErrors.ResourceError::class.java) { provider.fetch("b.txt") }
        assertThrows(ArchiveErrors.ResourceError::class.java) { provider.fetchMetadata("b.txt") }
        failing = true
        // A read failure surfaces as RequestError once the bytes are taken.
        assertThrows(ArchiveErrors.RequestError::class.java) { provider.fetch("a.txt").asBytes() }

        // Not an archive: the engine's error reaches the caller; bytes that are no archive information reach onError.
        assertThrows(TelnetroException::class.java) { view.provider("no zip".toByteArray()) }
        val errors = ArrayList<TelnetroException>()
        // This is the callback form of create. The error is delivered through onError after the
        // looper runs, so idleMain is needed before counting.
        ZipResourceProvider.create(source, "{}".toByteArray(), onSuccess = { }, onError = { errors.add(it) })
        idleMain()
        // Exactly one error arrives and nothing reaches onSuccess.
        assertEquals(1, errors.size)
    }

    @Test
    fun anEpubLoadsFromTheProviderAndTheWebViewGetsItsResources() {
        // Every chapter starts with the same XML declaration, which fixes the bytes of the range
        // asserted below.
        val chapter = { title: String -> "<?xml version=\"1.0\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><body><h1>$title</h1><p>Text.</p></body></html>" }
        val epub = zip(
            "mimetype" to "application/epub+zip",
            "META-INF/container.xml" to """<?xml version="1.0"?><container version="1.0" xmlns="urn:oasis:names:tc:opendocument:xmlns:container"><rootfiles><rootfile full-path="OEBPS/book.opf" media-type="application/oebps-package+xml"/></rootfiles></container>""",
            "OEBPS/book.opf" to """<?xml version="1.0"?><package xmlns="http://www.idpf.org/2007/opf" version="3.0" unique-identifier="id"><metadata xmlns:dc="http://purl.org/dc/elements/1.1/"><dc:identifier id="id">zip-tales</dc:identifier><dc:title>Zip Tales</dc:title><dc:language>en</dc:language></metadata><manifest><item id="one" href="one.xhtml" media-type="application/xhtml+xml"/><item id="two" href="two.xhtml" media-type="application/xhtml+xml"/></manifest><spine><itemref idref="one"/><itemref idref="two"/></spine></package>""",
            "OEBPS/one.xhtml" to chapter("One"),
            "OEBPS/two.xhtml" to chapter("Two"),
            stored = setOf("mimetype"),
        )
        val view = newReadingView()
        val provider = view.provider(epub)
        // The publication loads from the same provider instance, which the assertSame below
        // checks.
        val publication = runOnMain { view.getReadingSystemEngine().loadEpub(EpubResourceProviderLoadConfig(provider, session, hashSignature = "sig")) }
        assertEquals("Zip Tales", publication.sourcePublication.metadata.titles.single().value.value)
        assertEquals(listOf("OEBPS/one.xhtml", "OEBPS/two.xhtml"), publication.spine.map { it.sourceContentDocument.href })
        assertSame(provider, (publication as EpubReaderPublication).resourceProvider)

        // What the page asks of the native resource provider: a byte range, and a path it lacks.
        val base = "https://appinternal.reading.example/resources/${view.standIn.publications.keys.single()}/OEBPS/"
        // "bytes=5-9" is inclusive: five bytes from offset 5 of "<?xml version..." give " vers".
        // The reply is 206 Partial Content.
        val range = view.get(base + "one.xhtml", mapOf("X-Telnetro-Range" to "bytes=5-9"))!!
        assertEquals(206, range.statusCode)
        assertEquals(" vers", range.data.readBytes().decodeToString())
        // A path missing from the archive gives a 404 response, not null.
        assertEquals(404, view.get(base + "three.xhtml")!!.statusCode)
    }

    @Test
    fun theAppInternalHostServesTheAppsAssets() {
        val view = newReadingView()
        // The assets path on the app-internal host serves the app's bundled asset bytes unchanged.
        val asset = view.get("https://appinternal.reading.example/assets/webkit/android-weberror.png")!!
        assertArrayEquals(view.context.assets.open("webkit/android-weberror.png").readBytes(), asset.data.readBytes())
        assertEquals(404, view.get("https://appinternal.reading.example/assets/none.png")!!.statusCode)
        // Other hosts return null, so the WebView loads them itself.
        assertNull(view.get("https://elsewhere.example/assets/webkit/android-weberror.png"))
    }
}
