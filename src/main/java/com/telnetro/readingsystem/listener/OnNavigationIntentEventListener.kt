package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.NavigationIntentEngineEventData

/**
 * Receive navigation intent requests.
 */
fun interface OnNavigationIntentEventListener {
    /**
     * Called when navigation is requested.
     *
     * @param event The navigation intent event data.
     */
    fun onNavigationIntent(event: NavigationIntentEngineEventData)
}
