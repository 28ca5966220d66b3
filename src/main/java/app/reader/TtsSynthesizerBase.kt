package app.reader

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import com.telnetro.readingsystem.base.TelnetroTtsSynthesizerConfigurationListener
import com.telnetro.readingsystem.base.TtsSynthesizer
import com.telnetro.readingsystem.base.TtsSynthesizerCallbacks
import com.telnetro.readingsystem.base.TtsUtteranceData
import doc.model.LocalizableString
import java.text.BreakIterator
import java.util.Locale

/**
 * A [TtsSynthesizer] on Android's [TextToSpeech]. Each added utterance is split into sections (its
 * sentences, none longer than the engine's maximum input), which are spoken one at a time. The
 * start of each section (and each range the engine reports) goes to the callbacks as a boundary,
 * the end of an utterance's last section as the utterance's end. Character indexes count from the
 * start of the utterance's text plus its charOffset.
 */
open class TtsSynthesizerBase(private val textToSpeech: TextToSpeech) : TtsSynthesizer {
    private val mainHandler = Handler(Looper.getMainLooper())
    private val queue = ArrayDeque<TtsUtteranceSection>()
    /**
     * The section being spoken or paused. It is kept across pause so that play speaks it again.
     */
    private var current: TtsUtteranceSection? = null
    private var callbacks: TtsSynthesizerCallbacks? = null
    private var configurationListener: TelnetroTtsSynthesizerConfigurationListener? = null
    private var onBeforeSpeak: (TextToSpeech, TtsUtteranceData) -> Unit = { _, _ -> }
    private var playing = false
    private var volume = 1.0
    private var muted = false

    /**
     * The TextToSpeech id of the section being spoken; null while nothing is, so late callbacks of
     * a stopped section are dropped.
     */
    private var speechId: String? = null
    /**
     * Makes every speak call's id unique, so a late callback from an earlier speaking of the same
     * section, before a pause, does not match speechId.
     */
    private var speechCount = 0

    fun getOnBeforeSpeakInternal(): (TextToSpeech, TtsUtteranceData) -> Unit = onBeforeSpeak

    fun setOnBeforeSpeakInternal(value: (TextToSpeech, TtsUtteranceData) -> Unit) {
        onBeforeSpeak = value
    }

    fun setTelnetroTtsSynthesizerConfigurationListenerInternal(listener: TelnetroTtsSynthesizerConfigurationListener?) {
        configurationListener = listener
    }

    override fun init(callbacks: TtsSynthesizerCallbacks) {
        this.callbacks = callbacks
        // A device calls the listener on a binder thread: everything is handed to the main thread.
        textToSpeech.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onStart(utteranceId: String) {}

            override fun onDone(utteranceId: String) {
                // speechId is compared on the main thread when the post runs, not when the
                // callback arrives.
                mainHandler.post { if (utteranceId == speechId) sectionDone() }
            }

            @Suppress("OVERRIDE_DEPRECATION")
            override fun onError(utteranceId: String) {
                mainHandler.post { if (utteranceId == speechId) sectionFailed() }
            }

            override fun onRangeStart(utteranceId: String, start: Int, end: Int, frame: Int) {
                mainHandler.post {
                    val section = current
                    if (utteranceId == speechId && section != null) {
                        // The engine's range counts within the section, so the section's
                        // charOffset is added to it.
                        this@TtsSynthesizerBase.callbacks?.onUtteranceBoundary(section.originTtsUtteranceData.id, section.charOffset + start, end - start)
                    }
                }
            }
        })
    }

    override fun addUtterance(utterance: TtsUtteranceData) {
        queue.addAll(sectionsOf(utterance))
        // While paused, new sections only queue up. Speaking starts only when nothing is being
        // spoken.
        if (playing && speechId == null) speakNext()
    }

    override fun play() {
        playing = true
        // Calling play while a section is being spoken starts nothing new.
        if (speechId == null) speakNext()
    }

    /**
     * TextToSpeech cannot pause: the section is stopped, and play speaks it again from its start.
     */
    override fun pause() {
        playing = false
        // Cleared before stop, so the onDone or onError that stop may cause is dropped instead of
        // ending the section.
        speechId = null
        textToSpeech.stop()
        current?.let { callbacks?.onUtterancePaused(it.originTtsUtteranceData.id) }
    }

    override fun clearAndPause() {
        // Unlike pause, this reports neither a pause nor an utterance's end for the dropped
        // sections.
        playing = false
        speechId = null
        textToSpeech.stop()
        queue.clear()
        current = null
    }

    override fun destroy() {
        clearAndPause()
        // The listener is removed only after stop, and any late posts are already dropped because
        // speechId is null.
        textToSpeech.setOnUtteranceProgressListener(null)
        callbacks = null
    }

    override fun setMuted(muted: Boolean) {
        // Muted and volume take effect when the next section is spoken, because they travel in
        // that section's parameters.
        this.muted = muted
    }

    override fun setPlaybackRate(rate: Double) {
        textToSpeech.setSpeechRate(rate.toFloat())
    }

    override fun setVolume(volume: Double) {
        this.volume = volume
    }

    /**
     * One section per sentence, cut further where a sentence is longer than TextToSpeech takes.
     * Whether a section is skipped is asked of the configuration listener once per section.
     */
    private fun sectionsOf(utterance: TtsUtteranceData): List<TtsUtteranceSection> {
        val text = utterance.text.value
        val maxLength = TextToSpeech.getMaxSpeechInputLength()
        val sentences = BreakIterator.getSentenceInstance(utterance.text.lang?.let { Locale.forLanguageTag(it) } ?: Locale.getDefault())
        sentences.setText(text)
        val ranges = ArrayList<IntRange>()
        var start = sentences.first()
        var end = sentences.next()
        while (end != BreakIterator.DONE) {
            // For example, with maxLength 4000, a sentence spanning 0 until 9000 gives 0 until
            // 4000, 4000 until 8000 and 8000 until 9000.
            for (from in start until end step maxLength) ranges.add(from until minOf(from + maxLength, end))
            start = end
            end = sentences.next()
        }
        // Empty text still yields one section. It is blank and so skipped, which means the
        // utterance still gets its end callback.
        if (ranges.isEmpty()) ranges.add(0 until 0)
        return ranges.mapIndexed { order, range ->
            val sectionText = text.substring(range.first, range.last + 1)
            TtsUtteranceSection(
                sectionOrderInFullData = order,
                charOffset = utterance.charOffset + range.first,
                text = LocalizableString(utterance.text.dir, utterance.text.lang, sectionText),
                shouldSkip = sectionText.isBlank() || configurationListener?.onShouldSkipUtterance(utterance) == true,
                originTtsUtteranceData = utterance
            )
        }
    }

    private fun speakNext() {
        while (playing) {
            // The current section, which is set after a pause, is spoken before anything is taken
            // from the queue.
            val section = current ?: queue.removeFirstOrNull() ?: return
            current = section
            if (!section.shouldSkip) {
                speak(section)
                return
            }
            // A skipped section reports no boundary, only the utterance's end when it is the last
            // section.
            finish(section)
        }
    }

    private fun speak(section: TtsUtteranceSection) {
        val utterance = section.originTtsUtteranceData
        onBeforeSpeak(textToSpeech, utterance)
        configurationListener?.onBeforeSpeak(textToSpeech, section.text, utterance)
        // The whole section is reported as one boundary before the engine reports any of its
        // ranges.
        callbacks?.onUtteranceBoundary(utterance.id, section.charOffset, section.text.value.length)
        val params = Bundle()
        params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, if (muted) 0f else volume.toFloat())
        // For example, section 2 of utterance "u1" spoken by the 15th speak call gets the id
        // "u1:2:15".
        val id = "${utterance.id}:${section.sectionOrderInFullData}:${speechCount++}"
        speechId = id
        // QUEUE_FLUSH is used because sections are spoken one at a time, and anything still in
        // TextToSpeech's queue is dropped.
        textToSpeech.speak(section.text.value, TextToSpeech.QUEUE_FLUSH, params, id)
    }

    /**
     * The utterance ends with its last section, that is when the next queued section is another
     * utterance's.
     */
    private fun finish(section: TtsUtteranceSection) {
        current = null
        // Utterances are compared by identity, not by id.
        if (queue.firstOrNull()?.originTtsUtteranceData !== section.originTtsUtteranceData) {
            callbacks?.onUtteranceEnd(section.originTtsUtteranceData.id)
        }
    }

    private fun sectionDone() {
        speechId = null
        current?.let { finish(it) }
        speakNext()
    }

    /**
     * The failed utterance's remaining sections are dropped; speaking goes on with the next one.
     */
    private fun sectionFailed() {
        speechId = null
        val section = current ?: return
        current = null
        // Drops the failed utterance's remaining sections, which are compared by identity, so none
        // of them is spoken.
        while (queue.firstOrNull()?.originTtsUtteranceData === section.originTtsUtteranceData) queue.removeFirst()
        callbacks?.onUtteranceError(section.originTtsUtteranceData.id, "TextToSpeech failed to speak the utterance")
        speakNext()
    }
}
