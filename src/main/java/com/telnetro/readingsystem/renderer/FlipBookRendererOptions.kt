package com.telnetro.readingsystem.renderer

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode

import java.io.IOException

/**
 * Renderer options for the flip-book page turn, read from and written to JSON with the same field
 * names and defaults as the constructor.
 */
data class FlipBookRendererOptions(
	/**
	 * Enables the workaround for disappearing characters in Chrome for Android. The default value is `false`.
	 */
	val fixDisappearingCharactersInChromeForAndroid: Boolean = false,
	/**
	 * If set to `true`, empty spread slots are hidden. The default value is `true`.
	 */
	val hideEmptySpreadSlots: Boolean = true,
	/**
	 * The shadow opacity of the page fold. The default value is `0.5`.
	 */
	val pageFoldShadowOpacity: Double = 0.5,
	/**
	 * The max shadow opacity of the page turning effect. The default value is `0.2`.
	 */
	val pageTurnShadowMaxOpacity: Double = 0.2,
	/**
	 * The perspective factor of the page turning animation. The default value is `2.0`.
	 */
	val perspectiveFactor: Double = 2.0,
	/**
	 * The shadow opacity of the renderer background. The default value is `0.2`.
	 */
	val rendererBackgroundShadowOpacity: Double = 0.2,
	/**
	 * The elasticity of a gesture's delta translation input.
	 *
	 * Default value is `0.65`.
	 */
	val rubberBandElasticity: Double = 0.65,
	/**
	 * If set to `true`, a shadow is shown behind the folded page. The default value is `false`.
	 */
	val showPageFoldShadow: Boolean = false,
	/**
	 * If set to `true`, a shadow is shown while turning pages. The default value is `true`.
	 */
	val showPageTurnShadow: Boolean = true,
	/**
	 * If set to `true`, a shadow is shown on the renderer background. The default value is `true`.
	 */
	val showRendererBackgroundShadow: Boolean = true,
	/**
	 * Duration in milliseconds of page turn animations. The default value is `null`.
	 */
	val animationDurationMs: Double? = null,
	/**
	 * If set to `true`, animations are disabled. The default value is `false`.
	 */
	val disableAnimations: Boolean = false,
	/**
	 * Duration in milliseconds of the `goTo` animation. The default value is `null`.
	 */
	val goToAnimationDurationMs: Int? = null,
	/**
	 * If set to `true`, the aspect ratio is ignored. The default value is `false`.
	 */
	val ignoreAspectRatio: Boolean = false,
	/**
	 * The background color of the pages as a CSS color string. The default value is `#ffffff`.
	 */
	val pageBackgroundColor: String = "#ffffff"
) {
	companion object {
		/**
		 * Any key absent from the node falls back to the constructor default, so an empty object
		 * gives FlipBookRendererOptions(). Values are coerced by Jackson, so a wrong type yields
		 * false, 0 or 0.0 rather than an error.
		 */
		fun parse(node: ObjectNode): FlipBookRendererOptions {
			// A JSON null on a non-nullable flag or number becomes false or 0.0 through asBoolean
			// or asDouble, not the default; only a missing key gets the default.
			return FlipBookRendererOptions(
              fixDisappearingCharactersInChromeForAndroid = node.get("fixDisappearingCharactersInChromeForAndroid")?.asBoolean() ?: false,
				hideEmptySpreadSlots = node.get("hideEmptySpreadSlots")?.asBoolean() ?: true,
				pageFoldShadowOpacity = node.get("pageFoldShadowOpacity")?.asDouble() ?: 0.5,
				pageTurnShadowMaxOpacity = node.get("pageTurnShadowMaxOpacity")?.asDouble() ?: 0.2,
				perspectiveFactor = node.get("perspectiveFactor")?.asDouble() ?: 2.0,
				rendererBackgroundShadowOpacity = node.get("rendererBackgroundShadowOpacity")?.asDouble() ?: 0.2,
				rubberBandElasticity = node.get("rubberBandElasticity")?.asDouble() ?: 0.65,
				showPageFoldShadow = node.get("showPageFoldShadow")?.asBoolean() ?: false,
				showPageTurnShadow = node.get("showPageTurnShadow")?.asBoolean() ?: true,
				showRendererBackgroundShadow = node.get("showRendererBackgroundShadow")?.asBoolean() ?: true,
				animationDurationMs = node.get("animationDurationMs")?.let { if (it.isNull) null else it.asDouble() },
				disableAnimations = node.get("disableAnimations")?.asBoolean() ?: false,
				goToAnimationDurationMs = node.get("goToAnimationDurationMs")?.let { if (it.isNull) null else it.asInt() },
				ignoreAspectRatio = node.get("ignoreAspectRatio")?.asBoolean() ?: false,
				pageBackgroundColor = node.get("pageBackgroundColor").let { if (it == null) "#ffffff" else it.asText() }
			)
		}
	}

	/**
	 * Writes fields only, with no start or end object, so the caller must open and close the
	 * enclosing JSON object.
	 */
	@Throws(IOException::class)
	fun serialize(generator: JsonGenerator) {
		generator.writeFieldName("fixDisappearingCharactersInChromeForAndroid")
		generator.writeBoolean(fixDisappearingCharactersInChromeForAndroid)
		generator.writeFieldName("hideEmptySpreadSlots")
		generator.writeBoolean(hideEmptySpreadSlots)
		generator.writeFieldName("pageFoldShadowOpacity")
		generator.writeNumber(pageFoldShadowOpacity)
		generator.writeFieldName("pageTurnShadowMaxOpacity")
		generator.writeNumber(pageTurnShadowMaxOpacity)
		generator.writeFieldName("perspectiveFactor")
		generator.writeNumber(perspectiveFactor)
		generator.writeFieldName("rendererBackgroundShadowOpacity")
		generator.writeNumber(rendererBackgroundShadowOpacity)
		generator.writeFieldName("rubberBandElasticity")
		generator.writeNumber(rubberBandElasticity)
		generator.writeFieldName("showPageFoldShadow")
		generator.writeBoolean(showPageFoldShadow)
		generator.writeFieldName("showPageTurnShadow")
		generator.writeBoolean(showPageTurnShadow)
		generator.writeFieldName("showRendererBackgroundShadow")
		generator.writeBoolean(showRendererBackgroundShadow)
		// Both nullable durations are always written, as an explicit JSON null when unset, so
		// parse reads them back as null and the round trip keeps them unset.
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
		// A JSON null pageBackgroundColor is read back by parse as the text "null", not as
		// "#ffffff".
		generator.writeFieldName("pageBackgroundColor")
		generator.writeString(pageBackgroundColor)
	}
}
