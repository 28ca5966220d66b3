/*
 * Keeps a table of speech synthesizers under integer ids. The engine drives them over the TTS
 * channel. registerSynthesizer hands out each id, and the engine's notifications carry it back as
 * ttsSessionId to reach the synthesizer they address. onDestroy tears down every registered
 * synthesizer.
 */
package app.channel

import com.telnetro.nativebridge.message.NativeBridgeChannelId
import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.nativebridge.message.tts.TtsIncomingNotification
import com.telnetro.readingsystem.base.TtsSynthesizer

class TtsSynthesizerRegistry : OutgoingChannel() {
    /**
     * Keyed by the id registerSynthesizer returned. Entries are only added there and only removed
     * all at once by onDestroy.
     */
    private val synthesizers = mutableMapOf<Int, TtsSynthesizer>()
    private var nextId = 0

    override val channelId: NativeBridgeChannelId = NativeBridgeChannelId.TTS

    /**
     * The registry destroys every synthesizer it holds before forgetting them, so callers need not
     * destroy registered ones themselves.
     */
    override fun onDestroy() {
        synthesizers.values.forEach { it.destroy() }
        synthesizers.clear()
    }

    // Assigns the next free id to the synthesizer and returns it.
    fun registerSynthesizer(synthesizer: TtsSynthesizer): Int {
        require(!synthesizers.containsValue(synthesizer)) { "Synthesizer already added!" }
        val existingId = synthesizers.asSequence().find { it.value == synthesizer }?.key
        if (existingId == null) {
            // Ids start at 0 and rise by one per registration. nextId is not reset by onDestroy,
            // so an id is not handed out twice.
            val id = nextId++
            synthesizers[id] = synthesizer
            return id
        }
        return existingId
    }

    /**
     * The engine's calls on a registered synthesizer; calls naming no registered synthesizer are
     * dropped.
     */
    override fun handleNotification(notification: NativeBridgeMessage) {
        if (notification !is TtsIncomingNotification) return
        // An unknown ttsSessionId ends the handling without error.
        val synthesizer = synthesizers[notification.ttsSessionId] ?: return
        when (notification) {
            is TtsIncomingNotification.AddUtterance -> synthesizer.addUtterance(notification.utterance)
            is TtsIncomingNotification.Play -> synthesizer.play()
            is TtsIncomingNotification.Pause -> synthesizer.pause()
            is TtsIncomingNotification.ClearAndPause -> synthesizer.clearAndPause()
            is TtsIncomingNotification.SetPlaybackRate -> synthesizer.setPlaybackRate(notification.playbackRate)
            is TtsIncomingNotification.SetVolume -> synthesizer.setVolume(notification.volume)
            is TtsIncomingNotification.SetMuted -> synthesizer.setMuted(notification.muted)
        }
    }
}
