// Engine stand-in (test classpath only): the READER_PUBLICATION channel, answered from the
// publication the stand-in parsed. Locators compare by document and offset; text comes from the
// documents' text; navigation from the EPUB's nav document (or NCX); resources from the archive,
// in chunks, and a resource META-INF/encryption.xml lists is first decrypted by the native side
// (a DecryptResource request). Content position timelines count characters (EPUB) or pages (PDF);
// ContentPositionTimelineChannel answers their lookups.
package standin

import app.locator.SimpleLocatorData
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationIncomingNotification
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationIncomingResponse
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationOutgoingNotification
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationOutgoingRequest
import com.telnetro.readingsystem.base.ContentPositionTimelineUnit
import com.telnetro.readingsystem.base.FetchNavigationItemReferencesResultData
import com.telnetro.readingsystem.base.NavigationCollectionType
import com.telnetro.readingsystem.base.ReaderPublicationNavigationCollectionData
import com.telnetro.readingsystem.base.ReaderPublicationNavigationData
import com.telnetro.readingsystem.base.ReaderPublicationNavigationItemData
import com.telnetro.readingsystem.base.ReaderPublicationNavigationItemReferenceData
import com.telnetro.readingsystem.exception.TelnetroException
import doc.model.XmlElementNode
import org.w3c.dom.Element
import xml.encryption.XmlEncryptionEntry
import java.util.Base64

/**
 * A content position timeline over some documents of a publication: a position per character of
 * their text (EPUB) or per page (PDF, a document being a page).
 */
class StandInTimeline(val publication: StandInPublication, val documentIndexes: List<Int>) {
    private val sizes = documentIndexes.map { if (publication.isPdf) 1 else publication.documents[it].text.length }
    private val starts = sizes.runningFold(0, Int::plus)
    val length = starts.last()
    val unit = if (publication.isPdf) ContentPositionTimelineUnit.PAGES else ContentPositionTimelineUnit.CHARACTERS
    val serializedData = documentIndexes.zip(sizes).joinToString(",") { (document, size) -> "$document:$size" }

    /** (document index, offset) of a position. */
    private fun at(position: Int): Pair<Int, Int> {
        val slot = sizes.indices.firstOrNull { position >= starts[it] && position < starts[it + 1] }
            ?: throw TelnetroException("No content position $position")
        return documentIndexes[slot] to position - starts[slot]
    }

    /** (slot in the timeline, start offset, end offset) of a locator. */
    private fun slot(locator: SimpleLocatorData): Triple<Int, Int, Int> {
        val (document, start, end) = publication.resolve(locator) ?: throw TelnetroException("No document for $locator")
        val slot = documentIndexes.indexOf(document).takeIf { it >= 0 } ?: throw TelnetroException("$locator is not in the timeline")
        return Triple(slot, start, end)
    }

    fun locator(position: Int): SimpleLocatorData = at(position).let { (document, offset) -> publication.locator(document, offset) }

    fun locatorAsRange(start: Int, end: Int?): SimpleLocatorData {
        val (document, from) = at(start)
        if (publication.isPdf) {
            if (end != null && end != start) throw TelnetroException("A range spans one page")
            return publication.rangeLocator(document, 0, publication.documents[document].text.length)
        }
        val (endDocument, to) = if (end == null) document to publication.documents[document].text.length - 1 else at(end)
        if (endDocument != document) throw TelnetroException("A range spans one document")
        return publication.rangeLocator(document, from, to + 1)
    }

    fun position(locator: SimpleLocatorData): Int = slot(locator).let { (slot, start, _) -> starts[slot] + if (publication.isPdf) 0 else start }

    fun range(locator: SimpleLocatorData): Pair<Int, Int> = slot(locator).let { (slot, start, end) ->
        if (publication.isPdf) starts[slot] to starts[slot] else starts[slot] + start to starts[slot] + maxOf(start, end - 1)
    }

    fun intersects(locator: SimpleLocatorData): Boolean =
        publication.resolve(locator)?.let { it.first in documentIndexes } ?: throw TelnetroException("No document for $locator")
}

class ReaderPublicationChannel(private val engine: StandInEngine) : StandInChannel {
    override val channelId = NativeBridgeChannelId.READER_PUBLICATION

    /** Timelines by id, for ContentPositionTimelineChannel. */
    val timelines = HashMap<Int, StandInTimeline>()

    /** The options the native side last set, by publication id. */
    val options = HashMap<Int, Any>()

    private val streams = HashMap<Int, ArrayDeque<ByteArray>>()
    private var nextStreamId = 0

    override fun notification(message: ObjectNode) {
        when (message.get("type").asText()) {
            "IReaderPublicationSetEpubOptionsNotification" ->
                ReaderPublicationOutgoingNotification.SetEpubOptions.parse(message).let { options[it.publicationId] = it.options }
            "IReaderPublicationSetPdfOptionsNotification" ->
                ReaderPublicationOutgoingNotification.SetPdfOptions.parse(message).let { options[it.publicationId] = it.options }
            "IReaderPublicationDestroySyncMediaTimelineNotification" ->
                (engine.channels.getValue(NativeBridgeChannelId.SYNC_MEDIA_TIMELINE) as SyncMediaStandIn).timelines
                    .remove(ReaderPublicationOutgoingNotification.DestroySyncMediaTimeline.parse(message).syncMediaTimelineId)
        }
    }

    private fun publication(publicationId: Int) =
        engine.publications[publicationId] ?: throw TelnetroException("No publication $publicationId")

    private fun StandInPublication.at(locator: SimpleLocatorData) = resolve(locator) ?: throw TelnetroException("No document for $locator")

    /** (document, offset) pairs compare in reading order. */
    private fun compare(a: Pair<Int, Int>, b: Pair<Int, Int>) = compareValuesBy(a, b, { it.first }, { it.second })

    override suspend fun request(message: ObjectNode): NativeBridgeMessage = when (message.get("type").asText()) {
        "IReaderPublicationLocationFetchReaderDocumentsRequest" -> ReaderPublicationOutgoingRequest.LocationFetchReaderDocuments.parse(message).let {
            ReaderPublicationIncomingResponse.LocationFetchReaderDocuments(listOf(publication(it.publicationId).at(it.locator).first))
        }
        "IReaderPublicationLocationCreateRangeRequest" -> ReaderPublicationOutgoingRequest.LocationCreateRange.parse(message).let {
            val publication = publication(it.publicationId)
            val (document, start, _) = publication.at(it.locator)
            val (endDocument, _, end) = publication.at(it.otherLocator)
            if (endDocument != document || end < start) throw TelnetroException("A range runs forward in one document")
            ReaderPublicationIncomingResponse.LocationCreateRange(publication.rangeLocator(document, start, end))
        }
        "IReaderPublicationLocationCollapseToStartRequest" -> ReaderPublicationOutgoingRequest.LocationCollapseToStart.parse(message).let {
            val publication = publication(it.publicationId)
            ReaderPublicationIncomingResponse.LocationCollapseToStart(publication.at(it.locator).let { (document, start, _) -> publication.locator(document, start) })
        }
        "IReaderPublicationLocationCollapseToEndRequest" -> ReaderPublicationOutgoingRequest.LocationCollapseToEnd.parse(message).let {
            val publication = publication(it.publicationId)
            ReaderPublicationIncomingResponse.LocationCollapseToEnd(publication.at(it.locator).let { (document, _, end) -> publication.locator(document, end) })
        }
        "IReaderPublicationLocationIsBeforeRequest" -> ReaderPublicationOutgoingRequest.LocationIsBefore.parse(message).let {
            val publication = publication(it.publicationId)
            val (a, b) = publication.at(it.locator) to publication.at(it.otherLocator)
            ReaderPublicationIncomingResponse.LocationIsBefore(compare(a.first to a.second, b.first to b.second) < 0)
        }
        "IReaderPublicationLocationIsAfterRequest" -> ReaderPublicationOutgoingRequest.LocationIsAfter.parse(message).let {
            val publication = publication(it.publicationId)
            val (a, b) = publication.at(it.locator) to publication.at(it.otherLocator)
            ReaderPublicationIncomingResponse.LocationIsAfter(compare(a.first to a.second, b.first to b.second) > 0)
        }
        "IReaderPublicationLocationEqualsRequest" -> ReaderPublicationOutgoingRequest.LocationEquals.parse(message).let {
            val publication = publication(it.publicationId)
            ReaderPublicationIncomingResponse.LocationEquals(publication.at(it.locator) == publication.at(it.otherLocator))
        }
        "IReaderPublicationLocationContainsRequest" -> ReaderPublicationOutgoingRequest.LocationContains.parse(message).let {
            val publication = publication(it.publicationId)
            val (a, b) = publication.at(it.locator) to publication.at(it.otherLocator)
            ReaderPublicationIncomingResponse.LocationContains(a.first == b.first && a.second <= b.second && b.third <= a.third)
        }
        "IReaderPublicationLocationIntersectsRequest" -> ReaderPublicationOutgoingRequest.LocationIntersects.parse(message).let {
            val publication = publication(it.publicationId)
            val (a, b) = publication.at(it.locator) to publication.at(it.otherLocator)
            ReaderPublicationIncomingResponse.LocationIntersects(a.first == b.first && a.second <= b.third && b.second <= a.third)
        }
        "IReaderPublicationLocationTextContentRequest" -> ReaderPublicationOutgoingRequest.LocationTextContent.parse(message).let {
            val publication = publication(it.publicationId)
            val (document, start, end) = publication.at(it.locator)
            ReaderPublicationIncomingResponse.LocationTextContent(publication.documents[document].text.substring(start, end))
        }
        "IReaderPublicationLocationTextContentBeforeRequest" -> ReaderPublicationOutgoingRequest.LocationTextContentBefore.parse(message).let {
            val publication = publication(it.publicationId)
            val (document, start, _) = publication.at(it.locator)
            ReaderPublicationIncomingResponse.LocationTextContentBefore(publication.documents[document].text.substring(maxOf(0, start - it.textLength), start))
        }
        "IReaderPublicationLocationTextContentAfterRequest" -> ReaderPublicationOutgoingRequest.LocationTextContentAfter.parse(message).let {
            val publication = publication(it.publicationId)
            val (document, _, end) = publication.at(it.locator)
            val text = publication.documents[document].text
            ReaderPublicationIncomingResponse.LocationTextContentAfter(text.substring(end, minOf(text.length, end + it.textLength)))
        }
        "IReaderPublicationNavigationRequest" -> ReaderPublicationOutgoingRequest.Navigation.parse(message).let {
            ReaderPublicationIncomingResponse.Navigation(navigation(publication(it.publicationId)))
        }
        "IReaderPublicationFetchNavigationItemReferencesRequest" -> ReaderPublicationOutgoingRequest.FetchNavigationItemReferences.parse(message).let { request ->
            val publication = publication(request.publicationId)
            val (document, start, end) = publication.at(request.locator)
            val references = navigation(publication).navigationCollections
                .filter { request.options.collectionTypes?.contains(it.type) ?: true }
                .flatMap { collection -> flatten(collection.children).map { collection to it } }
                .mapNotNull { (collection, item) ->
                    val target = item.locator?.let { publication.resolve(it) } ?: return@mapNotNull null
                    target to ReaderPublicationNavigationItemReferenceData(
                        collection.index, collection.type, item.id, target.first, publication.readerPublicationData.defaultLocatorUrl,
                    )
                }
            ReaderPublicationIncomingResponse.FetchNavigationItemReferences(
                FetchNavigationItemReferencesResultData(
                    itemsAfter = references.filter { compare(it.first.first to it.first.second, document to end) > 0 }.map { it.second },
                    itemsBefore = references.filter { compare(it.first.first to it.first.second, document to start) < 0 }.map { it.second },
                    itemsInRange = references.filter {
                        compare(it.first.first to it.first.second, document to start) >= 0 && compare(it.first.first to it.first.second, document to end) <= 0
                    }.map { it.second },
                )
            )
        }
        "IReaderPublicationEpubFetchLocatorFromHrefRequest" -> ReaderPublicationOutgoingRequest.EpubFetchLocatorFromHref.parse(message).let {
            val publication = publication(it.publicationId)
            val path = StandInPublication.resolveHref(it.baseUrl ?: publication.opfPath, it.href)
            val document = publication.documents.indexOfFirst { document -> document.href == path }
                .takeIf { index -> index >= 0 } ?: throw TelnetroException("No document at ${it.href}")
            ReaderPublicationIncomingResponse.EpubFetchLocatorFromHref(publication.locator(document, 0))
        }
        "IReaderPublicationResourceStreamStartRequest" -> ReaderPublicationOutgoingRequest.ResourceStreamStart.parse(message).let {
            val chunks = ArrayDeque(resource(publication(it.publicationId), it.resourceUrl).asList().chunked(CHUNK).map { chunk -> chunk.toByteArray() })
            val streamId = nextStreamId++
            val first = chunks.removeFirstOrNull() ?: ByteArray(0)
            if (chunks.isNotEmpty()) streams[streamId] = chunks
            ReaderPublicationIncomingResponse.ResourceStreamStart(Base64.getEncoder().encodeToString(first), chunks.isEmpty(), streamId)
        }
        "IReaderPublicationResourceStreamNextRequest" -> ReaderPublicationOutgoingRequest.ResourceStreamNext.parse(message).let {
            val chunks = streams[it.streamId] ?: throw TelnetroException("No stream ${it.streamId}")
            val chunk = chunks.removeFirst()
            if (chunks.isEmpty()) streams.remove(it.streamId)
            ReaderPublicationIncomingResponse.ResourceStreamNext(Base64.getEncoder().encodeToString(chunk), chunks.isEmpty())
        }
        "IReaderPublicationCreateEpubContentPositionTimelineRequest" -> ReaderPublicationOutgoingRequest.CreateEpubContentPositionTimeline.parse(message).let {
            val timeline = createTimeline(it.timelineId, it.publicationId, it.readerDocumentIndexes)
            ReaderPublicationIncomingResponse.CreateEpubContentPositionTimeline(timeline.unit, timeline.length, timeline.serializedData)
        }
        "IReaderPublicationCreatePdfContentPositionTimelineRequest" -> ReaderPublicationOutgoingRequest.CreatePdfContentPositionTimeline.parse(message).let {
            val timeline = createTimeline(it.timelineId, it.publicationId, it.readerDocumentIndexes)
            ReaderPublicationIncomingResponse.CreatePdfContentPositionTimeline(timeline.unit, timeline.length, timeline.serializedData)
        }
        "IReaderPublicationCreateTtsSyncMediaTimelineRequest", "IReaderPublicationCreateEpubSyncMediaTimelineRequest" ->
            (engine.channels.getValue(NativeBridgeChannelId.SYNC_MEDIA_TIMELINE) as SyncMediaStandIn).createTimeline(message)
        else -> super.request(message)
    }

    /**
     * Builds a timeline, telling its progress a document at a time.
     */
    private fun createTimeline(timelineId: Int, publicationId: Int, documentIndexes: List<Int>): StandInTimeline {
        val publication = publication(publicationId)
        documentIndexes.forEachIndexed { index, document ->
            if (document !in publication.documents.indices) throw TelnetroException("No reader document $document")
            engine.notify(channelId, ReaderPublicationIncomingNotification.ContentPositionTimelineCreateProgress(timelineId, (index + 1).toDouble() / documentIndexes.size))
        }
        return StandInTimeline(publication, documentIndexes).also { timelines[timelineId] = it }
    }

    /** A resource's bytes from the archive, decrypted if META-INF/encryption.xml lists it. */
    private suspend fun resource(publication: StandInPublication, path: String): ByteArray =
        StandInPublication.decrypted(engine, publication.publicationId, publication.encryptionEntries, path,
            publication.entry(path) ?: throw TelnetroException("No resource $path"))

    /** The table of contents: the EPUB's nav document, else its NCX; a PDF has none here. */
    private fun navigation(publication: StandInPublication): ReaderPublicationNavigationData {
        if (publication.isPdf) return ReaderPublicationNavigationData(emptyList())
        val items = publication.manifest.values
        var nextId = 0
        fun item(parentId: Int?, title: String, href: String, base: String, children: (Int) -> List<ReaderPublicationNavigationItemData>): ReaderPublicationNavigationItemData {
            val id = nextId++
            val path = StandInPublication.resolveHref(base, href)
            val document = publication.documents.indexOfFirst { it.href == path }
            return ReaderPublicationNavigationItemData(
                children(id), id, document >= 0, if (document >= 0) publication.locator(document, 0) else null, parentId, title,
            )
        }
        val nav = items.firstOrNull { it.getAttribute("properties").split(' ').contains("nav") }
        if (nav != null) {
            val path = StandInPublication.resolveHref(publication.opfPath, nav.getAttribute("href"))
            val toc = xml(publication.entry(path)!!).descendants("nav").first { it.getAttributeNS(EPUB_NS, "type") == "toc" }
            fun list(element: Element?, parentId: Int?): List<ReaderPublicationNavigationItemData> =
                element?.children("li").orEmpty().map { li ->
                    val link = li.children("a").firstOrNull() ?: li.children("span").first()
                    item(parentId, link.textContent.trim(), link.getAttribute("href"), path) { list(li.children("ol").firstOrNull(), it) }
                }
            val title = toc.descendants("h1").firstOrNull() ?: toc.descendants("h2").firstOrNull()
            return ReaderPublicationNavigationData(listOf(
                ReaderPublicationNavigationCollectionData(list(toc.children("ol").firstOrNull(), null), 0, title?.textContent?.trim(), NavigationCollectionType.TOC)
            ))
        }
        val ncxItem = items.first { it.getAttribute("media-type") == "application/x-dtbncx+xml" }
        val path = StandInPublication.resolveHref(publication.opfPath, ncxItem.getAttribute("href"))
        val ncx = xml(publication.entry(path)!!)
        fun points(element: Element, parentId: Int?): List<ReaderPublicationNavigationItemData> = element.children("navPoint").map { point ->
            val label = point.descendants("text").first().textContent.trim()
            item(parentId, label, point.children("content").first().getAttribute("src"), path) { points(point, it) }
        }
        val title = ncx.descendants("docTitle").firstOrNull()?.textContent?.trim()
        return ReaderPublicationNavigationData(listOf(
            ReaderPublicationNavigationCollectionData(points(ncx.descendants("navMap").first(), null), 0, title, NavigationCollectionType.TOC)
        ))
    }

    private fun flatten(items: List<ReaderPublicationNavigationItemData>): List<ReaderPublicationNavigationItemData> =
        items.flatMap { listOf(it) + flatten(it.children) }

    companion object {
        /** Resources go out in chunks this big, so a larger one takes several requests. */
        const val CHUNK = 256
        private const val EPUB_NS = "http://www.idpf.org/2007/ops"
        private const val ENC_NS = "http://www.w3.org/2001/04/xmlenc#"

        fun encryptionEntries(bytes: ByteArray): List<XmlEncryptionEntry> = xml(bytes).descendants("EncryptedData").map { data ->
            val uri = data.descendants("CipherReference").first().getAttribute("URI")
            XmlEncryptionEntry(
                data.descendants("EncryptionMethod").first().getAttribute("Algorithm"),
                StandInPublication.resolveHref("", uri), uri, null, null,
                XmlElementNode(emptyList(), emptyList(), ENC_NS, "EncryptedData", data.prefix),
            )
        }
    }
}
