/*
 * Describes how an EPUB content position timeline is requested, as a sealed base class with one
 * subclass per unit: characters, words, pages and documents. Each subclass passes its own fixed
 * unit to the base, whose serialize writes the shared fields plus that unit, and Characters and
 * Words append their mapping options as a nested object. Each companion parse reads the shared
 * fields back but never reads unit, so the caller picks which subclass to parse with.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.telnetro.readingsystem.base.ContentPositionTimelineUnit
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * No subclass takes the unit as a constructor argument; each hardwires it, so a Pages instance
 * always serializes its unit as PAGES.
 */
public sealed class EpubContentPositionTimelineOptions(
    public val fetchWithLowPriority: Boolean = false,
    public val serializedData: String? = null,
    public val unit: ContentPositionTimelineUnit
) {
    /**
     * Emits fields only, with no surrounding start or end object, so the caller must have an
     * object open; the order is fetchWithLowPriority, optional serializedData, then unit.
     */
    public open fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("fetchWithLowPriority")
        generator.writeBoolean(this.fetchWithLowPriority)
        // A null serializedData is left out entirely rather than written as JSON null, and parse
        // turns the missing key back into null.
        if (this.serializedData != null) {
            generator.writeFieldName("serializedData")
            generator.writeString(this.serializedData)
        }

        generator.writeFieldName("unit")
        unit.serialize(generator)
    }

    public class Characters(
        fetchWithLowPriority: Boolean = false,
        serializedData: String? = null,
        public val mappingOptions: EpubCharactersContentPositionTimelineMappingOptions = EpubCharactersContentPositionTimelineMappingOptions()
    ) : EpubContentPositionTimelineOptions(fetchWithLowPriority, serializedData, ContentPositionTimelineUnit.CHARACTERS) {
        /**
         * Calls super first so the shared fields come before mappingOptions inside the same
         * object.
         */
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("mappingOptions")
            // Opens a nested object so the mapping options' fields land under the mappingOptions
            // key rather than beside the shared fields.
            generator.writeStartObject()
            this.mappingOptions.serialize(generator)
            generator.writeEndObject()
        }

        public companion object {
            /**
             * Reads the same keys the serializer writes; a missing boolean defaults to false and a
             * missing serializedData to null, matching the constructor defaults.
             */
            public fun parse(node: ObjectNode): Characters {
                val fetchWithLowPriorityNode = node["fetchWithLowPriority"]
                val fetchWithLowPriority: Boolean = fetchWithLowPriorityNode?.asBoolean() ?: false
                val serializedDataNode = node["serializedData"]
                val serializedData: String? = serializedDataNode?.asText()
                val mappingOptionsNode = node["mappingOptions"]
                // Three cases: an absent key gives default mapping options, a JSON object is
                // parsed, and anything else, such as an array or a string, throws IOException.
                val mappingOptions: EpubCharactersContentPositionTimelineMappingOptions = if (mappingOptionsNode != null) {
                    if (mappingOptionsNode !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing EpubCharactersContentPositionTimelineMappingOptions. Actual: $mappingOptionsNode")
                    } else {
                        EpubCharactersContentPositionTimelineMappingOptions.parse(mappingOptionsNode)
                    }
                } else {
                    EpubCharactersContentPositionTimelineMappingOptions()
                }
                return Characters(fetchWithLowPriority, serializedData, mappingOptions)
            }
        }
    }

    public class Words(
        fetchWithLowPriority: Boolean = false,
        serializedData: String? = null,
        public val mappingOptions: EpubWordsContentPositionTimelineMappingOptions = EpubWordsContentPositionTimelineMappingOptions()
    ) : EpubContentPositionTimelineOptions(fetchWithLowPriority, serializedData, ContentPositionTimelineUnit.WORDS) {
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("mappingOptions")
            generator.writeStartObject()
            this.mappingOptions.serialize(generator)
            generator.writeEndObject()
        }

        public companion object {
            /**
             * Mirrors Characters.parse, differing only in the mapping options type it builds.
             */
            public fun parse(node: ObjectNode): Words {
                val fetchWithLowPriorityNode = node["fetchWithLowPriority"]
                val fetchWithLowPriority: Boolean = fetchWithLowPriorityNode?.asBoolean() ?: false
                val serializedDataNode = node["serializedData"]
                val serializedData: String? = serializedDataNode?.asText()
                val mappingOptionsNode = node["mappingOptions"]
                val mappingOptions: EpubWordsContentPositionTimelineMappingOptions = if (mappingOptionsNode != null) {
                    if (mappingOptionsNode !is ObjectNode) {
                        throw IOException("JsonParser: Expected an object when parsing EpubWordsContentPositionTimelineMappingOptions. Actual: $mappingOptionsNode")
                    } else {
                        EpubWordsContentPositionTimelineMappingOptions.parse(mappingOptionsNode)
                    }
                } else {
                    EpubWordsContentPositionTimelineMappingOptions()
                }
                return Words(fetchWithLowPriority, serializedData, mappingOptions)
            }
        }
    }

    /**
     * Pages carries no mapping options, so its JSON holds only the shared fields and the PAGES
     * unit.
     */
    public class Pages(
        fetchWithLowPriority: Boolean = false,
        serializedData: String? = null
    ) : EpubContentPositionTimelineOptions(fetchWithLowPriority, serializedData, ContentPositionTimelineUnit.PAGES) {
        /**
         * Overrides only to call super, so the output is exactly the base fields.
         */
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }

        public companion object {
            /**
             * For example {"serializedData": "abc"} yields Pages(false, "abc"); any unit or
             * mappingOptions key in the node is ignored.
             */
            public fun parse(node: ObjectNode): Pages {
                val fetchWithLowPriorityNode = node["fetchWithLowPriority"]
                val fetchWithLowPriority: Boolean = fetchWithLowPriorityNode?.asBoolean() ?: false
                val serializedDataNode = node["serializedData"]
                val serializedData: String? = serializedDataNode?.asText()
                return Pages(fetchWithLowPriority, serializedData)
            }
        }
    }

    /**
     * Same shape as Pages, with the unit fixed to DOCUMENTS.
     */
    public class Documents(
        fetchWithLowPriority: Boolean = false,
        serializedData: String? = null
    ) : EpubContentPositionTimelineOptions(fetchWithLowPriority, serializedData, ContentPositionTimelineUnit.DOCUMENTS) {
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }

        public companion object {
            public fun parse(node: ObjectNode): Documents {
                val fetchWithLowPriorityNode = node["fetchWithLowPriority"]
                val fetchWithLowPriority: Boolean = fetchWithLowPriorityNode?.asBoolean() ?: false
                val serializedDataNode = node["serializedData"]
                val serializedData: String? = serializedDataNode?.asText()
                return Documents(fetchWithLowPriority, serializedData)
            }
        }
    }
}
