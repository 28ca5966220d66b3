package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.NavigationEndedEngineEventData
import com.telnetro.readingsystem.base.NavigationStartedEngineEventData

/**
 * Receive navigation lifecycle notifications.
 */
interface OnNavigationStateChangedListener {
    /**
     * Called when a navigation operation has started.
     *
     * @param event The navigation started event data.
     */
    fun onNavigationStarted(event: NavigationStartedEngineEventData)

    /**
     * Called when a navigation operation has ended.
     *
     * @param event The navigation ended event data.
     */
    fun onNavigationEnded(event: NavigationEndedEngineEventData)
}
