/*
 * Carries a required user token and an optional publication token, and converts them to and from
 * Jackson JSON. serialize writes fields into an object the caller has already opened, and parse
 * reads them from an ObjectNode.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class ReadingSessionOptions(
    /**
     * Optional publication token. Only written when serializing if it is set.
     *
     * @defaultValue null
     */
    val publicationToken: String? = null,

    /**
     * User token. Required when parsing.
     */
    val userToken: String,

) {
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // A null publication token is left out entirely instead of being written as null, so parse
        // finds the key missing and restores null.
        if (this.publicationToken != null) {
            generator.writeFieldName("publicationToken")
            generator.writeString(this.publicationToken)
        }
        generator.writeFieldName("userToken")
        generator.writeString(this.userToken)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ReadingSessionOptions {
            val publicationTokenNode = node.get("publicationToken")
            val publicationToken = publicationTokenNode?.asText()
            val userTokenNode = node.get("userToken")
            // A missing userToken is the only error raised. Any node that is present is turned
            // into text by asText.
            if (userTokenNode == null) throw IOException("JsonParser: Property missing when parsing ReadingSessionOptions: 'userToken'")
            val userToken = userTokenNode.asText()
            return ReadingSessionOptions(
                publicationToken = publicationToken,
                userToken = userToken
            )
        }
    }

}
