package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.PageProgressionTimeline

/**
 * Receive notifications about page-progression timeline calculation state.
 */
interface OnPageProgressionTimelineEventListener {
    /**
     * Called when the page-progression timeline has been recalculated.
     *
     * @param timeline The recalculated timeline, or `null`.
     */
    fun onPageProgressionTimelineRecalculated(timeline: PageProgressionTimeline?)

    /**
     * Called with progress updates while the page-progression timeline is recalculating.
     *
     * @param progress The recalculation progress.
     */
    fun onPageProgressionTimelineRecalculating(progress: Double)

    /**
     * Called when the page progression timeline visible range changes.
     *
     * @param timeline The timeline for the current visible range, or `null`.
     */
    fun onPageProgressionTimelineVisibleRangeChanged(timeline: PageProgressionTimeline?)
}
