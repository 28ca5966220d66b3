package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class ReaderViewScrollStateData(
    /**
     * The size of the part of the renderer that is visible.
     * The `clientHeight` here can differ from `scrollHeight`.
     */
    val rendererClientHeight: Double,
    /**
     * The current scroll position in the renderer.
     */
    val scrollTop: Double,
    /**
     * This height includes the whole scrolled content.
     * It can differ from `clientHeight`.
     */
    val scrollHeight: Double,
    /**
     * True if the renderer is currently scrolling.
     */
    val scrolling: Boolean
) {
    // MARK: - Serialization

    fun serialize(generator: JsonGenerator) {
        // All four fields are required, so serialize always writes each one and parse rejects any
        // that are absent.
        generator.writeFieldName("rendererClientHeight")
        generator.writeNumber(rendererClientHeight)
        generator.writeFieldName("scrollTop")
        generator.writeNumber(scrollTop)
        generator.writeFieldName("scrollHeight")
        generator.writeNumber(scrollHeight)
        generator.writeFieldName("scrolling")
        generator.writeBoolean(scrolling)
    }

    companion object {
        fun parse(node: ObjectNode): ReaderViewScrollStateData {
            // Only absence is an error; a present but non-numeric value is coerced to 0.0 by
            // asDouble() and passes.
            val rendererClientHeight = node.get("rendererClientHeight")?.let { childNode ->
                childNode.asDouble()
            } ?: throw IOException("JsonParser: Property missing when parsing ReaderViewScrollStateData: 'rendererClientHeight'")
            val scrollTop = node.get("scrollTop")?.let { childNode ->
                childNode.asDouble()
            } ?: throw IOException("JsonParser: Property missing when parsing ReaderViewScrollStateData: 'scrollTop'")
            val scrollHeight = node.get("scrollHeight")?.let { childNode ->
                childNode.asDouble()
            } ?: throw IOException("JsonParser: Property missing when parsing ReaderViewScrollStateData: 'scrollHeight'")
            // asBoolean() maps non-boolean values to false instead of throwing, so a wrong type
            // reads as not scrolling.
            val scrolling = node.get("scrolling")?.let { childNode ->
                childNode.asBoolean()
            } ?: throw IOException("JsonParser: Property missing when parsing ReaderViewScrollStateData: 'scrolling'")

            // No relation between the values is checked; scrollTop may exceed scrollHeight minus
            // rendererClientHeight, or be negative, and is kept as given.
            return ReaderViewScrollStateData(
                rendererClientHeight = rendererClientHeight,
                scrollTop = scrollTop,
                scrollHeight = scrollHeight,
                scrolling = scrolling
            )
        }
    }
}
