/*
 * Tests the publication API of a loaded EPUB or PDF against the engine. It covers content
 * locations and their text, navigation, streamed resource data, format-specific members and
 * options, and content position timelines. It also covers decrypting resources through
 * app-supplied methods and how errors are delivered. Most calls come in two forms, and tests often
 * check both. The suspending form runs through runOnMain, and data() unwraps its TelnetroResult.
 * The callback form is wrapped by callback, which returns whatever onSuccess or onError received.
 * epubWith copies every entry of the example EPUB and inserts the given lines before the .opf
 * file's closing manifest tag. It then adds the given entries; because Map plus lets the right
 * side win, an entry with an existing name replaces the original.
 */
package app.reader

import app.locator.SimpleLocatorData
import app.resource.ResourceMetadata
import com.telnetro.core.io.TelnetroResult
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationIncomingNotification
import com.telnetro.readingsystem.base.ContentLocation
import com.telnetro.readingsystem.base.ContentPositionTimeline
import com.telnetro.readingsystem.base.ContentPositionTimelineUnit
import com.telnetro.readingsystem.base.EncryptionMethod
import com.telnetro.readingsystem.base.EpubRandomAccessDataSourceLoadConfig
import com.telnetro.readingsystem.base.EpubReaderPublication
import com.telnetro.readingsystem.base.FetchNavigationItemReferencesOptions
import com.telnetro.readingsystem.base.PdfReaderPublication
import com.telnetro.readingsystem.base.TtsSyncMediaTimelineConfiguration
import com.telnetro.readingsystem.base.TtsSynthesizer
import com.telnetro.readingsystem.exception.InvalidReaderPublicationException
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.formatadapter.epub.EpubReaderPublicationOptions
import com.telnetro.readingsystem.formatadapter.pdf.PdfReaderPublicationOptions
import doc.model.IntegerRange
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.ReaderPublicationChannel
import standin.StandInPublication
import testing.BytesDataSource
import testing.at
import testing.callback
import testing.data
import testing.exampleFile
import testing.idleMain
import testing.loadExampleEpub
import testing.loadExamplePdf
import testing.newReadingView
import testing.runOnMain
import testing.session
import testing.standIn
import testing.zipOf
import xml.encryption.XmlEncryptionEntry
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class PublicationApiTest {
    /** The lighthouse EPUB with more entries (and their lines added to the OPF's manifest). */
    private fun epubWith(entries: Map<String, ByteArray>, manifest: String = ""): ByteArray =
        zipOf(StandInPublication.unzip(exampleFile("lighthouse.epub")).mapValues { (name, bytes) ->
            if (name.endsWith(".opf")) String(bytes).replace("</manifest>", "$manifest</manifest>").toByteArray() else bytes
        } + entries)

    @Test
    fun contentLocationsCompareAndReadTheEnginesText() {
        val epub = newReadingView().loadExampleEpub()
        // Chapter 1 reads "The Light\nEvery evening the keeper climbed ...": the range is "Every evening".
        val range = epub.getContentLocation(epub.at(0, 10, 23))!!
        assertEquals(0, epub.spine[0].indexInSpine)
        assertEquals(epub.at(1, 0), epub.spine[1].locator)
        // "The Light\n" is ten characters, so the range covers offsets 10 to 23. A point at 12
        // lies inside it, and a range from 24 to 30 starts after its end. A point at 10 is not
        // equal to the whole range. Creating a range to 40 keeps the start at 10.
        runOnMain {
            assertEquals(true, range.isBefore(epub.at(1, 0)).data())
            assertEquals(false, range.isAfter(epub.at(0, 30)).data())
            assertEquals(true, range.contains(epub.at(0, 12)).data())
            assertEquals(false, range.intersects(epub.at(0, 24, 30)).data())
            assertEquals(false, range.equalsLocator(epub.at(0, 10)).data())
            assertEquals(epub.at(0, 10), range.collapseToStart().data().locator)
            assertEquals(epub.at(0, 23), range.collapseToEnd().data().locator)
            assertEquals(epub.at(0, 10, 40), range.createRangeTo(epub.at(0, 40)).data().locator)
            assertEquals(listOf(epub.spine[0]), range.fetchReaderDocuments().data())
            assertEquals("Every evening", range.contentResolver.fetchTextContent().data())
            // The six characters before offset 10 are offsets 4 to 9 of "The Light\n", which give
            // "Light\n". The four characters after offset 23 are " the".
            assertEquals("Light\n", range.contentResolver.fetchTextContentBefore(6).data())
            assertEquals(" the", range.contentResolver.fetchTextContentAfter(4).data())
            val references = range.fetchNavigationItemReferences(FetchNavigationItemReferencesOptions()).data()
            assertEquals(listOf(0, 1), (references.itemsBefore + references.itemsAfter).map { it.readerDocumentIndexInSpine })
        }
        // The callback form agrees, and it shows that contains also accepts the range's end point
        // 23.
        assertEquals(true, callback { onSuccess, onError -> range.contains(epub.at(0, 23), onSuccess, onError) })
    }

    @Test
    fun navigationAndResourceDataComeFromThePublication() {
        val view = newReadingView()
        val epub = view.loadExampleEpub()
        // The navigation has a single collection, whose children are the two chapter titles. The
        // second child points at the start of spine document 1.
        val toc = runOnMain { epub.fetchPublicationNavigation() }.data().navigationCollections.single()
        assertEquals(listOf("The Light", "The Storm"), toc.children.map { it.textContent })
        assertEquals(epub.at(1, 0), toc.children[1].locator)

        // Chapter 1 is longer than a chunk, so it streams in a start and a next response.
        val chapter = StandInPublication.unzip(exampleFile("lighthouse.epub")).getValue("OEBPS/chapter1.xhtml")
        // Guards the premise: if the chapter fit in one chunk, no next request would be sent and
        // the streaming path would go untested.
        assertTrue(chapter.size > ReaderPublicationChannel.CHUNK)
        assertArrayEquals(chapter, runOnMain { epub.fetchResourceData("OEBPS/chapter1.xhtml") }.data())
        assertTrue(view.standIn.received.any { it.second == "IReaderPublicationResourceStreamNextRequest" })
        // callback returns Any?, hence the cast before comparing arrays.
        assertArrayEquals(chapter, callback { onSuccess, onError -> epub.fetchResourceData("OEBPS/chapter1.xhtml", onSuccess, onError) } as ByteArray)
    }

    @Test
    fun epubAndPdfMembersAnswerForTheirPublication() {
        val cover = "<svg xmlns='http://www.w3.org/2000/svg'/>".toByteArray()
        val view = newReadingView()
        val epub = runOnMain {
            // The extra manifest item marks cover.svg as the cover image. The test expects its
            // href to resolve to OEBPS/cover.svg.
            view.getReadingSystemEngine().loadEpub(EpubRandomAccessDataSourceLoadConfig(BytesDataSource(epubWith(
                mapOf("OEBPS/cover.svg" to cover), "<item id='cover' href='cover.svg' media-type='image/svg+xml' properties='cover-image'/>",
            )), session))
        } as EpubReaderPublication
        val channel = view.standIn.channels.getValue(NativeBridgeChannelId.READER_PUBLICATION) as ReaderPublicationChannel
        assertEquals("OEBPS/cover.svg", epub.coverImageUrl)
        // The publication's resourceProvider serves the cover bytes under that same path.
        assertEquals(String(cover), String(epub.resourceProvider.fetch(epub.coverImageUrl).asBytes()))
        assertEquals("urn:uuid:7d1c4a52-0b7e-4c1e-9a3e-2f4b8e6c1a01", epub.sourcePublicationMetadata.uniqueIdentifier!!.value)
        epub.options = EpubReaderPublicationOptions(allowDocumentScripting = false)
        idleMain()
        // The engine channel keys options by publication id, which is read through the
        // AbstractReaderPublication cast.
        assertEquals(false, (channel.options[(epub as AbstractReaderPublication).publicationId] as EpubReaderPublicationOptions).allowDocumentScripting)
        // chapter2.xhtml resolves to the start of spine document 1. With the base OEBPS/nav.xhtml
        // given, chapter1.xhtml resolves to the start of document 0.
        assertEquals(epub.at(1, 0), runOnMain { epub.fetchContentLocationFromHref("chapter2.xhtml") }.data().locator)
        assertEquals(epub.at(0, 0), (callback { onSuccess, onError -> epub.fetchContentLocationFromHref("chapter1.xhtml", "OEBPS/nav.xhtml", onSuccess, onError) } as ContentLocation).locator)

        // A PDF keeps its own default locator URL, whatever the options say.
        val pdf = view.loadExamplePdf() as PdfReaderPublication
        assertEquals("Harbour Notes", pdf.sourcePublicationMetadata.titles.single().value.value)
        // defaultLocatorUrl "elsewhere" becomes "pdf", both in what the engine receives and in
        // what options reads back. maxCanvasPixels passes through unchanged.
        pdf.options = PdfReaderPublicationOptions(maxCanvasPixels = 5, defaultLocatorUrl = "elsewhere")
        idleMain()
        assertEquals(PdfReaderPublicationOptions(maxCanvasPixels = 5, defaultLocatorUrl = "pdf"), channel.options[(pdf as AbstractReaderPublication).publicationId])
        assertEquals("pdf", pdf.options.defaultLocatorUrl)
    }

    @Test
    fun contentPositionTimelinesCountCharactersOrPagesAndReportProgress() {
        val view = newReadingView()
        val epub = view.loadExampleEpub() as EpubReaderPublication
        val progress = ArrayList<Double>()
        // Creating the timeline reports progress 0.5 and then 1.0. The timeline counts characters
        // across both chapters: 256 + 142 = 398.
        val timeline = runOnMain { epub.createContentPositionTimeline(epub.spine, progressCallback = { progress.add(it) }) }.data()
        assertEquals(listOf(0.5, 1.0), progress)
        assertEquals(ContentPositionTimelineUnit.CHARACTERS, timeline.unit)
        assertEquals(256 + 142, timeline.length)
        runOnMain {
            // Position 300 is 44 past chapter 1's 256 characters, so it maps to offset 44 of
            // chapter 2, and that locator maps back to 300.
            assertEquals(epub.at(1, 44), timeline.fetchLocator(300).data())
            assertEquals(300, timeline.fetchTimelinePosition(epub.at(1, 44)).data())
            // Timeline ranges include their end. Positions 10 to 22 cover the same characters as
            // the locator range that ends at offset 23, and converting back gives IntegerRange(10,
            // 22).
            assertEquals(epub.at(0, 10, 23), timeline.fetchLocatorAsRange(10, 22).data())
            assertEquals(IntegerRange(10, 22), timeline.fetchTimelineRange(epub.at(0, 10, 23)).data())
            assertEquals(true, timeline.intersectsLocator(epub.at(1, 0)).data())
        }
        // The start of chapter 2 sits at position 256, right after all of chapter 1's characters.
        assertEquals(256, callback { onSuccess, onError -> timeline.fetchTimelinePosition(epub.at(1, 0), onSuccess, onError) })

        // Once created, the timeline's progress callback is dropped.
        val channel = view.standIn.channels.getValue(NativeBridgeChannelId.READER_PUBLICATION) as ReaderPublicationChannel
        // Sends a late progress value for the one timeline the channel holds. The list must stay
        // as it was.
        view.standIn.notify(NativeBridgeChannelId.READER_PUBLICATION, ReaderPublicationIncomingNotification.ContentPositionTimelineCreateProgress(channel.timelines.keys.single(), 0.25))
        repeat(3) { idleMain() }
        assertEquals(listOf(0.5, 1.0), progress)

        val pdf = view.loadExamplePdf() as PdfReaderPublication
        // A PDF timeline counts pages: its length equals the spine size, and position 1 maps to
        // the second spine item's locator.
        val pages = callback { onSuccess, onError -> pdf.createContentPositionTimeline(pdf.spine, onSuccess, onError) } as ContentPositionTimeline
        assertEquals(ContentPositionTimelineUnit.PAGES, pages.unit)
        assertEquals(pdf.spine.size, pages.length)
        assertEquals(pdf.spine[1].locator, runOnMain { pages.fetchLocator(1) }.data())
    }

    @Test
    fun encryptedResourcesAreDecryptedByTheAppsMethod() {
        val secret = "The keeper's secret".toByteArray()
        // XORs each byte with the same constant, so applying it twice gives back the original
        // bytes. The same function therefore encrypts the entries and decrypts them in the method
        // below.
        fun xored(bytes: ByteArray) = bytes.map { (it.toInt() xor 0x5A).toByte() }.toByteArray()
        // Builds one EncryptedData entry naming the test algorithm and the entry's path.
        // encryption.xml below lists two of them.
        fun encrypted(uri: String) = """<enc:EncryptedData><enc:EncryptionMethod Algorithm="urn:test:xor"/>
                <enc:CipherData><enc:CipherReference URI="$uri"/></enc:CipherData></enc:EncryptedData>"""
        // The second chapter, a spine document, is encrypted too: the engine decrypts it before reading it.
        val bytes = epubWith(mapOf(
            "OEBPS/secret.txt" to xored(secret),
            "OEBPS/chapter2.xhtml" to xored(StandInPublication.unzip(exampleFile("lighthouse.epub")).getValue("OEBPS/chapter2.xhtml")),
            "META-INF/encryption.xml" to """<encryption xmlns="urn:oasis:names:tc:opendocument:xmlns:container" xmlns:enc="http://www.w3.org/2001/04/xmlenc#">
                ${encrypted("OEBPS/secret.txt")}${encrypted("OEBPS/chapter2.xhtml")}</encryption>""".toByteArray(),
        ))
        val asked = ArrayList<String>()
        // Entries are matched to this method by name, which equals their Algorithm attribute. Each
        // call records the resource path and the entry's cipher reference.
        val xor = object : EncryptionMethod {
            override val name = "urn:test:xor"
            override fun decrypt(encryptedBytes: ByteArray, encryptedResourceMetadata: ResourceMetadata, xmlEncryptionEntry: XmlEncryptionEntry): ByteArray {
                asked.add(encryptedResourceMetadata.path + " " + xmlEncryptionEntry.cipherRefUrl)
                return xored(encryptedBytes)
            }
        }
        val view = newReadingView()
        fun load(vararg methods: EncryptionMethod) = runOnMain {
            view.getReadingSystemEngine().loadEpub(EpubRandomAccessDataSourceLoadConfig(BytesDataSource(bytes), session, encryptionMethods = methods.toList()))
        }
        // With the method supplied, chapter 2 reads as plain text and secret.txt comes back
        // decrypted. asked shows each resource decrypted once: chapter 2 first, while its text was
        // read, then secret.txt.
        val epub = load(xor)
        assertEquals("The Storm", runOnMain { epub.getContentLocation(epub.at(1, 0, 9))!!.contentResolver.fetchTextContent() }.data())
        assertArrayEquals(secret, runOnMain { epub.fetchResourceData("OEBPS/secret.txt") }.data())
        assertEquals(listOf("OEBPS/chapter2.xhtml OEBPS/chapter2.xhtml", "OEBPS/secret.txt OEBPS/secret.txt"), asked)
        // With no method of that name, the decrypt request is answered with an error, and the load fails.
        assertTrue(runCatching { load() }.exceptionOrNull() is TelnetroException)
    }

    @Test
    fun errorsArriveAsTelnetroExceptionsAndForeignDocumentsAreRefused() {
        val view = newReadingView()
        val epub = view.loadExampleEpub()
        // A location can be built for a document the package does not contain. The failure appears
        // only when the engine is asked about it.
        val nowhere = epub.getContentLocation(SimpleLocatorData("OEBPS/missing.xhtml", listOf("offset=0")))!!
        // The suspending form returns TelnetroResult.Error, whose message names the missing
        // document. The callback forms below pass a TelnetroException to onError.
        assertTrue((runOnMain { nowhere.isBefore(epub.at(0, 0)) } as TelnetroResult.Error).exception.message!!.contains("missing"))
        assertTrue(callback { onSuccess, onError -> nowhere.equalsLocator(epub.at(0, 0), onSuccess, onError) } is TelnetroException)
        assertTrue(callback { onSuccess, onError -> epub.fetchResourceData("OEBPS/missing.png", onSuccess, onError) } is TelnetroException)

        val pdf = view.loadExamplePdf()
        // A proxy whose every method returns null. It only serves to fill the TTS configuration.
        val synthesizer = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(TtsSynthesizer::class.java)) { _, _, _ -> null } as TtsSynthesizer
        // The documents belong to the PDF rather than to epub, so the timeline is refused with
        // InvalidReaderPublicationException.
        val refused = runOnMain { epub.createTtsSyncMediaTimeline(pdf.spine, TtsSyncMediaTimelineConfiguration(synthesizer)) }
        assertTrue((refused as TelnetroResult.Error).exception is InvalidReaderPublicationException)
    }
}
