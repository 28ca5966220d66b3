/*
 * Converts resource-provider settings between a Jackson tree and a JSON stream: parse builds the
 * record from an ObjectNode, and serialize writes the same four fields back through a
 * JsonGenerator. All four properties must be present on input, and serialize always emits all
 * four. A null manifest is written as an explicit JSON null, which parse turns back into null, so
 * the value round-trips.
 */
package com.telnetro.nativebridge.message.readingsystemengine

import app.resource.ResourceMetadata
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * As a data class it gets structural equality, which compares the manifest element by element.
 */
internal data class NativeResourceProviderOptions(
    val id: Int,
    /**
     * The dependencies that are part of this publications manifest.
     */
    val resourceManifest: List<ResourceMetadata>?,
    val useXTelnetroRangeHeader: Boolean,
    val allowRequestsFromHtmlElements: Boolean,
) {
    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): NativeResourceProviderOptions {
            // A present but null or non-numeric value does not throw, because Jackson's asInt
            // returns 0 for it, so {"id": null} gives id 0.
            val id = node.get("id")?.asInt()
                ?: throw IOException("JsonParser: Property missing when parsing NativeResourceProviderOptions: 'id'")
            val resourceManifestNode = node.get("resourceManifest")
                ?: throw IOException("JsonParser: Property missing when parsing NativeResourceProviderOptions: 'resourceManifest'")
            // An explicit JSON null yields a null manifest
            val resourceManifest = if (resourceManifestNode.isNull) {
                null
            } else {
                // Iterating a JsonNode yields array elements, or an object's values, so any
                // element that is not an object throws before ResourceMetadata sees it.
                resourceManifestNode.map { element ->
                    element as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing ResourceMetadata. Actual: $element")
                    ResourceMetadata.parse(element)
                }
            }
            // As with id, a present JSON null reads as false instead of failing.
            val useXTelnetroRangeHeader = node.get("useXTelnetroRangeHeader")?.asBoolean()
                ?: throw IOException("JsonParser: Property missing when parsing NativeResourceProviderOptions: 'useXTelnetroRangeHeader'")
            val allowRequestsFromHtmlElements = node.get("allowRequestsFromHtmlElements")?.asBoolean()
                ?: throw IOException("JsonParser: Property missing when parsing NativeResourceProviderOptions: 'allowRequestsFromHtmlElements'")
            return NativeResourceProviderOptions(id = id, resourceManifest = resourceManifest, useXTelnetroRangeHeader = useXTelnetroRangeHeader, allowRequestsFromHtmlElements = allowRequestsFromHtmlElements)
        }
    }

    /**
     * Writes fields only, with no enclosing braces, so the caller must already have opened an
     * object, since Jackson rejects writeFieldName outside one.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("id")
        generator.writeNumber(this.id)
        if (this.resourceManifest != null) {
            generator.writeFieldName("resourceManifest")
            generator.writeStartArray()
            this.resourceManifest.forEach {
                // ResourceMetadata writes fields only, so each element's braces are opened and
                // closed here.
                generator.writeStartObject()
                it.writeTo(generator)
                generator.writeEndObject()
            }
            generator.writeEndArray()
        } else {
            generator.writeNullField("resourceManifest")
        }
        generator.writeFieldName("useXTelnetroRangeHeader")
        generator.writeBoolean(this.useXTelnetroRangeHeader)
        generator.writeFieldName("allowRequestsFromHtmlElements")
        generator.writeBoolean(this.allowRequestsFromHtmlElements)
    }
}
