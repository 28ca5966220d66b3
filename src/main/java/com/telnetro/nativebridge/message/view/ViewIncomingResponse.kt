/*
 * Holds the replies a reader view sends back: five carry a reading position after navigating or
 * focusing, three translate between page indexes, timeline positions and locators, one carries
 * visible-content rects, and one reports a scroll. Each reply has a single payload property, and
 * every one except ScrollBy's is nullable. serialize chains through the sealed base so the base
 * fields come first, then writes the payload as a nested object or as null. The companion parse
 * picks the subclass by "type". Each subclass parse then splits its one property three ways:
 * absent throws, JSON null becomes null, and an object goes to that payload type's own parse.
 */
package com.telnetro.nativebridge.message.view

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.PageProgressionTimelinePositionData
import com.telnetro.readingsystem.base.VisibleContentRectsResultData
import app.locator.SimpleLocatorData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Base of the replies to ViewOutgoingRequest; each subclass answers the request of the same name
 * and passes its message type name to NativeBridgeMessage. serialize() writes only fields, into a
 * JSON object that the caller has already opened and will close. A nullable field is written as
 * an explicit JSON null, because each parse() throws when a property is missing.
 */
sealed class ViewIncomingResponse(type: String) : NativeBridgeMessage(type) {

    /**
     * Adds no fields. Every subclass chains through it, which reaches
     * NativeBridgeMessage.serialize before any payload field is written.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    /**
     * Ends a goTo with the new reading position, or null when the view has none.
     */
    class GoTo(
        val readingPosition: SimpleLocatorData?
    ) : ViewIncomingResponse("IViewGoToResponse") {

        /**
         * The nested object is opened and closed here around writeTo, giving "readingPosition":
         * {...}. In the null branch, writeNullField writes the name and null in one call, which
         * keeps the property present so that parse does not throw.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            if (readingPosition != null) {
                generator.writeFieldName("readingPosition")
                generator.writeStartObject()
                readingPosition.writeTo(generator)
                generator.writeEndObject()
            } else {
                generator.writeNullField("readingPosition")
            }
        }

        companion object {
            /**
             * Reads only readingPosition, since the "type" field was already matched by the
             * companion parse.
             */
            fun parse(node: ObjectNode): GoTo {
                val readingPositionNode = node.get("readingPosition") ?: throw IOException("JsonParser: Property missing when parsing GoTo: 'readingPosition'")
                // isNull must be tested first. A JSON null is not an ObjectNode, so without that
                // test it would reach the error branch. A string, number or array, such as
                // "readingPosition": 5, does throw, and the message embeds the node's JSON text.
                val readingPositionTmp = when {
                    readingPositionNode.isNull -> null
                    readingPositionNode is ObjectNode -> SimpleLocatorData.parse(readingPositionNode)
                    else -> throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $readingPositionNode")
                }
                return GoTo(
                    readingPosition = readingPositionTmp
                )
            }
        }
    }

    /**
     * Ends a move to the next page with the new reading position, or null when the view has none.
     */
    class Next(
        val readingPosition: SimpleLocatorData?
    ) : ViewIncomingResponse("IViewNextResponse") {

        /**
         * Same layout as GoTo: a nested locator object, or an explicit null under the same
         * property name.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            if (readingPosition != null) {
                generator.writeFieldName("readingPosition")
                generator.writeStartObject()
                readingPosition.writeTo(generator)
                generator.writeEndObject()
            } else {
                generator.writeNullField("readingPosition")
            }
        }

        companion object {
            fun parse(node: ObjectNode): Next {
                val readingPositionNode = node.get("readingPosition") ?: throw IOException("JsonParser: Property missing when parsing Next: 'readingPosition'")
                // Same three-way split as in GoTo: JSON null gives null, an object is parsed, and
                // any other value throws.
                val readingPositionTmp = when {
                    readingPositionNode.isNull -> null
                    readingPositionNode is ObjectNode -> SimpleLocatorData.parse(readingPositionNode)
                    else -> throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $readingPositionNode")
                }
                return Next(
                    readingPosition = readingPositionTmp
                )
            }
        }
    }

    /**
     * Ends a move to the previous page with the new reading position, or null when the view has none.
     */
    class Previous(
        val readingPosition: SimpleLocatorData?
    ) : ViewIncomingResponse("IViewPreviousResponse") {

        /**
         * Identical wire shape to Next, so only the type string tells a Previous reply apart.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            if (readingPosition != null) {
                generator.writeFieldName("readingPosition")
                generator.writeStartObject()
                readingPosition.writeTo(generator)
                generator.writeEndObject()
            } else {
                generator.writeNullField("readingPosition")
            }
        }

        companion object {
            fun parse(node: ObjectNode): Previous {
                val readingPositionNode = node.get("readingPosition") ?: throw IOException("JsonParser: Property missing when parsing Previous: 'readingPosition'")
                // A missing property throws before this point, while a present null is accepted as
                // "no position".
                val readingPositionTmp = when {
                    readingPositionNode.isNull -> null
                    readingPositionNode is ObjectNode -> SimpleLocatorData.parse(readingPositionNode)
                    else -> throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $readingPositionNode")
                }
                return Previous(
                    readingPosition = readingPositionTmp
                )
            }
        }
    }

    /**
     * Ends a move to the start of the reading order with the new reading position, or null when the view has none.
     */
    class GoToStart(
        val readingPosition: SimpleLocatorData?
    ) : ViewIncomingResponse("IViewGoToStartResponse") {

        /**
         * Writes readingPosition as an object or as an explicit null, like the other navigation
         * replies.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            if (readingPosition != null) {
                generator.writeFieldName("readingPosition")
                generator.writeStartObject()
                readingPosition.writeTo(generator)
                generator.writeEndObject()
            } else {
                generator.writeNullField("readingPosition")
            }
        }

        companion object {
            fun parse(node: ObjectNode): GoToStart {
                val readingPositionNode = node.get("readingPosition") ?: throw IOException("JsonParser: Property missing when parsing GoToStart: 'readingPosition'")
                // The null test precedes the object test for the same reason as in GoTo.parse.
                val readingPositionTmp = when {
                    readingPositionNode.isNull -> null
                    readingPositionNode is ObjectNode -> SimpleLocatorData.parse(readingPositionNode)
                    else -> throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $readingPositionNode")
                }
                return GoToStart(
                    readingPosition = readingPositionTmp
                )
            }
        }
    }

    /**
     * Ends a focus on the reading position with the new reading position, or null when the view has none.
     */
    class FocusOnReadingPosition(
        val readingPosition: SimpleLocatorData?
    ) : ViewIncomingResponse("IViewFocusOnReadingPositionResponse") {

        /**
         * Same nested-object-or-null layout as the navigation replies, under the same property
         * name.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            if (readingPosition != null) {
                generator.writeFieldName("readingPosition")
                generator.writeStartObject()
                readingPosition.writeTo(generator)
                generator.writeEndObject()
            } else {
                generator.writeNullField("readingPosition")
            }
        }

        companion object {
            fun parse(node: ObjectNode): FocusOnReadingPosition {
                val readingPositionNode = node.get("readingPosition") ?: throw IOException("JsonParser: Property missing when parsing FocusOnReadingPosition: 'readingPosition'")
                // JSON null yields a reply whose readingPosition is null. Any non-object value,
                // for example an array, throws.
                val readingPositionTmp = when {
                    readingPositionNode.isNull -> null
                    readingPositionNode is ObjectNode -> SimpleLocatorData.parse(readingPositionNode)
                    else -> throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $readingPositionNode")
                }
                return FocusOnReadingPosition(
                    readingPosition = readingPositionTmp
                )
            }
        }
    }

    /**
     * Carries the rects of the visible content, or null when the view has none to give.
     */
    class FetchRectsForVisibleContent(
        val result: VisibleContentRectsResultData?
    ) : ViewIncomingResponse("IViewFetchRectsForVisibleContentResponse") {

        /**
         * VisibleContentRectsResultData is written with its own serialize rather than writeTo, but
         * still inside an object opened and closed here. A null result is written as "result":
         * null.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            if (result != null) {
                generator.writeFieldName("result")
                generator.writeStartObject()
                result.serialize(generator)
                generator.writeEndObject()
            } else {
                generator.writeNullField("result")
            }
        }

        companion object {
            fun parse(node: ObjectNode): FetchRectsForVisibleContent {
                val resultNode = node.get("result") ?: throw IOException("JsonParser: Property missing when parsing FetchRectsForVisibleContent: 'result'")
                // "result": null gives a null result, an object is handed to
                // VisibleContentRectsResultData.parse, and a bare array throws here instead of
                // being read as a rect list.
                val resultTmp = when {
                    resultNode.isNull -> null
                    resultNode is ObjectNode -> VisibleContentRectsResultData.parse(resultNode)
                    else -> throw IOException("JsonParser: Expected an object when parsing VisibleContentRectsResultData. Actual: $resultNode")
                }
                return FetchRectsForVisibleContent(
                    result = resultTmp
                )
            }
        }
    }

    /**
     * Its payload property is named locator rather than readingPosition. A null locator is written
     * as "locator": null.
     */
    class FetchLocatorFromPageIndex(
        val locator: SimpleLocatorData?
    ) : ViewIncomingResponse("IViewFetchLocatorFromPageIndexResponse") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            if (locator != null) {
                generator.writeFieldName("locator")
                generator.writeStartObject()
                locator.writeTo(generator)
                generator.writeEndObject()
            } else {
                generator.writeNullField("locator")
            }
        }

        companion object {
            fun parse(node: ObjectNode): FetchLocatorFromPageIndex {
                // The property name differs from the navigation replies, so a node carrying
                // readingPosition instead fails here as missing 'locator'.
                val locatorNode = node.get("locator") ?: throw IOException("JsonParser: Property missing when parsing FetchLocatorFromPageIndex: 'locator'")
                val locatorTmp = when {
                    locatorNode.isNull -> null
                    locatorNode is ObjectNode -> SimpleLocatorData.parse(locatorNode)
                    else -> throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorNode")
                }
                return FetchLocatorFromPageIndex(
                    locator = locatorTmp
                )
            }
        }
    }

    /**
     * Same wire shape as FetchLocatorFromPageIndex, one nullable locator, so the type string alone
     * tells the two apart.
     */
    class FetchLocatorFromPosition(
        val locator: SimpleLocatorData?
    ) : ViewIncomingResponse("IViewFetchLocatorFromPositionResponse") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            if (locator != null) {
                generator.writeFieldName("locator")
                generator.writeStartObject()
                locator.writeTo(generator)
                generator.writeEndObject()
            } else {
                generator.writeNullField("locator")
            }
        }

        companion object {
            fun parse(node: ObjectNode): FetchLocatorFromPosition {
                val locatorNode = node.get("locator") ?: throw IOException("JsonParser: Property missing when parsing FetchLocatorFromPosition: 'locator'")
                // JSON null gives a null locator, an object is parsed, and anything else throws.
                val locatorTmp = when {
                    locatorNode.isNull -> null
                    locatorNode is ObjectNode -> SimpleLocatorData.parse(locatorNode)
                    else -> throw IOException("JsonParser: Expected an object when parsing SimpleLocatorData. Actual: $locatorNode")
                }
                return FetchLocatorFromPosition(
                    locator = locatorTmp
                )
            }
        }
    }

    /**
     * Carries a PageProgressionTimelinePositionData under position, or null. Its nested writer is
     * serialize, as for the rects result.
     */
    class FetchPositionFromLocator(
        val position: PageProgressionTimelinePositionData?
    ) : ViewIncomingResponse("IViewFetchPositionFromLocatorResponse") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            if (position != null) {
                generator.writeFieldName("position")
                generator.writeStartObject()
                position.serialize(generator)
                generator.writeEndObject()
            } else {
                generator.writeNullField("position")
            }
        }

        companion object {
            fun parse(node: ObjectNode): FetchPositionFromLocator {
                val positionNode = node.get("position") ?: throw IOException("JsonParser: Property missing when parsing FetchPositionFromLocator: 'position'")
                // The same three-way split, applied to position and handed to
                // PageProgressionTimelinePositionData.parse.
                val positionTmp = when {
                    positionNode.isNull -> null
                    positionNode is ObjectNode -> PageProgressionTimelinePositionData.parse(positionNode)
                    else -> throw IOException("JsonParser: Expected an object when parsing PageProgressionTimelinePositionData. Actual: $positionNode")
                }
                return FetchPositionFromLocator(
                    position = positionTmp
                )
            }
        }
    }

    /**
     * [scrolled] tells whether the content moved.
     */
    class ScrollBy(
        val scrolled: Boolean
    ) : ViewIncomingResponse("IViewScrollByResponse") {

        /**
         * scrolled is always written, name and value in one call, so unlike the other replies
         * there is no null case.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeBooleanField("scrolled", scrolled)
        }

        companion object {
            fun parse(node: ObjectNode): ScrollBy {
                // Only absence throws. A present value goes through asBoolean, so JSON null reads
                // as false, the text "true" reads as true, and a nonzero number reads as true.
                val scrolledNode = node.get("scrolled") ?: throw IOException("JsonParser: Property missing when parsing ScrollBy: 'scrolled'")
                return ScrollBy(
                    scrolled = scrolledNode.asBoolean()
                )
            }
        }
    }

    companion object {
        /**
         * Parses a message of any subclass, chosen by its "type" string.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ViewIncomingResponse {
            // All ten subclasses are listed, for example "IViewScrollByResponse" goes to
            // ScrollBy.parse. Request names such as "IViewScrollByRequest" are not listed, so a
            // request passed here throws, and a missing "type" shows as 'null' in the message.
            return when (val type = node.get("type")?.asText()) {
                "IViewGoToResponse" -> GoTo.parse(node)
                "IViewNextResponse" -> Next.parse(node)
                "IViewPreviousResponse" -> Previous.parse(node)
                "IViewGoToStartResponse" -> GoToStart.parse(node)
                "IViewFocusOnReadingPositionResponse" -> FocusOnReadingPosition.parse(node)
                "IViewFetchRectsForVisibleContentResponse" -> FetchRectsForVisibleContent.parse(node)
                "IViewFetchLocatorFromPageIndexResponse" -> FetchLocatorFromPageIndex.parse(node)
                "IViewFetchLocatorFromPositionResponse" -> FetchLocatorFromPosition.parse(node)
                "IViewFetchPositionFromLocatorResponse" -> FetchPositionFromLocator.parse(node)
                "IViewScrollByResponse" -> ScrollBy.parse(node)
                else -> throw IOException("JsonParser: Unexpected type when parsing ViewIncomingResponse: '$type'")
            }
        }
    }
}
