package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.SyncMediaRangeEngineEventData

/**
 * Receive notifications for sync-media playback range events.
 */
interface OnSyncMediaRangeEventListener {
    /**
     * Called when a playback range is removed.
     *
     * @param event The sync media range event data.
     */
    fun onPlaybackRangeRemoved(event: SyncMediaRangeEngineEventData)

    /**
     * Called when a playback range reaches its end.
     *
     * @param event The sync media range event data.
     */
    fun onPlaybackRangeEndReached(event: SyncMediaRangeEngineEventData)
}
