/*
 * Carries which navigation collection types to fetch references for and a greedy flag, and
 * round-trips them through JSON: serialize writes fields into an object the caller has opened, and
 * parse rebuilds them from an ObjectNode.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Options for fetching navigation item references.
 */
data class FetchNavigationItemReferencesOptions(
    /**
     * The navigation collection types to fetch navigation item references for, or null if not specified.
     */
    val collectionTypes: List<NavigationCollectionType>? = null,
    val greedy: Boolean = false,
) {
    @Throws(IOException::class)
    public fun serialize(generator: JsonGenerator) {
        // A null list writes no field, so parse gets null back rather than an empty list.
        if (collectionTypes != null) {
            generator.writeFieldName("collectionTypes")
            generator.writeStartArray()
            collectionTypes.forEach{
                it.serialize(generator)
            }
            generator.writeEndArray()
        }

        generator.writeFieldName("greedy")
        generator.writeBoolean(greedy);
    }

    public companion object {
        @Throws(IOException::class)
        public fun parse(node: ObjectNode): FetchNavigationItemReferencesOptions {
            // A missing greedy field falls back to false, as in the constructor.
            return FetchNavigationItemReferencesOptions(
                node.get("collectionTypes")?.map() {
                    NavigationCollectionType.parse(it)
                },

                node.get("greedy")?.asBoolean() ?: false,
            )
        }
    }
}
