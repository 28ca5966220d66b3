/*
 * Models the single incoming request, DecryptResource, and converts it between Jackson JSON and a
 * Kotlin object. Its payload is a base64 string, an encryption method name, a publication id and
 * two nested objects, ResourceMetadata and XmlEncryptionEntry. The companion parse dispatches on
 * the "type" property. DecryptResource.parse reads the five properties in declaration order and
 * hands the nested objects to their own parse methods. serialize writes the fields back in the
 * same order after the inherited serialize.
 */
package com.telnetro.nativebridge.message.readerpublication

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import xml.encryption.XmlEncryptionEntry
import app.resource.ResourceMetadata
import serialization.NumberFieldWriter
import java.io.IOException

sealed class ReaderPublicationIncomingRequest(type: String) : NativeBridgeMessage(type) {
    @Throws(IOException::class)
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    class DecryptResource (
        val base64: String,
        val encryptionMethodName: String,
        val publicationId: Int,
        val resourceMetadata: ResourceMetadata,
        val xmlEncryptionInfo: XmlEncryptionEntry
    ) : ReaderPublicationIncomingRequest("IReaderPublicationDecryptResourceRequest") {
        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("base64")
            run {
                generator.writeString(base64)
            }
            generator.writeFieldName("encryptionMethodName")
            run {
                generator.writeString(encryptionMethodName)
            }
            generator.writeFieldName("publicationId")
            run {
                // Writes the number, then the next field name and opens its object
                NumberFieldWriter.write(generator, publicationId, "resourceMetadata")
                // resourceMetadata has no writeFieldName line of its own: writeTo writes into the
                // object that NumberFieldWriter just opened, and the writeEndObject after it
                // closes that object, so these three calls must stay together and in this order.
                resourceMetadata.writeTo(generator)
                generator.writeEndObject()
            }
            generator.writeFieldName("xmlEncryptionInfo")
            // Unlike resourceMetadata, this object is opened and closed here, so writeJson's
            // output lands between a start and an end object written by this method.
            run {
                generator.writeStartObject()
                xmlEncryptionInfo.writeJson(generator)
                generator.writeEndObject()
            }
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): DecryptResource {
                val base64: String
                run {
                    val propertyNode: JsonNode = node.get("base64") ?: throw IOException("JsonParser: Property missing when parsing DecryptResource: 'base64'")
                    // asText returns the text form of a JSON number or boolean instead of failing,
                    // so only an absent key stops the parse; a JSON null here becomes the text
                    // "null".
                    base64 = propertyNode.asText()
                }
                val encryptionMethodName: String
                run {
                    val propertyNode: JsonNode = node.get("encryptionMethodName") ?: throw IOException("JsonParser: Property missing when parsing DecryptResource: 'encryptionMethodName'")
                    encryptionMethodName = propertyNode.asText()
                }
                val publicationId: Int
                run {
                    val propertyNode: JsonNode = node.get("publicationId") ?: throw IOException("JsonParser: Property missing when parsing DecryptResource: 'publicationId'")
                    // asInt gives 0 for a value it cannot read as a number, so a malformed
                    // publicationId passes as 0.
                    publicationId = propertyNode.asInt()
                }
                val resourceMetadata: ResourceMetadata
                run {
                    val propertyNode: JsonNode = node.get("resourceMetadata") ?: throw IOException("JsonParser: Property missing when parsing DecryptResource: 'resourceMetadata'")
                    // Nested values must be JSON objects; an array, a string or a null here
                    // throws, and the offending node is printed in the message.
                    resourceMetadata = if (propertyNode is ObjectNode) {
                        ResourceMetadata.parse(propertyNode)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing ResourceMetadata. Actual: $propertyNode")
                    }
                }
                val xmlEncryptionInfo: XmlEncryptionEntry
                run {
                    val propertyNode: JsonNode = node.get("xmlEncryptionInfo") ?: throw IOException("JsonParser: Property missing when parsing DecryptResource: 'xmlEncryptionInfo'")
                    xmlEncryptionInfo = if (propertyNode is ObjectNode) {
                        XmlEncryptionEntry.parse(propertyNode)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing XmlEncryptionEntry. Actual: $propertyNode")
                    }
                }
                return DecryptResource(
                    base64 = base64,
                    encryptionMethodName = encryptionMethodName,
                    publicationId = publicationId,
                    resourceMetadata = resourceMetadata,
                    xmlEncryptionInfo = xmlEncryptionInfo
                )
            }
        }
    }

    companion object {
        /**
         * Parses a message of any subclass, chosen by its "type" string.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ReaderPublicationIncomingRequest {
            // Only one request type is recognised; any other type string, or an absent one (shown
            // as 'null'), throws.
            return when (val type = node.get("type")?.asText()) {
                "IReaderPublicationDecryptResourceRequest" -> DecryptResource.parse(node)
                else -> throw IOException("JsonParser: Unexpected type when parsing ReaderPublicationIncomingRequest: '$type'")
            }
        }
    }
}
