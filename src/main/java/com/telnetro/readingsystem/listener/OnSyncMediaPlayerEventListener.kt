package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.SyncMediaEngineEventData
import com.telnetro.readingsystem.base.SyncMediaErrorEngineEventData
import com.telnetro.readingsystem.base.SyncMediaReaderViewSynchronizationStateData
import com.telnetro.readingsystem.base.SyncMediaSegmentActiveEngineEventData
import com.telnetro.readingsystem.base.SyncMediaSegmentDurationChangedEngineEventData
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData
import com.telnetro.readingsystem.base.SyncMediaWaitingEngineEventData

/**
 * Receive notifications for the sync media player.
 */
interface OnSyncMediaPlayerEventListener {
    /**
     * Called when the sync media player is ready.
     */
    fun onReady()

    /**
     * Called when playback starts.
     */
    fun onPlay()

    /**
     * Called when the synchronized media player is waiting.
     *
     * @param event The sync media waiting event data.
     */
    fun onWaiting(event: SyncMediaWaitingEngineEventData)

    /**
     * Called when a seek operation begins.
     *
     * @param event The sync media event data.
     */
    fun onSeeking(event: SyncMediaEngineEventData)

    /**
     * Called when a seek operation completes.
     *
     * @param event The sync media event data.
     */
    fun onSeeked(event: SyncMediaEngineEventData)

    /**
     * Called when playback of the synchronized media is paused.
     */
    fun onPaused()

    /**
     * Called when the current segment of the synchronized media finishes playback.
     *
     * @param event The sync media event data.
     */
    fun onSegmentFinished(event: SyncMediaEngineEventData)

    /**
     * Called when the sync media player reaches the end.
     */
    fun onEndReached()

    /**
     * Called when the sync media player encounters an error.
     *
     * @param event The sync media error event data.
     */
    fun onError(event: SyncMediaErrorEngineEventData)

    /**
     * Called when the synchronized reader view state changes.
     *
     * @param state The updated synchronization state.
     */
    fun onReaderViewSynchronizationStateChanged(state: SyncMediaReaderViewSynchronizationStateData)

    /**
     * Called when the active synchronized media segment changes.
     *
     * @param event The sync media segment active event data.
     */
    fun onSegmentActive(event: SyncMediaSegmentActiveEngineEventData)

    /**
     * Called when the synchronized playback timeline position changes.
     *
     * @param data The updated timeline position.
     * @param playbackSpeed The reported playback speed.
     */
    fun onTimelinePositionChanged(data: SyncMediaTimelinePositionData, playbackSpeed: Int)
    /**
     * Called when the active synchronized media segment's duration changes.
     *
     * @param event The sync media segment duration changed event data.
     */
    fun onSegmentDurationChanged(event: SyncMediaSegmentDurationChangedEngineEventData)
}
