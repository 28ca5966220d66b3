/*
 * Events a synthesizer reports per utterance id: boundary offsets with an optional length, pauses,
 * ends and errors.
 */
package com.telnetro.readingsystem.base

public interface TtsSynthesizerCallbacks {
    public fun onUtteranceBoundary(utteranceId: Int, startOffset: Int, length: Int?)
    public fun onUtterancePaused(utteranceId: Int)
    public fun onUtteranceEnd(utteranceId: Int)
    public fun onUtteranceError(utteranceId: Int, error: String)
}
