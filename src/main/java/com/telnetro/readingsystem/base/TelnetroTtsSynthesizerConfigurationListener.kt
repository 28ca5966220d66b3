package com.telnetro.readingsystem.base

import android.speech.tts.TextToSpeech
import doc.model.LocalizableString

/**
 * Listener for synthesization events
 * @property onBeforeSpeak Called with an utterance text before it is being spoken
 * @property onShouldSkipUtterance Called repeatedly for each utterance, returning true skips it
 */
interface TelnetroTtsSynthesizerConfigurationListener {
  /**
   * Called with an utterance text before TtsSynthesizer speaks it
   */
  fun onBeforeSpeak(
      textToSpeech: TextToSpeech,
      text: LocalizableString,
      utteranceData: TtsUtteranceData
  )

  /**
   * Called repeatedly for each text to speech utterance which can be cancelled if returns true.
   */
  fun onShouldSkipUtterance(ttsUtteranceData: TtsUtteranceData): Boolean
}
