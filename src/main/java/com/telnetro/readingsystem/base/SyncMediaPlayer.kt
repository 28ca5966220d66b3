package com.telnetro.readingsystem.base

import com.telnetro.core.io.TelnetroResult
import com.telnetro.readingsystem.listener.OnSyncMediaPlayerEventListener
import com.telnetro.readingsystem.listener.OnSyncMediaRangeEventListener
import app.locator.SimpleLocatorData

/**
 * Controls synchronized media playback.
 */
public interface SyncMediaPlayer {
    /**
     * Current time position.
     */
    public val timelinePosition: SyncMediaTimelinePositionData


    /**
     * Indicates if the current position is at the beginning of the timeline or playback range.
     */
    public val atStart: Boolean

    /**
     * Indicates if the current position is at the end of the timeline or playback range.
     */
    public val atEnd: Boolean

    /**
     * Indicates if the `SyncMediaPlayer` is ready for use.
     */
    public val ready: Boolean

    /**
     * Indicates if the `SyncMediaPlayer` is playing.
     */
    public val playing: Boolean

    /**
     * Indicates if the `SyncMediaPlayer` is paused.
     */
    public val paused: Boolean

    /**
     * The playback rate.
     */
    public var playbackRate: Double

    /**
     * The playback volume.
     */
    public var volume: Double

    /**
     * Whether sound is muted.
     */
    public var muted: Boolean

    /**
     * Indicates if the `SyncMediaPlayer` is waiting for media object renderers.
     */
    public val waitingForMediaObjectRenderers: Boolean

    /**
     * Indicates if the `SyncMediaPlayer` is waiting for a media to reader view synchronization.
     */
    public val waitingForViewSynchronization: Boolean

    /**
     * Indicates if the `SyncMediaPlayer` is performing a seek.
     */
    public val seeking: Boolean

    /**
     * Indicates if the `SyncMediaPlayer` has been destroyed or not.
     */
    public val destroyed: Boolean

    /**
     * Current playback range data or `null` if no playback range exists.
     */
    public val playbackRange: SyncMediaPlaybackRangeData?

    /**
     * Approximate elapsed time relative to the entire timeline.
     */
    public val approximateElapsedTime: Int

    /**
     * Returns the timeline the player is currently using.
     */
    public val timeline: SyncMediaTimeline

    /**
     * Starts playback.
     */
    public fun play()

    /**
     * Pause playback.
     */
    public fun pause()

    /**
     * Seeks to a specific position in the timeline.
     *
     * @param data - The desired position.
     */
    public fun seekToTimelinePosition(data: SyncMediaTimelinePositionData)

    /**
     * Seeks to an approximate time on the timeline.
     *
     * @param timeMs - The approximate time in the timeline.
     */
    public fun seekToApproximateTimeMs(timeMs: Int)

    /**
     * Seeks to the next segment.
     */
    public fun seekToNextSegment(skipBetweenDifferentLocatorHrefs: Boolean = false)

    /**
     * Seeks to the previous segment.
     */
    public fun seekToPreviousSegment(skipBetweenDifferentLocatorHrefs: Boolean = false)

    /**
     * Register a new event listener for the SyncMediaPlayer.
     */
    public fun addOnSyncMediaPlayerEventListener(listener: OnSyncMediaPlayerEventListener)

    /**
     * Remove a previously added event listener.
     */
    public fun removeOnSyncMediaPlayerEventListener(listener: OnSyncMediaPlayerEventListener)

    /**
     * Register a new event listener for the playback range.
     */
    public fun addOnSyncMediaRangeEventListener(listener: OnSyncMediaRangeEventListener)

    /**
     * Remove a previously added event listener.
     */
    public fun removeOnSyncMediaRangeEventListener(listener: OnSyncMediaRangeEventListener)

    /**
     * Set (and overwrite) the current playback range.
     *
     * @param timelineRange the timeline range to set.
     * @param options (optional) options for how to set the playback range
     *
     * @returns error or range data
     * @see removePlaybackRange
     */
    public fun setPlaybackRange(
        timelineRange: SyncMediaTimelineRangeData,
        options: SyncMediaPlaybackRangeOptions = SyncMediaPlaybackRangeOptions(
            alwaysInitiallySeekToRangeStart = true,
            pauseOnRangeRemoved = false,
            removeRangeOnEndReached = true,
            seekBehaviour = SyncMediaRangeSeekBehavior.ALWAYS_REMOVE_RANGE
        ),
    ): TelnetroResult<SyncMediaPlaybackRangeData>

   /**
    * Removes the current playback range
    */
    public fun removePlaybackRange()

    /**
     * Trigger synchronization with the current reader view.
     *
     * @param method - The desired synchronization method.
     * @param timelineStartPosition - optional start position in the timeline.
     * @param timelineStartLocator - optional start locator.
     */
    public fun attemptReaderViewSynchronization(
        method: SyncMediaReaderViewSynchronizationMethod,
        timelineStartPosition: SyncMediaTimelinePositionData? = null,
        timelineStartLocator: SimpleLocatorData? = null,
    )

    /** Defines how the player waits for reader view synchronization.*/
    public var readerViewSynchronizationWaitBehavior: SyncMediaReaderViewSynchronizationWaitBehavior

    /** Defines the behaviour of the player in managed synchronization mode.*/
    public var managedReaderViewSynchronizationOptions: SyncMediaManagedReaderViewSynchronizationOptions
}
