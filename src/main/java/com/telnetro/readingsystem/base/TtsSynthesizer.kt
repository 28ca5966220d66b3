/*
 * Contract for a speech engine: init supplies the callbacks it reports through, addUtterance hands
 * it text, and the remaining methods control playback and teardown.
 */
package com.telnetro.readingsystem.base

public interface TtsSynthesizer {
    public fun init(callbacks: TtsSynthesizerCallbacks)
    public fun play()
    public fun pause()
    public fun clearAndPause()
    public fun destroy()
    public fun setMuted(muted: Boolean)
    public fun setPlaybackRate(rate: Double)
    public fun setVolume(volume: Double)
    public fun addUtterance(utterance: TtsUtteranceData)
}
