/*
 * Encodes and decodes three responses that carry search result items. IteratorNext holds at most
 * one item, which may be null. IteratorTake and IteratorTakeRemaining each hold a list with the
 * same wire layout and differ only in their type string. Each serialize writes the base output
 * first and then its own fields, wrapping every item in braces it opens itself. The companion
 * parse dispatches on the "type" text, so the type string given to each constructor is what tells
 * the two list responses apart when they are read back.
 */
package com.telnetro.nativebridge.message.search

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.SearchResultItem
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

internal sealed class SearchIncomingResponse : NativeBridgeMessage {
    constructor(type: String) : super(type)

    @Throws(IOException::class)
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    internal class IteratorNext : SearchIncomingResponse {
        val item: SearchResultItem?

        constructor(item: SearchResultItem?) : super("ISearchIteratorNextResponse") {
            this.item = item
        }

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            // A null item is written as an explicit "item": null rather than omitted; leaving the
            // key out would make parse below throw.
            if (item != null) {
                generator.writeFieldName("item")
                generator.writeStartObject()
                item.serialize(generator)
                generator.writeEndObject()
            } else {
                generator.writeNullField("item")
            }
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): IteratorNext {
                // A missing key and a null value are treated differently: an absent "item" throws,
                // while "item": null yields an IteratorNext with no item.
                val itemNode = node["item"] ?: throw IOException("JsonParser: Property missing when parsing IteratorNext: 'item'")
                val item = when {
                    itemNode.isNull -> null
                    else -> SearchResultItem.parse(itemNode as? ObjectNode ?: throw IOException("JsonParser: Expected an object when parsing SearchResultItem. Actual: $itemNode"));
                }

                return IteratorNext(item = item)
            }
        }
    }

    /**
     * Same field and layout as IteratorTake; only the type string differs, so swapping the two
     * strings would swap which class a message parses into.
     */
    internal class IteratorTakeRemaining : SearchIncomingResponse {
        val items: List<SearchResultItem>

        constructor(items: List<SearchResultItem>) : super("ISearchIteratorTakeRemainingResponse") {
            this.items = items
        }

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("items")
            generator.writeStartArray()
            items.forEach {
                generator.writeStartObject()
                it.serialize(generator)
                generator.writeEndObject()
            }
            generator.writeEndArray()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): IteratorTakeRemaining {
                val itemsNode = node["items"] ?: throw IOException("JsonParser: Property missing when parsing IteratorTakeRemaining: 'items'")
                // Items keep their document order. A single non-object element, including a JSON
                // null inside the array, fails the whole parse, so an empty array is the only way
                // to send no items.
                val items = itemsNode.fold(ArrayList<SearchResultItem>(itemsNode.count())) { parsedItems, item ->
                    if (item !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing SearchResultItem. Actual: $item");
                    }

                    parsedItems.add(SearchResultItem.parse(item))
                    parsedItems
                }

                return IteratorTakeRemaining(items = items)
            }
        }
    }

    internal class IteratorTake : SearchIncomingResponse {
        val items: List<SearchResultItem>

        constructor(items: List<SearchResultItem>) : super("ISearchIteratorTakeResponse") {
            this.items = items
        }

        @Throws(IOException::class)
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)

            generator.writeFieldName("items")
            generator.writeStartArray()
            items.forEach {
                generator.writeStartObject()
                it.serialize(generator)
                generator.writeEndObject()
            }
            generator.writeEndArray()
        }

        companion object {
            @Throws(IOException::class)
            fun parse(node: ObjectNode): IteratorTake {
                val itemsNode = node["items"] ?: throw IOException("JsonParser: Property missing when parsing IteratorTake: 'items'")
                // Same element rule as the other list parsers: the first non-object entry throws,
                // so no partial list reaches the constructor.
                val items = itemsNode.fold(ArrayList<SearchResultItem>(itemsNode.count())) { parsedItems, item ->
                    if (item !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing SearchResultItem. Actual: $item");
                    }

                    parsedItems.add(SearchResultItem.parse(item))
                    parsedItems
                }

                return IteratorTake(items = items)
            }
        }
    }

    companion object {
        /**
         * Parses a message of any subclass, chosen by its "type" string.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): SearchIncomingResponse {
            // An absent "type" yields null and lands in the else branch with 'null' in the
            // message.
            return when (val type = node.get("type")?.asText()) {
                "ISearchIteratorNextResponse" -> IteratorNext.parse(node)
                "ISearchIteratorTakeRemainingResponse" -> IteratorTakeRemaining.parse(node)
                "ISearchIteratorTakeResponse" -> IteratorTake.parse(node)
                else -> throw IOException("JsonParser: Unexpected type when parsing SearchIncomingResponse: '$type'")
            }
        }
    }
}
