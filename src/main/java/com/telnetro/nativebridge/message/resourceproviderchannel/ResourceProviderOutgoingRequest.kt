/*
 * Builds the outgoing request for zip archive information about a data source, given by id and
 * size, with optional provider options. serialize writes the base part first, then the two
 * numbers, then the options object only when it is present. The nested parse reads the same fields
 * back by name and rebuilds the request. There is no type dispatch in this file, so callers use
 * FetchZipArchiveInformation.parse directly.
 */
package com.telnetro.nativebridge.message.resourceproviderchannel

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import app.zip.ZipResourceProviderOptions
import java.io.IOException

internal sealed class ResourceProviderOutgoingRequest : NativeBridgeMessage {
    constructor(type: String) : super(type)

    @Throws(IOException::class)
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    internal class FetchZipArchiveInformation : ResourceProviderOutgoingRequest {
        val dataSourceId: Int
        val dataSourceSize: Long
        val zipResourceProviderOptions: ZipResourceProviderOptions?

        constructor(dataSourceId: Int, dataSourceSize: Long, zipResourceProviderOptions: ZipResourceProviderOptions? = null) : super("IResourceProviderFetchZipArchiveInformationRequest") {
            this.dataSourceId = dataSourceId
            this.dataSourceSize = dataSourceSize
            this.zipResourceProviderOptions = zipResourceProviderOptions
        }

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            // Fields are written in a fixed order, but parse looks them up by name, so the order
            // does not matter when reading back.
            generator.writeFieldName("dataSourceId")
            generator.writeNumber(dataSourceId)

            generator.writeFieldName("dataSourceSize")
            generator.writeNumber(dataSourceSize)

            // A null options value leaves the key out entirely rather than writing a JSON null;
            // parse turns an absent key back into null.
            if (zipResourceProviderOptions != null) {
                generator.writeFieldName("zipResourceProviderOptions")
                generator.writeStartObject()
                zipResourceProviderOptions.writeTo(generator)
                generator.writeEndObject()
            }
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): FetchZipArchiveInformation {
                val dataSourceIdNode = node["dataSourceId"] ?: throw IOException("JsonParser: Property missing when parsing FetchZipArchiveInformation: 'dataSourceId'")
                // asInt does not fail on a value it cannot convert, such as non-numeric text;
                // Jackson returns 0 instead, so only a missing key is an error here.
                val dataSourceId = dataSourceIdNode.asInt()

                val dataSourceSizeNode = node["dataSourceSize"] ?: throw IOException("JsonParser: Property missing when parsing FetchZipArchiveInformation: 'dataSourceSize'")
                val dataSourceSize = dataSourceSizeNode.asLong()

                val zipResourceProviderOptionsNode = node["zipResourceProviderOptions"]
                val zipResourceProviderOptions = if (zipResourceProviderOptionsNode == null) null else {
                    // Only an absent key means no options: an explicit JSON null is a node that is
                    // not an ObjectNode, so it fails here.
                    if (zipResourceProviderOptionsNode !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing ZipResourceProviderOptions. Actual: $zipResourceProviderOptionsNode");
                    }

                    ZipResourceProviderOptions.parse(zipResourceProviderOptionsNode)
                };

                return FetchZipArchiveInformation(dataSourceId = dataSourceId, dataSourceSize = dataSourceSize, zipResourceProviderOptions = zipResourceProviderOptions)
            }
        }
    }
}
