// The example: an app's part. It creates the reading view in an Activity (under Robolectric, its
// host here, with the engine played by the stand-in in stubs/), sets the licence options, loads
// the small EPUB and PDF in example/data, and prints what they hold.
// Run it with: mvn -B -q process-resources && mvn -B test -Dtest=ReadingExample
package example

import android.app.Activity
import android.os.Looper
import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.readingsystem.base.EpubRandomAccessDataSourceLoadConfig
import com.telnetro.readingsystem.base.PdfRandomAccessDataSourceLoadConfig
import com.telnetro.readingsystem.base.ReaderPublication
import com.telnetro.readingsystem.base.ReadingSessionOptions
import com.telnetro.readingsystem.base.TelnetroReaderFramework
import com.telnetro.readingsystem.base.TelnetroReadingSystemView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Each test run gets a fresh Activity and main looper, so nothing carries over from an earlier
 * run.
 */
@RunWith(RobolectricTestRunner::class)
class ReadingExample {
    /** The app's own access to a publication file. */
    class FileDataSource(file: File) : RandomAccessDataSource {
        /**
         * The whole file is read into memory once, and every chunk is served from this array.
         */
        private val bytes = file.readBytes()
        override val size: Long get() = bytes.size.toLong()
        /**
         * The end offset is exclusive, as copyOfRange takes it: a fetch from 0 to 4 gives four
         * bytes.
         */
        override fun fetchChunk(startOffset: Long, endOffset: Long) = bytes.copyOfRange(startOffset.toInt(), endOffset.toInt())
    }

    private fun describe(publication: ReaderPublication): String {
        val metadata = publication.sourcePublication.metadata
        // The first dc:creator entry is used; with none, the description reads "by null".
        val author = metadata.all.firstOrNull { it.property == "dc:creator" }?.value?.value
        // titles.first() throws when the publication has no title.
        return "${metadata.titles.first().value.value} by $author, ${publication.spine.size} documents in the spine"
    }

    @Test
    fun run() {
        // setup() takes the Activity through create, start and resume, so the view goes into a
        // live window.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        TelnetroReaderFramework.setLicenseOptions("example-key", "example-secret")
        val view = TelnetroReadingSystemView(activity)
        activity.setContentView(view)
        val engine = view.getReadingSystemEngine()
        val session = ReadingSessionOptions(userToken = "example-user")

        val loaded = ArrayList<String>()
        // Both loads start before the loop below, and their callbacks run only while the main
        // looper is idled. The error callback rethrows, so a failed load fails the test from
        // inside the looper.
        engine.loadEpub(
            EpubRandomAccessDataSourceLoadConfig(FileDataSource(File("example/data/lighthouse.epub")), session),
            { loaded.add("EPUB: " + describe(it)) },
            { throw it },
        )
        engine.loadPdf(
            PdfRandomAccessDataSourceLoadConfig(FileDataSource(File("example/data/harbour.pdf")), session),
            { loaded.add("PDF: " + describe(it)) },
            { throw it },
        )
        // The engine answers on the main thread: let it run until both loads are done.
        var turns = 0
        // Each turn runs the tasks queued on the main looper. The 10,000-turn cap ends the wait if
        // a load never answers, and the check below then fails instead of hanging.
        while (loaded.size < 2 && turns++ < 10_000) shadowOf(Looper.getMainLooper()).idle()
        check(loaded.size == 2) { "The loads did not finish" }
        loaded.forEach(::println)
        view.destroy()
    }
}
