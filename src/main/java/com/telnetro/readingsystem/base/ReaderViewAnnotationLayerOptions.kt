package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Options that are applied on the annotation layer where all [ReaderViewAnnotation] are added.
 */
data class ReaderViewAnnotationLayerOptions(
    /**
     * If included, the applied class name will be added to the layer container element. Note that the class name must
     * be defined in a stylesheet file included in the ePUB.
     */
    val layerClassName: String? = null,
    /**
     * If applied, the style properties will be applied (with priority) to the annotation layer container div.
     *
     * *Example*: ```map's like {"z-index": "5"}```
     */
    val layerStyle: Map<String, String>? = null,
    /**
     * If true, the annotation layer will allow the Input System to capture input events that occur within the annotation
     * layer. This is useful when creating annotations that might contain interactive features.
     */
    val annotationInputEngineEventsEnabled: Boolean = false,
    /**
     * The z index of the annotation layer. The zIndex value will be applied to the layer container element. The default
     * value is 0.
     */
    val zIndex: Int = 0
) {
    /**
     * Writes only the fields, not the enclosing braces, so the caller must already have opened a
     * JSON object and closes it afterwards.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // A null class name is left out entirely rather than written as JSON null; parse then
        // reads the missing field back as null.
        layerClassName?.let {
            generator.writeFieldName("layerClassName")
            generator.writeString(it)
        }

        // An empty map is still written, as "layerStyle": {}, so it comes back from parse as an
        // empty map and not as null.
        layerStyle?.let {
            generator.writeFieldName("layerStyle")
            generator.writeStartObject()
            it.forEach { entry ->
                generator.writeFieldName(entry.key)
                generator.writeString(entry.value)
            }
            generator.writeEndObject()
        }

        // The boolean and zIndex are always written, even at their defaults of false and 0, unlike
        // the nullable fields above.
        generator.writeFieldName("annotationInputEngineEventsEnabled")
        generator.writeBoolean(annotationInputEngineEventsEnabled)

        generator.writeFieldName("zIndex")
        generator.writeNumber(zIndex)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ReaderViewAnnotationLayerOptions {
            return ReaderViewAnnotationLayerOptions(
                layerClassName = node.get("layerClassName")?.asText(),
                layerStyle = node.get("layerStyle")?.let {
                    // A present but non-object value, such as a string or array, fails with an
                    // IOException instead of being ignored.
                    if (it !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing layerStyleNode. Actual: $it")
                    }

                    // Each style value is read with asText, so a number like 5 becomes "5"; if a
                    // key repeats, associate keeps the last entry.
                    it.fields().asSequence().associate { innerEntry ->
                        innerEntry.key to innerEntry.value.asText()
                    }
                },
                annotationInputEngineEventsEnabled = node.get("annotationInputEngineEventsEnabled")?.asBoolean() ?: false,
                zIndex = node.get("zIndex")?.asInt() ?: 0
            )
        }
    }
}
