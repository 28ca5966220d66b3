package com.telnetro.nativebridge.message.randomaccessdatasource

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

// Responses to requests for reading data from a random access data source.
sealed class RandomAccessDataSourceOutgoingResponse(type: String) : NativeBridgeMessage(type) {
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    // Response to the IRandomAccessDataSourceFetchRequest request, that should contain base64 data of the requested range
    class Fetch(
        val base64: String,
    ) : RandomAccessDataSourceOutgoingResponse("IRandomAccessDataSourceFetchResponse") {
        /**
         * The base64 text is written as given, with no encoding or validation at this point.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("base64")
            generator.writeString(base64)
        }
        companion object {
            fun parse(node: ObjectNode): Fetch {
                // A missing base64 key throws an IOException, while an empty string is accepted as
                // a response with no data.
                val base64 = node.get("base64") ?: throw IOException("JsonParser: Property missing when parsing Fetch: 'base64'")
                // asText() does not reject non-string nodes. A JSON null yields the text "null"
                // and a number yields its digits, both accepted as base64.
                val base64_ = base64.asText()
                return Fetch(
                    base64 = base64_,
                )
            }
        }
    }
}
