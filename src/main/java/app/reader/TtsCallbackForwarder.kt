/*
 * Turns each utterance callback into one outgoing notification and sends it at once through
 * ttsChannel.send. Every notification carries ttsSessionId first, then the callback's own
 * arguments. The class keeps no state and filters nothing.
 */
package app.reader

import com.telnetro.nativebridge.message.tts.TtsOutgoingNotification
import com.telnetro.readingsystem.base.TtsSynthesizerCallbacks
import app.channel.TtsSynthesizerRegistry

/**
 * Forwards utterance callbacks to [ttsChannel] as outgoing TTS notifications
 * tagged with [ttsSessionId].
 */
public class TtsCallbackForwarder(
  private val ttsSessionId: Int,
  private val ttsChannel: TtsSynthesizerRegistry
) : TtsSynthesizerCallbacks {
  /**
   * The nullable length is passed through unchanged.
   */
  override fun onUtteranceBoundary(utteranceId: Int, startOffset: Int, length: Int?) {
    ttsChannel.send(
      TtsOutgoingNotification.OnUtteranceBoundary(
        ttsSessionId,
        utteranceId,
        startOffset,
        length
      )
    )
  }

  override fun onUtteranceEnd(utteranceId: Int) {
    ttsChannel.send(TtsOutgoingNotification.OnUtteranceEnd(ttsSessionId, utteranceId))
  }

  override fun onUtteranceError(utteranceId: Int, error: String) {
    ttsChannel.send(
      TtsOutgoingNotification.OnUtteranceError(ttsSessionId, utteranceId, error)
    )
  }

  override fun onUtterancePaused(utteranceId: Int) {
    ttsChannel.send(TtsOutgoingNotification.OnUtterancePaused(ttsSessionId, utteranceId))
  }
}
