/*
 * Holds the four facts an engine event reports about a media resource and converts them to and
 * from JSON object fields. serialize writes the fields into an object the caller has already
 * opened. The companion's parse reads them back from an ObjectNode and requires all four keys to
 * be present. Because serialize always writes resourceUrl, as an explicit null when it is absent,
 * its output passes parse's check.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

import app.resource.MediaTypeCategory

/**
 * Representation of a media resource referenced by an engine event.
 */
public data class EngineEventMediaResourceData(
    /**
     * Is the resource provided as a data URL.
     */
    public val isDataUrl: Boolean,
    /**
     * Is the resource a remote URL.
     */
    public val isRemoteUrl: Boolean,
    /**
     * Media type category for the resource.
     */
    public val mediaTypeCategory: MediaTypeCategory,
    /**
     * Resource URL, or null.
     */
    public val resourceUrl: String?,
) {
    @Throws(IOException::class)
    public fun serialize(generator: JsonGenerator) {
        // There is no writeStartObject or writeEndObject here; the caller must open the object
        // before this call and close it afterwards.
        generator.writeFieldName("isDataUrl")
        generator.writeBoolean(isDataUrl)

        generator.writeFieldName("isRemoteUrl")
        generator.writeBoolean(isRemoteUrl)

        generator.writeFieldName("mediaTypeCategory")
        mediaTypeCategory.writeTo(generator)

        // resourceUrl is written as an explicit null rather than left out, because parse rejects a
        // missing key.
        if (resourceUrl != null) {
            generator.writeFieldName("resourceUrl")
            generator.writeString(resourceUrl)
        } else {
            generator.writeNullField("resourceUrl")
        }
    }

    public companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): EngineEventMediaResourceData {
            val isDataUrlNode = node.get("isDataUrl")
            val isDataUrl: Boolean
            if (isDataUrlNode != null) {
                        // asBoolean does not throw on a node of the wrong type; a value it cannot
                        // read as a boolean gives false.
                        isDataUrl = isDataUrlNode.asBoolean()
                    } else {
                        throw IOException("JsonParser: Property missing when parsing EngineEventMediaResourceData: 'isDataUrl'")
                    }

            val isRemoteUrlNode = node.get("isRemoteUrl")
            val isRemoteUrl: Boolean
            if (isRemoteUrlNode != null) {
                        isRemoteUrl = isRemoteUrlNode.asBoolean()
                    } else {
                        throw IOException("JsonParser: Property missing when parsing EngineEventMediaResourceData: 'isRemoteUrl'")
                    }

            val mediaTypeCategoryNode = node.get("mediaTypeCategory")
            val mediaTypeCategory: MediaTypeCategory
            if (mediaTypeCategoryNode != null) {
                        mediaTypeCategory = MediaTypeCategory.parse(mediaTypeCategoryNode)
                    } else {
                        throw IOException("JsonParser: Property missing when parsing EngineEventMediaResourceData: 'mediaTypeCategory'")
                    }

            val resourceUrlNode = node.get("resourceUrl")
            val resourceUrl: String?
            if (resourceUrlNode != null) {
                        // A present key holding JSON null maps to null. Only a missing key is an
                        // error, so {"resourceUrl": null} parses, but leaving the key out throws.
                        resourceUrl = if (resourceUrlNode.isNull == true) null else resourceUrlNode.asText()
                    } else {
                        throw IOException("JsonParser: Property missing when parsing EngineEventMediaResourceData: 'resourceUrl'")
                    }

            return EngineEventMediaResourceData(
                isDataUrl,
                isRemoteUrl,
                mediaTypeCategory,
                resourceUrl
            )
        }
    }
}
