/*
 * Exercises sync media: timelines built from text-to-speech or from an EPUB media overlay, players
 * created by the engine to play them, and a reader view kept in step with a player. The player
 * listener appends a short tag for each event to a shared list, so tests compare event order
 * directly. The media overlay EPUB is built by editing the entries of the example EPUB. Time
 * advances on Robolectric's main looper through idleMain or idleFor, and the TextToSpeech shadow
 * records what was spoken and with which parameters.
 */
package app.reader

import android.os.Bundle
import android.os.Looper
import android.speech.tts.TextToSpeech
import app.locator.SimpleLocatorData
import com.telnetro.core.io.TelnetroResult
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.readingsystem.base.EpubRandomAccessDataSourceLoadConfig
import com.telnetro.readingsystem.base.EpubReaderPublication
import com.telnetro.readingsystem.base.ReaderDocument
import com.telnetro.readingsystem.base.SyncMediaEngineEventData
import com.telnetro.readingsystem.base.SyncMediaErrorEngineEventData
import com.telnetro.readingsystem.base.SyncMediaFormat
import com.telnetro.readingsystem.base.SyncMediaReaderViewSynchronizationMethod
import com.telnetro.readingsystem.base.SyncMediaRangeEngineEventData
import com.telnetro.readingsystem.base.SyncMediaReaderViewSynchronizationStateData
import com.telnetro.readingsystem.base.SyncMediaSegmentActiveEngineEventData
import com.telnetro.readingsystem.base.SyncMediaSegmentDurationChangedEngineEventData
import com.telnetro.readingsystem.base.SyncMediaSyncEventTrigger
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData
import com.telnetro.readingsystem.base.SyncMediaTimelineRangeData
import com.telnetro.readingsystem.base.SyncMediaWaitingEngineEventData
import com.telnetro.readingsystem.base.TelnetroTtsSynthesizer
import com.telnetro.readingsystem.base.TtsSyncMediaTimelineConfiguration
import com.telnetro.readingsystem.exception.InvalidReaderPublicationException
import com.telnetro.readingsystem.exception.ReaderPublicationHasNoSyncMediaException
import com.telnetro.readingsystem.listener.OnSyncMediaPlayerEventListener
import com.telnetro.readingsystem.listener.OnSyncMediaRangeEventListener
import com.telnetro.readingsystem.renderer.SinglePageSwipeRenderer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.util.ReflectionHelpers
import standin.StandInPublication
import standin.ViewStandIn
import testing.BytesDataSource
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SyncMediaTest {
    /**
     * JUnit runs each test method on a new instance, so the log starts empty; tests that check a
     * later sequence clear it first.
     */
    private val events = ArrayList<String>()
    /**
     * Holds the last state passed to onReaderViewSynchronizationStateChanged, read to check the
     * resolved locator and what triggered the change.
     */
    private var syncState: SyncMediaReaderViewSynchronizationStateData? = null
    /**
     * Segment events carry their index, as in "active 1" or "finished 6", so the order of segments
     * can be asserted.
     */
    private val playerListener = object : OnSyncMediaPlayerEventListener {
        override fun onReady() { events += "ready" }
        override fun onPlay() { events += "play" }
        override fun onWaiting(event: SyncMediaWaitingEngineEventData) { events += "waiting" }
        override fun onSeeking(event: SyncMediaEngineEventData) { events += "seeking" }
        override fun onSeeked(event: SyncMediaEngineEventData) { events += "seeked" }
        override fun onPaused() { events += "paused" }
        override fun onSegmentFinished(event: SyncMediaEngineEventData) { events += "finished ${event.syncMediaTimelinePosition.segmentIndex}" }
        override fun onEndReached() { events += "end" }
        override fun onError(event: SyncMediaErrorEngineEventData) { events += "error" }
        override fun onReaderViewSynchronizationStateChanged(state: SyncMediaReaderViewSynchronizationStateData) { events += "sync"; syncState = state }
        override fun onSegmentActive(event: SyncMediaSegmentActiveEngineEventData) { events += "active ${event.segmentIndex}" }
        // Position updates are not logged, which keeps them out of the asserted event lists.
        override fun onTimelinePositionChanged(data: SyncMediaTimelinePositionData, playbackSpeed: Int) = Unit
        override fun onSegmentDurationChanged(event: SyncMediaSegmentDurationChangedEngineEventData) { events += "duration" }
    }

    /**
     * Casts to the error case; a successful result throws ClassCastException and so fails the
     * test.
     */
    private fun TelnetroResult<*>.exception() = (this as TelnetroResult.Error).exception

    /** The example EPUB with a media overlay for its first chapter: its heading and first paragraph, 1.5 s and 2.5 s of audio. */
    private fun mediaOverlayEpub(audio: Boolean = true): ByteArray {
        // The entries are copied into a mutable map so the edits and new files below can replace
        // them before rezipping.
        val entries = StandInPublication.unzip(exampleFile("lighthouse.epub")).toMutableMap()
        // replaceFirst changes only the first occurrence, so only the first heading and paragraph
        // get ids; a missing path makes getValue throw, and a missing from string leaves the entry
        // unchanged.
        fun edit(path: String, from: String, to: String) { entries[path] = String(entries.getValue(path)).replaceFirst(from, to).toByteArray() }
        // Links chapter 1's manifest item to a new SMIL item through media-overlay, leaving
        // chapter 2 without one.
        edit("OEBPS/content.opf", "href=\"chapter1.xhtml\" media-type=\"application/xhtml+xml\"/>",
            "href=\"chapter1.xhtml\" media-type=\"application/xhtml+xml\" media-overlay=\"mo\"/><item id=\"mo\" href=\"chapter1.smil\" media-type=\"application/smil+xml\"/>")
        edit("OEBPS/chapter1.xhtml", "<h1>", "<h1 id=\"h\">")
        edit("OEBPS/chapter1.xhtml", "<p>", "<p id=\"p\">")
        // Two par elements pair the heading and paragraph with clips of one audio file: 0 to 1.5 s
        // gives 1500 ms and 1.5 to 4 s gives 2500 ms.
        entries["OEBPS/chapter1.smil"] = ("<smil xmlns=\"http://www.w3.org/ns/SMIL\"><body>" +
            "<par><text src=\"chapter1.xhtml#h\"/><audio src=\"chapter1.mp3\" clipBegin=\"0s\" clipEnd=\"1.5s\"/></par>" +
            "<par><text src=\"chapter1.xhtml#p\"/><audio src=\"chapter1.mp3\" clipBegin=\"1.5s\" clipEnd=\"4s\"/></par></body></smil>").toByteArray()
        // Adds a one-byte chapter1.mp3 entry; without it the SMIL points at an audio file the
        // archive lacks.
        if (audio) entries["OEBPS/chapter1.mp3"] = ByteArray(1)
        return zipOf(entries)
    }

    @Test
    fun aTtsTimelineIsReadAloudThroughTelnetroTtsSynthesizerFromAPlayer() {
        val view = newReadingView()
        val publication = view.loadExampleEpub()
        val textToSpeech = TextToSpeech(RuntimeEnvironment.getApplication(), null)
        val progress = ArrayList<Double>()
        val timeline = runOnMain {
            // Every value passed to the progress callback is collected to be checked below.
            publication.createTtsSyncMediaTimeline(publication.spine, TtsSyncMediaTimelineConfiguration(TelnetroTtsSynthesizer(textToSpeech))) { progress += it }
        }.data()
        // The callback reports twice, ending at 1.0.
        assertEquals(listOf(0.5, 1.0), progress)
        assertEquals(SyncMediaFormat.CONTENT_BLOCK_TTS, timeline.syncMediaFormat)
        // Seven segments, each spoken by one speak call once the player runs.
        assertEquals(7, timeline.segments.size)

        val engine = view.getReadingSystemEngine()
        val player = engine.createSyncMediaPlayer(timeline)
        player.addOnSyncMediaPlayerEventListener(playerListener)
        // The rate of 1.5 and the volume of 0.5 are checked after playback, as TextToSpeech's rate
        // parameter and the last volume parameter.
        player.playbackRate = 1.5
        player.volume = 0.5
        player.play()
        idleMain()
        val spoken = shadowOf(textToSpeech).spokenTextList
        assertEquals(7, spoken.size)
        assertEquals("The Light", spoken[0])
        assertEquals("The lamp burned all night, and in the morning the sea was calm again.", spoken[6])
        // Each segment logs active and then finished before the next becomes active; after the
        // last one, end is followed by paused.
        assertEquals(listOf("ready", "play", "active 0", "finished 0", "active 1"), events.take(5))
        assertEquals(listOf("finished 6", "end", "paused"), events.takeLast(3))
        assertTrue(player.atEnd)
        assertFalse(player.playing)
        // At the end, the elapsed time equals the whole timeline's approximate duration.
        assertEquals(timeline.approximateDurationMs, player.approximateElapsedTime)
        // The speech rate is read from TextToSpeech's private mParams bundle by reflection: 1.5
        // times 100 gives 150.
        assertEquals(150, ReflectionHelpers.getField<Bundle>(textToSpeech, "mParams").getInt(TextToSpeech.Engine.KEY_PARAM_RATE))
        assertEquals(0.5f, ShadowTextToSpeech.getLastParams()!!.getFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME))
        // Muting overrides the 0.5 volume, so the next speak call carries 0.
        player.muted = true
        player.play()
        idleMain()
        assertEquals(0f, ShadowTextToSpeech.getLastParams()!!.getFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME))

        // Destroying marks the player destroyed and removes it from the engine's list of players.
        engine.destroySyncMediaPlayer(player)
        assertTrue(player.destroyed)
        assertEquals(emptyList<Any>(), engine.getSyncMediaPlayers())
    }

    @Test
    fun aMediaOverlayTimelineMapsLocatorsAndPositions() {
        val view = newReadingView()
        val publication = runOnMain {
            // The edited EPUB is loaded from bytes; the cast is needed to reach
            // createMediaOverlaySyncMediaTimeline.
            view.getReadingSystemEngine().loadEpub(EpubRandomAccessDataSourceLoadConfig(BytesDataSource(mediaOverlayEpub()), session))
        } as EpubReaderPublication
        // Only the first spine document has an overlay, so the timeline is built from it alone.
        val timeline = runOnMain { publication.createMediaOverlaySyncMediaTimeline(publication.spine.take(1)) }.data()
        assertEquals(SyncMediaFormat.EPUB_MEDIA_OVERLAY, timeline.syncMediaFormat)
        assertEquals(listOf(1500, 2500), timeline.segments.map { it.approximateDurationMs })
        // An offset of 2000 ms passes segment 0's 1500 ms, leaving 2000 - 1500 = 500 ms into
        // segment 1.
        assertEquals(SyncMediaTimelinePositionData(1, 500), timeline.getTimelinePositionFromApproximateOffsetMs(2000))

        val chapter1 = "OEBPS/chapter1.xhtml"
        // Segment 1 maps to a locator in chapter 1, where the paragraph with the second clip is.
        assertEquals(SimpleLocatorData(chapter1, listOf("offset=10", "offset=92")), runOnMain { timeline.fetchLocator(SyncMediaTimelinePositionData(1, 0)) }.data())
        assertEquals(SyncMediaTimelinePositionData(1, 0), runOnMain { timeline.fetchTimelinePosition(SimpleLocatorData(chapter1, listOf("offset=20"))) }.data())
        // A locator spanning the heading and paragraph gives a range over both segments: 1, 2500
        // is the end of segment 1, which lasts 2500 ms, and 0, 0 is the start of segment 0.
        assertEquals(
            SyncMediaTimelineRangeData(SyncMediaTimelinePositionData(1, 2500), SyncMediaTimelinePositionData(0, 0)),
            runOnMain { timeline.fetchTimelineRange(SimpleLocatorData(chapter1, listOf("offset=0", "offset=50"))) }.data(),
        )
        // The second chapter has no media overlay: nothing on the timeline.
        assertNull(runOnMain { timeline.fetchTimelinePosition(SimpleLocatorData("OEBPS/chapter2.xhtml", listOf("offset=0"))) }.data())

        // Once the timeline is destroyed, its fetch calls return an error result.
        publication.destroySyncMediaTimeline(timeline)
        assertTrue(runOnMain { timeline.fetchLocator(SyncMediaTimelinePositionData(0, 0)) } is TelnetroResult.Error)
    }

    @Test
    fun theReaderViewOfAPlayerFollowsItsActiveSegment() {
        val view = newReadingView()
        val publication = view.loadExampleEpub()
        val reader = view.getReadingSystemEngine().getReaderView()
        // A renderer and documents are set before the player, so the view can move to the locators
        // the player resolves.
        reader.addRenderer(SinglePageSwipeRenderer())
        reader.readerDocuments = publication.spine
        val synthesizer = TelnetroTtsSynthesizer(TextToSpeech(RuntimeEnvironment.getApplication(), null))
        val timeline = runOnMain { publication.createTtsSyncMediaTimeline(publication.spine, TtsSyncMediaTimelineConfiguration(synthesizer)) }.data()
        val player = view.getReadingSystemEngine().createSyncMediaPlayer(timeline)
        player.addOnSyncMediaPlayerEventListener(playerListener)
        reader.syncMediaPlayer = player
        idleMain()
        // Attaching the player sends its id over the VIEW channel, where ViewStandIn records it.
        assertEquals((player as SyncMediaPlayerImpl).playerId, (view.standIn.channels[NativeBridgeChannelId.VIEW] as ViewStandIn).syncMediaPlayerId)

        // Moving the view to segment 6, the last of seven, sets the reading position to that
        // segment's locator and reports READER_VIEW_NAVIGATION as the trigger.
        player.attemptReaderViewSynchronization(SyncMediaReaderViewSynchronizationMethod.READER_VIEW_GOTO, SyncMediaTimelinePositionData(6, 0))
        idleMain()
        val last = runOnMain { timeline.fetchLocator(SyncMediaTimelinePositionData(6, 0)) }.data()
        assertEquals(last, reader.readingPosition)
        assertEquals(last, syncState!!.resolvedMediaPlayerPosition.locator)
        assertEquals(SyncMediaSyncEventTrigger.READER_VIEW_NAVIGATION, syncState!!.triggeredBy)

        // Managed synchronization (on by default) moves the view along while playing.
        events.clear()
        player.seekToTimelinePosition(SyncMediaTimelinePositionData(0, 0))
        player.play()
        idleMain()
        // Playback logs one sync event per segment, seven in all, and the view ends at the last
        // segment's locator.
        assertEquals(7, events.count { it == "sync" })
        assertEquals(last, reader.readingPosition)
        assertEquals(SyncMediaSyncEventTrigger.SYNC_MEDIA_PLAYBACK, syncState!!.triggeredBy)
    }

    @Test
    fun thePlayerPlaysPausesSeeksAndKeepsToItsRange() {
        val view = newReadingView()
        val publication = runOnMain {
            view.getReadingSystemEngine().loadEpub(EpubRandomAccessDataSourceLoadConfig(BytesDataSource(mediaOverlayEpub()), session))
        } as EpubReaderPublication
        val timeline = runOnMain { publication.createMediaOverlaySyncMediaTimeline(publication.spine.take(1)) }.data()
        val player = view.getReadingSystemEngine().createSyncMediaPlayer(timeline)
        player.addOnSyncMediaPlayerEventListener(playerListener)
        // Once the main looper runs, the newly created player is ready at the start.
        idleMain()
        assertTrue(player.ready)
        assertTrue(player.atStart)

        player.play()
        idleMain()
        assertTrue(player.playing)
        // 1600 ms passes the 1500 ms end of segment 0, so segment 1 is active when the position is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        assertEquals(SyncMediaTimelinePositionData(1, 0), player.timelinePosition)
        player.pause()
        idleMain()
        assertTrue(player.paused)
        assertEquals(listOf("ready", "play", "active 0", "finished 0", "active 1", "paused"), events)

        events.clear()
        // Going back from segment 1 lands at the start of segment 0, so the elapsed time is 0.
        player.seekToPreviousSegment()
        idleMain()
        assertEquals(listOf("seeking", "active 0", "seeked"), events)
        assertEquals(0, player.approximateElapsedTime)

        val range = ArrayList<String>()
        player.addOnSyncMediaRangeEventListener(object : OnSyncMediaRangeEventListener {
            override fun onPlaybackRangeRemoved(event: SyncMediaRangeEngineEventData) { range += "removed ${event.reason}" }
            override fun onPlaybackRangeEndReached(event: SyncMediaRangeEngineEventData) { range += "end" }
        })
        // The range covers segment 0, which lasts 1500 ms. Playing for 2000 ms reaches its end,
        // which reports end, removes the range with reason END_REACHED and stops playback. The
        // first range set gets id 0.
        val rangeData = player.setPlaybackRange(SyncMediaTimelineRangeData(SyncMediaTimelinePositionData(0, 1500), SyncMediaTimelinePositionData(0, 0))).data()
        player.play()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        assertEquals(listOf("end", "removed END_REACHED"), range)
        assertNull(player.playbackRange)
        assertFalse(player.playing)
        assertEquals(0, rangeData.id)
    }

    @Test
    fun timelinesAreRefusedForOtherPublicationsDocumentsMissingSyncMediaAndAReusedSynthesizer() {
        val view = newReadingView()
        val epub = view.loadExampleEpub() as EpubReaderPublication
        val pdf = view.loadExamplePdf()
        val synthesizer = TelnetroTtsSynthesizer(TextToSpeech(RuntimeEnvironment.getApplication(), null))
        fun tts(documents: List<ReaderDocument>) =
            runOnMain { epub.createTtsSyncMediaTimeline(documents, TtsSyncMediaTimelineConfiguration(synthesizer)) }

        // A spine from another publication is refused with InvalidReaderPublicationException.
        assertTrue(tts(pdf.spine).exception() is InvalidReaderPublicationException)
        // The PDF, and the EPUB without an overlay, both report
        // ReaderPublicationHasNoSyncMediaException.
        assertTrue(runOnMain { pdf.createTtsSyncMediaTimeline(pdf.spine, TtsSyncMediaTimelineConfiguration(synthesizer)) }.exception() is ReaderPublicationHasNoSyncMediaException)
        assertTrue(runOnMain { epub.createMediaOverlaySyncMediaTimeline(epub.spine) }.exception() is ReaderPublicationHasNoSyncMediaException)

        // The refused calls above used the same synthesizer, yet this one succeeds; the successful
        // timeline keeps it, so the next call is refused with this message.
        tts(epub.spine).data()
        assertEquals("Synthesizer already added!", tts(epub.spine).exception().message)

        // A media overlay whose audio file is missing stops the player with an error.
        val noAudio = runOnMain {
            view.getReadingSystemEngine().loadEpub(EpubRandomAccessDataSourceLoadConfig(BytesDataSource(mediaOverlayEpub(audio = false)), session))
        } as EpubReaderPublication
        // The whole spine is accepted here, though only chapter 1 has an overlay.
        val player = view.getReadingSystemEngine().createSyncMediaPlayer(runOnMain { noAudio.createMediaOverlaySyncMediaTimeline(noAudio.spine) }.data())
        player.addOnSyncMediaPlayerEventListener(playerListener)
        // Playback reaches the missing audio file, reports an error and stops.
        player.play()
        idleMain()
        assertTrue("error" in events)
        assertFalse(player.playing)
    }
}
