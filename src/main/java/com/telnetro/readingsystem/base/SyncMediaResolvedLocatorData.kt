/*
 * Pairs a locator with its spine document index and its sync media timeline position, and converts
 * the three to and from JSON. parse requires all three keys, insists that locator and
 * syncMediaTimelinePosition be objects, and delegates those two to their own parse methods.
 * serialize writes the three fields without enclosing braces. Callers such as
 * SyncMediaReaderViewSynchronizationStateData supply the braces around it.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException
import app.locator.SimpleLocatorData

data class SyncMediaResolvedLocatorData(

    // START PROPERTIES

    /**
        A simple locator
     */
    val locator: SimpleLocatorData,

    /**
        The reader document index in the spine
     */
    val readerDocumentIndexInSpine: Int,

    /**
        * The sync media timeline position
     */
    val syncMediaTimelinePosition: SyncMediaTimelinePositionData
    // END PROPERTIES

) {
    companion object {
        @Throws(IOException::class)
        fun parse(node: ObjectNode): SyncMediaResolvedLocatorData {
            val locatorJsonNode: JsonNode? = node.get("locator")
            if (locatorJsonNode == null) { 
                throw IOException("JsonParser: Property missing when parsing SyncMediaResolvedLocatorData: 'locator'")
            }
            // A JSON null or a scalar here fails this check, since only an ObjectNode is accepted.
            if (!(locatorJsonNode is ObjectNode)) {
                throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: " + locatorJsonNode)
            }
            val locator: SimpleLocatorData = SimpleLocatorData.parse(locatorJsonNode)

            val readerDocumentIndexInSpineJsonNode: JsonNode? = node.get("readerDocumentIndexInSpine")
            if (readerDocumentIndexInSpineJsonNode == null) { 
                throw IOException("JsonParser: Property missing when parsing SyncMediaResolvedLocatorData: 'readerDocumentIndexInSpine'")
            }
            // Jackson's asInt does not throw, so only a missing key is rejected here. A value that
            // is not a number, such as "abc" or a JSON null, becomes 0, and a decimal such as 3.7
            // is truncated to 3.
            val readerDocumentIndexInSpine: Int = readerDocumentIndexInSpineJsonNode.asInt()

            val syncMediaTimelinePositionJsonNode: JsonNode? = node.get("syncMediaTimelinePosition")
            if (syncMediaTimelinePositionJsonNode == null) { 
                throw IOException("JsonParser: Property missing when parsing SyncMediaResolvedLocatorData: 'syncMediaTimelinePosition'")
            }
            if (!(syncMediaTimelinePositionJsonNode is ObjectNode)) {
                throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: " + syncMediaTimelinePositionJsonNode)
            }
            val syncMediaTimelinePosition: SyncMediaTimelinePositionData = SyncMediaTimelinePositionData.parse(syncMediaTimelinePositionJsonNode)

            return SyncMediaResolvedLocatorData (
                locator = locator, 
                readerDocumentIndexInSpine = readerDocumentIndexInSpine, 
                syncMediaTimelinePosition = syncMediaTimelinePosition, 
            )
        }
    }


    /**
     * Fields are written in the order parse reads them, and the index goes out as a plain JSON
     * number that asInt reads back unchanged.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("locator")
        // SimpleLocatorData.parse is only given an ObjectNode, so the braces are written here
        // around its serialize output.
        generator.writeStartObject()
        this.locator.serialize(generator = generator)
        generator.writeEndObject()
        generator.writeFieldName("readerDocumentIndexInSpine")
        generator.writeNumber(this.readerDocumentIndexInSpine)
        generator.writeFieldName("syncMediaTimelinePosition")
        // The same applies to the timeline position, which parse also requires to be an object.
        generator.writeStartObject()
        this.syncMediaTimelinePosition.serialize(generator = generator)
        generator.writeEndObject()
    }

}
