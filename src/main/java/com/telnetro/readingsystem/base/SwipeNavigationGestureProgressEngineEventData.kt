/*
 * Carries the progress of an in-flight swipe navigation gesture and converts it to and from JSON
 * on top of ReaderViewEngineEventData. parse resolves objectType, which is defaulted when absent,
 * and the required type, then reads seven doubles and one NavigationAction. Each of those is read
 * in its own run block so its temporary stays local, and the constructor receives them in
 * declaration order. serialize writes the base fields through super first, then the subclass
 * fields in the same order parse reads them. Every field other than objectType is required.
 */
package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * No payload field is nullable, so parse has no isNull branches and serialize never writes null
 * fields. The default objectType lets code that builds the event omit it.
 */
public class SwipeNavigationGestureProgressEngineEventData(
    objectType: EngineEventDataObjectType = EngineEventDataObjectType.SWIPE_NAVIGATION_GESTURE_PROGRESS_ENGINE_EVENT,
    type: EngineEventDataType,
    /**
     * The animation progress of the gesture.
     */
    public val animationProgress: Double,
    /**
     * The X-axis distance moved since the gesture started.
     */
    public val deltaX: Double,
    /**
     * The Y-axis distance moved since the gesture started.
     */
    public val deltaY: Double,
    /**
     * The navigation action that will be performed when the gesture is completed.
     */
    public val pendingNavigationAction: NavigationAction,
    /**
     * The relative X-axis distance moved.
     */
    public val relativeDeltaClientX: Double,
    /**
     * The relative Y-axis distance moved.
     */
    public val relativeDeltaClientY: Double,
    /**
     * The relative horizontal distance moved, in screen pixels.
     */
    public val relativeDeltaScreenX: Double,
    /**
     * The relative vertical distance moved, in screen pixels.
     */
    public val relativeDeltaScreenY: Double
) : ReaderViewEngineEventData( 
    objectType,
    type,
) {
    public companion object {
        @Throws(IOException::class)
        public fun parse(node: ObjectNode): SwipeNavigationGestureProgressEngineEventData {
            // run returns the value of the if-expression. objectType is therefore the fallback
            // when the key is absent, and otherwise whatever EngineEventDataObjectType.parse
            // yields, with no check that it matches this class.
            var objectType: EngineEventDataObjectType = run {
                var objectTypeTmp: JsonNode? = node.get("objectType")
                if (objectTypeTmp == null) {
                    EngineEventDataObjectType.SWIPE_NAVIGATION_GESTURE_PROGRESS_ENGINE_EVENT
                } else {
                    EngineEventDataObjectType.parse(objectTypeTmp)
                }
            }
            // type
            var typeTmp: JsonNode? = node.get("type")
            if (typeTmp == null) {
                throw IOException("JsonParser: Property missing when parsing SwipeNavigationGestureProgressEngineEventData: 'type'")
            }
            // Unlike the other fields, the type is parsed outside a run block.
            var type: EngineEventDataType = EngineEventDataType.parse(typeTmp)

            // Each run block either yields the converted value or throws. An IOException raised
            // inside run leaves parse at once, so later fields are never read once one is missing.
            var animationProgress: Double = run {
                var animationProgressTmp: JsonNode? = node.get("animationProgress")
                if (animationProgressTmp == null) {
                    throw IOException("JsonParser: Property missing when parsing SwipeNavigationGestureProgressEngineEventData: 'animationProgress'")
                }
                // asDouble does not validate: Jackson returns 0.0 for a JSON null or a non-numeric
                // string, so such input reads as 0.0 instead of failing.
                animationProgressTmp.asDouble()
            }
            var deltaX: Double = run {
                var deltaXTmp: JsonNode? = node.get("deltaX")
                if (deltaXTmp == null) {
                    throw IOException("JsonParser: Property missing when parsing SwipeNavigationGestureProgressEngineEventData: 'deltaX'")
                }
                deltaXTmp.asDouble()
            }
            var deltaY: Double = run {
                var deltaYTmp: JsonNode? = node.get("deltaY")
                if (deltaYTmp == null) {
                    throw IOException("JsonParser: Property missing when parsing SwipeNavigationGestureProgressEngineEventData: 'deltaY'")
                }
                deltaYTmp.asDouble()
            }
            var pendingNavigationAction: NavigationAction = run {
                var pendingNavigationActionTmp: JsonNode? = node.get("pendingNavigationAction")
                if (pendingNavigationActionTmp == null) {
                    throw IOException("JsonParser: Property missing when parsing SwipeNavigationGestureProgressEngineEventData: 'pendingNavigationAction'")
                }
                // The raw node goes to NavigationAction.parse without an object or null check, so
                // which shapes are accepted is decided there.
                NavigationAction.parse(pendingNavigationActionTmp)
            }
            var relativeDeltaClientX: Double = run {
                var relativeDeltaClientXTmp: JsonNode? = node.get("relativeDeltaClientX")
                if (relativeDeltaClientXTmp == null) {
                    throw IOException("JsonParser: Property missing when parsing SwipeNavigationGestureProgressEngineEventData: 'relativeDeltaClientX'")
                }
                relativeDeltaClientXTmp.asDouble()
            }
            var relativeDeltaClientY: Double = run {
                var relativeDeltaClientYTmp: JsonNode? = node.get("relativeDeltaClientY")
                if (relativeDeltaClientYTmp == null) {
                    throw IOException("JsonParser: Property missing when parsing SwipeNavigationGestureProgressEngineEventData: 'relativeDeltaClientY'")
                }
                relativeDeltaClientYTmp.asDouble()
            }
            var relativeDeltaScreenX: Double = run {
                var relativeDeltaScreenXTmp: JsonNode? = node.get("relativeDeltaScreenX")
                if (relativeDeltaScreenXTmp == null) {
                    throw IOException("JsonParser: Property missing when parsing SwipeNavigationGestureProgressEngineEventData: 'relativeDeltaScreenX'")
                }
                relativeDeltaScreenXTmp.asDouble()
            }
            var relativeDeltaScreenY: Double = run {
                var relativeDeltaScreenYTmp: JsonNode? = node.get("relativeDeltaScreenY")
                if (relativeDeltaScreenYTmp == null) {
                    throw IOException("JsonParser: Property missing when parsing SwipeNavigationGestureProgressEngineEventData: 'relativeDeltaScreenY'")
                }
                relativeDeltaScreenYTmp.asDouble()
            }
            // Arguments are positional and eight of them share the Double type. Swapping two of
            // them here, such as the client and screen deltas, would still compile and would
            // silently mix the values.
            return SwipeNavigationGestureProgressEngineEventData(objectType,type,animationProgress,deltaX,deltaY,pendingNavigationAction,relativeDeltaClientX,relativeDeltaClientY,relativeDeltaScreenX,relativeDeltaScreenY)

        }
    }

    /**
     * Writes fields into an object opened by the caller; no start or end object is emitted for
     * this event itself.
     */
    @Throws(IOException::class)
    public override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
        generator.writeFieldName("animationProgress")
        generator.writeNumber(this.animationProgress)
        generator.writeFieldName("deltaX")
        generator.writeNumber(this.deltaX)
        generator.writeFieldName("deltaY")
        generator.writeNumber(this.deltaY)
        // Only the field name is written here. The value comes from NavigationAction.serialize
        // with no object wrapper around it, so that call must write exactly one JSON value.
        generator.writeFieldName("pendingNavigationAction")
        this.pendingNavigationAction.serialize(generator)
        generator.writeFieldName("relativeDeltaClientX")
        generator.writeNumber(this.relativeDeltaClientX)
        generator.writeFieldName("relativeDeltaClientY")
        generator.writeNumber(this.relativeDeltaClientY)
        generator.writeFieldName("relativeDeltaScreenX")
        generator.writeNumber(this.relativeDeltaScreenX)
        generator.writeFieldName("relativeDeltaScreenY")
        generator.writeNumber(this.relativeDeltaScreenY)
    }

}
