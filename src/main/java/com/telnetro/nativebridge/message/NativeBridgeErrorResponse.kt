/*
 * Carries an error type and message text, plus an optional namespace and stack. serialize writes
 * these fields after the inherited "type". Optional fields are left out on write when null and
 * stay null on read when absent, so they round-trip.
 */
package com.telnetro.nativebridge.message

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

class NativeBridgeErrorResponse(val errorType: String, val message: String, val namespace: String? = null, val stack: String? = null) : NativeBridgeMessage("INativeBridgeErrorResponse") {

    @Throws(IOException::class)
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
        generator.writeFieldName("errorType")
        generator.writeString(this.errorType)
        generator.writeFieldName("message")
        generator.writeString(this.message)
        // Copied to a local so the null check and the write see the same value; a null namespace
        // writes no field at all, not a JSON null.
        val namespace = this.namespace
        if (namespace != null) {
            generator.writeFieldName("namespace")
            generator.writeString(namespace)
        }
        val stack = this.stack
        if (stack != null) {
            generator.writeFieldName("stack")
            generator.writeString(stack)
        }
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): NativeBridgeErrorResponse {
            // A JSON null is not Kotlin null here: asText turns it into the string "null", so only
            // a missing property throws.
            val errorTypeProp = node.get("errorType")?.asText() ?: throw IOException("JsonParser: Property missing when parsing NativeBridgeErrorResponse: 'errorType'")
            val messageProp = node.get("message")?.asText() ?: throw IOException("JsonParser: Property missing when parsing NativeBridgeErrorResponse: 'message'")
            val namespaceProp = node.get("namespace")?.asText()
            val stackProp = node.get("stack")?.asText()
            return NativeBridgeErrorResponse(errorTypeProp, messageProp, namespaceProp, stackProp)
        }
    }
}
