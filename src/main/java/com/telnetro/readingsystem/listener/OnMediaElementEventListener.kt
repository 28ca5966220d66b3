package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.PublicationMediaElementEngineEventData

/**
 * Receive notifications for media elements in the current publication.
 */
interface OnMediaElementEventListener {
    /**
     * Called when a media element is ready.
     *
     * @param event The engine event data describing the media element.
     */
    fun onMediaElementReady(event: PublicationMediaElementEngineEventData)

    /**
     * Called when the media element is waiting.
     *
     * @param event The engine event data describing the media element.
     */
    fun onMediaElementWaiting(event: PublicationMediaElementEngineEventData)

    /**
     * Called after a seek operation has completed.
     *
     * @param event The engine event data describing the media element.
     */
    fun onMediaElementSeeked(event: PublicationMediaElementEngineEventData)

    /**
     * Called when playback starts.
     *
     * @param event The engine event data describing the media element.
     */
    fun onMediaElementPlay(event: PublicationMediaElementEngineEventData)

    /**
     * Called when the media element enters a paused state.
     *
     * @param event The engine event data describing the media element.
     */
    fun onMediaElementPaused(event: PublicationMediaElementEngineEventData)

    /**
     * Called when the media element's playback position changes.
     *
     * @param event The engine event data describing the media element.
     */
    fun onMediaElementCurrentTimeChanged(event: PublicationMediaElementEngineEventData)

    /**
     * Called when the media element is inside the current visible pages.
     *
     * @param event The engine event data describing the media element.
     */
    fun onMediaElementInsideVisiblePages(event: PublicationMediaElementEngineEventData)

    /**
     * Called when the media element is outside the current visible pages.
     *
     * @param event The engine event data describing the media element.
     */
    fun onMediaElementOutsideVisiblePages(event: PublicationMediaElementEngineEventData)
}
