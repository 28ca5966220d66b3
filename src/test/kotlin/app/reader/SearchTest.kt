/*
 * Checks text search over the documents of loaded publications. A query made from the engine's
 * search object is executed over a publication's spine, and the returned iterator is read with
 * next, take and takeRemaining inside runOnMain. The tests also cover query options, an iterator
 * destroyed through its query, and the refused spine of an unloaded publication.
 */
package app.reader

import com.telnetro.core.io.TelnetroResult
import com.telnetro.readingsystem.base.TextSearchQueryOptions
import com.telnetro.readingsystem.exception.InvalidReaderPublicationException
import com.telnetro.readingsystem.exception.TelnetroException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.loadExampleEpub
import testing.loadExamplePdf
import testing.newReadingView
import testing.runOnMain

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    @Test
    fun aQueryOverReaderDocumentsIsReadByNextAndTake() {
        val view = newReadingView()
        val epub = view.loadExampleEpub()
        // "the lamp" (chapter 1), "The lamp" (chapter 2); by default case is ignored.
        val iterator = view.getReadingSystemEngine().getReaderDocumentSearch().createTextQuery("the lamp").execute(epub.spine)
        runOnMain {
            val first = iterator.next()!!
            assertEquals(listOf("the lamp", 0), listOf(first.matchingText, first.readerDocumentIndexInSpine))
            // The match's locator resolves through the publication to a content location whose
            // text is exactly the matched words.
            val text = epub.getContentLocation(first.locator)!!.contentResolver.fetchTextContent()
            assertEquals("the lamp", (text as TelnetroResult.Success).data)
            // Only one match is left, so take(5) returns a single item and the next call to next
            // yields null.
            assertEquals(listOf("The lamp" to 1), iterator.take(5).map { it.matchingText to it.readerDocumentIndexInSpine })
            assertNull(iterator.next())
        }
    }

    @Test
    fun optionsReachTheEngineAndIteratorsKeepToTheirQueryAndLoadedPublications() {
        val view = newReadingView()
        val epub = view.loadExampleEpub()
        val search = view.getReadingSystemEngine().getReaderDocumentSearch()
        val nights = search.createTextQuery("night")
        // With ignoreCase off, only the lowercase "the lamp" matches, so this iterator yields one
        // match.
        val caseSensitive = search.createTextQuery("the lamp", TextSearchQueryOptions(ignoreCase = false))
        val none = search.createTextQuery("whale").execute(epub.spine)
        val a = nights.execute(epub.spine)
        val b = caseSensitive.execute(epub.spine)
        runOnMain {
            assertNull(none.next())
            // Each iterator keeps its own place: a gives one match in document 0, then two in
            // document 1, whatever b does between its calls.
            assertEquals(0, a.next()!!.readerDocumentIndexInSpine)
            assertEquals(1, b.takeRemaining().size)
            assertEquals(listOf(1, 1), a.takeRemaining().map { it.readerDocumentIndexInSpine })
        }
        // After destroyIterator, any further next on the iterator throws TelnetroException.
        nights.destroyIterator(a)
        assertThrows(TelnetroException::class.java) { runOnMain { a.next() } }

        // The documents of a publication no longer loaded are refused, as the reader view refuses them.
        val pdf = view.loadExamplePdf()
        view.getReadingSystemEngine().unloadPublication(pdf)
        assertThrows(InvalidReaderPublicationException::class.java) { nights.execute(pdf.spine) }
    }
}
