// Engine stand-in (test classpath only): sync media. A TTS timeline has a segment per text block of
// the documents, handed one utterance at a time to the native synthesizer (TTS channel) and moved
// on by its callbacks; a media-overlay timeline has a segment per SMIL <par> (text ref and clip
// times), played on the main looper's clock. SYNC_MEDIA_TIMELINE answers the timelines' lookups and
// runs the players; READER_PUBLICATION and READING_SYSTEM_ENGINE hand on the create calls. The
// reader view whose sync media player a player is follows its active segment (a GOTO).
package standin

import android.os.Handler
import android.os.Looper
import app.locator.SimpleLocatorData
import app.resource.WebResourceMetadata
import com.fasterxml.jackson.databind.node.ObjectNode
import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationIncomingNotification
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationIncomingResponse
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationOutgoingRequest
import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineOutgoingNotification
import com.telnetro.nativebridge.message.syncmedia.SyncMediaIncomingNotification
import com.telnetro.nativebridge.message.syncmedia.SyncMediaIncomingResponse
import com.telnetro.nativebridge.message.syncmedia.SyncMediaOutgoingNotification
import com.telnetro.nativebridge.message.syncmedia.SyncMediaOutgoingRequest
import com.telnetro.nativebridge.message.tts.TtsIncomingNotification
import com.telnetro.nativebridge.message.tts.TtsOutgoingNotification
import com.telnetro.readingsystem.base.EngineEventDataType
import com.telnetro.readingsystem.base.EngineEventTargetFrameworkComponent
import com.telnetro.readingsystem.base.SyncMediaAudioRef
import com.telnetro.readingsystem.base.SyncMediaEngineEventData
import com.telnetro.readingsystem.base.SyncMediaErrorEngineEventData
import com.telnetro.readingsystem.base.SyncMediaFormat
import com.telnetro.readingsystem.base.SyncMediaObjectData
import com.telnetro.readingsystem.base.SyncMediaObjectRef
import com.telnetro.readingsystem.base.SyncMediaManagedReaderViewSynchronizationOptions
import com.telnetro.readingsystem.base.SyncMediaPlaybackRangeData
import com.telnetro.readingsystem.base.SyncMediaPlayerErrorType
import com.telnetro.readingsystem.base.SyncMediaPositionRelativeToVisibleRange
import com.telnetro.readingsystem.base.SyncMediaRangeEngineEventData
import com.telnetro.readingsystem.base.SyncMediaRangePlaybackRemoveReason
import com.telnetro.readingsystem.base.SyncMediaRangeSeekBehavior
import com.telnetro.readingsystem.base.SyncMediaReaderViewSynchronizationMethod
import com.telnetro.readingsystem.base.SyncMediaReaderViewSynchronizationStateData
import com.telnetro.readingsystem.base.SyncMediaReaderViewSynchronizationWaitBehavior
import com.telnetro.readingsystem.base.SyncMediaResolvedLocatorData
import com.telnetro.readingsystem.base.SyncMediaSegmentActiveEngineEventData
import com.telnetro.readingsystem.base.SyncMediaSegmentData
import com.telnetro.readingsystem.base.SyncMediaSegmentDurationType
import com.telnetro.readingsystem.base.SyncMediaSegmentTargetData
import com.telnetro.readingsystem.base.SyncMediaSyncEventTrigger
import com.telnetro.readingsystem.base.SyncMediaTimelineData
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData
import com.telnetro.readingsystem.base.SyncMediaTimelineRangeData
import com.telnetro.readingsystem.base.SyncMediaTtsContentBlockRef
import com.telnetro.readingsystem.base.SyncMediaTtsContentBlockRefSource
import com.telnetro.readingsystem.base.TtsUtteranceData
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.formatadapter.epub.EpubSyncMediaTextRef
import doc.model.LocalizableString
import org.w3c.dom.Element

/**
 * A stretch [start, end) of a document's text, and its audio clip (media overlay) or none (TTS);
 * [error] tells why the clip cannot be played (its text ref or audio file is not found).
 */
class StandInSegment(val documentIndex: Int, val start: Int, val end: Int, val durationMs: Int, val refs: List<SyncMediaObjectRef>, val error: String? = null)

class StandInSyncMediaTimeline(
    val publication: StandInPublication,
    val segments: List<StandInSegment>,
    val format: SyncMediaFormat,
    /** The native synthesizer the segments are spoken by (TTS only). */
    val ttsSessionId: Int? = null,
    private val mediaObjects: List<SyncMediaObjectData> = emptyList(),
) {
    val starts = segments.runningFold(0) { at, segment -> at + segment.durationMs }

    fun data() = SyncMediaTimelineData(
        starts.last(), segments.flatMap { segment -> segment.refs.map { it.type } }.distinct(), mediaObjects,
        publication.readerPublicationData.defaultLocatorUrl,
        segments.map { SyncMediaSegmentData(it.durationMs, SyncMediaSegmentDurationType.FIXED, it.documentIndex, it.refs) },
        format,
    )

    fun text(index: Int) = segments[index].let { publication.documents[it.documentIndex].text.substring(it.start, it.end) }

    fun locator(index: Int) = segments[index].let { publication.rangeLocator(it.documentIndex, it.start, it.end) }

    /** The segments a locator's range touches; a position touches the segment holding it. */
    private fun touched(locator: SimpleLocatorData): List<Int> {
        val (document, start, end) = publication.resolve(locator) ?: return emptyList()
        return segments.indices.filter { segments[it].documentIndex == document && start < segments[it].end && maxOf(end, start + 1) > segments[it].start }
    }

    fun position(locator: SimpleLocatorData) = touched(locator).firstOrNull()?.let { SyncMediaTimelinePositionData(it, 0) }

    fun range(locator: SimpleLocatorData) = touched(locator).takeIf { it.isNotEmpty() }?.let {
        SyncMediaTimelineRangeData(SyncMediaTimelinePositionData(it.last(), segments[it.last()].durationMs), SyncMediaTimelinePositionData(it.first(), 0))
    }

    companion object {
        /** Read aloud at about 15 characters a second. */
        const val MS_PER_CHARACTER = 60

        fun tts(publication: StandInPublication, documentIndexes: List<Int>, ttsSessionId: Int): StandInSyncMediaTimeline {
            val segments = documentIndexes.flatMap { document ->
                val text = publication.documents[document].text
                publication.documents[document].blocks.map { block ->
                    val source = SyncMediaTtsContentBlockRefSource(block.first, block.last + 1, "", block.first, 0)
                    val ref = SyncMediaTtsContentBlockRef(listOf(source), LocalizableString(null, null, text.substring(block.first, block.last + 1)))
                    // A segment's length is a fixed 60 ms per character, not a synthesizer's real
                    // pace. For example, a block spanning characters 0 to 9 (10 characters) gets
                    // 600 ms.
                    StandInSegment(document, block.first, block.last + 1, (block.last + 1 - block.first) * MS_PER_CHARACTER, listOf(ref))
                }
            }
            return StandInSyncMediaTimeline(publication, segments, SyncMediaFormat.CONTENT_BLOCK_TTS, ttsSessionId)
        }

        /**
         * From each document's SMIL file (its manifest item's media-overlay): a segment per <par>,
         * its text ref found in the document's text, its clip times read in milliseconds.
         */
        fun mediaOverlay(publication: StandInPublication, documentIndexes: List<Int>): StandInSyncMediaTimeline {
            val objects = ArrayList<String>()
            fun objectIndex(href: String) = objects.indexOf(href).takeIf { it >= 0 } ?: objects.size.also { objects.add(href) }
            val segments = documentIndexes.flatMap { documentIndex ->
                val document = publication.documents[documentIndex]
                val smilItem = publication.manifest[document.properties["media-overlay"]] ?: return@flatMap emptyList()
                val smilPath = StandInPublication.resolveHref(publication.opfPath, smilItem.getAttribute("href"))
                val smil = xml(checkNotNull(publication.entry(smilPath)))
                val xhtml = xml(checkNotNull(publication.entry(document.href)))
                var cursor = 0
                smil.descendants("par").mapIndexed { parIndex, par ->
                    val textSrc = par.descendants("text").first().getAttribute("src")
                    val audio = par.descendants("audio").first()
                    val id = textSrc.substringAfter('#')
                    val element = elementById(xhtml, id)
                    val elementText = element?.textContent.orEmpty().replace(Regex("\\s+"), " ").trim()
                    val start = document.text.indexOf(elementText, cursor).takeIf { it >= 0 } ?: cursor
                    cursor = start + elementText.length
                    val clipBegin = milliseconds(audio.getAttribute("clipBegin"))
                    val clipEnd = milliseconds(audio.getAttribute("clipEnd"))
                    val audioHref = StandInPublication.resolveHref(smilPath, audio.getAttribute("src"))
                    val error = when {
                        element == null -> "No element #$id in ${document.href}"
                        publication.entry(audioHref) == null -> "No audio file $audioHref"
                        else -> null
                    }
                    StandInSegment(documentIndex, start, cursor, clipEnd - clipBegin, listOf(
                        EpubSyncMediaTextRef(listOf(parIndex), 0, objectIndex(document.href), "#$id"),
                        SyncMediaAudioRef(clipEnd, objectIndex(audioHref), clipBegin),
                    ), error)
                }
            }
            val mediaObjects = objects.map { SyncMediaObjectData(null, WebResourceMetadata(true, null, it, publication.entry(it)?.size?.toLong(), it)) }
            return StandInSyncMediaTimeline(publication, segments, SyncMediaFormat.EPUB_MEDIA_OVERLAY, mediaObjects = mediaObjects)
        }

        private fun elementById(root: Element, id: String): Element? =
            (listOf(root) + root.descendants("*")).firstOrNull { it.getAttribute("id") == id }

        /** A SMIL clock value ("1.5s", "500ms", "0:00:01.5") in milliseconds. */
        private fun milliseconds(value: String): Int = when {
            value.endsWith("ms") -> value.removeSuffix("ms").toDouble().toInt()
            value.endsWith("s") -> (value.removeSuffix("s").toDouble() * 1000).toInt()
            else -> (value.split(':').fold(0.0) { total, part -> total * 60 + part.toDouble() } * 1000).toInt()
        }
    }
}

/**
 * A player over a timeline. Its state changes are told to the native side as player events. The
 * reader view showing it is moved to its active segment on an attempt to synchronize, and on each
 * segment while playing with managed synchronization enabled.
 */
class StandInPlayer(val id: Int, val timeline: StandInSyncMediaTimeline, private val channel: SyncMediaStandIn) {
    var segment = 0
        private set
    var playing = false
        private set
    var playbackRate = 1.0
        private set
    private var offsetMs = 0
    private var range: SyncMediaPlaybackRangeData? = null
    private val handler = Handler(Looper.getMainLooper())
    private val finishClip = Runnable { finishSegment() }

    // The synchronization settings the native side last set.
    var waitBehavior = SyncMediaReaderViewSynchronizationWaitBehavior.WAIT_OUTSIDE_ADJACENT
        private set
    var managedSynchronization = SyncMediaManagedReaderViewSynchronizationOptions()
        private set

    private fun position() = SyncMediaTimelinePositionData(segment, offsetMs)

    private fun event(type: EngineEventDataType) =
        SyncMediaEngineEventData(type = type, approximateElapsedTimeMs = timeline.starts[minOf(segment, timeline.segments.size)] + offsetMs, syncMediaTimelinePosition = position())

    private fun tell(message: SyncMediaIncomingNotification) = channel.engine.notify(NativeBridgeChannelId.SYNC_MEDIA_TIMELINE, message)

    private fun tellEvent(type: EngineEventDataType) = tell(SyncMediaIncomingNotification.PlayerEvent(id, event(type)))

    private fun tts(message: (Int) -> TtsIncomingNotification) {
        timeline.ttsSessionId?.let { channel.engine.notify(NativeBridgeChannelId.TTS, message(it)) }
    }

    private fun tellRange(type: EngineEventDataType, reason: SyncMediaRangePlaybackRemoveReason?) {
        val playbackRange = range ?: return
        if (type == EngineEventDataType.SYNC_MEDIA_RANGE_REMOVED) range = null
        tell(SyncMediaIncomingNotification.PlayerRangeEvent(id, SyncMediaRangeEngineEventData(
            type = type, approximateElapsedTimeMs = event(type).approximateElapsedTimeMs, syncMediaTimelinePosition = position(),
            playbackRange = playbackRange, reason = reason,
        )))
    }

    fun ready() = tellEvent(EngineEventDataType.SYNC_MEDIA_READY)

    /** Makes the segment the active one, and plays it when playing. */
    private fun enter(index: Int, trigger: SyncMediaSyncEventTrigger = SyncMediaSyncEventTrigger.SYNC_MEDIA_PLAYBACK) {
        segment = index
        offsetMs = 0
        handler.removeCallbacks(finishClip)
        val target = SyncMediaSegmentTargetData(
            EngineEventTargetFrameworkComponent.READER_DOCUMENT, timeline.locator(index),
            timeline.publication.documents[timeline.segments[index].documentIndex].mediaType, null,
            readerDocumentIndexInSpine = timeline.segments[index].documentIndex,
        )
        tell(SyncMediaIncomingNotification.PlayerSegmentActive(id, SyncMediaSegmentActiveEngineEventData(
            type = EngineEventDataType.SYNC_MEDIA_SEGMENT_ACTIVE, approximateElapsedTimeMs = timeline.starts[index],
            syncMediaTimelinePosition = position(), segmentIndex = index, targets = listOf(target),
        )))
        positionChanged()
        if (playing && managedSynchronization.enabled) synchronize(trigger)
        if (playing) speak()
    }

    /**
     * When the reader view's player is this one, moves the view to the active segment as a GOTO
     * does; the view then reads there, with the segment visible.
     */
    private fun synchronize(trigger: SyncMediaSyncEventTrigger) {
        val view = channel.engine.channels[NativeBridgeChannelId.VIEW] as ViewStandIn
        if (view.syncMediaPlayerId != id || segment !in timeline.segments.indices) return
        val locator = timeline.locator(segment)
        val visibleRange = view.goToForSyncMedia(locator)?.let { timeline.range(it) } ?: return
        val documentIndex = timeline.segments[segment].documentIndex
        tell(SyncMediaIncomingNotification.PlayerReaderViewSynchronizationStateChanged(id, SyncMediaReaderViewSynchronizationStateData(
            SyncMediaPositionRelativeToVisibleRange.VISIBLE, null, null,
            SyncMediaResolvedLocatorData(locator, documentIndex, position()),
            SyncMediaResolvedLocatorData(locator, documentIndex, SyncMediaTimelinePositionData(segment, 0)),
            trigger, visibleRange,
        )))
    }

    /** The player stops on an error. */
    private fun fail(type: SyncMediaPlayerErrorType, error: String) {
        tell(SyncMediaIncomingNotification.PlayerError(id, SyncMediaErrorEngineEventData(
            type = EngineEventDataType.SYNC_MEDIA_ERROR, approximateElapsedTimeMs = event(EngineEventDataType.SYNC_MEDIA_ERROR).approximateElapsedTimeMs,
            syncMediaTimelinePosition = position(), error = error, errorMessage = error, errorType = type, paused = true, segmentIndex = segment,
        )))
        pause()
    }

    private fun speak() {
        if (timeline.ttsSessionId == null) {
            timeline.segments[segment].error?.let { return fail(SyncMediaPlayerErrorType.MEDIA_LOAD_ERROR, it) }
            // No audio is played here: the clip's remaining time, divided by the playback rate, is
            // waited out on the main looper before the segment finishes. For example, a 3000 ms
            // clip at rate 2.0 finishes after 1500 ms. A real media-overlay player plays the audio
            // file itself.
            handler.postDelayed(finishClip, ((timeline.segments[segment].durationMs - offsetMs) / playbackRate).toLong())
            return
        }
        tts { TtsIncomingNotification.ClearAndPause(it) }
        tts { TtsIncomingNotification.AddUtterance(it, TtsUtteranceData(0, segment, null, LocalizableString(null, null, timeline.text(segment)))) }
        tts { TtsIncomingNotification.Play(it) }
    }

    private fun positionChanged() = tell(SyncMediaIncomingNotification.PlayerTimelinePositionChanged(
        id, event(EngineEventDataType.SYNC_MEDIA_TIMELINE_POSITION_CHANGED), (playbackRate * 100).toInt(),
    ))

    private fun finishSegment() {
        tellEvent(EngineEventDataType.SYNC_MEDIA_SEGMENT_FINISHED)
        val playbackRange = range
        if (playbackRange != null && segment >= playbackRange.range.end.segmentIndex) {
            tellRange(EngineEventDataType.SYNC_MEDIA_RANGE_END_REACHED, null)
            if (playbackRange.options.removeRangeOnEndReached) tellRange(EngineEventDataType.SYNC_MEDIA_RANGE_REMOVED, SyncMediaRangePlaybackRemoveReason.END_REACHED)
            pause()
        } else if (segment + 1 < timeline.segments.size) {
            enter(segment + 1)
        } else {
            segment = timeline.segments.size
            offsetMs = 0
            positionChanged()
            tellEvent(EngineEventDataType.SYNC_MEDIA_END_REACHED)
            pause()
        }
    }

    fun play() {
        if (playing) return
        if (segment >= timeline.segments.size) segment = 0
        playing = true
        tellEvent(EngineEventDataType.SYNC_MEDIA_PLAY)
        enter(segment)
    }

    fun pause() {
        if (!playing) return
        playing = false
        handler.removeCallbacks(finishClip)
        tts { TtsIncomingNotification.Pause(it) }
        tellEvent(EngineEventDataType.SYNC_MEDIA_PAUSED)
    }

    fun seek(target: SyncMediaTimelinePositionData) {
        var index = target.segmentIndex.coerceIn(0, timeline.segments.size - 1)
        range?.let { playbackRange ->
            val inside = index in playbackRange.range.start.segmentIndex..playbackRange.range.end.segmentIndex
            when (playbackRange.options.seekBehaviour) {
                SyncMediaRangeSeekBehavior.ALWAYS_REMOVE_RANGE -> tellRange(EngineEventDataType.SYNC_MEDIA_RANGE_REMOVED, SyncMediaRangePlaybackRemoveReason.SEEK)
                SyncMediaRangeSeekBehavior.REMOVE_IF_OUTSIDE_RANGE ->
                    if (!inside) tellRange(EngineEventDataType.SYNC_MEDIA_RANGE_REMOVED, SyncMediaRangePlaybackRemoveReason.SEEK)
                SyncMediaRangeSeekBehavior.CLAMP_TO_RANGE -> index = index.coerceIn(playbackRange.range.start.segmentIndex, playbackRange.range.end.segmentIndex)
            }
        }
        tellEvent(EngineEventDataType.SYNC_MEDIA_SEEKING)
        enter(index, SyncMediaSyncEventTrigger.SYNC_MEDIA_SEEK)
        tellEvent(EngineEventDataType.SYNC_MEDIA_SEEKED)
    }

    /** The next (previous) segment, or the first one of another document when skipping. */
    fun seekToSegment(next: Boolean, skipToOtherDocument: Boolean) {
        val step = if (next) 1 else -1
        var index = segment + step
        val document = timeline.segments.getOrNull(segment)?.documentIndex
        while (skipToOtherDocument && timeline.segments.getOrNull(index)?.documentIndex == document) index += step
        if (!skipToOtherDocument || next) return seek(SyncMediaTimelinePositionData(index, 0))
        val previousDocument = timeline.segments.getOrNull(index)?.documentIndex
        while (index > 0 && timeline.segments[index - 1].documentIndex == previousDocument) index--
        seek(SyncMediaTimelinePositionData(index, 0))
    }

    fun setPlaybackRange(playbackRange: SyncMediaPlaybackRangeData) {
        tellRange(EngineEventDataType.SYNC_MEDIA_RANGE_REMOVED, SyncMediaRangePlaybackRemoveReason.RANGE_REPLACED)
        range = playbackRange
        if (playbackRange.options.alwaysInitiallySeekToRangeStart) {
            tellEvent(EngineEventDataType.SYNC_MEDIA_SEEKING)
            enter(playbackRange.range.start.segmentIndex)
            tellEvent(EngineEventDataType.SYNC_MEDIA_SEEKED)
        }
    }

    fun notification(message: SyncMediaOutgoingNotification) {
        when (message) {
            is SyncMediaOutgoingNotification.PlayerPlay -> play()
            is SyncMediaOutgoingNotification.PlayerPause -> pause()
            is SyncMediaOutgoingNotification.PlayerSeekToTimelinePosition -> seek(message.position)
            is SyncMediaOutgoingNotification.PlayerSeekToSegment -> seekToSegment(message.next, message.skipBetweenDifferentLocatorHrefs)
            is SyncMediaOutgoingNotification.PlayerSetPlaybackRate -> {
                playbackRate = message.playbackRate
                tts { TtsIncomingNotification.SetPlaybackRate(it, message.playbackRate) }
            }
            is SyncMediaOutgoingNotification.PlayerSetVolume -> tts { TtsIncomingNotification.SetVolume(it, message.volume) }
            is SyncMediaOutgoingNotification.PlayerSetMuted -> tts { TtsIncomingNotification.SetMuted(it, message.muted) }
            is SyncMediaOutgoingNotification.PlayerSetPlaybackRange -> setPlaybackRange(message.playbackRange)
            is SyncMediaOutgoingNotification.PlayerRemovePlaybackRange ->
                tellRange(EngineEventDataType.SYNC_MEDIA_RANGE_REMOVED, SyncMediaRangePlaybackRemoveReason.APP_GENERATED)
            // A given start is sought first.
            is SyncMediaOutgoingNotification.PlayerAttemptReaderViewSynchronization -> {
                (message.timelineStartPosition ?: message.timelineStartLocator?.let { timeline.position(it) })?.let { seek(it) }
                synchronize(
                    if (message.method == SyncMediaReaderViewSynchronizationMethod.SYNC_MEDIA_SEEK) SyncMediaSyncEventTrigger.SYNC_MEDIA_SEEK
                    else SyncMediaSyncEventTrigger.READER_VIEW_NAVIGATION
                )
            }
            is SyncMediaOutgoingNotification.PlayerSetReaderViewSynchronizationWaitBehavior -> waitBehavior = message.waitBehavior
            is SyncMediaOutgoingNotification.PlayerSetManagedReaderViewSynchronizationOptions -> managedSynchronization = message.options
        }
    }

    /** The synthesizer's callbacks on this player's utterance: a boundary moves the position, the end moves on, an error stops. */
    fun onTts(message: TtsOutgoingNotification) {
        if (!playing || message.utteranceId != segment) return
        when (message) {
            is TtsOutgoingNotification.OnUtteranceBoundary -> {
                offsetMs = message.charIndex * StandInSyncMediaTimeline.MS_PER_CHARACTER
                positionChanged()
            }
            is TtsOutgoingNotification.OnUtteranceEnd -> finishSegment()
            is TtsOutgoingNotification.OnUtteranceError -> fail(SyncMediaPlayerErrorType.UNKNOWN_ERROR, message.errorMessage)
            else -> Unit
        }
    }

    fun destroy() {
        playing = false
        handler.removeCallbacks(finishClip)
        tts { TtsIncomingNotification.ClearAndPause(it) }
    }
}

/**
 * SYNC_MEDIA_TIMELINE: the timelines (by id) and their lookups, and the players (by id) with their
 * calls.
 */
class SyncMediaStandIn(val engine: StandInEngine) : StandInChannel {
    override val channelId = NativeBridgeChannelId.SYNC_MEDIA_TIMELINE

    val timelines = HashMap<Int, StandInSyncMediaTimeline>()
    val players = HashMap<Int, StandInPlayer>()

    private fun timeline(id: Int) = timelines[id] ?: throw TelnetroException("No sync media timeline $id")

    override suspend fun request(message: ObjectNode): NativeBridgeMessage = when (message.get("type").asText()) {
        "ISyncMediaFetchLocatorRequest" -> SyncMediaOutgoingRequest.FetchLocator.parse(message).let { request ->
            val timeline = timeline(request.timelineId)
            SyncMediaIncomingResponse.FetchLocator(request.timelinePositionData.segmentIndex.takeIf { it in timeline.segments.indices }?.let { timeline.locator(it) })
        }
        "ISyncMediaFetchTimelinePositionRequest" -> SyncMediaOutgoingRequest.FetchTimelinePosition.parse(message).let {
            SyncMediaIncomingResponse.FetchTimelinePosition(timeline(it.timelineId).position(it.locator))
        }
        "ISyncMediaFetchTimelineRangeRequest" -> SyncMediaOutgoingRequest.FetchTimelineRange.parse(message).let {
            SyncMediaIncomingResponse.FetchTimelineRange(timeline(it.timelineId).range(it.locator))
        }
        else -> super.request(message)
    }

    override fun notification(message: ObjectNode) {
        val notification = SyncMediaOutgoingNotification.parse(message)
        players[notification.playerId]?.notification(notification)
    }

    /**
     * READER_PUBLICATION's timeline requests: the timeline is built, its progress told a document
     * at a time.
     */
    fun createTimeline(message: ObjectNode): NativeBridgeMessage = when (message.get("type").asText()) {
        "IReaderPublicationCreateTtsSyncMediaTimelineRequest" -> ReaderPublicationOutgoingRequest.CreateTtsSyncMediaTimeline.parse(message).let {
            ReaderPublicationIncomingResponse.CreateTtsSyncMediaTimeline(createTimeline(it.syncMediaTimelineId, it.publicationId, it.readerDocumentIndexes) { publication ->
                StandInSyncMediaTimeline.tts(publication, it.readerDocumentIndexes, it.ttsSynthesizerId)
            }.data())
        }
        else -> ReaderPublicationOutgoingRequest.CreateEpubSyncMediaTimeline.parse(message).let {
            ReaderPublicationIncomingResponse.CreateEpubSyncMediaTimeline(createTimeline(it.syncMediaTimelineId, it.publicationId, it.readerDocumentIndexes) { publication ->
                StandInSyncMediaTimeline.mediaOverlay(publication, it.readerDocumentIndexes)
            }.data())
        }
    }

    private fun createTimeline(timelineId: Int, publicationId: Int, documentIndexes: List<Int>, build: (StandInPublication) -> StandInSyncMediaTimeline): StandInSyncMediaTimeline {
        val publication = engine.publications[publicationId] ?: throw TelnetroException("No publication $publicationId")
        documentIndexes.forEachIndexed { done, _ ->
            engine.notify(NativeBridgeChannelId.READER_PUBLICATION,
                ReaderPublicationIncomingNotification.SyncMediaTimelineCreateProgress(timelineId, (done + 1).toDouble() / documentIndexes.size))
        }
        return build(publication).also { timelines[timelineId] = it }
    }

    /** READING_SYSTEM_ENGINE's player notifications. */
    fun playerNotification(message: ObjectNode) {
        when (message.get("type").asText()) {
            "IReadingSystemEngineCreateSyncMediaPlayerNotification" -> ReadingSystemEngineOutgoingNotification.CreateSyncMediaPlayer.parse(message).let {
                players[it.playerId] = StandInPlayer(it.playerId, timeline(it.syncMediaTimelineId), this).also { player -> player.ready() }
            }
            "IReadingSystemEngineDestroySyncMediaPlayerNotification" ->
                players.remove(ReadingSystemEngineOutgoingNotification.DestroySyncMediaPlayer.parse(message).playerId)?.destroy()
        }
    }
}

/**
 * TTS: the native synthesizers' callbacks, handed to the player whose timeline speaks through that
 * synthesizer.
 */
class TtsStandIn(private val engine: StandInEngine) : StandInChannel {
    override val channelId = NativeBridgeChannelId.TTS

    /** Every callback the native synthesizers sent, in order. */
    val callbacks = ArrayList<TtsOutgoingNotification>()

    override fun notification(message: ObjectNode) {
        val notification = TtsOutgoingNotification.parse(message)
        callbacks.add(notification)
        val syncMedia = engine.channels[NativeBridgeChannelId.SYNC_MEDIA_TIMELINE] as SyncMediaStandIn
        syncMedia.players.values.filter { it.timeline.ttsSessionId == notification.ttsSessionId }.forEach { it.onTts(notification) }
    }
}
