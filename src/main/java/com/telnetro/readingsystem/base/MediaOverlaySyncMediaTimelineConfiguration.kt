package com.telnetro.readingsystem.base

import syncmedia.AudioRendererOptions

/**
 * Holds media overlay timeline settings; with no arguments, the default audio renderer options are
 * used.
 */
class MediaOverlaySyncMediaTimelineConfiguration(
    /**
     * Options to configure the underlying audio renderer used for rendering media overlay playback.
     * See the linked options class for supported properties.
     */
    val audioRendererOptions: AudioRendererOptions = AudioRendererOptions()
) {
}
