package app.reader

import com.telnetro.core.io.TelnetroResult
import com.telnetro.readingsystem.base.TextSearchQueryOptions
import com.telnetro.readingsystem.base.TextSearchQueryWhitespaceMode
import com.telnetro.readingsystem.base.TextSearchResultExpandMode
import com.telnetro.readingsystem.base.TextSearchResultOptions
import com.telnetro.readingsystem.exception.TelnetroException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.loadExampleEpub
import testing.newReadingView
import testing.runOnMain

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    @Test
    fun aQueryOverReaderDocumentsIsReadByNextAndTake() {
        val view = newReadingView()
        val epub = view.loadExampleEpub()
        // "... steps and lit the lamp above the sea." (chapter 1), "The lamp burned all night ..." (chapter 2);
        // by default case is ignored and whitespace runs match any whitespace.
        val iterator = view.getReadingSystemEngine().getReaderDocumentSearch().createTextQuery(" the\n  LAMP").execute(epub.spine)
        runOnMain {
            val first = iterator.next()!!
            assertEquals(listOf("the lamp", 0), listOf(first.matchingText, first.readerDocumentIndexInSpine))
            assertTrue(first.textBefore.endsWith(" steps and lit ") && first.textAfter.startsWith(" above the sea."))
            val text = epub.getContentLocation(first.locator)!!.contentResolver.fetchTextContent()
            assertEquals("the lamp", (text as TelnetroResult.Success).data)
            assertEquals(listOf("The lamp" to 1), iterator.take(5).map { it.matchingText to it.readerDocumentIndexInSpine })
            assertNull(iterator.next())
        }
    }

    @Test
    fun optionsReachTheEngineAndIteratorsKeepToTheirQuery() {
        val view = newReadingView()
        val epub = view.loadExampleEpub()
        val search = view.getReadingSystemEngine().getReaderDocumentSearch()
        val nights = search.createTextQuery("night")
        val caseSensitive = search.createTextQuery("The lamp",
            TextSearchQueryOptions(ignoreCase = false, searchResultOptions = TextSearchResultOptions(TextSearchResultExpandMode.NO_EXPAND, 6, 4)))
        val noSpaces = search.createTextQuery("thelamp", TextSearchQueryOptions(whitespaceMode = TextSearchQueryWhitespaceMode.IGNORE))
        val none = search.createTextQuery("whale").execute(epub.spine)
        val a = nights.execute(epub.spine)
        val b = caseSensitive.execute(epub.spine)
        runOnMain {
            assertNull(none.next())
            assertEquals(0, a.next()!!.readerDocumentIndexInSpine)
            val lamp = b.takeRemaining().single()
            assertEquals(listOf("ss.\n", "The lamp", " burne"), listOf(lamp.textBefore, lamp.matchingText, lamp.textAfter))
            assertEquals(listOf(1, 1), a.takeRemaining().map { it.readerDocumentIndexInSpine })
            assertEquals(2, noSpaces.execute(epub.spine).takeRemaining().size)
        }
        nights.destroyIterator(a)
        assertThrows(TelnetroException::class.java) { runOnMain { a.next() } }
    }
}
