package com.telnetro.readingsystem.listener

/**
 * Receive notifications when navigation availability changes.
 */
interface OnCanPerformNavigationChangedListener {
    /**
     * Called when whether next navigation can be performed changes.
     *
     * @param canPerform Indicates whether next navigation is currently available.
     */
    fun onCanPerformNextChanged(canPerform: Boolean)

    /**
     * Called when whether previous navigation can be performed changes.
     *
     * @param canPerform Indicates whether previous navigation is currently available.
     */
    fun onCanPerformPreviousChanged(canPerform: Boolean)

    /**
     * Called when whether go-to navigation can be performed changes.
     *
     * @param canPerform Indicates whether navigating to a requested location is currently available.
     */
    fun onCanPerformGoToChanged(canPerform: Boolean)
}
