/*
 * Converts three iterator request messages to JSON and back with Jackson, each naming a
 * searchResultIteratorId and IteratorTake also carrying an amount. serialize adds the fields of
 * NativeBridgeMessage first, then the message's own numbers. Each companion parse rebuilds its
 * class from an ObjectNode and throws IOException naming the first missing property. Values go
 * through Jackson's asInt, so they are converted rather than checked.
 */
package com.telnetro.nativebridge.message.search

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Sealed like the notification classes; each subclass fixes the wire type name handed to
 * NativeBridgeMessage.
 */
internal sealed class SearchOutgoingRequest(type: String) : NativeBridgeMessage(type) {

    /**
     * Only delegates, so a subclass's super call still reaches the base fields.
     */
    override fun serialize(generator: JsonGenerator): Unit = super.serialize(generator)

    /**
     * Carries only the iterator id.
     */
    class IteratorNext(
        val searchResultIteratorId: Int,
    ) : SearchOutgoingRequest("ISearchIteratorNextRequest") {

        override fun serialize(generator: JsonGenerator) {
            // The fields are appended after the base message fields, inside the object the caller
            // has already opened.
            super.serialize(generator)
            generator.writeFieldName("searchResultIteratorId")
            generator.writeNumber(this.searchResultIteratorId)
        }

        companion object {
            fun parse(node: ObjectNode): IteratorNext {
                val searchResultIteratorId = run {
                    val nodeProperty = node.get("searchResultIteratorId") ?: throw IOException("JsonParser: Property missing when parsing IteratorNext: 'searchResultIteratorId'")
                    // asInt yields 0 for a JSON null or non-numeric text instead of failing, so
                    // only an absent key raises an error.
                    nodeProperty.asInt()
                }

                return IteratorNext(
                    searchResultIteratorId = searchResultIteratorId,
                )
            }
        }
    }

    /**
     * Carries the iterator id and a count; neither value is range-checked here, so zero or
     * negative amounts pass through serialize and parse unchanged.
     */
    class IteratorTake(
        val searchResultIteratorId: Int,
        val amount: Int,
    ) : SearchOutgoingRequest("ISearchIteratorTakeRequest") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("searchResultIteratorId")
            generator.writeNumber(this.searchResultIteratorId)
            generator.writeFieldName("amount")
            generator.writeNumber(this.amount)
        }

        companion object {
            fun parse(node: ObjectNode): IteratorTake {
                val searchResultIteratorId = run {
                    val nodeProperty = node.get("searchResultIteratorId") ?: throw IOException("JsonParser: Property missing when parsing IteratorTake: 'searchResultIteratorId'")
                    nodeProperty.asInt()
                }
                // Both keys must be present; the error message names whichever one is missing
                // first, checking searchResultIteratorId before amount.
                val amount = run {
                    val nodeProperty = node.get("amount") ?: throw IOException("JsonParser: Property missing when parsing IteratorTake: 'amount'")
                    // asInt truncates fractional numbers, so "amount": 2.9 becomes 2 and "amount":
                    // "3" becomes 3.
                    nodeProperty.asInt()
                }

                return IteratorTake(
                    searchResultIteratorId = searchResultIteratorId,
                    amount = amount,
                )
            }
        }
    }

    /**
     * Carries only the iterator id, with no count, unlike IteratorTake.
     */
    class IteratorTakeRemaining(
        val searchResultIteratorId: Int,
    ) : SearchOutgoingRequest("ISearchIteratorTakeRemainingRequest") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("searchResultIteratorId")
            generator.writeNumber(this.searchResultIteratorId)
        }

        companion object {
            fun parse(node: ObjectNode): IteratorTakeRemaining {
                val searchResultIteratorId = run {
                    val nodeProperty = node.get("searchResultIteratorId") ?: throw IOException("JsonParser: Property missing when parsing IteratorTakeRemaining: 'searchResultIteratorId'")
                    // Same lenient asInt conversion as the other iterator requests.
                    nodeProperty.asInt()
                }

                return IteratorTakeRemaining(
                    searchResultIteratorId = searchResultIteratorId,
                )
            }
        }
    }

}
