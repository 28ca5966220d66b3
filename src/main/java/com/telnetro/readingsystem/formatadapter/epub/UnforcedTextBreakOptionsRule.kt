package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * Rule settings for UnforcedTextBreakOptions
 * @constructor The constructor is only used internally by the Telnetro SDK.
 * @property minLines Minimum number of lines for the rule to apply.
 * @property minLinesFromCss Indicates if the number of lines in `minLines` should be based on CSS defined limit.
 * @property penalty The weight of the penalty. The higher the value, the more penalty will be applied.
 *               Negative values not allowed.
 */
public data class UnforcedTextBreakOptionsRule internal constructor(
    val minLines: Int? = null,
    val minLinesFromCss: Boolean? = null,
    val penalty: Int? = null
) {
    /**
     * Like the parent, this emits fields only, and the caller owns the object braces. Null fields
     * are skipped.
     */
    fun serialize(generator: JsonGenerator) {
      if (minLines != null) {
        generator.writeFieldName("minLines")
        generator.writeNumber(minLines)
      }
      if (minLinesFromCss != null) {
        generator.writeFieldName("minLinesFromCss")
        generator.writeBoolean(minLinesFromCss)
      }
      if (penalty != null) {
        generator.writeFieldName("penalty")
        generator.writeNumber(penalty)
      }
    }

    internal companion object {

        fun parse(node: ObjectNode): UnforcedTextBreakOptionsRule {
            // None of these values are type-checked. asInt() and asBoolean() coerce mismatches to
            // 0 and false. For example, "minLines": "abc" parses as 0, and a JSON null value is
            // not skipped either, giving 0 or false.
            val minLines = if (node.get("minLines") == null) null else node.get("minLines").asInt()
            val minLinesFromCss = if (node.get("minLinesFromCss") == null) null else node.get("minLinesFromCss").asBoolean()
            val penalty = if (node.get("penalty") == null) null else node.get("penalty").asInt()

            return UnforcedTextBreakOptionsRule(
                minLines = minLines,
                minLinesFromCss = minLinesFromCss,
                penalty = penalty
                )
        }
    }
}
