/*
 * Reads and writes the JSON form of an engine event target that points at a sync media segment.
 * parse reads each constructor property from an ObjectNode and hands nested values to their own
 * parse methods, while serialize leaves all writing to the base class. Every property except
 * objectType must be present as a key. locator, nodeData and readerDocumentIndexInSpine may be
 * JSON null. A missing key, or a non-object where an object is expected, raises IOException.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import app.locator.SimpleLocatorData
import java.io.IOException

class SyncMediaSegmentTargetData(
    frameworkComponent: EngineEventTargetFrameworkComponent,
    locator: SimpleLocatorData?,
    mediaType: String,
    nodeData: SyncMediaEngineEventTargetXmlElementNodeData?,
    objectType: EngineEventTargetObjectType = EngineEventTargetObjectType.SYNC_MEDIA_SEGMENT_TARGET,
    readerDocumentIndexInSpine: Int?,
) : EngineEventTargetData(frameworkComponent, locator, mediaType, nodeData, objectType, readerDocumentIndexInSpine) {


    /**
     * This class adds no fields of its own, so its output is exactly what the base serialize
     * writes.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    companion object {
        fun parse(node: ObjectNode): SyncMediaSegmentTargetData {
            val frameworkComponent: EngineEventTargetFrameworkComponent =
                (node.get("frameworkComponent") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentTargetData: 'frameworkComponent'")).let {
                    EngineEventTargetFrameworkComponent.parse(
                        it
                    )
                }
            // A locator that is present but null becomes null, while an absent key still fails, so
            // writers must emit the key explicitly as null.
            val locator: SimpleLocatorData? =
                (node.get("locator")
                    ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentTargetData: 'locator'")).let {
                    if (it.isNull) null else {
                        if (it is ObjectNode) {
                            SimpleLocatorData.parse(it)
                        } else {
                            throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $it")
                        }
                    }
                }
            val mediaType: String = (node.get("mediaType")
                ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentTargetData: 'mediaType'")).asText()
            val nodeData: SyncMediaEngineEventTargetXmlElementNodeData? =
                (node.get("nodeData")
                    ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentTargetData: 'nodeData'")).let {
                    if (it.isNull) null else {
                        if (it is ObjectNode) {
                            SyncMediaEngineEventTargetXmlElementNodeData.parse(
                                it
                            )
                        } else {
                            throw IOException("JsonParser: Expected an object when parsing SyncMediaEngineEventTargetXmlElementNodeData. Actual: $it")
                        }
                    }
                }
            // objectType is the one property that may be absent; when it is, it defaults to
            // SYNC_MEDIA_SEGMENT_TARGET, matching the constructor default. An explicit JSON null
            // counts as present and is passed to EngineEventTargetObjectType.parse.
            val objectType: EngineEventTargetObjectType =
                (node.get("objectType")).let { if (it == null) EngineEventTargetObjectType.SYNC_MEDIA_SEGMENT_TARGET else EngineEventTargetObjectType.parse(it) }
            // asInt converts leniently: numeric text such as "3" gives 3, and a non-numeric value
            // gives 0 rather than an error.
            val readerDocumentIndexInSpine: Int? =
                (node.get("readerDocumentIndexInSpine")
                    ?: throw IOException("JsonParser: Property missing when parsing SyncMediaSegmentTargetData: 'readerDocumentIndexInSpine'")).let {
                    if (it.isNull) null else {
                        it.asInt()
                    }
                }

            return SyncMediaSegmentTargetData(
                frameworkComponent,
                locator,
                mediaType,
                nodeData,
                objectType,
                readerDocumentIndexInSpine,
            )
        }
    }
}
