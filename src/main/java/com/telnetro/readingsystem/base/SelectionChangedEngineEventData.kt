/*
 * Carries the payload of a reader-engine selection change and converts it to and from JSON on top
 * of ReaderViewEngineEventData. parse fills the two base fields first, defaulting objectType when
 * absent but requiring type, then reads isRange and three nullable fields. serialize lets the base
 * class write its part before appending the subclass fields. Each nullable field must still be
 * present as a key: only an explicit JSON null becomes a Kotlin null, and serialize writes such
 * nulls as explicit fields, so its output passes the same presence checks.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException
import app.locator.SimpleLocatorData

/**
 * objectType defaults to the selection-changed value, so code that builds the event need pass only
 * type and the payload; both are forwarded unchanged to the base class.
 */
public class SelectionChangedEngineEventData(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.SELECTION_CHANGED_ENGINE_EVENT,
    type: EngineEventDataType,
    public val isRange: Boolean,
    /**
     * A publication position identifying the beginning of the selection
     */
    public val locator: SimpleLocatorData?,
    /**
     * Zero-based index of the document in the spine that the selection range is located in.
     */
    public val readerDocumentIndexInSpine: Int?,
    /**
     * The text that is being selected.
     */
    public val selectionText: String?
): ReaderViewEngineEventData(
    objectType,
    type
) {
    public companion object {
        @Throws(IOException::class)
        public fun parse(node: ObjectNode): SelectionChangedEngineEventData {
            // objectType
            var objectTypeTmp: JsonNode? = node.get("objectType")
            // An absent objectType is not an error and falls back to the same value as the
            // constructor default. A present one goes through EngineEventDataObjectType.parse and
            // is kept without checking that it names this event kind.
            var objectType: EngineEventDataObjectType = if (objectTypeTmp == null) {
                EngineEventDataObjectType.SELECTION_CHANGED_ENGINE_EVENT
            } else {
                EngineEventDataObjectType.parse(objectTypeTmp)
            }
            // type
            var typeTmp: JsonNode? = node.get("type")
            if (typeTmp == null) {
                throw IOException("JsonParser: Property missing when parsing SelectionChangedEngineEventData: 'type'")
            }
            // Declared non-null and handed to the base constructor as is; the enum parse either
            // returns a value or throws.
            var type: EngineEventDataType = EngineEventDataType.parse(typeTmp)
            // isRange
            var isRange: Boolean? = null
            var isRangeTmp: JsonNode? = node.get("isRange")
            if (isRangeTmp == null) {
                throw IOException("JsonParser: Property missing when parsing SelectionChangedEngineEventData: 'isRange'")
            }
            // asBoolean gives false for JSON null or any value Jackson cannot read as a boolean,
            // so isRange is never null once the key exists.
            isRange = isRangeTmp.asBoolean()
            // locator
            var locatorTmp: JsonNode? = node.get("locator")
            if (locatorTmp == null) {
                throw IOException("JsonParser: Property missing when parsing SelectionChangedEngineEventData: 'locator'")
            }
            // isNull tells an explicit JSON null, which is allowed, apart from an absent key,
            // which was rejected just above; the same two-step check repeats for the index and the
            // text.
            var locator: SimpleLocatorData? = if (locatorTmp.isNull()) {
                null
            } else {
                if (locatorTmp !is ObjectNode) {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + locatorTmp)
                }
                SimpleLocatorData.parse(locatorTmp)
            }
            // readerDocumentIndexInSpine
            var readerDocumentIndexInSpine: Int? = null
            var readerDocumentIndexInSpineTmp: JsonNode? = node.get("readerDocumentIndexInSpine")
            if (readerDocumentIndexInSpineTmp == null) {
                throw IOException("JsonParser: Property missing when parsing SelectionChangedEngineEventData: 'readerDocumentIndexInSpine'")
            }
            readerDocumentIndexInSpine = if (readerDocumentIndexInSpineTmp.isNull()) {
                null
            } else {
                
                readerDocumentIndexInSpineTmp.asInt()
            }
            // selectionText
            var selectionText: String? = null
            var selectionTextTmp: JsonNode? = node.get("selectionText")
            if (selectionTextTmp == null) {
                throw IOException("JsonParser: Property missing when parsing SelectionChangedEngineEventData: 'selectionText'")
            }
            selectionText = if (selectionTextTmp.isNull()) {
                null
            } else {
                
                selectionTextTmp.asText()
            }
            return SelectionChangedEngineEventData(objectType,type,isRange,locator,readerDocumentIndexInSpine,selectionText)

        }
    }

    /**
     * Order matters: super.serialize runs first so the base fields come before isRange. Like the
     * other serializers here, it writes no enclosing start or end object.
     */
    @Throws(IOException::class)
    public override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
        generator.writeFieldName("isRange")
        generator.writeBoolean(this.isRange)
        if (this.locator == null) {
            generator.writeNullField("locator")
        } else {
            generator.writeFieldName("locator")
            generator.writeStartObject()
            // this.locator is a val, so the null check above smart-casts it to non-null here.
            this.locator.serialize(generator)
            generator.writeEndObject()
        }
        if (this.readerDocumentIndexInSpine == null) {
            generator.writeNullField("readerDocumentIndexInSpine")
        } else {
            generator.writeFieldName("readerDocumentIndexInSpine")
            generator.writeNumber(this.readerDocumentIndexInSpine)
        }
        if (this.selectionText == null) {
            generator.writeNullField("selectionText")
        } else {
            generator.writeFieldName("selectionText")
            generator.writeString(this.selectionText)
        }
    }

}
