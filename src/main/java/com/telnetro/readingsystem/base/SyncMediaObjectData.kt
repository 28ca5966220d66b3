/*
 * Pairs an optional duration with web resource metadata and converts both to and from JSON. parse
 * requires both keys and throws IOException when either is missing. serialize always emits both,
 * writing an explicit null for a missing duration so the output parses back to the same value.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import app.resource.WebResourceMetadata
import java.io.IOException

data class SyncMediaObjectData(
    val durationMs: Int?,
    val resourceMetadata: WebResourceMetadata,
) {
    companion object {
        fun parse(node: ObjectNode): SyncMediaObjectData {
            return SyncMediaObjectData(
                durationMs = run {
                    val prop = node.get("durationMs")
                    if (prop == null) {
                        throw IOException("JsonParser: Property missing when parsing SyncMediaObjectData: 'durationMs'")
                    } else {
                        // A JSON null that is present maps to a null duration, while an absent key
                        // throws, so the key is mandatory even though its value is optional.
                        if (prop.isNull) {
                            null
                        } else {
                            prop.asInt()
                        }
                    }
                },
                resourceMetadata = run {
                    val prop = node.get("resourceMetadata")
                    if (prop == null) {
                        throw IOException("JsonParser: Property missing when parsing SyncMediaObjectData: 'resourceMetadata'")
                    } else {
                        if (prop !is ObjectNode) {
                            throw IOException("JsonParser: Expected an object when parsing WebResourceMetadata. Actual: $prop")
                        }
                        WebResourceMetadata.parse(prop)
                    }
                },
            )
        }
    }

    fun serialize(generator: JsonGenerator) {
        if (this.durationMs != null) {
            generator.writeFieldName("durationMs")
            generator.writeNumber(this.durationMs)
        } else {
            generator.writeNullField("durationMs")
        }
        generator.writeFieldName("resourceMetadata")
        // writeTo fills in only the body of the metadata object, so the enclosing object markers
        // are written here around it.
        generator.writeStartObject()
        this.resourceMetadata.writeTo(generator)
        generator.writeEndObject()
    }
}
