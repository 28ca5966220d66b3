/*
 * Mirrors one engine-side sync media player. App calls become outgoing notifications on the
 * channel, and handleNotification applies incoming engine notifications to the local state before
 * telling listeners. Every incoming notification except the synchronization-state change first
 * passes its event to follow. follow updates the timeline position and elapsed time, so atStart
 * and atEnd compare the latest reported position. Once destroyed is set, which the engine's
 * destroySyncMediaPlayer does, outgoing messages are dropped and incoming ones ignored.
 */
package app.reader

import app.channel.SyncMediaChannel
import app.locator.SimpleLocatorData
import com.telnetro.core.io.TelnetroResult
import com.telnetro.nativebridge.message.syncmedia.SyncMediaIncomingNotification
import com.telnetro.nativebridge.message.syncmedia.SyncMediaOutgoingNotification
import com.telnetro.readingsystem.base.EngineEventDataType
import com.telnetro.readingsystem.base.SyncMediaEngineEventData
import com.telnetro.readingsystem.base.SyncMediaManagedReaderViewSynchronizationOptions
import com.telnetro.readingsystem.base.SyncMediaPlaybackRangeData
import com.telnetro.readingsystem.base.SyncMediaPlaybackRangeOptions
import com.telnetro.readingsystem.base.SyncMediaPlayer
import com.telnetro.readingsystem.base.SyncMediaReaderViewSynchronizationMethod
import com.telnetro.readingsystem.base.SyncMediaReaderViewSynchronizationWaitBehavior
import com.telnetro.readingsystem.base.SyncMediaTimeline
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData
import com.telnetro.readingsystem.base.SyncMediaTimelineRangeData
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.listener.OnSyncMediaPlayerEventListener
import com.telnetro.readingsystem.listener.OnSyncMediaRangeEventListener

/**
 * The engine's player [playerId] over [timeline]. Calls go to the engine as notifications on
 * [channel]; the state follows the engine's player events, which also reach the listeners. Rate,
 * volume, muted and the synchronization settings are kept here as last set.
 */
internal class SyncMediaPlayerImpl(
    val playerId: Int,
    override val timeline: SyncMediaTimeline,
    private val channel: SyncMediaChannel,
) : SyncMediaPlayer, MediaLocator {
    /**
     * Each notification is delivered to a copy of these lists, so a listener may add or remove
     * listeners from inside its callback.
     */
    private val playerListeners = ArrayList<OnSyncMediaPlayerEventListener>()
    private val rangeListeners = ArrayList<OnSyncMediaRangeEventListener>()
    /**
     * Range ids count from 0 per player and rise by one with each setPlaybackRange call.
     */
    private var nextPlaybackRangeId = 0

    /**
     * Stays at (0, 0) until the first engine event arrives; only follow changes it afterwards.
     */
    override var timelinePosition = SyncMediaTimelinePositionData(0, 0)
        private set
    override var approximateElapsedTime = 0
        private set
    /**
     * Set by the SYNC_MEDIA_READY event and never cleared here.
     */
    override var ready = false
        private set
    /**
     * Follows the engine's PLAY and PAUSED events and any error that reports a pause. The play and
     * pause calls only send requests and do not change it.
     */
    override var playing = false
        private set
    override val paused: Boolean
        get() = !playing
    /**
     * Both waiting flags change only when a PlayerWaiting notification arrives.
     */
    override var waitingForMediaObjectRenderers = false
        private set
    override var waitingForViewSynchronization = false
        private set
    /**
     * True from a SYNC_MEDIA_SEEKING event until the next SYNC_MEDIA_SEEKED event.
     */
    override var seeking = false
        private set
    override var destroyed = false
        internal set
    /**
     * setPlaybackRange sets this at once. It is cleared only when the engine reports the removal
     * of a range with the same id, so removePlaybackRange leaves it in place until that event
     * arrives.
     */
    override var playbackRange: SyncMediaPlaybackRangeData? = null
        private set

    /**
     * At the start (end) of the playback range, or of the timeline when there is none.
     */
    override val atStart: Boolean
        get() = offsetOf(timelinePosition) <= (playbackRange?.let { offsetOf(it.range.start) } ?: 0)
    /**
     * With no range, the end is the timeline's approximate duration. For example, with a duration
     * of 60000 and the position at offset 60000, atEnd is true. The comparisons are inclusive, so
     * a position past the bound also counts.
     */
    override val atEnd: Boolean
        get() = offsetOf(timelinePosition) >= (playbackRange?.let { offsetOf(it.range.end) } ?: timeline.approximateDurationMs)

    /**
     * The setters keep the value even after destroy, although send then drops the notification.
     * The getters return the last value set, not one the engine has confirmed.
     */
    override var playbackRate = 1.0
        set(value) {
            field = value
            send(SyncMediaOutgoingNotification.PlayerSetPlaybackRate(playerId, value))
        }
    override var volume = 1.0
        set(value) {
            field = value
            send(SyncMediaOutgoingNotification.PlayerSetVolume(playerId, value))
        }
    override var muted = false
        set(value) {
            field = value
            send(SyncMediaOutgoingNotification.PlayerSetMuted(playerId, value))
        }
    override var readerViewSynchronizationWaitBehavior = SyncMediaReaderViewSynchronizationWaitBehavior.WAIT_OUTSIDE_ADJACENT
        set(value) {
            field = value
            send(SyncMediaOutgoingNotification.PlayerSetReaderViewSynchronizationWaitBehavior(playerId, value))
        }
    override var managedReaderViewSynchronizationOptions = SyncMediaManagedReaderViewSynchronizationOptions()
        set(value) {
            field = value
            send(SyncMediaOutgoingNotification.PlayerSetManagedReaderViewSynchronizationOptions(playerId, value))
        }

    /**
     * Only requests playback. playing changes when the engine's SYNC_MEDIA_PLAY event arrives.
     */
    override fun play() = send(SyncMediaOutgoingNotification.PlayerPlay(playerId))

    override fun pause() = send(SyncMediaOutgoingNotification.PlayerPause(playerId))

    override fun seekToTimelinePosition(data: SyncMediaTimelinePositionData) =
        send(SyncMediaOutgoingNotification.PlayerSeekToTimelinePosition(playerId, data))

    override fun seekToApproximateTimeMs(timeMs: Int) {
        // If the timeline gives no position for the offset, nothing is sent.
        timeline.getTimelinePositionFromApproximateOffsetMs(timeMs)?.let { seekToTimelinePosition(it) }
    }

    /**
     * The second argument is true for the next segment and false for the previous one, as in the
     * method below.
     */
    override fun seekToNextSegment(skipBetweenDifferentLocatorHrefs: Boolean) =
        send(SyncMediaOutgoingNotification.PlayerSeekToSegment(playerId, true, skipBetweenDifferentLocatorHrefs))

    override fun seekToPreviousSegment(skipBetweenDifferentLocatorHrefs: Boolean) =
        send(SyncMediaOutgoingNotification.PlayerSeekToSegment(playerId, false, skipBetweenDifferentLocatorHrefs))

    override fun addOnSyncMediaPlayerEventListener(listener: OnSyncMediaPlayerEventListener) {
        playerListeners.add(listener)
    }

    override fun removeOnSyncMediaPlayerEventListener(listener: OnSyncMediaPlayerEventListener) {
        playerListeners.remove(listener)
    }

    override fun addOnSyncMediaRangeEventListener(listener: OnSyncMediaRangeEventListener) {
        rangeListeners.add(listener)
    }

    override fun removeOnSyncMediaRangeEventListener(listener: OnSyncMediaRangeEventListener) {
        rangeListeners.remove(listener)
    }

    /**
     * The range gets its id here and replaces the current one at once; the engine reports the old
     * one's removal.
     */
    override fun setPlaybackRange(
        timelineRange: SyncMediaTimelineRangeData,
        options: SyncMediaPlaybackRangeOptions,
    ): TelnetroResult<SyncMediaPlaybackRangeData> {
        // Unlike the other calls, a destroyed player returns an error here instead of silently
        // dropping the request, and no range id is used up.
        if (destroyed) return TelnetroResult.Error(TelnetroException("The sync media player is destroyed"))
        // The id lets a later removal event be matched against the current range.
        val range = SyncMediaPlaybackRangeData(nextPlaybackRangeId++, options, timelineRange)
        playbackRange = range
        send(SyncMediaOutgoingNotification.PlayerSetPlaybackRange(playerId, range))
        return TelnetroResult.Success(range)
    }

    override fun removePlaybackRange() = send(SyncMediaOutgoingNotification.PlayerRemovePlaybackRange(playerId))

    override fun attemptReaderViewSynchronization(
        method: SyncMediaReaderViewSynchronizationMethod,
        timelineStartPosition: SyncMediaTimelinePositionData?,
        timelineStartLocator: SimpleLocatorData?,
    ) = send(SyncMediaOutgoingNotification.PlayerAttemptReaderViewSynchronization(playerId, method, timelineStartPosition, timelineStartLocator))

    override fun handleNotification(notification: SyncMediaIncomingNotification) {
        // Late notifications for a destroyed player are dropped without changing state or calling
        // listeners.
        if (destroyed) return
        val listeners = playerListeners.toList()
        when (notification) {
            is SyncMediaIncomingNotification.PlayerEvent -> {
                val event = notification.event
                // follow runs before the flags change and the listeners run, so listeners read the
                // newly reported position.
                follow(event)
                when (event.type) {
                    EngineEventDataType.SYNC_MEDIA_READY -> { ready = true; listeners.forEach { it.onReady() } }
                    EngineEventDataType.SYNC_MEDIA_PLAY -> { playing = true; listeners.forEach { it.onPlay() } }
                    EngineEventDataType.SYNC_MEDIA_PAUSED -> { playing = false; listeners.forEach { it.onPaused() } }
                    EngineEventDataType.SYNC_MEDIA_SEEKING -> { seeking = true; listeners.forEach { it.onSeeking(event) } }
                    EngineEventDataType.SYNC_MEDIA_SEEKED -> { seeking = false; listeners.forEach { it.onSeeked(event) } }
                    EngineEventDataType.SYNC_MEDIA_SEGMENT_FINISHED -> listeners.forEach { it.onSegmentFinished(event) }
                    EngineEventDataType.SYNC_MEDIA_END_REACHED -> listeners.forEach { it.onEndReached() }
                    else -> Unit
                }
            }
            is SyncMediaIncomingNotification.PlayerTimelinePositionChanged -> {
                follow(notification.event)
                listeners.forEach { it.onTimelinePositionChanged(notification.event.syncMediaTimelinePosition, notification.playbackSpeed) }
            }
            is SyncMediaIncomingNotification.PlayerWaiting -> {
                follow(notification.event)
                waitingForMediaObjectRenderers = notification.event.waitingForMediaObjectRenderers
                waitingForViewSynchronization = notification.event.waitingForReaderViewSynchronization
                listeners.forEach { it.onWaiting(notification.event) }
            }
            is SyncMediaIncomingNotification.PlayerError -> {
                follow(notification.event)
                // An error clears playing only when the engine says playback paused.
                if (notification.event.paused) playing = false
                listeners.forEach { it.onError(notification.event) }
            }
            is SyncMediaIncomingNotification.PlayerSegmentActive -> {
                follow(notification.event)
                listeners.forEach { it.onSegmentActive(notification.event) }
            }
            is SyncMediaIncomingNotification.PlayerSegmentDurationChanged -> {
                follow(notification.event)
                listeners.forEach { it.onSegmentDurationChanged(notification.event) }
            }
            is SyncMediaIncomingNotification.PlayerReaderViewSynchronizationStateChanged ->
                listeners.forEach { it.onReaderViewSynchronizationStateChanged(notification.state) }
            is SyncMediaIncomingNotification.PlayerRangeEvent -> {
                val event = notification.event
                follow(event)
                val removed = event.type == EngineEventDataType.SYNC_MEDIA_RANGE_REMOVED
                // The id check stops the removal of an older range from clearing its replacement.
                // For example, with current range 2, a removal event for range 1 leaves range 2
                // set.
                if (removed && playbackRange?.id == event.playbackRange.id) playbackRange = null
                rangeListeners.toList().forEach {
                    // Any range event other than a removal is delivered as the range's end being
                    // reached.
                    if (removed) it.onPlaybackRangeRemoved(event) else it.onPlaybackRangeEndReached(event)
                }
            }
        }
    }

    private fun follow(event: SyncMediaEngineEventData) {
        timelinePosition = event.syncMediaTimelinePosition
        approximateElapsedTime = event.approximateElapsedTimeMs
    }

    /**
     * Converts a position to the timeline's approximate milliseconds, the unit atStart and atEnd
     * compare in.
     */
    private fun offsetOf(position: SyncMediaTimelinePositionData) = timeline.getApproximateOffsetMs(position)

    /**
     * A destroyed player sends nothing: the engine has let it go.
     */
    private fun send(message: SyncMediaOutgoingNotification) {
        if (!destroyed) channel.send(message)
    }
}
