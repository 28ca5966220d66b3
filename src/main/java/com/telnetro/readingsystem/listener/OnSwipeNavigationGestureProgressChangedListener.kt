package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.SwipeNavigationGestureProgressEngineEventData

/**
 * Receive notifications while a swipe navigation gesture progresses.
 */
fun interface OnSwipeNavigationGestureProgressChangedListener {
    /**
     * Called as the swipe navigation gesture progresses.
     *
     * @param event The gesture progress event data.
     */
    fun onSwipeNavigationGestureProgressChanged(event: SwipeNavigationGestureProgressEngineEventData)
}
