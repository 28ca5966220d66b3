/*
 * Holds the settings for splitting large text nodes, an on/off flag and a maximum length, and
 * writes or reads them as fields of an object the caller opens.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

data class EpubTextNodeSplitOptions(
    /**
     * Indicates whether large text nodes should be split into smaller ones.
     * @defaultValue `false`
     */
    val enableTextSplit: Boolean = false,
    /**
     * Indicates the max allowed length of text nodes.
     * @defaultValue `5000`
     */
    val maxTextNodeLength: Int = 5000,
) {
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("enableTextSplit")
        generator.writeBoolean(enableTextSplit)
        generator.writeFieldName("maxTextNodeLength")
        generator.writeNumber(maxTextNodeLength)
    }

    companion object {
        fun parse(node: ObjectNode): EpubTextNodeSplitOptions {
            // A missing key falls back to the constructor default, so {"enableTextSplit": true}
            // parses to (true, 5000).
            val enableTextSplit = node.get("enableTextSplit")

            val parsedEnableTextSplit = if (enableTextSplit == null) false else enableTextSplit.asBoolean()
            val maxTextNodeLength = node.get("maxTextNodeLength")

            // A present but non-numeric value, such as "big", becomes 0 through asInt rather than
            // 5000.
            val parsedMaxTextNodeLength = if (maxTextNodeLength == null) 5000 else maxTextNodeLength.asInt()
            return EpubTextNodeSplitOptions(parsedEnableTextSplit, parsedMaxTextNodeLength)
        }
    }
}
