/*
 * Each test drives a synthesizer that wraps a TextToSpeech under Robolectric and turns every
 * callback into a short string in events, so the tests can assert the order of boundaries, pauses
 * and ends. The shadow's spokenTextList shows which sentence pieces actually reached the engine.
 * Utterances are split into sentences and spoken one at a time. A skipped utterance reports only
 * its end. Pause, play and clearAndPause decide what is spoken again and what is dropped.
 */
package app.reader

import android.speech.tts.TextToSpeech
import com.telnetro.readingsystem.base.TelnetroTtsSynthesizer
import com.telnetro.readingsystem.base.TelnetroTtsSynthesizerConfigurationListener
import com.telnetro.readingsystem.base.TtsSynthesizerCallbacks
import com.telnetro.readingsystem.base.TtsUtteranceData
import doc.model.LocalizableString
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.idleMain

@RunWith(RobolectricTestRunner::class)
class TelnetroTtsSynthesizerTest {
    /**
     * Each callback adds one "kind id ..." string. The tests compare the whole list, so both the
     * order and the count of events matter.
     */
    private val events = ArrayList<String>()
    /**
     * This has no init listener. Under Robolectric the shadow records each text passed to speak.
     */
    private val textToSpeech = TextToSpeech(RuntimeEnvironment.getApplication(), null)
    private val synthesizer = TelnetroTtsSynthesizer(textToSpeech).apply {
        init(object : TtsSynthesizerCallbacks {
            override fun onUtteranceBoundary(utteranceId: Int, startOffset: Int, length: Int?) { events += "boundary $utteranceId $startOffset $length" }
            override fun onUtterancePaused(utteranceId: Int) { events += "paused $utteranceId" }
            override fun onUtteranceEnd(utteranceId: Int) { events += "end $utteranceId" }
            override fun onUtteranceError(utteranceId: Int, error: String) { events += "error $utteranceId" }
        })
    }

    /**
     * Builds utterance data with the offset first and the id second. charOffset defaults to 0, so
     * boundary offsets start at 0 unless a test gives one.
     */
    private fun utterance(id: Int, text: String, charOffset: Int = 0) = TtsUtteranceData(charOffset, id, null, LocalizableString(null, "en", text))

    @Test
    fun speaksEachSentenceOfTheUtterancesInTurnAndReportsBoundariesAndEnds() {
        val before = ArrayList<String>()
        synthesizer.onBeforeSpeak = { _, data -> before += "${data.id}" }
        synthesizer.setTelnetroTtsSynthesizerConfigurationListener(object : TelnetroTtsSynthesizerConfigurationListener {
            override fun onBeforeSpeak(textToSpeech: TextToSpeech, text: LocalizableString, utteranceData: TtsUtteranceData) { before += text.value }
            override fun onShouldSkipUtterance(ttsUtteranceData: TtsUtteranceData) = ttsUtteranceData.id == 2
        })
        // The boundaries are offset by charOffset 10. "One two. " has 9 characters and gives
        // boundary 1 10 9. "Three four." starts at 10 + 9 = 19 and has 11 characters, giving
        // boundary 1 19 11.
        synthesizer.addUtterance(utterance(1, "One two. Three four.", charOffset = 10))
        synthesizer.addUtterance(utterance(2, "Skipped."))
        synthesizer.play()
        // This is added after play yet is still spoken once the looper runs, so the queue is read
        // as playback proceeds.
        synthesizer.addUtterance(utterance(3, "Last."))
        idleMain()

        assertEquals(listOf("One two. ", "Three four.", "Last."), shadowOf(textToSpeech).spokenTextList)
        // Utterance 2 is skipped by the listener. It gets only an end event, with no boundary and
        // no spoken text.
        assertEquals(listOf("boundary 1 10 9", "boundary 1 19 11", "end 1", "end 2", "boundary 3 0 5", "end 3"), events)
        // Both hooks run before each sentence. The onBeforeSpeak property adds the id and then the
        // listener adds the sentence text, so each pair reads id, text.
        assertEquals(listOf("1", "One two. ", "1", "Three four.", "3", "Last."), before)
    }

    @Test
    fun pauseStopsTheSectionPlaySpeaksItAgainAndClearDropsTheQueue() {
        synthesizer.addUtterance(utterance(1, "First. Second."))
        synthesizer.play()
        synthesizer.pause()
        idleMain()
        // Pausing during the first sentence ("First. ", 7 characters) reports its boundary and
        // then the pause.
        assertEquals(listOf("boundary 1 0 7", "paused 1"), events)

        synthesizer.play()
        idleMain()
        // Play after a pause speaks the paused sentence again from its start, so "First. " appears
        // twice.
        assertEquals(listOf("First. ", "First. ", "Second."), shadowOf(textToSpeech).spokenTextList)
        assertEquals("end 1", events.last())

        synthesizer.pause()
        synthesizer.addUtterance(utterance(2, "Dropped."))
        synthesizer.clearAndPause()
        synthesizer.play()
        idleMain()
        // The count stays at 3: clearAndPause dropped "Dropped." before it reached the engine, and
        // the later play has nothing to speak.
        assertEquals(3, shadowOf(textToSpeech).spokenTextList.size)
    }
}
