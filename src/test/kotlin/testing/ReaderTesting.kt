package testing

import android.app.Activity
import android.os.Looper
import app.locator.SimpleLocatorData
import app.reader.LicenseConfig
import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.core.io.TelnetroResult
import com.telnetro.readingsystem.base.EpubRandomAccessDataSourceLoadConfig
import com.telnetro.readingsystem.base.PdfRandomAccessDataSourceLoadConfig
import com.telnetro.readingsystem.base.ReaderPublication
import com.telnetro.readingsystem.base.ReadingSessionOptions
import com.telnetro.readingsystem.base.TelnetroReaderFramework
import com.telnetro.readingsystem.base.TelnetroReadingSystemView
import com.telnetro.readingsystem.exception.TelnetroException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import standin.ShadowEngineWebView
import standin.StandInEngine
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** A publication file held in memory, read the way an app's data source would. */
class BytesDataSource(private val bytes: ByteArray) : RandomAccessDataSource {
    override val size: Long get() = bytes.size.toLong()
    /**
     * endOffset is exclusive, as in copyOfRange.
     */
    override fun fetchChunk(startOffset: Long, endOffset: Long): ByteArray = bytes.copyOfRange(startOffset.toInt(), endOffset.toInt())
}

/**
 * The path is relative to the test run's working directory.
 */
fun exampleFile(name: String): ByteArray = File("example/data/$name").readBytes()

/** A ZIP archive holding the entries, in their order. */
fun zipOf(entries: Map<String, ByteArray>): ByteArray = ByteArrayOutputStream().also { out ->
    ZipOutputStream(out).use { zip -> entries.forEach { (path, bytes) -> zip.putNextEntry(ZipEntry(path)); zip.write(bytes) } }
}.toByteArray()

val session = ReadingSessionOptions(userToken = "test-user")

/** Licence options are set once per process, as an app does. */
fun ensureLicense() {
    // A set apiKey means the options were already applied in this process, so they are not set
    // again.
    if (LicenseConfig.apiKey == null) TelnetroReaderFramework.setLicenseOptions("test-key", "test-secret")
}

/** A reading view in an activity, with licence options set. */
fun newReadingView(): TelnetroReadingSystemView {
    ensureLicense()
    // setup() takes the activity to resumed, so the view is attached once it becomes the content.
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    return TelnetroReadingSystemView(activity).also { activity.setContentView(it) }
}

/** The stand-in engine running in a view's WebView. */
val TelnetroReadingSystemView.standIn: StandInEngine
    get() = Shadow.extract<ShadowEngineWebView>(getWebView()).engine!!

/** Runs the main looper until nothing more is queued. */
fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Runs a suspend call on the main thread, turning the main looper until it completes; its
 * exception is thrown here.
 */
@OptIn(ExperimentalCoroutinesApi::class)
fun <T> runOnMain(block: suspend () -> T): T {
    // Dispatchers.Main runs on the main looper, so the block moves forward only while idleMain
    // turns it.
    val result = CoroutineScope(Dispatchers.Main).async { block() }
    // Work moved off the main thread (Dispatchers.IO) comes back in real time.
    val deadline = System.currentTimeMillis() + 30_000
    while (!result.isCompleted) {
        if (System.currentTimeMillis() > deadline) throw AssertionError("The call did not complete")
        idleMain()
        // The short sleep lets IO threads finish without a busy spin.
        if (!result.isCompleted) Thread.sleep(1)
    }
    result.getCompletionExceptionOrNull()?.let { throw it }
    return result.getCompleted()
}

/** A successful result's data; an error's exception is thrown. */
fun <T> TelnetroResult<T>.data() = when (this) { is TelnetroResult.Success -> data; is TelnetroResult.Error -> throw exception }

/**
 * Runs a callback form, turning the main looper until an outcome arrives; returns what reached
 * onSuccess (Unit for null) or onError.
 */
fun callback(call: (onSuccess: (Any?) -> Unit, onError: (TelnetroException) -> Unit) -> Unit): Any? {
    var outcome: Any? = null
    // A null success is stored as Unit, so null in the loop means only that no outcome has arrived
    // yet.
    call({ outcome = it ?: Unit }, { outcome = it })
    val deadline = System.currentTimeMillis() + 30_000
    // On timeout this returns null instead of throwing, unlike runOnMain.
    while (outcome == null && System.currentTimeMillis() < deadline) {
        idleMain()
        if (outcome == null) Thread.sleep(1)
    }
    return outcome
}

/** A locator at (or a range between) character offsets of a reader document. */
fun ReaderPublication.at(document: Int, vararg offsets: Int) =
    SimpleLocatorData(spine[document].locator.sourceUrl, offsets.map { "offset=$it" })

fun TelnetroReadingSystemView.loadExampleEpub(): ReaderPublication = runOnMain {
    getReadingSystemEngine().loadEpub(EpubRandomAccessDataSourceLoadConfig(BytesDataSource(exampleFile("lighthouse.epub")), session))
}

fun TelnetroReadingSystemView.loadExamplePdf(): ReaderPublication = runOnMain {
    getReadingSystemEngine().loadPdf(PdfRandomAccessDataSourceLoadConfig(BytesDataSource(exampleFile("harbour.pdf")), session))
}
