/*
 * Models the notifications that reach the native bridge from the reader view and converts each one
 * between an object and a flat JSON object, using a Jackson streaming generator for output and
 * tree nodes for input. Every subclass passes a fixed type string to NativeBridgeMessage. Each
 * subclass pairs a serialize method with a companion parse that reads the same field names back;
 * serialize runs the base serialization first and then appends the subclass's own fields. Incoming
 * JSON enters through the outer companion parse, which picks the subclass by the node's "type"
 * text and hands the whole node to that subclass's parse. Nested payloads are delegated to the
 * readingsystem data types, and a missing property, a wrong node kind or an unknown type ends in
 * an IOException.
 */
package com.telnetro.nativebridge.message.view

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.ActiveGestureTypeChangedEngineEventData
import com.telnetro.readingsystem.base.KeyboardEngineEventData
import com.telnetro.readingsystem.base.MouseEngineEventData
import com.telnetro.readingsystem.base.NavigationEndedEngineEventData
import com.telnetro.readingsystem.base.NavigationIntentEngineEventData
import com.telnetro.readingsystem.base.NavigationStartedEngineEventData
import com.telnetro.readingsystem.base.PageProgressionTimelineData
import com.telnetro.readingsystem.base.PageProgressionTimelineRangeData
import com.telnetro.readingsystem.base.PointerEngineEventData
import com.telnetro.readingsystem.base.PublicationMediaElementEngineEventData
import com.telnetro.readingsystem.base.ReaderViewStateData
import com.telnetro.readingsystem.base.RendererScrollEngineEventData
import com.telnetro.readingsystem.base.SelectionChangedEngineEventData
import com.telnetro.readingsystem.base.SwipeNavigationGestureProgressEngineEventData
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

/**
 * The type string that each subclass passes here must equal the key that the dispatcher at the end
 * of this class maps to that subclass. Otherwise a node whose "type" holds that string is never
 * routed to the subclass.
 */
sealed class ViewIncomingNotification(type: String): NativeBridgeMessage(type) {
    /**
     * Carries the whole view state, a renderer id that may be null, and four flags saying which
     * parts changed. It is the only subclass here with more than one property and the only one
     * with a nullable value.
     */
    class ModelStateDataChanged(
        public val viewData: ReaderViewStateData,
        public val activeRendererId: Int?,
        public val activeTransformChanged: Boolean,
        public val readingPositionChanged: Boolean,
        public val visiblePagesChanged: Boolean,
        public val visibleRangeChanged: Boolean
    ): ViewIncomingNotification("IViewModelStateDataChangedNotification") {
        /**
         * Writes fields into a JSON object that the caller has already opened, because the calls
         * here write named fields and never open or close the outer object. The view state is the
         * one nested object; it is opened and closed around ReaderViewStateData.serialize, which
         * therefore must write only fields.
         */
        public override fun serialize(generator: JsonGenerator) {
            // The base fields go first, so the subclass fields follow them in the output. Readers
            // that look fields up by name, like parse below, do not depend on this order.
            super.serialize(generator)
            generator.writeObjectFieldStart("viewData")
            this.viewData.serialize(generator)
            generator.writeEndObject()
            // activeRendererId is written as an explicit JSON null rather than left out, because
            // parse treats a missing property as an error but accepts a null value.
            if (this.activeRendererId != null) {
                generator.writeNumberField("activeRendererId", this.activeRendererId)
            } else {
                generator.writeNullField("activeRendererId")
            }
            // The four flags are always written, in the same order as the constructor parameters.
            generator.writeBooleanField("activeTransformChanged", this.activeTransformChanged)
            generator.writeBooleanField("readingPositionChanged", this.readingPositionChanged)
            generator.writeBooleanField("visiblePagesChanged", this.visiblePagesChanged)
            generator.writeBooleanField("visibleRangeChanged", this.visibleRangeChanged)
        }
    
        /**
         * Each parse here reads its properties from the top level of the message node and does not
         * check the type field. Called directly on a node of another type, it succeeds as long as
         * the needed properties are present.
         */
        public companion object {
            /**
             * Reads all six properties by name and checks each one for presence before reading it,
             * throwing IOException on the first one missing. Extra properties in the node,
             * including type, are ignored.
             */
            public fun parse(node: ObjectNode): ModelStateDataChanged {
                // Jackson's get returns null only when the property is absent. A property present
                // with JSON null yields a NullNode, which passes this check and then fails the
                // ObjectNode test below with the "Expected an object" message.
                val viewDataJsonNode = node.get("viewData")
                if (viewDataJsonNode == null) {
                    throw IOException("JsonParser: Property missing when parsing ModelStateDataChanged: 'viewData'")
                }
        
                // Only an ObjectNode is accepted for the view state, so an array, text or number
                // is rejected before ReaderViewStateData.parse is reached.
                val viewData = if (viewDataJsonNode is ObjectNode) {
                    ReaderViewStateData.parse(viewDataJsonNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing ReaderViewStateData. Actual: $viewDataJsonNode");
                }
        
                val activeRendererIdJsonNode = node.get("activeRendererId")
                if (activeRendererIdJsonNode == null) {
                    throw IOException("JsonParser: Property missing when parsing ModelStateDataChanged: 'activeRendererId'")
                }
        
                // A present JSON null maps to a null id. Any other value goes through asInt, which
                // does not fail on non-numbers: 7 gives 7, 7.9 is truncated to 7, text "12" gives
                // 12, and text "abc" falls back to 0.
                val activeRendererId = if (activeRendererIdJsonNode.isNull) {
                    null
                } else {
                    activeRendererIdJsonNode.asInt();
                }
        
                val activeTransformChangedJsonNode = node.get("activeTransformChanged")
                if (activeTransformChangedJsonNode == null) {
                    throw IOException("JsonParser: Property missing when parsing ModelStateDataChanged: 'activeTransformChanged'")
                }
        
                // asBoolean is lenient. JSON true, a nonzero number or the text "true" give true;
                // false, 0, null or any other text give false. A malformed flag therefore reads as
                // unchanged instead of raising an error.
                val activeTransformChanged = activeTransformChangedJsonNode.asBoolean()
        
                // The remaining three flags follow the same pattern: presence is required, but the
                // value is converted with asBoolean and its kind is never checked.
                val readingPositionChangedJsonNode = node.get("readingPositionChanged")
                if (readingPositionChangedJsonNode == null) {
                    throw IOException("JsonParser: Property missing when parsing ModelStateDataChanged: 'readingPositionChanged'")
                }
        
                val readingPositionChanged = readingPositionChangedJsonNode.asBoolean()
        
                val visiblePagesChangedJsonNode = node.get("visiblePagesChanged")
                if (visiblePagesChangedJsonNode == null) {
                    throw IOException("JsonParser: Property missing when parsing ModelStateDataChanged: 'visiblePagesChanged'")
                }
        
                val visiblePagesChanged = visiblePagesChangedJsonNode.asBoolean()
        
                val visibleRangeChangedJsonNode = node.get("visibleRangeChanged")
                if (visibleRangeChangedJsonNode == null) {
                    throw IOException("JsonParser: Property missing when parsing ModelStateDataChanged: 'visibleRangeChanged'")
                }
        
                val visibleRangeChanged = visibleRangeChangedJsonNode.asBoolean()
        
                // The constructor arguments are positional and must stay in the declared order.
                // Swapping two Boolean flags would still compile but attach each value to the
                // wrong property.
                return ModelStateDataChanged(
                    viewData,
                    activeRendererId,
                    activeTransformChanged,
                    readingPositionChanged,
                    visiblePagesChanged,
                    visibleRangeChanged
                )
            }
        }
    }
    /**
     * Unlike the other subclasses, its payload is a ViewRendererScrollEventNotificationEventType
     * written and read as a bare field value rather than as a nested object.
     */
    class RendererScrollEvent(public val eventType: ViewRendererScrollEventNotificationEventType): ViewIncomingNotification("IViewRendererScrollEventNotification") {
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // Only the field name is written here, so eventType.serialize must then write exactly
            // one value for it and no named fields. Otherwise the generator rejects the output,
            // since a value is expected at that point.
            generator.writeFieldName("eventType")
            this.eventType.serialize(generator)
        }
    
        public companion object {
            public fun parse(node: ObjectNode): RendererScrollEvent {
                val eventTypeJsonNode = node.get("eventType")
                if (eventTypeJsonNode == null) {
                    throw IOException("JsonParser: Property missing when parsing RendererScrollEvent: 'eventType'")
                }
        
                // The node goes to ViewRendererScrollEventNotificationEventType.parse without any
                // check on its kind. Whether a null, a number or an object is accepted is decided
                // entirely by that parser.
                val eventType = ViewRendererScrollEventNotificationEventType.parse(eventTypeJsonNode)
                return RendererScrollEvent(
                    eventType
                )
            }
        }
    }
    /**
     * Wraps one media element engine event under the field name event. KeyboardEngineEvent,
     * SwipeNavigationGestureProgress, ActiveGestureTypeChanged and RendererScrollEndedEvent use
     * the same field name, so only the type string tells these payloads apart.
     */
    class MediaElementEvent(public val event: PublicationMediaElementEngineEventData): ViewIncomingNotification("IViewMediaElementEventNotification") {
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // Same nested-object convention as viewData: open the field, let the data type write
            // its fields, then close it.
            generator.writeObjectFieldStart("event")
            this.event.serialize(generator)
            generator.writeEndObject()
        }
    
        public companion object {
            /**
             * Follows the same steps used by every single-object subclass below. It fetches the
             * property by name, rejects it if missing, and rejects anything other than an
             * ObjectNode before delegating to the data type's parse.
             */
            public fun parse(node: ObjectNode): MediaElementEvent {
                // Declared nullable and assigned later. The else branch throws, so at the return
                // the variable holds a parsed value and the compiler accepts it for the non-null
                // constructor parameter.
                var event: PublicationMediaElementEngineEventData? = null
        
                val eventJsonNode = node.get("event")
                if (eventJsonNode == null) {
                    throw IOException("JsonParser: Property missing when parsing MediaElementEvent: 'event'")
                }
        
                // A JSON null, array or scalar here produces the "Expected an object" error, whose
                // message embeds the node's text, for example "Actual: null" or "Actual: [1,2]".
                if (eventJsonNode is ObjectNode) {
                    event = PublicationMediaElementEngineEventData.parse(eventJsonNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing PublicationMediaElementEngineEventData. Actual: $eventJsonNode")
                }
        
                return MediaElementEvent(
                    event
                )
            }
        }
    }
    /**
     * Carries a PointerEngineEventData under the field pointerEngineEvent. serialize and parse
     * must keep using that same name and the same open, delegate, close shape.
     */
    class PointerEngineEvent(public val pointerEngineEvent: PointerEngineEventData): ViewIncomingNotification("IViewPointerEngineEventNotification") {
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeObjectFieldStart("pointerEngineEvent")
            this.pointerEngineEvent.serialize(generator)
            generator.writeEndObject()
        }
    
        public companion object {
            public fun parse(node: ObjectNode): PointerEngineEvent {
                var pointerEngineEvent: PointerEngineEventData? = null
        
                val pointerEngineEventJsonNode = node.get("pointerEngineEvent")
                if (pointerEngineEventJsonNode == null) {
                    throw IOException("JsonParser: Property missing when parsing PointerEngineEvent: 'pointerEngineEvent'")
                }
        
                // A present but non-object pointerEngineEvent is an error here, unlike the
                // ModelStateDataChanged flags, which accept any node kind.
                if (pointerEngineEventJsonNode is ObjectNode) {
                    pointerEngineEvent = PointerEngineEventData.parse(pointerEngineEventJsonNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing PointerEngineEventData. Actual: $pointerEngineEventJsonNode")
                }
        
                return PointerEngineEvent(
                    pointerEngineEvent
                )
            }
        }
    }
    /**
     * Same wrapping as PointerEngineEvent, with the payload under mouseEngineEvent, read by
     * MouseEngineEventData.parse and written by its serialize.
     */
    class MouseEngineEvent(public val mouseEngineEvent: MouseEngineEventData): ViewIncomingNotification("IViewMouseEngineEventNotification") {
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeObjectFieldStart("mouseEngineEvent")
            this.mouseEngineEvent.serialize(generator)
            generator.writeEndObject()
        }
    
        public companion object {
            public fun parse(node: ObjectNode): MouseEngineEvent {
                var mouseEngineEvent: MouseEngineEventData? = null
        
                val mouseEngineEventJsonNode = node.get("mouseEngineEvent")
                if (mouseEngineEventJsonNode == null) {
                    throw IOException("JsonParser: Property missing when parsing MouseEngineEvent: 'mouseEngineEvent'")
                }
        
                if (mouseEngineEventJsonNode is ObjectNode) {
                    mouseEngineEvent = MouseEngineEventData.parse(mouseEngineEventJsonNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing MouseEngineEventData. Actual: $mouseEngineEventJsonNode")
                }
        
                return MouseEngineEvent(
                    mouseEngineEvent
                )
            }
        }
    }
    /**
     * The JSON field is selectionChangedEvent, not event. Renaming it requires the same change in
     * serialize, in parse and in the missing-property message to keep input, output and errors
     * consistent.
     */
    class SelectionChanged(public val selectionChangedEvent: SelectionChangedEngineEventData): ViewIncomingNotification("IViewSelectionChangedNotification") {
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeObjectFieldStart("selectionChangedEvent")
            this.selectionChangedEvent.serialize(generator)
            generator.writeEndObject()
        }
    
        public companion object {
            public fun parse(node: ObjectNode): SelectionChanged {
                var selectionChangedEvent: SelectionChangedEngineEventData? = null
        
                val selectionChangedEventJsonNode = node.get("selectionChangedEvent")
                if (selectionChangedEventJsonNode == null) {
                    throw IOException("JsonParser: Property missing when parsing SelectionChanged: 'selectionChangedEvent'")
                }
        
                // The whole selection payload is checked only for being an object here. Its
                // contents are validated, if at all, by SelectionChangedEngineEventData.parse.
                if (selectionChangedEventJsonNode is ObjectNode) {
                    selectionChangedEvent = SelectionChangedEngineEventData.parse(selectionChangedEventJsonNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing SelectionChangedEngineEventData. Actual: $selectionChangedEventJsonNode")
                }
        
                return SelectionChanged(
                    selectionChangedEvent
                )
            }
        }
    }
    /**
     * Carries a NavigationIntentEngineEventData under navigationIntentEvent, with the same
     * nested-object write and the same two-stage check on read.
     */
    class NavigationIntent(public val navigationIntentEvent: NavigationIntentEngineEventData): ViewIncomingNotification("IViewNavigationIntentNotification") {
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeObjectFieldStart("navigationIntentEvent")
            this.navigationIntentEvent.serialize(generator)
            generator.writeEndObject()
        }
    
        public companion object {
            public fun parse(node: ObjectNode): NavigationIntent {
                var navigationIntentEvent: NavigationIntentEngineEventData? = null
        
                val navigationIntentEventJsonNode = node.get("navigationIntentEvent")
                if (navigationIntentEventJsonNode == null) {
                    throw IOException("JsonParser: Property missing when parsing NavigationIntent: 'navigationIntentEvent'")
                }
        
                if (navigationIntentEventJsonNode is ObjectNode) {
                    navigationIntentEvent = NavigationIntentEngineEventData.parse(navigationIntentEventJsonNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing NavigationIntentEngineEventData. Actual: $navigationIntentEventJsonNode")
                }
        
                return NavigationIntent(
                    navigationIntentEvent
                )
            }
        }
    }
    /**
     * NavigationStartedEngineEvent and NavigationEndedEngineEvent are separate messages with
     * separate type strings and field names. This code neither pairs them nor checks the order in
     * which they arrive.
     */
    class NavigationStartedEngineEvent(public val navigationStartedEvent: NavigationStartedEngineEventData): ViewIncomingNotification("IViewNavigationStartedEngineEventNotification") {
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeObjectFieldStart("navigationStartedEvent")
            this.navigationStartedEvent.serialize(generator)
            generator.writeEndObject()
        }
    
        public companion object {
            public fun parse(node: ObjectNode): NavigationStartedEngineEvent {
                var navigationStartedEvent: NavigationStartedEngineEventData? = null
        
                val navigationStartedEventJsonNode = node.get("navigationStartedEvent")
                if (navigationStartedEventJsonNode == null) {
                    throw IOException("JsonParser: Property missing when parsing NavigationStartedEngineEvent: 'navigationStartedEvent'")
                }
        
                if (navigationStartedEventJsonNode is ObjectNode) {
                    navigationStartedEvent = NavigationStartedEngineEventData.parse(navigationStartedEventJsonNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing NavigationStartedEngineEventData. Actual: $navigationStartedEventJsonNode")
                }
        
                return NavigationStartedEngineEvent(
                    navigationStartedEvent
                )
            }
        }
    }
    /**
     * Mirrors NavigationStartedEngineEvent with navigationEndedEvent as the field name and
     * NavigationEndedEngineEventData as the payload type.
     */
    class NavigationEndedEngineEvent(public val navigationEndedEvent: NavigationEndedEngineEventData): ViewIncomingNotification("IViewNavigationEndedEngineEventNotification") {
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeObjectFieldStart("navigationEndedEvent")
            this.navigationEndedEvent.serialize(generator)
            generator.writeEndObject()
        }
    
        public companion object {
            public fun parse(node: ObjectNode): NavigationEndedEngineEvent {
                var navigationEndedEvent: NavigationEndedEngineEventData? = null
        
                val navigationEndedEventJsonNode = node.get("navigationEndedEvent")
                if (navigationEndedEventJsonNode == null) {
                    throw IOException("JsonParser: Property missing when parsing NavigationEndedEngineEvent: 'navigationEndedEvent'")
                }
        
                if (navigationEndedEventJsonNode is ObjectNode) {
                    navigationEndedEvent = NavigationEndedEngineEventData.parse(navigationEndedEventJsonNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing NavigationEndedEngineEventData. Actual: $navigationEndedEventJsonNode")
                }
        
                return NavigationEndedEngineEvent(
                    navigationEndedEvent
                )
            }
        }
    }
    /**
     * Carries a KeyboardEngineEventData under the shared field name event. Its type string is what
     * keeps it apart from the other subclasses that also use event.
     */
    class KeyboardEngineEvent(public val event: KeyboardEngineEventData): ViewIncomingNotification("IViewKeyboardEngineEventNotification") {
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeObjectFieldStart("event")
            this.event.serialize(generator)
            generator.writeEndObject()
        }
    
        public companion object {
            public fun parse(node: ObjectNode): KeyboardEngineEvent {
                var event: KeyboardEngineEventData? = null
        
                val eventJsonNode = node.get("event")
                if (eventJsonNode == null) {
                    throw IOException("JsonParser: Property missing when parsing KeyboardEngineEvent: 'event'")
                }
        
                if (eventJsonNode is ObjectNode) {
                    event = KeyboardEngineEventData.parse(eventJsonNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing KeyboardEngineEventData. Actual: $eventJsonNode")
                }
        
                return KeyboardEngineEvent(
                    event
                )
            }
        }
    }
    /**
     * The only subclass whose payload is a bare number. progress is written as a JSON number, and
     * neither side enforces a range on it.
     */
    class PageProgressionTimelineRecalculating(public val progress: Double): ViewIncomingNotification("IViewPageProgressionTimelineRecalculatingNotification") {
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeNumberField("progress", this.progress)
        }
    
        public companion object {
            public fun parse(node: ObjectNode): PageProgressionTimelineRecalculating {
                val progressJsonNode = node.get("progress")
                if (progressJsonNode == null) {
                    throw IOException("JsonParser: Property missing when parsing PageProgressionTimelineRecalculating: 'progress'")
                }
        
                // asDouble does not throw on a present node: 0.5 gives 0.5, text "0.25" gives
                // 0.25, and null or non-numeric text gives 0.0. An unreadable progress therefore
                // looks the same as zero progress.
                val progress = progressJsonNode.asDouble()
                return PageProgressionTimelineRecalculating(
                    progress
                )
            }
        }
    }
    /**
     * Carries a PageProgressionTimelineData under pageProgressionTimeline, written and read with
     * the nested-object pattern. It is distinct from PageProgressionTimelineRecalculating, which
     * carries only a number.
     */
    class PageProgressionTimelineRecalculated(public val pageProgressionTimeline: PageProgressionTimelineData): ViewIncomingNotification("IViewPageProgressionTimelineRecalculatedNotification") {
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeObjectFieldStart("pageProgressionTimeline")
            this.pageProgressionTimeline.serialize(generator)
            generator.writeEndObject()
        }
    
        public companion object {
            public fun parse(node: ObjectNode): PageProgressionTimelineRecalculated {
                var pageProgressionTimeline: PageProgressionTimelineData? = null
        
                val pageProgressionTimelineJsonNode = node.get("pageProgressionTimeline")
                if (pageProgressionTimelineJsonNode == null) {
                    throw IOException("JsonParser: Property missing when parsing PageProgressionTimelineRecalculated: 'pageProgressionTimeline'")
                }
        
                if (pageProgressionTimelineJsonNode is ObjectNode) {
                    pageProgressionTimeline = PageProgressionTimelineData.parse(pageProgressionTimelineJsonNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing PageProgressionTimelineData. Actual: $pageProgressionTimelineJsonNode")
                }
        
                return PageProgressionTimelineRecalculated(
                    pageProgressionTimeline
                )
            }
        }
    }
    /**
     * Carries a PageProgressionTimelineRangeData under visibleRange. The range's own fields and
     * any bounds on them are handled by that data type, not here.
     */
    class PageProgressionTimelineVisibleRangeChanged(public val visibleRange: PageProgressionTimelineRangeData): ViewIncomingNotification("IViewPageProgressionTimelineVisibleRangeChangedNotification") {
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeObjectFieldStart("visibleRange")
            this.visibleRange.serialize(generator)
            generator.writeEndObject()
        }
    
        public companion object {
            public fun parse(node: ObjectNode): PageProgressionTimelineVisibleRangeChanged {
                var visibleRange: PageProgressionTimelineRangeData? = null
        
                val visibleRangeJsonNode = node.get("visibleRange")
                if (visibleRangeJsonNode == null) {
                    throw IOException("JsonParser: Property missing when parsing PageProgressionTimelineVisibleRangeChanged: 'visibleRange'")
                }
        
                if (visibleRangeJsonNode is ObjectNode) {
                    visibleRange = PageProgressionTimelineRangeData.parse(visibleRangeJsonNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing PageProgressionTimelineRangeData. Actual: $visibleRangeJsonNode")
                }
        
                return PageProgressionTimelineVisibleRangeChanged(
                    visibleRange
                )
            }
        }
    }
    /**
     * Carries a SwipeNavigationGestureProgressEngineEventData under the shared field name event. A
     * missing event and a non-object event give two different error messages.
     */
    class SwipeNavigationGestureProgress(public val event: SwipeNavigationGestureProgressEngineEventData): ViewIncomingNotification("IViewSwipeNavigationGestureProgressNotification") {
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeObjectFieldStart("event")
            this.event.serialize(generator)
            generator.writeEndObject()
        }
    
        public companion object {
            public fun parse(node: ObjectNode): SwipeNavigationGestureProgress {
                var event: SwipeNavigationGestureProgressEngineEventData? = null
        
                val eventJsonNode = node.get("event")
                if (eventJsonNode == null) {
                    throw IOException("JsonParser: Property missing when parsing SwipeNavigationGestureProgress: 'event'")
                }
        
                if (eventJsonNode is ObjectNode) {
                    event = SwipeNavigationGestureProgressEngineEventData.parse(eventJsonNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing SwipeNavigationGestureProgressEngineEventData. Actual: $eventJsonNode")
                }
        
                return SwipeNavigationGestureProgress(
                    event
                )
            }
        }
    }
    /**
     * Carries an ActiveGestureTypeChangedEngineEventData under event, with the same
     * presence-then-object checks as the other single-object subclasses.
     */
    class ActiveGestureTypeChanged(public val event: ActiveGestureTypeChangedEngineEventData): ViewIncomingNotification("IViewActiveGestureTypeChangedNotification") {
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeObjectFieldStart("event")
            this.event.serialize(generator)
            generator.writeEndObject()
        }
    
        public companion object {
            public fun parse(node: ObjectNode): ActiveGestureTypeChanged {
                var event: ActiveGestureTypeChangedEngineEventData? = null
        
                val eventJsonNode = node.get("event")
                if (eventJsonNode == null) {
                    throw IOException("JsonParser: Property missing when parsing ActiveGestureTypeChanged: 'event'")
                }
        
                if (eventJsonNode is ObjectNode) {
                    event = ActiveGestureTypeChangedEngineEventData.parse(eventJsonNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing ActiveGestureTypeChangedEngineEventData. Actual: $eventJsonNode")
                }
        
                return ActiveGestureTypeChanged(
                    event
                )
            }
        }
    }
    /**
     * Carries a full RendererScrollEngineEventData object. RendererScrollEvent above carries only
     * an event type value; the two have distinct type strings and parse independently.
     */
    class RendererScrollEndedEvent(public val event: RendererScrollEngineEventData): ViewIncomingNotification("IViewRendererScrollEndedEventNotification") {
        public override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeObjectFieldStart("event")
            this.event.serialize(generator)
            generator.writeEndObject()
        }
    
        public companion object {
            public fun parse(node: ObjectNode): RendererScrollEndedEvent {
                var event: RendererScrollEngineEventData? = null
        
                val eventJsonNode = node.get("event")
                if (eventJsonNode == null) {
                    throw IOException("JsonParser: Property missing when parsing RendererScrollEndedEvent: 'event'")
                }
        
                if (eventJsonNode is ObjectNode) {
                    event = RendererScrollEngineEventData.parse(eventJsonNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing RendererScrollEngineEventData. Actual: $eventJsonNode")
                }
        
                return RendererScrollEndedEvent(
                    event
                )
            }
        }
    }

    /**
     * Dispatches to all sixteen subclasses. Each branch hands over the whole node rather than a
     * child, because the subclass parsers read their properties from the top level beside type.
     */
    companion object {
        /**
         * Parses a message of any subclass, chosen by its "type" string.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): ViewIncomingNotification {
            // A missing type gives null through the safe call, and the else branch reports it as
            // 'null'. A present JSON null gives the text "null" and a number 5 gives "5", and both
            // also land in the else branch. Matching is exact and case-sensitive.
            return when (val type = node.get("type")?.asText()) {
                "IViewModelStateDataChangedNotification" -> ModelStateDataChanged.parse(node)
                "IViewRendererScrollEventNotification" -> RendererScrollEvent.parse(node)
                "IViewMediaElementEventNotification" -> MediaElementEvent.parse(node)
                "IViewPointerEngineEventNotification" -> PointerEngineEvent.parse(node)
                "IViewMouseEngineEventNotification" -> MouseEngineEvent.parse(node)
                "IViewSelectionChangedNotification" -> SelectionChanged.parse(node)
                "IViewNavigationIntentNotification" -> NavigationIntent.parse(node)
                "IViewNavigationStartedEngineEventNotification" -> NavigationStartedEngineEvent.parse(node)
                "IViewNavigationEndedEngineEventNotification" -> NavigationEndedEngineEvent.parse(node)
                "IViewKeyboardEngineEventNotification" -> KeyboardEngineEvent.parse(node)
                "IViewPageProgressionTimelineRecalculatingNotification" -> PageProgressionTimelineRecalculating.parse(node)
                "IViewPageProgressionTimelineRecalculatedNotification" -> PageProgressionTimelineRecalculated.parse(node)
                "IViewPageProgressionTimelineVisibleRangeChangedNotification" -> PageProgressionTimelineVisibleRangeChanged.parse(node)
                "IViewSwipeNavigationGestureProgressNotification" -> SwipeNavigationGestureProgress.parse(node)
                "IViewActiveGestureTypeChangedNotification" -> ActiveGestureTypeChanged.parse(node)
                "IViewRendererScrollEndedEventNotification" -> RendererScrollEndedEvent.parse(node)
                else -> throw IOException("JsonParser: Unexpected type when parsing ViewIncomingNotification: '$type'")
            }
        }
    }
}
