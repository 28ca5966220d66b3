/*
 * An engine event saying that synchronized media is waiting, with two flags for what it waits on:
 * media object renderers and reader view synchronization. It extends SyncMediaEngineEventData,
 * passing the object type, event type, elapsed time and timeline position up to it, and adds the
 * two booleans. serialize lets the base class write its fields and then appends the flags. parse
 * reads all six properties and supplies a default only for the object type.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

class SyncMediaWaitingEngineEventData(

    objectType: EngineEventDataObjectType = EngineEventDataObjectType.SYNC_MEDIA_WAITING_ENGINE_EVENT,
    type: EngineEventDataType,
    approximateElapsedTimeMs: Int,
    syncMediaTimelinePosition: SyncMediaTimelinePositionData,
    val waitingForMediaObjectRenderers: Boolean,
    val waitingForReaderViewSynchronization: Boolean,

) : SyncMediaEngineEventData(objectType, type, approximateElapsedTimeMs, syncMediaTimelinePosition) {

	/**
	 * Writes into an object the caller has opened, and the base fields come before the two flags.
	 */
	override fun serialize(generator: JsonGenerator) {
		super.serialize(generator)
		generator.writeFieldName("waitingForMediaObjectRenderers")
		generator.writeBoolean(this.waitingForMediaObjectRenderers)
		generator.writeFieldName("waitingForReaderViewSynchronization")
		generator.writeBoolean(this.waitingForReaderViewSynchronization)
	}

	companion object {

		fun parse(node: ObjectNode): SyncMediaWaitingEngineEventData {
			val objectType = run {
				// A missing objectType falls back to the same default the constructor uses. An
				// explicit one is handed to EngineEventDataObjectType.parse and used as returned.
				val valueNode = node.get("objectType")
				if (valueNode == null) EngineEventDataObjectType.SYNC_MEDIA_WAITING_ENGINE_EVENT
				else EngineEventDataObjectType.parse(valueNode)
			}
			val type = run {
				val valueNode = node.get("type") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaWaitingEngineEventData: 'type'")
				EngineEventDataType.parse(valueNode)
			}
			val approximateElapsedTimeMs = run {
				val valueNode = node.get("approximateElapsedTimeMs") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaWaitingEngineEventData: 'approximateElapsedTimeMs'")
				valueNode.asInt()
			}
			val syncMediaTimelinePosition = run {
				val valueNode = node.get("syncMediaTimelinePosition") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaWaitingEngineEventData: 'syncMediaTimelinePosition'")
                if (valueNode !is ObjectNode) throw IOException("JsonParser: Expected an object when parsing SyncMediaTimelinePositionData. Actual: $valueNode")
                SyncMediaTimelinePositionData.parse(valueNode)
			}
			val waitingForMediaObjectRenderers = run {
				val valueNode = node.get("waitingForMediaObjectRenderers") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaWaitingEngineEventData: 'waitingForMediaObjectRenderers'")
				// asBoolean is lenient: a JSON true or the text "true" gives true, while a value
				// such as "yes" gives false rather than an error.
				valueNode.asBoolean()
			}
			val waitingForReaderViewSynchronization = run {
				val valueNode = node.get("waitingForReaderViewSynchronization") ?: throw IOException("JsonParser: Property missing when parsing SyncMediaWaitingEngineEventData: 'waitingForReaderViewSynchronization'")
				valueNode.asBoolean()
			}
			return SyncMediaWaitingEngineEventData(objectType, type, approximateElapsedTimeMs, syncMediaTimelinePosition, waitingForMediaObjectRenderers, waitingForReaderViewSynchronization)
		}
	}
}
