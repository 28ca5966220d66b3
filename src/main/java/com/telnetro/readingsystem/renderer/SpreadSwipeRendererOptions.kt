package com.telnetro.readingsystem.renderer

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException
import doc.model.ReadingDirection

/**
 * Defaults here must match the fallbacks in parse.
 */
data class SpreadSwipeRendererOptions(
    /**
     * ReadingDirection used by the spread swipe renderer.
     */
    val direction: ReadingDirection = ReadingDirection.DEFAULT,
    /**
     * Minimum margin between spreads. If used `layoutPageSpread` will try to leave this much margin between the page spreads totalWidth and the container.
     */
    val minMarginBetweenSpreads: Int = 24,
    /**
     * When the Renderer moves the SpreadContainer past the boundary it will reduce the movement with this amount. A value of 1 makes the container unmovable past the boundary. The value needs to be between 0 and 1.
     */
    val rubberBandElasticity: Double = 0.65,
    /**
     * If defined will always use the Renderer Dimensions when laying out page containers. If set to false it will use the HTML Element Dimensions of the Renderer.
     */
    val useWindowDimensionsForPageContainers: Boolean = true,
    /**
     * The duration in milliseconds of the spread transition.
     */
    val animationDurationMs: Double? = null,
    /**
     * Disables any animation done by the renderer. Defaults to false.
     */
    val disableAnimations: Boolean = false,
    /**
     * Sets a custom duration (in milliseconds) of a `goTo()` call. Uses `animationDurationMs` if not set.
     */
    val goToAnimationDurationMs: Int? = null,
    /**
     * If set will always set the PageContainers width to 100% and to the max height available.
     */
    val ignoreAspectRatio: Boolean = false,
    /**
     * Sets the default page container background color. Will use white if not set.
     */
    val pageBackgroundColor: String = "#ffffff"
) {
    companion object {
        /**
         * Each absent key falls back to the same default as the constructor, so parsing an empty
         * object yields SpreadSwipeRendererOptions(). A key present with a JSON null is handled
         * differently: the two nullable durations check isNull, while the other fields go through
         * Jackson's asInt/asDouble/asBoolean coercion, which gives 0, 0.0 or false. For a JSON
         * null, asText gives the text "null".
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): SpreadSwipeRendererOptions = SpreadSwipeRendererOptions(
            direction = (node["direction"] ?.let { ReadingDirection.parse(it) } ?: ReadingDirection.DEFAULT),
            minMarginBetweenSpreads = (node["minMarginBetweenSpreads"] ?.asInt() ?: 24),
            rubberBandElasticity = (node["rubberBandElasticity"] ?.asDouble() ?: .65),
            useWindowDimensionsForPageContainers = (node["useWindowDimensionsForPageContainers"] ?.asBoolean() ?: true),
            animationDurationMs = (node["animationDurationMs"] ?.takeIf { !it.isNull } ?.asDouble()),
            disableAnimations = (node["disableAnimations"] ?.asBoolean() ?: false),
            goToAnimationDurationMs = (node["goToAnimationDurationMs"] ?.takeIf { !it.isNull } ?.asInt()),
            ignoreAspectRatio = (node["ignoreAspectRatio"] ?.asBoolean() ?: false),
            pageBackgroundColor = (node["pageBackgroundColor"] ?.asText() ?: "#ffffff")
        )
    }

    /**
     * Writes only field name/value pairs, so the caller must open and close the enclosing object.
     * Every field is always emitted, giving the shape parse reads.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        // ReadingDirection writes its own value, so it must follow the field name directly.
        generator.writeFieldName("direction")
        direction.writeTo(generator)

        generator.writeFieldName("minMarginBetweenSpreads")
        generator.writeNumber(minMarginBetweenSpreads)

        generator.writeFieldName("rubberBandElasticity")
        generator.writeNumber(rubberBandElasticity)

        generator.writeFieldName("useWindowDimensionsForPageContainers")
        generator.writeBoolean(useWindowDimensionsForPageContainers)

        // Because `also` returns its non-null receiver, the elvis branch runs only when
        // animationDurationMs is null, so the key is always written, as an explicit JSON null when
        // unset.
        animationDurationMs?.also {
            generator.writeFieldName("animationDurationMs")
            generator.writeNumber(it)
        } ?: generator.writeNullField("animationDurationMs")

        generator.writeFieldName("disableAnimations")
        generator.writeBoolean(disableAnimations)

        // As with animationDurationMs, goToAnimationDurationMs is written as an explicit null
        // rather than omitted, and parse maps that null back to null.
        goToAnimationDurationMs?.also {
            generator.writeFieldName("goToAnimationDurationMs")
            generator.writeNumber(it)
        } ?: generator.writeNullField("goToAnimationDurationMs")

        generator.writeFieldName("ignoreAspectRatio")
        generator.writeBoolean(ignoreAspectRatio)

        generator.writeFieldName("pageBackgroundColor")
        generator.writeString(pageBackgroundColor)
    }
}
