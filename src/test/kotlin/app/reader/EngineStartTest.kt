/*
 * Tests how the reading view starts and uses the engine: the licence configuration it sends,
 * loading EPUB and PDF publications in suspending and callback forms, unloading, error delivery,
 * and its handling of console messages, action modes and renderer crashes. newReadingView builds a
 * view. idleMain drains the main looper so that queued bridge requests and responses run.
 * runOnMain runs a suspending call there and throws what it fails with. The engine side is
 * inspected through standIn: its channels, the publications it holds and the messages it received,
 * each with the message type name as its second element.
 */
package app.reader

import android.os.Looper
import android.util.Log
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.console.ConsoleNotification
import com.telnetro.nativebridge.message.console.ConsoleNotificationLogType
import com.telnetro.readingsystem.base.EpubRandomAccessDataSourceLoadConfig
import com.telnetro.readingsystem.base.LicenseEngineEventData
import com.telnetro.readingsystem.base.PublicationLoadConfiguration
import com.telnetro.readingsystem.base.ReaderPublication
import com.telnetro.readingsystem.base.TelnetroReaderFramework
import com.telnetro.readingsystem.exception.ApiKeyNotSetException
import com.telnetro.readingsystem.exception.BridgeDestroyedException
import com.telnetro.readingsystem.exception.ConfigAlreadyInitializedException
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.listener.OnLicenseEventListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import standin.EngineChannel
import testing.BytesDataSource
import testing.exampleFile
import testing.idleMain
import testing.loadExampleEpub
import testing.loadExamplePdf
import testing.newReadingView
import testing.runOnMain
import testing.session
import testing.standIn

@RunWith(RobolectricTestRunner::class)
class EngineStartTest {
    /**
     * Returns the value of the first metadata entry with that property. If none matches, first
     * throws NoSuchElementException and the test fails.
     */
    private fun ReaderPublication.metadataValue(property: String) =
        sourcePublication.metadata.all.first { it.property == property }.value.value

    @Test
    fun theViewStartsTheEngineWithTheLicenceOptions() {
        val view = newReadingView()
        idleMain()
        // The idleMain above lets the start message arrive. If the engine channel got no
        // configuration, the !! fails the test.
        val configuration = (view.standIn.channels.getValue(NativeBridgeChannelId.READING_SYSTEM_ENGINE) as EngineChannel).configuration!!
        assertEquals("test-key", configuration.licenseOptions.licenseApiKey)
        assertTrue(view.getWebView() is ReaderWebView)

        val blocked = ArrayList<LicenseEngineEventData>()
        // Only the blocked callback records anything; the other four do nothing. One EPUB load is
        // expected to yield exactly one blocked event, carrying the session's user token.
        view.getReadingSystemEngine().addOnLicenseEventListener(object : OnLicenseEventListener {
            override fun onLicenseReadingSessionStarted(event: LicenseEngineEventData) = Unit
            override fun onLicenseReadingSessionContinued(event: LicenseEngineEventData) = Unit
            override fun onLicenseReadingSessionPending(event: LicenseEngineEventData) = Unit
            override fun onLicenseReadingSessionOffline(event: LicenseEngineEventData) = Unit
            override fun onLicenseReadingSessionBlocked(event: LicenseEngineEventData) { blocked.add(event) }
        })
        view.loadExampleEpub()
        idleMain()
        assertEquals(listOf("test-user"), blocked.map { it.userToken })
    }

    @Test
    fun anEpubLoadsWithItsMetadataAndSpine() {
        val publication = newReadingView().loadExampleEpub()
        assertEquals("The Lighthouse Keeper", publication.sourcePublication.metadata.titles.single().value.value)
        assertEquals("Ada Marlow", publication.metadataValue("dc:creator"))
        assertEquals(listOf("OEBPS/chapter1.xhtml", "OEBPS/chapter2.xhtml"), publication.spine.map { it.sourceContentDocument.href })
        // A spine item points back to the very publication instance that holds it.
        assertSame(publication, publication.spine[1].readerPublication)
    }

    @Test
    fun aPdfLoadsWithItsDocumentInformationAndPages() {
        val publication = newReadingView().loadExamplePdf()
        assertEquals("Harbour Notes", publication.sourcePublication.metadata.titles.single().value.value)
        assertEquals("Tom Reeve", publication.metadataValue("dc:creator"))
        assertEquals(2, publication.spine.size)
    }

    @Test
    fun callbackLoadsAndUnload() {
        val view = newReadingView()
        val engine = view.getReadingSystemEngine()
        val loaded = ArrayList<ReaderPublication>()
        // Both load entry points are used: the generic loadPublication with an Epub configuration,
        // and loadEpub. The error callbacks rethrow, so a failed load shows up instead of being
        // dropped.
        engine.loadPublication(PublicationLoadConfiguration.Epub(BytesDataSource(exampleFile("lighthouse.epub")), session), { loaded.add(it) }, { throw it })
        engine.loadEpub(EpubRandomAccessDataSourceLoadConfig(BytesDataSource(exampleFile("lighthouse.epub")), session), { loaded.add(it) }, { throw it })
        // A load takes several rounds of messages. The repeated draining gives both loads time to
        // finish before the count is checked.
        repeat(50) { idleMain() }
        assertEquals(2, loaded.size)
        // The engine's list holds the same two publications in the order their success callbacks
        // ran.
        assertEquals(loaded, engine.getReaderPublications())

        // Unloading removes the publication from the app's list and from the engine, leaving one
        // on each side.
        engine.unloadPublication(loaded[0])
        idleMain()
        assertEquals(listOf(loaded[1]), engine.getReaderPublications())
        assertEquals(1, view.standIn.publications.size)
    }

    @Test
    fun errorsReachTheCaller() {
        val view = newReadingView()
        val engine = view.getReadingSystemEngine()
        // The engine cannot read a file that is no EPUB: its error response arrives as TelnetroException.
        val notAnEpub = EpubRandomAccessDataSourceLoadConfig(BytesDataSource("not a zip".toByteArray()), session)
        assertThrows(TelnetroException::class.java) { runOnMain { engine.loadEpub(notAnEpub) } }

        // Licence options are set once only, and nothing loads without them.
        assertThrows(ConfigAlreadyInitializedException::class.java) { TelnetroReaderFramework.setLicenseOptions("other-key", "secret") }
        // The API key is cleared for one call only. The finally block restores it, so a failing
        // assertion cannot leave it null for the rest of the test.
        val apiKey = LicenseConfig.apiKey
        LicenseConfig.apiKey = null
        try {
            assertThrows(ApiKeyNotSetException::class.java) { runOnMain { engine.loadEpub(notAnEpub) } }
        } finally {
            LicenseConfig.apiKey = apiKey
        }

        // A request pending at destroy, and one made after, fail with BridgeDestroyedException.
        val pending = ArrayList<Throwable>()
        // This error callback collects the failure instead of rethrowing, so its type can be
        // checked after destroy.
        engine.loadEpub(EpubRandomAccessDataSourceLoadConfig(BytesDataSource(exampleFile("lighthouse.epub")), session), { }, { pending.add(it) })
        // Runs one looper task at a time until the engine has received the load request. That way
        // destroy happens while the request is still pending.
        while (view.standIn.received.none { it.second == "IReadingSystemEngineLoadEpubRequest" }) {
            shadowOf(Looper.getMainLooper()).runOneTask()
        }
        view.destroy()
        idleMain()
        assertTrue(pending.single() is BridgeDestroyedException)
        // Once the view is destroyed, a new request fails at once with the same exception.
        assertThrows(BridgeDestroyedException::class.java) { runOnMain { engine.loadEpub(notAnEpub) } }
    }

    @Test
    fun theViewHandsOnConsoleMessagesCrashesAndActionModes() {
        val view = newReadingView()
        idleMain()
        // Drops the start-up log lines, so only the two console notifications are compared.
        ShadowLog.clear()
        view.standIn.notify(NativeBridgeChannelId.CONSOLE, ConsoleNotification(ConsoleNotificationLogType.DEBUG, "quiet"))
        view.standIn.notify(NativeBridgeChannelId.CONSOLE, ConsoleNotification(ConsoleNotificationLogType.ERROR, "loud"))
        repeat(3) { idleMain() }
        // Only the ERROR notification is written to the log under this tag, at Log.ERROR; the
        // DEBUG one is absent.
        assertEquals(listOf(Log.ERROR to "loud"), ShadowLog.getLogsForTag("TelnetroWebView").map { it.type to it.msg })

        val modes = ArrayList<Int>()
        // Only a floating callback is installed. The TYPE_PRIMARY request below is not handed to
        // it, so modes gets a single entry.
        view.setOnStartActionModeCallbacks(floatingCallbacks = { _, _ -> modes.add(ActionMode.TYPE_FLOATING); null })
        val callback = object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode?, menu: Menu?) = true
            override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?) = true
            override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?) = false
            override fun onDestroyActionMode(mode: ActionMode?) = Unit
        }
        view.startActionModeForChild(view.getWebView(), callback, ActionMode.TYPE_FLOATING)
        view.startActionModeForChild(view.getWebView(), callback, ActionMode.TYPE_PRIMARY)
        assertEquals(listOf(ActionMode.TYPE_FLOATING), modes)

        var crashes = 0
        view.setOnRendererProcessCrash { crashes++ }
        // The web view client reports the lost render process as handled (true) and runs the crash
        // handler exactly once.
        assertTrue(shadowOf(view.getWebView()).webViewClient.onRenderProcessGone(view.getWebView(), null))
        assertEquals(1, crashes)
        view.loadExampleEpub()
    }
}
