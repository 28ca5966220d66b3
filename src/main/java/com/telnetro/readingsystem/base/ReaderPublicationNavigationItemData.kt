/*
 * Converts one entry of a navigation tree, which holds its own child entries, a nullable locator
 * and a nullable parent id, to and from JSON with Jackson. serialize writes the entry's fields
 * into an object the caller has already opened and recurses into each child and the locator in the
 * same way. parse rebuilds the entry from an ObjectNode and recurses through the children array.
 * serialize writes every key, nulls included, so its output meets parse's rule that every key be
 * present.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException
import app.locator.SimpleLocatorData

data class ReaderPublicationNavigationItemData(
    val children: List<ReaderPublicationNavigationItemData>,
    val id: Int,
    val isTargetingReaderDocumentInSpine: Boolean,
    val locator: SimpleLocatorData?,
    val parentId: Int?,
    val textContent: String
) {

    /**
     * Writes only field names and values, never the enclosing braces, so the caller must call
     * writeStartObject before it and writeEndObject after it. The children loop and the locator
     * branch do exactly that for the nested objects. Children are written depth first, so a tree n
     * levels deep uses n nested calls.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("children")
        generator.writeStartArray()
        for (element in this.children) {
            generator.writeStartObject()
            element.serialize(generator)
            generator.writeEndObject()
        }
        generator.writeEndArray()
        generator.writeFieldName("id")
        generator.writeNumber(this.id)
        generator.writeFieldName("isTargetingReaderDocumentInSpine")
        generator.writeBoolean(this.isTargetingReaderDocumentInSpine)
        val locatorVal = this.locator
        if (locatorVal != null) {
            generator.writeFieldName("locator")
            generator.writeStartObject()
            locatorVal.serialize(generator)
            generator.writeEndObject()
        } else {
            generator.writeNullField("locator")
        }
        val parentIdVal = this.parentId
        if (parentIdVal != null) {
            generator.writeFieldName("parentId")
            generator.writeNumber(parentIdVal)
        } else {
            generator.writeNullField("parentId")
        }
        generator.writeFieldName("textContent")
        generator.writeString(this.textContent)
    }

    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ReaderPublicationNavigationItemData {
            // Every key is required, the nullable ones included: a missing key throws IOException,
            // while a JSON null is read as null only for locator and parentId.
            val childrenNode = node.get("children")
                ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationItemData: 'children'")
            // Each element must be an object and is parsed recursively. The mapping follows
            // Jackson's node iteration, so a scalar children value gives an empty list.
            val childrenList = childrenNode.map {
                if (it !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing ReaderPublicationNavigationItemData. Actual: $it")
                }
                parse(it)
            }
            val idNode = node.get("id")
                ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationItemData: 'id'")
            // asInt and asBoolean coerce rather than check: the string "7" gives 7, and a value
            // that can't be converted gives 0 or false.
            val idVal = idNode.asInt()
            val isTargetingReaderDocumentInSpineNode = node.get("isTargetingReaderDocumentInSpine")
                ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationItemData: 'isTargetingReaderDocumentInSpine'")
            val isTargetingReaderDocumentInSpineVal = isTargetingReaderDocumentInSpineNode.asBoolean()
            val locatorNode = node.get("locator")
                ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationItemData: 'locator'")
            val locatorVal = if (locatorNode.isNull) null else {
                if (locatorNode !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorNode")
                }
                SimpleLocatorData.parse(locatorNode)
            }
            val parentIdNode = node.get("parentId")
                ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationItemData: 'parentId'")
            val parentIdVal = if (parentIdNode.isNull) null else parentIdNode.asInt()
            val textContentNode = node.get("textContent")
                ?: throw IOException("JsonParser: Property missing when parsing ReaderPublicationNavigationItemData: 'textContent'")
            // asText also coerces, so a JSON null here becomes the four-letter string null rather
            // than an error.
            val textContentVal = textContentNode.asText()
            return ReaderPublicationNavigationItemData(
                children = childrenList,
                id = idVal,
                isTargetingReaderDocumentInSpine = isTargetingReaderDocumentInSpineVal,
                locator = locatorVal,
                parentId = parentIdVal,
                textContent = textContentVal
            )
        }
    }
}
