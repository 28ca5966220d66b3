package com.telnetro.readingsystem.base

import android.speech.tts.TextToSpeech
import app.reader.TtsSynthesizerBase

/**
 * Configure the Text To Speech and add an action that runs before the synthesizer speaks.
 */
class TelnetroTtsSynthesizer(textToSpeech: TextToSpeech) :
  TtsSynthesizerBase(textToSpeech) {

  /**
   * The callback that is called before synthesizer speaks an utterance
   */
  var onBeforeSpeak: (textToSpeech: TextToSpeech, utteranceData: TtsUtteranceData) -> Unit
    get() = super.getOnBeforeSpeakInternal()
    set(value) {
      // Getter and setter both go through the base class, so the callback is stored there and not
      // in a backing field.
      super.setOnBeforeSpeakInternal(value)
    }

  /**
   * Set a listener to get call backs to configure the text to speech synthesizer.
   *
   * @param listener
   */
  fun setTelnetroTtsSynthesizerConfigurationListener(listener: TelnetroTtsSynthesizerConfigurationListener?) {
    // Null is accepted.
    super.setTelnetroTtsSynthesizerConfigurationListenerInternal(listener)
  }

}
