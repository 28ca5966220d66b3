/*
 * Converts a set of search notification messages to JSON and back with Jackson. Each nested class
 * holds a few integer ids, plus a string and an options object for text queries, and writes them
 * as named fields after the fields of NativeBridgeMessage. Its companion parse rebuilds it from an
 * ObjectNode. Nested values are handled by ReaderPublicationDocumentIndexes and
 * TextSearchQueryOptions, and this code adds the enclosing braces around each one. Parsing needs
 * every property to be present and throws IOException naming the first one missing. The same
 * queryId, agentId and searchResultIteratorId fields recur across several classes.
 */
package com.telnetro.nativebridge.message.search

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.nativebridge.message.view.ReaderPublicationDocumentIndexes
import com.telnetro.readingsystem.base.TextSearchQueryOptions
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Sealed so the message kinds are closed to this file; each subclass passes a fixed wire type name
 * to NativeBridgeMessage, and that name, not the Kotlin class name, is what identifies it there.
 */
internal sealed class SearchOutgoingNotification(type: String) : NativeBridgeMessage(type) {

    /**
     * Only delegates to NativeBridgeMessage; each subclass calls super first so the base fields
     * precede its own.
     */
    override fun serialize(generator: JsonGenerator): Unit = super.serialize(generator)

    /**
     * Carries a query id, an iterator id and a list of ReaderPublicationDocumentIndexes, which is
     * written as a JSON array of objects.
     */
    class ExecuteQuery(
        val queryId: Int,
        val searchResultIteratorId: Int,
        val readerPublicationDocumentIndexes: List<ReaderPublicationDocumentIndexes>,
    ) : SearchOutgoingNotification("ISearchExecuteQueryNotification") {

        override fun serialize(generator: JsonGenerator) {
            // The base fields must come first. Each subclass appends its fields to the object that
            // the caller has already opened.
            super.serialize(generator)
            // Fields are written in a fixed order, but parse looks each one up by name, so
            // reordering here does not break parse.
            generator.writeFieldName("queryId")
            generator.writeNumber(this.queryId)
            generator.writeFieldName("searchResultIteratorId")
            generator.writeNumber(this.searchResultIteratorId)
            generator.writeFieldName("readerPublicationDocumentIndexes")
            generator.writeStartArray()
            for (item in this.readerPublicationDocumentIndexes) {
                // ReaderPublicationDocumentIndexes.serialize only appends fields, so each element
                // needs its own start and end object around it; an empty list writes an empty
                // array.
                generator.writeStartObject()
                item.serialize(generator)
                generator.writeEndObject()
            }
            generator.writeEndArray()
        }

        companion object {
            /**
             * Reads each property by name, failing with IOException when a key is absent, then
             * builds the instance with named arguments.
             */
            fun parse(node: ObjectNode): ExecuteQuery {
                val queryId = run {
                    val nodeProperty = node.get("queryId") ?: throw IOException("JsonParser: Property missing when parsing ExecuteQuery: 'queryId'")
                    // Jackson's asInt converts rather than validates: "queryId": "7" gives 7,
                    // while a JSON null or non-numeric text gives 0.
                    nodeProperty.asInt()
                }
                val searchResultIteratorId = run {
                    val nodeProperty = node.get("searchResultIteratorId") ?: throw IOException("JsonParser: Property missing when parsing ExecuteQuery: 'searchResultIteratorId'")
                    nodeProperty.asInt()
                }
                val readerPublicationDocumentIndexes = run {
                    val nodeProperty = node.get("readerPublicationDocumentIndexes") ?: throw IOException("JsonParser: Property missing when parsing ExecuteQuery: 'readerPublicationDocumentIndexes'")
                    // map iterates the node's elements: for an array of two objects it yields two
                    // parsed entries, and for a scalar or null it yields an empty list. Any
                    // element that is not an object throws with that element's JSON text.
                    nodeProperty.map { value ->
                        if (value is ObjectNode) {
                            ReaderPublicationDocumentIndexes.parse(value)
                        } else {
                            throw IOException("JsonParser: Expected an object when parsing ReaderPublicationDocumentIndexes. Actual: " + value)
                        }
                    }
                }

                return ExecuteQuery(
                    queryId = queryId,
                    searchResultIteratorId = searchResultIteratorId,
                    readerPublicationDocumentIndexes = readerPublicationDocumentIndexes,
                )
            }
        }
    }

    /**
     * queryId is optional here and round-trips as JSON null.
     */
    class AgentSetQuery(
        val agentId: Int,
        val queryId: Int?,
    ) : SearchOutgoingNotification("ISearchAgentSetQueryNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("agentId")
            generator.writeNumber(this.agentId)
            // A missing query is sent as an explicit JSON null.
            if (this.queryId != null) {
                generator.writeFieldName("queryId")
                generator.writeNumber(this.queryId)
            } else {
                // This keeps the key present even when the value is absent, because parse below
                // rejects a message that lacks queryId entirely.
                generator.writeNullField("queryId")
            }
        }

        companion object {
            fun parse(node: ObjectNode): AgentSetQuery {
                val agentId = run {
                    val nodeProperty = node.get("agentId") ?: throw IOException("JsonParser: Property missing when parsing AgentSetQuery: 'agentId'")
                    nodeProperty.asInt()
                }
                val queryId = run {
                    // The key must exist even when it holds null: {"agentId":1,"queryId":null}
                    // parses to a null queryId, while {"agentId":1} throws.
                    val nodeProperty = node.get("queryId") ?: throw IOException("JsonParser: Property missing when parsing AgentSetQuery: 'queryId'")
                    // Only a JSON null maps to Kotlin null; any other value goes through asInt, so
                    // non-numeric text becomes 0.
                    if (nodeProperty.isNull) {
                        null
                    } else {
                        nodeProperty.asInt()
                    }
                }

                return AgentSetQuery(
                    agentId = agentId,
                    queryId = queryId,
                )
            }
        }
    }

    /**
     * Carries only the agentId.
     */
    class CreateAgent(
        val agentId: Int,
    ) : SearchOutgoingNotification("ISearchCreateAgentNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("agentId")
            generator.writeNumber(this.agentId)
        }

        companion object {
            fun parse(node: ObjectNode): CreateAgent {
                val agentId = run {
                    val nodeProperty = node.get("agentId") ?: throw IOException("JsonParser: Property missing when parsing CreateAgent: 'agentId'")
                    nodeProperty.asInt()
                }

                return CreateAgent(
                    agentId = agentId,
                )
            }
        }
    }

    /**
     * Carries a query id, the query text and a nested TextSearchQueryOptions object.
     */
    class CreateTextQuery(
        val queryId: Int,
        val queryString: String,
        val options: TextSearchQueryOptions,
    ) : SearchOutgoingNotification("ISearchCreateTextQueryNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("queryId")
            generator.writeNumber(this.queryId)
            generator.writeFieldName("queryString")
            generator.writeString(this.queryString)
            generator.writeFieldName("options")
            // Like the list elements in ExecuteQuery, options is wrapped here because its
            // serialize writes fields only.
            generator.writeStartObject()
            this.options.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): CreateTextQuery {
                val queryId = run {
                    val nodeProperty = node.get("queryId") ?: throw IOException("JsonParser: Property missing when parsing CreateTextQuery: 'queryId'")
                    nodeProperty.asInt()
                }
                val queryString = run {
                    val nodeProperty = node.get("queryString") ?: throw IOException("JsonParser: Property missing when parsing CreateTextQuery: 'queryString'")
                    // asText does not require a JSON string, so a number such as 5 is read as the
                    // text "5".
                    nodeProperty.asText()
                }
                val options = run {
                    val nodeProperty = node.get("options") ?: throw IOException("JsonParser: Property missing when parsing CreateTextQuery: 'options'")
                    // options must be a JSON object; an array, string or null throws with the
                    // node's JSON text.
                    if (nodeProperty is ObjectNode) {
                        TextSearchQueryOptions.parse(nodeProperty)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing TextSearchQueryOptions. Actual: " + nodeProperty)
                    }
                }

                return CreateTextQuery(
                    queryId = queryId,
                    queryString = queryString,
                    options = options,
                )
            }
        }
    }

    /**
     * Carries only the agentId, the same field CreateAgent and AgentSetQuery use.
     */
    class DestroyAgent(
        val agentId: Int,
    ) : SearchOutgoingNotification("ISearchDestroyAgentNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("agentId")
            generator.writeNumber(this.agentId)
        }

        companion object {
            fun parse(node: ObjectNode): DestroyAgent {
                val agentId = run {
                    val nodeProperty = node.get("agentId") ?: throw IOException("JsonParser: Property missing when parsing DestroyAgent: 'agentId'")
                    nodeProperty.asInt()
                }

                return DestroyAgent(
                    agentId = agentId,
                )
            }
        }
    }

    /**
     * Carries only the searchResultIteratorId, the same field ExecuteQuery writes.
     */
    class DestroyIterator(
        val searchResultIteratorId: Int,
    ) : SearchOutgoingNotification("ISearchDestroyIteratorNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("searchResultIteratorId")
            generator.writeNumber(this.searchResultIteratorId)
        }

        companion object {
            fun parse(node: ObjectNode): DestroyIterator {
                val searchResultIteratorId = run {
                    val nodeProperty = node.get("searchResultIteratorId") ?: throw IOException("JsonParser: Property missing when parsing DestroyIterator: 'searchResultIteratorId'")
                    nodeProperty.asInt()
                }

                return DestroyIterator(
                    searchResultIteratorId = searchResultIteratorId,
                )
            }
        }
    }

    /**
     * The wire type name refers to a text query, matching the name used by CreateTextQuery, while
     * the class is named DestroyQuery.
     */
    class DestroyQuery(
        val queryId: Int,
    ) : SearchOutgoingNotification("ISearchDestroyTextQueryNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("queryId")
            generator.writeNumber(this.queryId)
        }

        companion object {
            fun parse(node: ObjectNode): DestroyQuery {
                val queryId = run {
                    val nodeProperty = node.get("queryId") ?: throw IOException("JsonParser: Property missing when parsing DestroyQuery: 'queryId'")
                    nodeProperty.asInt()
                }

                return DestroyQuery(
                    queryId = queryId,
                )
            }
        }
    }

}
