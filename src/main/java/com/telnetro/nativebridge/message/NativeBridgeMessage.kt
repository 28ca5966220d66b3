/*
 * Base for the bridge messages. serialize writes only the "type" field, into an object the caller
 * has already opened and must close. Subclasses call it first so "type" leads, and parse keeps
 * only "type", dropping any other fields in the node.
 */
package com.telnetro.nativebridge.message

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

open class NativeBridgeMessage(val type: String) {

    @Throws(IOException::class)
    open fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("type")
        generator.writeString(this.type)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): NativeBridgeMessage {
            val typeProp = node.get("type")?.asText() ?: throw IOException("JsonParser: Property missing when parsing NativeBridgeMessage: 'type'")
            return NativeBridgeMessage(typeProp)
        }
    }
}
