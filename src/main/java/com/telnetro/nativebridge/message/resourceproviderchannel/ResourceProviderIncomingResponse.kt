/*
 * Maps the response to a zip-archive-information request between JSON and a Kotlin object.
 * serialize lets the base class write its part and then adds a nested zipArchiveInformation
 * object, while the companion parse reads the "type" text and passes the node to the matching
 * subclass parser. FetchZipArchiveInformation is the only subclass, so any other type, or none,
 * ends in an IOException. A missing or non-object property fails the whole message rather than
 * producing a partial result.
 */
package com.telnetro.nativebridge.message.resourceproviderchannel

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import app.zip.ZipArchiveInformation
import java.io.IOException

internal sealed class ResourceProviderIncomingResponse : NativeBridgeMessage {
    constructor(type: String) : super(type)

    /**
     * Only forwards to the base class; each subclass calls this first and then appends its own
     * fields, so the base output comes before them.
     */
    @Throws(IOException::class)
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    internal class FetchZipArchiveInformation : ResourceProviderIncomingResponse {
        val zipArchiveInformation: ZipArchiveInformation

        /**
         * The type string passed up here must equal the branch text in the companion parse below,
         * or a serialized message cannot be parsed back.
         */
        constructor(zipArchiveInformation: ZipArchiveInformation) : super("IResourceProviderFetchZipArchiveInformationResponse") {
            this.zipArchiveInformation = zipArchiveInformation
        }

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("zipArchiveInformation")
            // The nested object's braces are written here, so ZipArchiveInformation.writeJson writes
            // only its fields and does not open or close an object itself.
            generator.writeStartObject()
            zipArchiveInformation.writeJson(generator)
            generator.writeEndObject()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): FetchZipArchiveInformation {
                val zipArchiveInformationNode = node["zipArchiveInformation"] ?: throw IOException("JsonParser: Property missing when parsing FetchZipArchiveInformation: 'zipArchiveInformation'")
                // A JSON null arrives as a node, not as a Kotlin null, so it passes the check
                // above and is rejected here instead, with "Actual: null" in the message.
                val zipArchiveInformation = (zipArchiveInformationNode as? ObjectNode?) ?: throw IOException("JsonParser: Expected an object when parsing ZipArchiveInformation. Actual: $zipArchiveInformationNode");

                val parsedZipArchiveInformation = ZipArchiveInformation.fromJson(zipArchiveInformation)
                return FetchZipArchiveInformation(zipArchiveInformation = parsedZipArchiveInformation)
            }
        }
    }

    companion object {
        /**
         * Parses a message of any subclass, chosen by its "type" string.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ResourceProviderIncomingResponse {
            // If "type" is absent, type is null and the else branch reports 'null'.
            return when (val type = node.get("type")?.asText()) {
                "IResourceProviderFetchZipArchiveInformationResponse" -> FetchZipArchiveInformation.parse(node)
                else -> throw IOException("JsonParser: Unexpected type when parsing ResourceProviderIncomingResponse: '$type'")
            }
        }
    }
}
