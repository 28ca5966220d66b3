package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.LicenseEngineEventData

/**
 * Receive notifications for SDK license status changes.
 */
interface OnLicenseEventListener {
    /**
     * Called when the SDK has started a reading session.
     *
     * @param event The license event data for the started reading session.
     */
    fun onLicenseReadingSessionStarted(event: LicenseEngineEventData)

    /**
     * Called when the SDK has continued a reading session.
     *
     * @param event The license event data for the continued reading session.
     */
    fun onLicenseReadingSessionContinued(event: LicenseEngineEventData)

    /**
     * Called when a reading session is pending.
     *
     * @param event The license event data for the pending reading session.
     */
    fun onLicenseReadingSessionPending(event: LicenseEngineEventData)

    /**
     * Called when the SDK is reading as offline.
     *
     * @param event The license event data for the offline reading session.
     */
    fun onLicenseReadingSessionOffline(event: LicenseEngineEventData)

    /**
     * Called when a reading session is blocked.
     *
     * @param event The license event data for the blocked reading session.
     */
    fun onLicenseReadingSessionBlocked(event: LicenseEngineEventData)
}
