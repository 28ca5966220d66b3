/*
 * Models the outgoing DecryptResource response, which carries only a base64 string, and converts
 * it to and from Jackson JSON. Its nested class name matches the incoming DecryptResource request,
 * so it must be qualified by its sealed parent when both are in scope.
 */
package com.telnetro.nativebridge.message.readerpublication

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

sealed class ReaderPublicationOutgoingResponse(type: String) : NativeBridgeMessage(type) {
    @Throws(IOException::class)
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    class DecryptResource (
        val base64: String
    ) : ReaderPublicationOutgoingResponse("IReaderPublicationDecryptResourceResponse") {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("base64")
            run {
                generator.writeString(base64)
            }
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): DecryptResource {
                val base64: String
                run {
                    // A missing base64 throws; any present value, even a number or a JSON null, is
                    // accepted in its text form through asText.
                    val propertyNode: JsonNode = node.get("base64") ?: throw IOException("JsonParser: Property missing when parsing DecryptResource: 'base64'")
                    base64 = propertyNode.asText()
                }
                return DecryptResource(
                    base64 = base64
                )
            }
        }
    }
}
