package com.telnetro.readingsystem.renderer

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

data class StackRendererOptions (
    /**
     * Set to true to disable some CSS 3D transformations of the page during page turn animations. This may reduce the
     * rendering performance ever so slightly. However, on some older devices, these 3D transformations may cause the
     * page content to become blurry during animations, and even when leaving the animation. In these cases, it might
     * be preferable to disable these 3D transformations.
     */
    val disable3dPerspective: Boolean = false,
    /**
     * Due to a buggy behavior in the Chrome WebView for Android, the page content may occasionally disappear
     * arbitrarily during an animation. To fix this, a small scale transformation can be applied to the page
     * content. This will make the problem go away, but it comes with a risk of messing up the rendering slightly.
     * Because of this, the default is to have this setting turned off, but it can be enabled if need be.
     */
    val fixDisappearingCharactersInChromeForAndroid: Boolean = false,
    /**
     * The maximum opacity of the shadow displayed during page turns. Must be a value between 0 and 1.
     */
    val pageTurnShadowMaxOpacity: Double = 0.5,
    /**
     * The strength of the perspective when turning the page. A larger value gives a stronger perspective effect.
     * The closer to 0 the value gets, the closer the page will look like it's facing straight ahead. Default is 2.
     */
    val perspectiveFactor: Double = 2.0,
    /**
     * The opacity of the shadow that is shown on the renderer background. Must be a value between 0 and 1.
     */
    val rendererBackgroundShadowOpacity: Double = 0.2,
    /**
     * A number between 0 and 1 that controls the stiffness of the content section during rubberbanding.
     * The lower the number the stiffer the content. Default is 0.65.
     */
    val rubberBandElasticity: Double = 0.65,
    /**
     * Set to false if no shadow should be shown during page turn.
     */
    val showPageTurnShadow: Boolean = true,
    /**
     * Set to false if no shadow should be displayed on the renderer background.
     */
    val showRendererBackgroundShadow: Boolean = true,
    /**
     * The duration that will be applied to all animations. Will override the default animation durations set by the renderer.
     */
    val animationDurationMs: Double? = null,
    val disableAnimations: Boolean = false,
    /**
     * A number of positive milliseconds that the "go to" animations should take.
     */
    val goToAnimationDurationMs: Int? = null,
    /**
     * When enabled, no aspect ratio locking will take place for image, svg and video elements. The aspect ratio
     * will only be applied if width or height attributes are specified on the elements.
     */
    val ignoreAspectRatio: Boolean = false,
    val pageBackgroundColor: String = "#ffffff",
) {

    /**
     * Writes field/value pairs only, without start or end object markers. The caller must have
     * opened a JSON object on the generator and must close it afterwards.
     */
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("disable3dPerspective")
        generator.writeBoolean(disable3dPerspective)

        generator.writeFieldName("fixDisappearingCharactersInChromeForAndroid")
        generator.writeBoolean(fixDisappearingCharactersInChromeForAndroid)

        generator.writeFieldName("pageTurnShadowMaxOpacity")
        generator.writeNumber(pageTurnShadowMaxOpacity)

        generator.writeFieldName("perspectiveFactor")
        generator.writeNumber(perspectiveFactor)

        generator.writeFieldName("rendererBackgroundShadowOpacity")
        generator.writeNumber(rendererBackgroundShadowOpacity)

        generator.writeFieldName("rubberBandElasticity")
        generator.writeNumber(rubberBandElasticity)

        generator.writeFieldName("showPageTurnShadow")
        generator.writeBoolean(showPageTurnShadow)

        generator.writeFieldName("showRendererBackgroundShadow")
        generator.writeBoolean(showRendererBackgroundShadow)

        // Null is written as an explicit null field rather than left out, so the key is always
        // present in the output. parse treats a null value and a missing key the same way.
        if (animationDurationMs != null) {
            generator.writeFieldName("animationDurationMs")
            generator.writeNumber(animationDurationMs)
        } else {
            generator.writeNullField("animationDurationMs")
        }

        generator.writeFieldName("disableAnimations")
        generator.writeBoolean(disableAnimations)

        if (goToAnimationDurationMs != null) {
            generator.writeFieldName("goToAnimationDurationMs")
            generator.writeNumber(goToAnimationDurationMs)
        } else {
            generator.writeNullField("goToAnimationDurationMs")
        }

        generator.writeFieldName("ignoreAspectRatio")
        generator.writeBoolean(ignoreAspectRatio)

        generator.writeFieldName("pageBackgroundColor")
        generator.writeString(pageBackgroundColor)
    }

    companion object {

        /**
         * Reads fields leniently: missing keys fall back to the same defaults as the constructor.
         * Opacity and elasticity values are not checked against the 0 to 1 range here.
         */
        fun parse(node: ObjectNode): StackRendererOptions {

            // The ?: defaults apply only when the field is absent. A field set to JSON null still
            // yields a NullNode, so asBoolean gives false, asDouble gives 0.0 and asText gives the
            // text "null" instead of the defaults written here.
            val disable3dPerspective = node.get("disable3dPerspective")?.asBoolean() ?: false
            val fixDisappearingCharactersInChromeForAndroid = node.get("fixDisappearingCharactersInChromeForAndroid")?.asBoolean() ?: false
            val pageTurnShadowMaxOpacity = node.get("pageTurnShadowMaxOpacity")?.asDouble() ?: 0.5
            val perspectiveFactor = node.get("perspectiveFactor")?.asDouble() ?: 2.0
            val rendererBackgroundShadowOpacity = node.get("rendererBackgroundShadowOpacity")?.asDouble() ?: 0.2
            val rubberBandElasticity = node.get("rubberBandElasticity")?.asDouble() ?: 0.65
            val showPageTurnShadow = node.get("showPageTurnShadow")?.asBoolean() ?: true
            val showRendererBackgroundShadow = node.get("showRendererBackgroundShadow")?.asBoolean() ?: true
            // A field that is present but JSON null comes back from get as a NullNode, not as
            // Kotlin null, so the isNull check is needed to keep a null duration null. Without it,
            // asDouble would turn it into 0.0. For example, {"animationDurationMs": 300} gives
            // 300.0, while {} and {"animationDurationMs": null} both give null.
            val animationDurationMs = if (node.get("animationDurationMs") == null || node.get("animationDurationMs").isNull) null else node.get("animationDurationMs").asDouble()
            val disableAnimations = node.get("disableAnimations")?.asBoolean() ?: false
            // asInt truncates a fractional value, so 250.9 becomes 250, and it gives 0 for text
            // that is not a number.
            val goToAnimationDurationMs = if (node.get("goToAnimationDurationMs") == null || node.get("goToAnimationDurationMs").isNull) null else node.get("goToAnimationDurationMs").asInt()
            val ignoreAspectRatio = node.get("ignoreAspectRatio")?.asBoolean() ?: false
            // asText on a non-text node gives its text form, so a number such as 5 becomes "5" and
            // is not rejected.
            val pageBackgroundColor = node.get("pageBackgroundColor")?.asText() ?: "#ffffff"

            // The arguments are positional, so their order must match the constructor's parameter
            // order. Several neighbouring parameters share a type (Boolean or Double), so a swap
            // would still compile and silently mix up the settings.
            return StackRendererOptions(
                disable3dPerspective,
                fixDisappearingCharactersInChromeForAndroid,
                pageTurnShadowMaxOpacity,
                perspectiveFactor,
                rendererBackgroundShadowOpacity,
                rubberBandElasticity,
                showPageTurnShadow,
                showRendererBackgroundShadow,
                animationDurationMs,
                disableAnimations,
                goToAnimationDurationMs,
                ignoreAspectRatio,
                pageBackgroundColor,
            )
        }

    }


}
