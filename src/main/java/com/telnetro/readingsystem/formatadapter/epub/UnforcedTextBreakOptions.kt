package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Options for automatic text breaks
 * @constructor The constructor is only used internally by the Telnetro SDK.
 * @property loneWidowNotFragmented Customize lone widow line setting.
 * @property orphans Customize orphans setting.
 * @property textFragmentationPenalty Indicates the weight of the penalty to apply when a text fragmentation
 *                       occurs. The higher the value, the more penalty will be applied. Negative values not allowed.
 * @property widows Customize widows setting.
 */
public data class UnforcedTextBreakOptions internal constructor (
    val loneWidowNotFragmented: UnforcedTextBreakOptionsRule? = null,
    val orphans: UnforcedTextBreakOptionsRule? = null,
    val textFragmentationPenalty: Int? = null,
    val widows: UnforcedTextBreakOptionsRule? = null
) {
    /**
     * Writes only the fields, not the enclosing braces, so the caller must open and close the
     * object. Null properties are left out entirely rather than written as JSON null, so an absent
     * key and a null value read back the same way through parse.
     */
    fun serialize(generator: JsonGenerator) {
      if (loneWidowNotFragmented != null) {
        generator.writeFieldName("loneWidowNotFragmented")
        generator.writeStartObject()
        // The nested rule also writes bare fields, which is why this method opens and closes its
        // object around the call.
        loneWidowNotFragmented.serialize(generator)
        generator.writeEndObject()
      }
      if (orphans != null) {
        generator.writeFieldName("orphans")
        generator.writeStartObject()
        orphans.serialize(generator)
        generator.writeEndObject()
      }
      if (textFragmentationPenalty != null) {
        generator.writeFieldName("textFragmentationPenalty")
        generator.writeNumber(textFragmentationPenalty)
      }
      if (widows != null) {
        generator.writeFieldName("widows")
        generator.writeStartObject()
        widows.serialize(generator)
        generator.writeEndObject()
      }
    }

    internal companion object {

        /**
         * A missing key yields a null property. An object-typed rule that is present but not an
         * object fails with IOException, while the integer penalty is never type-checked.
         */
        fun parse(node: ObjectNode): UnforcedTextBreakOptions {
            val loneWidowNotFragmented = if (node.get("loneWidowNotFragmented") == null) null else {
                if (node.get("loneWidowNotFragmented") !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing UnforcedTextBreakOptionsRule. Actual: " + node.get("loneWidowNotFragmented"))
                UnforcedTextBreakOptionsRule.parse(node.get("loneWidowNotFragmented") as ObjectNode)
            }
            val orphans = if (node.get("orphans") == null) null else {
                if (node.get("orphans") !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing UnforcedTextBreakOptionsRule. Actual: " + node.get("orphans"))
                UnforcedTextBreakOptionsRule.parse(node.get("orphans") as ObjectNode)
            }
            // asInt() does not throw on a mismatched type. A non-numeric text value or a boolean
            // false gives 0, so a malformed penalty silently becomes zero.
            val textFragmentationPenalty = if (node.get("textFragmentationPenalty") == null) null else node.get("textFragmentationPenalty").asInt()
            val widows = if (node.get("widows") == null) null else {
                if (node.get("widows") !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing UnforcedTextBreakOptionsRule. Actual: " + node.get("widows"))
                UnforcedTextBreakOptionsRule.parse(node.get("widows") as ObjectNode)
            }

            return UnforcedTextBreakOptions(loneWidowNotFragmented, orphans, textFragmentationPenalty, widows)
        }
    }
}
