package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Class representing the options for annotation
 */
data class ReaderViewAnnotationOptions(
    /**
     * Class name applied to the annotation container node. Note that the class name must be defined in a stylesheet
     * file included in the ePUB.
     */
    val containerClassName: String? = null,
    /**
     * Style properties applied (with priority) to the annotation container node.
     *
     * *Example*: `map's like {"color": "yellow"}`
     */
    val containerStyle: Map<String, String>? = null,
    /**
     * Class name applied to part of an annotation rectangle that matches the location of the annotated range, eg. the
     * part of the rectangle that will appear above the matching text. Note that the class name must be defined in a
     * stylesheet file included in the ePUB.
     */
    val positionClassName: String? = null,
    /**
     * CSS properties applied (with priority) to part of an annotation rectangle that matches the location of the
     * annotated range, eg. the part of the rectangle that will appear above the matching text.
     *
     * *Example*: `map's like {"border": "1px solid yellow"}`
     */
    val positionStyle: Map<String, String>? = null,
    /**
     * Class name applied to contain the link to the position node. Note that the class name must be defined in a
     * stylesheet file included in the ePUB.
     */
    val rangeClassName: String? = null,
    /**
     * CSS properties applied (with priority) to the container node that contains the link to the position node.
     *
     * *Example*: `map's like {"display": "none"}`
     */
    val rangeStyle: Map<String, String>? = null
) {
    /**
     * Writes only the fields into an object the caller has already opened. Null fields are
     * skipped, so a default instance writes no fields at all.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        containerClassName?.let {
            generator.writeFieldName("containerClassName")
            generator.writeString(it)
        }

        // An empty map is written as {} and therefore survives a round trip as an empty map, which
        // parse keeps apart from null.
        containerStyle?.let {
            generator.writeFieldName("containerStyle")
            generator.writeStartObject()
            // Entries are written in the map's own iteration order. Every value is written as a
            // JSON string, so CSS values must already be in text form.
            it.forEach { entry ->
                generator.writeFieldName(entry.key)
                generator.writeString(entry.value)
            }
            generator.writeEndObject()
        }

        positionClassName?.let {
            generator.writeFieldName("positionClassName")
            generator.writeString(it)
        }

        positionStyle?.let {
            generator.writeFieldName("positionStyle")
            generator.writeStartObject()
            it.forEach { entry ->
                generator.writeFieldName(entry.key)
                generator.writeString(entry.value)
            }
            generator.writeEndObject()
        }

        rangeClassName?.let {
            generator.writeFieldName("rangeClassName")
            generator.writeString(it)
        }

        rangeStyle?.let {
            generator.writeFieldName("rangeStyle")
            generator.writeStartObject()
            it.forEach { entry ->
                generator.writeFieldName(entry.key)
                generator.writeString(entry.value)
            }
            generator.writeEndObject()
        }
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ReaderViewAnnotationOptions {
            // Every field is optional. A missing field gives null, which matches the way serialize
            // omits nulls, so serialize followed by parse gives back an equal instance.
            return ReaderViewAnnotationOptions(
                containerClassName = node.get("containerClassName")?.asText(),
                containerStyle = node.get("containerStyle")?.let {
                    // A style given as something other than a JSON object, such as a string, is
                    // rejected with an IOException instead of being left as null.
                    if (it !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing containerStyleNode. Actual: $it")
                    }

                    // Non-string values are turned into text by asText, so {"opacity": 1} gives
                    // "1"; a nested object gives an empty string.
                    it.fields().asSequence().associate { innerEntry ->
                        innerEntry.key to innerEntry.value.asText()
                    }
                },
                positionClassName = node.get("positionClassName")?.asText(),
                positionStyle = node.get("positionStyle")?.let {
                    if (it !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing positionStyleNode. Actual: $it")
                    }

                    it.fields().asSequence().associate { innerEntry ->
                        innerEntry.key to innerEntry.value.asText()
                    }
                },
                rangeClassName = node.get("rangeClassName")?.asText(),
                rangeStyle = node.get("rangeStyle")?.let {
                    if (it !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing rangeStyleNode. Actual: $it")
                    }

                    it.fields().asSequence().associate { innerEntry ->
                        innerEntry.key to innerEntry.value.asText()
                    }
                }
            )
        }
    }
}
