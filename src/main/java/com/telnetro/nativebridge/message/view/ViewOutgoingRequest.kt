/*
 * Describes the requests sent to a reader view: go to a locator, step forward, step back or go to
 * the start, focus on the reading position, fetch visible-content rects, convert between page
 * indexes, timeline positions and locators, and scroll by a length. Unlike the replies, every
 * payload field is non-null, so nothing is written as JSON null, and parse rejects a JSON null
 * because it is not an object. serialize goes through the sealed base first, then writes the
 * payload fields in declaration order, with nested values wrapped in objects opened and closed
 * here. Next, Previous and GoToStart carry no payload and write only the base fields.
 */
package com.telnetro.nativebridge.message.view

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.FocusOnReadingPositionOptions
import com.telnetro.readingsystem.base.PageProgressionTimelinePositionData
import com.telnetro.readingsystem.base.ReaderViewGotoOptions
import com.telnetro.readingsystem.base.VisibleContentRectsOptions
import app.locator.SimpleLocatorData
import doc.model.Length
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Base of the view requests; each subclass passes its message type name to NativeBridgeMessage,
 * and each request is answered by the ViewIncomingResponse of the same name. serialize() writes
 * only fields, into a JSON object that the caller has already opened and will close. Each parse()
 * reads the matching object back.
 */
sealed class ViewOutgoingRequest(type: String) : NativeBridgeMessage(type) {

    /**
     * Adds no fields. Subclasses chain through it so that NativeBridgeMessage.serialize runs
     * before any payload field.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    class GoTo(
        val locator: SimpleLocatorData,
        val options: ReaderViewGotoOptions
    ) : ViewOutgoingRequest("IViewGoToRequest") {

        /**
         * The locator goes first, written with writeTo, and then the options, written with their
         * own serialize. Each sits inside an object opened and closed here.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("locator")
            generator.writeStartObject()
            locator.writeTo(generator)
            generator.writeEndObject()
            generator.writeFieldName("options")
            generator.writeStartObject()
            options.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): GoTo {
                // Each property must exist and be a JSON object. "locator": null fails in the else
                // branch, because a null node is not an ObjectNode. locator is checked before
                // options, so a node lacking both reports locator.
                val locatorNode = node.get("locator") ?: throw IOException("JsonParser: Property missing when parsing GoTo: 'locator'")
                val locatorTmp = if (locatorNode is ObjectNode) {
                    SimpleLocatorData.parse(locatorNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorNode")
                }
                val optionsNode = node.get("options") ?: throw IOException("JsonParser: Property missing when parsing GoTo: 'options'")
                val optionsTmp = if (optionsNode is ObjectNode) {
                    ReaderViewGotoOptions.parse(optionsNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing ReaderViewGotoOptions. Actual: $optionsNode")
                }
                return GoTo(
                    locator = locatorTmp,
                    options = optionsTmp
                )
            }
        }
    }

    /**
     * Serializes to the base fields alone, so its type string is all that tells it apart from
     * Previous and GoToStart on the wire.
     */
    class Next() : ViewOutgoingRequest("IViewNextRequest") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }

        companion object {
            /**
             * There is no payload, so the node is not read.
             */
            fun parse(node: ObjectNode): Next {
                return Next(
                )
            }
        }
    }

    /**
     * No payload, only the base fields.
     */
    class Previous() : ViewOutgoingRequest("IViewPreviousRequest") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }

        companion object {
            /**
             * There is no payload, so the node is not read.
             */
            fun parse(node: ObjectNode): Previous {
                return Previous(
                )
            }
        }
    }

    /**
     * No payload, only the base fields.
     */
    class GoToStart() : ViewOutgoingRequest("IViewGoToStartRequest") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }

        companion object {
            /**
             * There is no payload, so the node is not read.
             */
            fun parse(node: ObjectNode): GoToStart {
                return GoToStart(
                )
            }
        }
    }

    class FocusOnReadingPosition(
        val options: FocusOnReadingPositionOptions
    ) : ViewOutgoingRequest("IViewFocusOnReadingPositionRequest") {

        /**
         * The options object is wrapped here, and its fields come from
         * FocusOnReadingPositionOptions.serialize.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("options")
            generator.writeStartObject()
            options.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): FocusOnReadingPosition {
                // Absence throws, and so does any non-object value, JSON null included.
                val optionsNode = node.get("options") ?: throw IOException("JsonParser: Property missing when parsing FocusOnReadingPosition: 'options'")
                val optionsTmp = if (optionsNode is ObjectNode) {
                    FocusOnReadingPositionOptions.parse(optionsNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing FocusOnReadingPositionOptions. Actual: $optionsNode")
                }
                return FocusOnReadingPosition(
                    options = optionsTmp
                )
            }
        }
    }

    class FetchRectsForVisibleContent(
        val index: Int,
        val locator: SimpleLocatorData,
        val options: VisibleContentRectsOptions
    ) : ViewOutgoingRequest("IViewFetchRectsForVisibleContentRequest") {

        /**
         * index is written as a plain number, then locator and options as nested objects, in that
         * order.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("index")
            generator.writeNumber(index)
            generator.writeFieldName("locator")
            generator.writeStartObject()
            locator.writeTo(generator)
            generator.writeEndObject()
            generator.writeFieldName("options")
            generator.writeStartObject()
            options.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): FetchRectsForVisibleContent {
                // index goes through asInt, so only its absence is an error: a present null or
                // non-numeric text becomes 0. locator and options, by contrast, must be objects.
                val indexNode = node.get("index") ?: throw IOException("JsonParser: Property missing when parsing FetchRectsForVisibleContent: 'index'")
                val indexTmp = indexNode.asInt()
                val locatorNode = node.get("locator") ?: throw IOException("JsonParser: Property missing when parsing FetchRectsForVisibleContent: 'locator'")
                val locatorTmp = if (locatorNode is ObjectNode) {
                    SimpleLocatorData.parse(locatorNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorNode")
                }
                val optionsNode = node.get("options") ?: throw IOException("JsonParser: Property missing when parsing FetchRectsForVisibleContent: 'options'")
                val optionsTmp = if (optionsNode is ObjectNode) {
                    VisibleContentRectsOptions.parse(optionsNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing VisibleContentRectsOptions. Actual: $optionsNode")
                }
                return FetchRectsForVisibleContent(
                    index = indexTmp,
                    locator = locatorTmp,
                    options = optionsTmp
                )
            }
        }
    }

    class FetchLocatorFromPageIndex(
        val pageIndex: Int
    ) : ViewOutgoingRequest("IViewFetchLocatorFromPageIndexRequest") {

        /**
         * pageIndex is written as a bare number with no nesting. The matching reply may still come
         * back with a null locator.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("pageIndex")
            generator.writeNumber(pageIndex)
        }

        companion object {
            fun parse(node: ObjectNode): FetchLocatorFromPageIndex {
                val pageIndexNode = node.get("pageIndex") ?: throw IOException("JsonParser: Property missing when parsing FetchLocatorFromPageIndex: 'pageIndex'")
                // A present but non-numeric pageIndex becomes 0 through asInt rather than
                // throwing.
                val pageIndexTmp = pageIndexNode.asInt()
                return FetchLocatorFromPageIndex(
                    pageIndex = pageIndexTmp
                )
            }
        }
    }

    class FetchLocatorFromPosition(
        val data: PageProgressionTimelinePositionData
    ) : ViewOutgoingRequest("IViewFetchLocatorFromPositionRequest") {

        /**
         * The property is named data, and its value is written with serialize inside the object
         * opened here. It is the same type the FetchPositionFromLocator reply returns as position.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("data")
            generator.writeStartObject()
            data.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): FetchLocatorFromPosition {
                val dataNode = node.get("data") ?: throw IOException("JsonParser: Property missing when parsing FetchLocatorFromPosition: 'data'")
                // A JSON null or a scalar under data throws, since a position is required in this
                // direction.
                val dataTmp = if (dataNode is ObjectNode) {
                    PageProgressionTimelinePositionData.parse(dataNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing PageProgressionTimelinePositionData. Actual: $dataNode")
                }
                return FetchLocatorFromPosition(
                    data = dataTmp
                )
            }
        }
    }

    class FetchPositionFromLocator(
        val locator: SimpleLocatorData
    ) : ViewOutgoingRequest("IViewFetchPositionFromLocatorRequest") {

        /**
         * Sends a required locator. The reply carries a PageProgressionTimelinePositionData, which
         * may be null.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("locator")
            generator.writeStartObject()
            locator.writeTo(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): FetchPositionFromLocator {
                val locatorNode = node.get("locator") ?: throw IOException("JsonParser: Property missing when parsing FetchPositionFromLocator: 'locator'")
                val locatorTmp = if (locatorNode is ObjectNode) {
                    SimpleLocatorData.parse(locatorNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorNode")
                }
                return FetchPositionFromLocator(
                    locator = locatorTmp
                )
            }
        }
    }

    class ScrollBy(
        val length: Length
    ) : ViewOutgoingRequest("IViewScrollByRequest") {

        /**
         * The Length is written with writeTo into a nested object under "length". The reply
         * reports only whether the view scrolled.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("length")
            generator.writeStartObject()
            length.writeTo(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): ScrollBy {
                val lengthNode = node.get("length") ?: throw IOException("JsonParser: Property missing when parsing ScrollBy: 'length'")
                // length must be a JSON object, so a bare number such as "length": 20 throws
                // rather than being read as a Length.
                val lengthTmp = if (lengthNode is ObjectNode) {
                    Length.parse(lengthNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing Length. Actual: $lengthNode")
                }
                return ScrollBy(
                    length = lengthTmp
                )
            }
        }
    }
}
