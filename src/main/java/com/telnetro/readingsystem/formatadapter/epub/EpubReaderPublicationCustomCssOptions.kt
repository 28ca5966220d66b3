package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode

data class EpubReaderPublicationCustomCssOptions(
    /** Should the `@telnetro/normalize.css` package be injected. */
    val enableNormalizeCss: Boolean = true,
    /** Injection points relative to the built-in injections performed by the reading system that should be inserted
     *  last in the `<head>` element of publication resources (last is after the built-in injections). The provided
     *  strings will be inserted as-is, please ensure that they are correctly formatted HTML (starting/ending) HTML tags
     *  are required such as `<script></script>`. */
    val injectionPointEnd: List<String> = listOf(),
    /** Injection points relative to the built-in injections performed by the reading system that should be inserted
     *  first in the `<head>` element of publication resources (but after `<title>` elements) The provided strings will
     *  be inserted as-is, please ensure that they are correctly formatted HTML (starting/ending) HTML tags are
     *  required such as `<script></script>`. */
    val injectionPointStart: List<String> = listOf()
) {

    /**
     * Writes only field name/value pairs; the caller must open and close the enclosing JSON object
     * around this call. Fields are written in a fixed order, and both lists are always written,
     * even when empty.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("enableNormalizeCss")
        generator.writeBoolean(this.enableNormalizeCss)
        run {
            generator.writeFieldName("injectionPointEnd")
            generator.writeStartArray()
            for (entry in this.injectionPointEnd) {
                generator.writeString(entry)
            }
            generator.writeEndArray()
        }
        run {
            generator.writeFieldName("injectionPointStart")
            generator.writeStartArray()
            for (entry in this.injectionPointStart) {
                generator.writeString(entry)
            }
            generator.writeEndArray()
        }
    }

    companion object {
        /**
         * Missing fields fall back to the same defaults as the constructor, so parse(serialize(x))
         * gives back an equal object. A field present with the wrong JSON type is not rejected
         * here.
         */
        fun parse(node: ObjectNode): EpubReaderPublicationCustomCssOptions {
            val enableNormalizeCssSource = node.get("enableNormalizeCss")
            val enableNormalizeCssValue = if (enableNormalizeCssSource == null)
                true
            else
                enableNormalizeCssSource.asBoolean()
            val injectionPointEndSource: JsonNode? = node.get("injectionPointEnd")
            val injectionPointEndValue = if (injectionPointEndSource == null)
                listOf()
            else
                injectionPointEndSource.map { entry -> entry.asText() }
            val injectionPointStartSource: JsonNode? = node.get("injectionPointStart")
            val injectionPointStartValue = if (injectionPointStartSource == null)
                listOf()
            else
                injectionPointStartSource.map { entry -> entry.asText() }
            return EpubReaderPublicationCustomCssOptions(enableNormalizeCssValue, injectionPointEndValue, injectionPointStartValue)
        }
    }
}
