/*
 * Holds one utterance section as an immutable value, with equality defined over all five fields.
 */
package app.reader

import com.telnetro.readingsystem.base.TtsUtteranceData
import doc.model.LocalizableString

internal class TtsUtteranceSection(
  val sectionOrderInFullData: Int,
  val charOffset: Int,
  val text: LocalizableString,
  val shouldSkip: Boolean,
  val originTtsUtteranceData: TtsUtteranceData
) {
  /**
   * Two sections are equal only when all five fields match, including the originating utterance
   * data.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is TtsUtteranceSection) return false

    if (sectionOrderInFullData != other.sectionOrderInFullData) return false
    if (charOffset != other.charOffset) return false
    if (text != other.text) return false
    if (shouldSkip != other.shouldSkip) return false
    if (originTtsUtteranceData != other.originTtsUtteranceData) return false

    return true
  }

  override fun hashCode(): Int {
    // Combines the fields in the same order that equals compares them, using a multiplier of 31,
    // so equal sections get equal hashes.
    var result = sectionOrderInFullData
    result = 31 * result + charOffset
    result = 31 * result + text.hashCode()
    result = 31 * result + (if (shouldSkip) 1 else 0)
    result = 31 * result + originTtsUtteranceData.hashCode()
    return result
  }

  /**
   * The printed label reads TtsUtteranceSectionData rather than the class name.
   */
  override fun toString(): String =
    "TtsUtteranceSectionData(" +
        "sectionOrderInFullData=$sectionOrderInFullData, " +
        "charOffset=$charOffset, " +
        "text=$text, " +
        "shouldSkip=$shouldSkip, " +
        "originTtsUtteranceData=$originTtsUtteranceData)"
}
