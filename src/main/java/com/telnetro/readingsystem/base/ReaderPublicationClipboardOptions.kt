/*
 * Holds a publication's copy settings and converts them to and from JSON with Jackson. serialize
 * writes only the three fields, so the caller must open and close the enclosing object. parse
 * reads an ObjectNode, never throws, and fills in defaults for absent keys.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

public data class ReaderPublicationClipboardOptions(
    /** Whether to allow copy */
    val allowCopy: Boolean = true,
    /** Optional text to be added before any selected text when copying */
    val textToPrependOnCopy: String? = null,
    /** Optional text to be added after any selected text when copying */
    val textToAppendOnCopy: String? = null
) {
    public fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("allowCopy")
        generator.writeBoolean(allowCopy)

        // A null text is written as an explicit JSON null rather than left out, so both text keys
        // are always present in the output.
        if (textToPrependOnCopy != null) {
            generator.writeFieldName("textToPrependOnCopy")
            generator.writeString(textToPrependOnCopy)
        } else {
            generator.writeNullField("textToPrependOnCopy")
        }

        if (textToAppendOnCopy != null) {
            generator.writeFieldName("textToAppendOnCopy")
            generator.writeString(textToAppendOnCopy)
        } else {
            generator.writeNullField("textToAppendOnCopy")
        }
    }

    public companion object {
        public fun parse(node: ObjectNode): ReaderPublicationClipboardOptions {
            // An absent key yields true, matching the constructor default.
            val allowCopy = node.get("allowCopy")?.asBoolean() ?: true
            // An absent key and a JSON null both give null; any other node is read through asText.
            val textToPrependOnCopy = node.get("textToPrependOnCopy")?.let {
                it.takeIf { !it.isNull }?.asText()
            }
            val textToAppendOnCopy = node.get("textToAppendOnCopy")?.let {
                it.takeIf { !it.isNull }?.asText()
            }
            return ReaderPublicationClipboardOptions(allowCopy, textToPrependOnCopy, textToAppendOnCopy)
        }
    }
}
