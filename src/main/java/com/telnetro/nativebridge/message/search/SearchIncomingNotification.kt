/*
 * Encodes and decodes two notifications keyed by an agent id, a publication id and a reader
 * document index. One carries only those three numbers, and the other adds a list of
 * SearchResultItem objects. Both serialize methods write the base output first and then their own
 * fields. The companion parse reads the "type" text and routes the node to the matching subclass
 * parser. Each subclass constructor passes that same type string up, so a message written by
 * serialize parses back to the same subclass. Any missing required property, or an item that is
 * not an object, ends in an IOException.
 */
package com.telnetro.nativebridge.message.search

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.SearchResultItem
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

internal sealed class SearchIncomingNotification : NativeBridgeMessage {
    constructor(type: String) : super(type)

    @Throws(IOException::class)
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    internal class AgentRemoveAnnotations : SearchIncomingNotification {
        val agentId: Int
        val publicationId: Int
        val readerDocumentIndex: Int

        /**
         * This type string must match the first branch of the companion parse, or the message
         * would not be recognised when read back.
         */
        constructor(agentId: Int, publicationId: Int, readerDocumentIndex: Int) : super("ISearchAgentRemoveAnnotationsNotification") {
            this.agentId = agentId
            this.publicationId = publicationId
            this.readerDocumentIndex = readerDocumentIndex
        }

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("agentId")
            generator.writeNumber(agentId)

            generator.writeFieldName("publicationId")
            generator.writeNumber(publicationId)

            generator.writeFieldName("readerDocumentIndex")
            generator.writeNumber(readerDocumentIndex)
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): AgentRemoveAnnotations {
                val agentIdNode = node["agentId"] ?: throw IOException("JsonParser: Property missing when parsing AgentRemoveAnnotations: 'agentId'")
                // Each id is required but read leniently: a present JSON null or non-numeric text
                // becomes 0 through asInt rather than an error.
                val agentId = agentIdNode.asInt()

                val publicationIdNode = node["publicationId"] ?: throw IOException("JsonParser: Property missing when parsing AgentRemoveAnnotations: 'publicationId'")
                val publicationId = publicationIdNode.asInt()

                val readerDocumentIndexNode = node["readerDocumentIndex"] ?: throw IOException("JsonParser: Property missing when parsing AgentRemoveAnnotations: 'readerDocumentIndex'")
                val readerDocumentIndex = readerDocumentIndexNode.asInt()

                return AgentRemoveAnnotations(agentId = agentId, publicationId = publicationId, readerDocumentIndex = readerDocumentIndex)
            }
        }
    }

    internal class AgentReplaceAnnotations : SearchIncomingNotification {
        val agentId: Int
        val publicationId: Int
        val readerDocumentIndex: Int
        val items: List<SearchResultItem>

        /**
         * The list is stored as passed in, so later changes to that same list by the caller show
         * up when serialize runs.
         */
        constructor(agentId: Int, publicationId: Int, readerDocumentIndex: Int, items: List<SearchResultItem>) : super("ISearchAgentReplaceAnnotationsNotification") {
            this.agentId = agentId
            this.publicationId = publicationId
            this.readerDocumentIndex = readerDocumentIndex
            this.items = items
        }

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("agentId")
            generator.writeNumber(agentId)

            generator.writeFieldName("publicationId")
            generator.writeNumber(publicationId)

            generator.writeFieldName("readerDocumentIndex")
            generator.writeNumber(readerDocumentIndex)

            generator.writeFieldName("items")
            generator.writeStartArray()
            // Each item's serialize is called between braces written here, so it contributes only
            // fields; an empty list produces an empty array.
            items.forEach {
                generator.writeStartObject()
                it.serialize(generator)
                generator.writeEndObject()
            }
            generator.writeEndArray()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): AgentReplaceAnnotations {
                val agentIdNode = node["agentId"] ?: throw IOException("JsonParser: Property missing when parsing AgentReplaceAnnotations: 'agentId'")
                val agentId = agentIdNode.asInt()

                val publicationIdNode = node["publicationId"] ?: throw IOException("JsonParser: Property missing when parsing AgentReplaceAnnotations: 'publicationId'")
                val publicationId = publicationIdNode.asInt()

                val readerDocumentIndexNode = node["readerDocumentIndex"] ?: throw IOException("JsonParser: Property missing when parsing AgentReplaceAnnotations: 'readerDocumentIndex'")
                val readerDocumentIndex = readerDocumentIndexNode.asInt()

                val itemsNode = node["items"] ?: throw IOException("JsonParser: Property missing when parsing AgentReplaceAnnotations: 'items'")
                // The list is presized to the node's element count and filled in document order.
                // The first non-object element aborts the parse, so no partial list is returned;
                // for example, an array holding an object and then the number 5 fails at the
                // second element.
                val items = itemsNode.fold(ArrayList<SearchResultItem>(itemsNode.count())) { parsedItems, item ->
                    if (item !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing SearchResultItem. Actual: $item");
                    }

                    parsedItems.add(SearchResultItem.parse(item))
                    parsedItems
                }

                return AgentReplaceAnnotations(agentId = agentId, publicationId = publicationId, readerDocumentIndex = readerDocumentIndex, items = items)
            }
        }
    }

    companion object {
        /**
         * Parses a message of any subclass, chosen by its "type" string.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): SearchIncomingNotification {
            // A missing "type" gives null and falls to the else branch, as does any type string
            // not listed here.
            return when (val type = node.get("type")?.asText()) {
                "ISearchAgentRemoveAnnotationsNotification" -> AgentRemoveAnnotations.parse(node)
                "ISearchAgentReplaceAnnotationsNotification" -> AgentReplaceAnnotations.parse(node)
                else -> throw IOException("JsonParser: Unexpected type when parsing SearchIncomingNotification: '$type'")
            }
        }
    }
}
