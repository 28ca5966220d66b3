// Engine stand-in (test classpath only): a publication as the stand-in engine parsed it. EPUB is
// read with java.util.zip and the JDK's XML parser (container.xml, the OPF's metadata, manifest
// and spine, the documents' text, a document META-INF/encryption.xml lists being first decrypted by
// the native side); PDF with Apache PDFBox (pages, document information, text).
package standin

import app.epub.EpubPublicationData
import app.locator.SimpleLocatorData
import app.pdf.PdfPublicationData
import app.publication.DefaultLayout
import app.publication.FlowMode
import app.publication.Orientation
import app.publication.PageProgressionDirection
import app.publication.PublicationData
import app.publication.SpineItem
import app.publication.SyntheticSpreadBehavior
import app.resource.ResourceMetadata
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.randomaccessdatasource.RandomAccessDataSourceIncomingRequest
import com.telnetro.nativebridge.message.randomaccessdatasource.RandomAccessDataSourceOutgoingResponse
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationIncomingRequest
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationOutgoingResponse
import com.telnetro.readingsystem.base.ContentPositionTimelineUnit
import com.telnetro.readingsystem.base.ReaderDocumentData
import com.telnetro.readingsystem.base.ReaderPublicationData
import com.telnetro.readingsystem.base.SyncMediaFormat
import doc.model.LocalizableString
import metadata.MetadataEntry
import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper
import org.w3c.dom.Element
import org.w3c.dom.Node
import pdf.PdfPublicationMetadataData
import epub.UniqueIdentifier
import epub.EpubPublicationMetadataData
import xml.encryption.XmlEncryptionEntry
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.util.Base64
import java.util.zip.ZipInputStream
import javax.xml.parsers.DocumentBuilderFactory

/** An XML file's root element, read namespace-aware, without fetching its DTD. */
fun xml(bytes: ByteArray): Element = DocumentBuilderFactory.newInstance().apply {
    isNamespaceAware = true
    setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
}.newDocumentBuilder().parse(ByteArrayInputStream(bytes)).documentElement

fun Element.children(localName: String): List<Element> =
    (0 until childNodes.length).map { childNodes.item(it) }.filterIsInstance<Element>().filter { it.localName == localName }

fun Element.descendants(localName: String): List<Element> =
    getElementsByTagNameNS("*", localName).let { list -> (0 until list.length).map { list.item(it) as Element } }

/**
 * One reader document: its text, and the character ranges of its text blocks (paragraphs,
 * headings, list items).
 */
class StandInDocument(val href: String, val mediaType: String, val text: String, val blocks: List<IntRange>, val properties: Map<String, String> = emptyMap())

class StandInPublication(
    val publicationId: Int,
    val isPdf: Boolean,
    val documents: List<StandInDocument>,
    val publicationData: PublicationData,
    val readerPublicationData: ReaderPublicationData,
    /** The archive's entries by path (EPUB only). */
    val entries: Map<String, ByteArray> = emptyMap(),
    /** Where the OPF lives, for resolving its relative hrefs (EPUB only). */
    val opfPath: String = "",
    /** The OPF's manifest items by id (EPUB only). */
    val manifest: Map<String, Element> = emptyMap(),
    private val read: (String) -> ByteArray? = { null },
    /** What META-INF/encryption.xml lists, read while loading (EPUB only). */
    val encryptionEntries: List<XmlEncryptionEntry> = emptyList(),
) {
    /** An archive entry by path, read when first asked for (EPUB only). */
    fun entry(path: String): ByteArray? = entries[path] ?: read(path)

    /** A locator at a character offset of a document: `href` with the selector `offset=N`. */
    fun locator(documentIndex: Int, offset: Int) = SimpleLocatorData(documents[documentIndex].href, listOf("offset=$offset"))

    /** A locator of the range start until end of a document. */
    fun rangeLocator(documentIndex: Int, start: Int, end: Int) =
        SimpleLocatorData(documents[documentIndex].href, listOf("offset=$start", "offset=$end"))

    /**
     * The document index and the offsets a locator of this publication names: (document, start,
     * end), end being start for a position; null for a locator of no document here.
     */
    fun resolve(locator: SimpleLocatorData): Triple<Int, Int, Int>? {
        val documentIndex = documents.indexOfFirst { it.href == locator.sourceUrl || it.href == locator.sourceUrl.substringBefore('#') }
        if (documentIndex < 0) return null
        val offsets = locator.selectors.mapNotNull { it.removePrefix("offset=").toIntOrNull() }
        val length = documents[documentIndex].text.length
        val start = (offsets.firstOrNull() ?: 0).coerceIn(0, length)
        return Triple(documentIndex, start, (offsets.getOrNull(1) ?: start).coerceIn(start, length))
    }

    companion object {
        private const val CHUNK = 64 * 1024

        /**
         * Reads a whole data source from the native side, a chunk per RANDOM_ACCESS_DATA_SOURCE
         * request.
         */
        suspend fun readSource(engine: StandInEngine, sourceId: Int, size: Long): ByteArray {
            val out = ByteArrayOutputStream()
            var start = 0L
            while (start < size) {
                val end = minOf(size, start + CHUNK)
                out.write(read(engine, sourceId, start, end))
                start = end
            }
            return out.toByteArray()
        }

        /** The bytes start until end (exclusive) of the data source, in one RANDOM_ACCESS_DATA_SOURCE request. */
        suspend fun read(engine: StandInEngine, sourceId: Int, start: Long, end: Long): ByteArray {
            val response = engine.request(NativeBridgeChannelId.RANDOM_ACCESS_DATA_SOURCE, RandomAccessDataSourceIncomingRequest.Fetch(sourceId, start, end))
            return Base64.getDecoder().decode(RandomAccessDataSourceOutgoingResponse.Fetch.parse(response).base64)
        }

        /**
         * An entry's bytes as the engine reads them: one META-INF/encryption.xml lists comes back
         * decrypted by the native side (a DecryptResource request), through the encryption method
         * named by the entry's algorithm.
         */
        suspend fun decrypted(engine: StandInEngine, publicationId: Int, encryption: List<XmlEncryptionEntry>, path: String, bytes: ByteArray): ByteArray {
            val entry = encryption.firstOrNull { it.cipherRefUrl == path } ?: return bytes
            val request = ReaderPublicationIncomingRequest.DecryptResource(
                Base64.getEncoder().encodeToString(bytes), entry.algorithmName, publicationId,
                ResourceMetadata(path = path, size = bytes.size.toLong()), entry,
            )
            val response = engine.request(NativeBridgeChannelId.READER_PUBLICATION, request)
            return Base64.getDecoder().decode(ReaderPublicationOutgoingResponse.DecryptResource.parse(response).base64)
        }

        fun hash(bytes: ByteArray): String = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

        fun unzip(bytes: ByteArray): Map<String, ByteArray> {
            val entries = LinkedHashMap<String, ByteArray>()
            ZipInputStream(ByteArrayInputStream(bytes)).use { zip ->
                generateSequence { zip.nextEntry }.filter { !it.isDirectory }.forEach { entries[it.name] = zip.readBytes() }
            }
            return entries
        }

        /** Resolves an href relative to the file at base. */
        fun resolveHref(base: String, href: String): String {
            val parts = base.substringBeforeLast('/', "").split('/').filter { it.isNotEmpty() }.toMutableList()
            href.substringBefore('#').split('/').forEach { part ->
                when (part) {
                    ".." -> if (parts.isNotEmpty()) parts.removeAt(parts.size - 1)
                    ".", "" -> Unit
                    else -> parts.add(part)
                }
            }
            return parts.joinToString("/")
        }

        private val BLOCKS = setOf("p", "h1", "h2", "h3", "h4", "h5", "h6", "li", "blockquote", "pre", "dt", "dd", "figcaption", "td")

        /**
         * An XHTML document's text: its blocks' text, whitespace collapsed, one block per line.
         */
        fun documentText(bytes: ByteArray): Pair<String, List<IntRange>> {
            val text = StringBuilder()
            val blocks = ArrayList<IntRange>()
            fun visit(node: Node) {
                if (node is Element && node.localName in BLOCKS) {
                    val content = node.textContent.replace(Regex("\\s+"), " ").trim()
                    if (content.isNotEmpty()) {
                        if (text.isNotEmpty()) text.append('\n')
                        blocks.add(text.length until text.length + content.length)
                        text.append(content)
                    }
                    return
                }
                (0 until node.childNodes.length).forEach { visit(node.childNodes.item(it)) }
            }
            visit(xml(bytes))
            return text.toString() to blocks
        }

        private fun entry(property: String, element: Element) = MetadataEntry(
            property,
            LocalizableString(null, element.getAttributeNS("http://www.w3.org/XML/1998/namespace", "lang").ifEmpty { null }, element.textContent.trim()),
        )

        /**
         * Builds an EPUB from its entries, read by path; a spine document encryption.xml lists is
         * decrypted before it is parsed.
         */
        suspend fun epub(engine: StandInEngine, publicationId: Int, hashSignature: String, read: (String) -> ByteArray?): StandInPublication {
            val entries = LinkedHashMap<String, ByteArray>()
            fun get(path: String) = entries[path] ?: read(path)?.also { entries[path] = it } ?: throw IllegalStateException("EPUB has no $path")
            val container = xml(get("META-INF/container.xml"))
            val opfPath = container.descendants("rootfile").first().getAttribute("full-path")
            val opf = xml(get(opfPath))
            val encryption = read("META-INF/encryption.xml")?.let { ReaderPublicationChannel.encryptionEntries(it) } ?: emptyList()

            val metadataElement = opf.children("metadata").first()
            val dc = (0 until metadataElement.childNodes.length).map { metadataElement.childNodes.item(it) }
                .filterIsInstance<Element>().filter { it.namespaceURI == "http://purl.org/dc/elements/1.1/" }
            val all = dc.map { entry("dc:" + it.localName, it) }
            fun indexes(property: String) = all.indices.filter { all[it].property == property }
            val uniqueId = opf.getAttribute("unique-identifier")
            val uniqueIdentifier = dc.firstOrNull { it.localName == "identifier" && it.getAttribute("id") == uniqueId }
                ?.let { UniqueIdentifier(it.textContent.trim()) }
            val renditions = metadataElement.children("meta").filter { it.getAttribute("property").startsWith("rendition:") }
                .associate { it.getAttribute("property").removePrefix("rendition:") to it.textContent.trim() }

            val manifest = opf.children("manifest").first().children("item").associateBy { it.getAttribute("id") }
            val spineElement = opf.children("spine").first()
            val spine = spineElement.children("itemref").map { manifest.getValue(it.getAttribute("idref")) }
            val layout = if (renditions["layout"] == "pre-paginated") DefaultLayout.PRE_PAGINATED else DefaultLayout.REFLOWABLE
            val documents = spine.map { item ->
                val href = resolveHref(opfPath, item.getAttribute("href"))
                val (text, blocks) = documentText(decrypted(engine, publicationId, encryption, href, get(href)))
                StandInDocument(href, item.getAttribute("media-type"), text, blocks,
                    item.attributes.let { attributes -> (0 until attributes.length).associate { attributes.item(it).nodeName to attributes.item(it).nodeValue } })
            }
            val publicationData = EpubPublicationData(
                layout,
                when (spineElement.getAttribute("page-progression-direction")) {
                    "rtl" -> PageProgressionDirection.RTL
                    "ltr" -> PageProgressionDirection.LTR
                    else -> PageProgressionDirection.AUTO
                },
                when (renditions["flow"]) { "paginated" -> FlowMode.PAGINATED; "scrolled-continuous" -> FlowMode.SCROLLED_CONTINUOUS; "scrolled-doc" -> FlowMode.SCROLLED_DOC; else -> FlowMode.AUTO },
                when (renditions["orientation"]) { "landscape" -> Orientation.LANDSCAPE; "portrait" -> Orientation.PORTRAIT; else -> Orientation.AUTO },
                when (renditions["spread"]) { "none" -> SyntheticSpreadBehavior.NONE; "landscape" -> SyntheticSpreadBehavior.LANDSCAPE; "both" -> SyntheticSpreadBehavior.BOTH; else -> SyntheticSpreadBehavior.AUTO },
                documents.map { SpineItem(it.href, it.mediaType) },
                EpubPublicationMetadataData(all, indexes("dc:identifier"), indexes("dc:language"), indexes("dc:title"), uniqueIdentifier),
                manifest.values.firstOrNull { "cover-image" in it.getAttribute("properties").split(' ') }?.let { resolveHref(opfPath, it.getAttribute("href")) } ?: "",
            )
            val formats = documents.map { document ->
                listOfNotNull(SyncMediaFormat.CONTENT_BLOCK_TTS, SyncMediaFormat.EPUB_MEDIA_OVERLAY.takeIf { "media-overlay" in document.properties })
            }
            val readerPublicationData = ReaderPublicationData(
                listOf(ContentPositionTimelineUnit.CHARACTERS),
                formats.flatten().distinct(),
                "epub",
                hashSignature,
                documents.indices.map { index ->
                    ReaderDocumentData(formats[index], index, SimpleLocatorData(documents[index].href, listOf("offset=0")), layout == DefaultLayout.REFLOWABLE, index)
                },
            )
            return StandInPublication(publicationId, false, documents, publicationData, readerPublicationData, entries, opfPath, manifest, read, encryption)
        }

        /**
         * Builds a PDF: one reader document per page.
         */
        fun pdf(publicationId: Int, bytes: ByteArray): StandInPublication = Loader.loadPDF(bytes).use { document ->
            val info = document.documentInformation
            val all = listOfNotNull(
                info.title?.let { MetadataEntry("dc:title", LocalizableString(null, null, it)) },
                info.author?.let { MetadataEntry("dc:creator", LocalizableString(null, null, it)) },
                document.documentCatalog.language?.let { MetadataEntry("dc:language", LocalizableString(null, null, it)) },
            )
            fun indexes(property: String) = all.indices.filter { all[it].property == property }
            val stripper = PDFTextStripper()
            val documents = (1..document.numberOfPages).map { page ->
                stripper.startPage = page
                stripper.endPage = page
                val text = stripper.getText(document).replace(Regex("\\s+"), " ").trim()
                StandInDocument("#page=$page", "application/pdf", text, if (text.isEmpty()) emptyList() else listOf(text.indices))
            }
            val publicationData = PdfPublicationData(
                DefaultLayout.PRE_PAGINATED, PageProgressionDirection.LTR, FlowMode.PAGINATED, Orientation.AUTO, SyntheticSpreadBehavior.AUTO,
                documents.map { SpineItem(it.href, it.mediaType) },
                PdfPublicationMetadataData(all, indexes("dc:identifier"), indexes("dc:language"), indexes("dc:title")),
            )
            val readerPublicationData = ReaderPublicationData(
                listOf(ContentPositionTimelineUnit.PAGES),
                emptyList(),
                "pdf",
                hash(bytes),
                documents.indices.map { ReaderDocumentData(emptyList(), it, SimpleLocatorData(documents[it].href, listOf("offset=0")), false, it) },
            )
            StandInPublication(publicationId, true, documents, publicationData, readerPublicationData)
        }
    }
}
