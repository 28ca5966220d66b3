package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * Customization options for providing the page count and position / page index translation.
 *
 * @property audioElementWeight The weight used for `audio` elements. This controls how many characters each `audio` element contributes to the text flow.
 * @property iframeElementWeight The weight used for `iframe` elements. This controls how many characters each `iframe` element contributes to the text flow.
 * @property imageElementWeight The weight used for `image` elements. This controls how many characters each image contributes to the text flow.
 * @property videoElementWeight The weight used for `video` elements. This controls how many characters each `video` element contributes to the text flow.
 */
public data class EpubCharacterPageCountEstimationOptions(
  public val audioElementWeight: Int = 50,
  public val iframeElementWeight: Int = 50,
  public val imageElementWeight: Int = 50,
  public val videoElementWeight: Int = 50,
) {


  /**
   * Writes every weight even when it equals the default of 50, so a parse of this output reads the
   * same values back without relying on defaults.
   */
  public fun serialize(generator: JsonGenerator) {
    generator.writeFieldName("audioElementWeight")
    generator.writeNumber(this.audioElementWeight)
    generator.writeFieldName("iframeElementWeight")
    generator.writeNumber(this.iframeElementWeight)
    generator.writeFieldName("imageElementWeight")
    generator.writeNumber(this.imageElementWeight)
    generator.writeFieldName("videoElementWeight")
    generator.writeNumber(this.videoElementWeight)
  }


  public companion object {
    /**
     * Unlike the other parsers here, nothing in this one throws; absent keys fall back to 50 and
     * malformed values are coerced.
     */
    public fun parse(node: ObjectNode): EpubCharacterPageCountEstimationOptions {
      val audioElementWeightNode: JsonNode? = node.get("audioElementWeight")
      val audioElementWeight: Int
      // Only a missing key selects the default. A present JSON null reaches the conversion instead
      // and becomes 0.
      if (audioElementWeightNode == null) {
        audioElementWeight = 50
      } else {
        // Conversion never throws. A non-numeric string, null or object gives 0, a decimal such as
        // 12.9 truncates to 12, and a numeric string such as "30" gives 30. So a wrong type
        // silently becomes weight 0, not the default 50.
        audioElementWeight = audioElementWeightNode.asInt()
      }
      val iframeElementWeightNode: JsonNode? = node.get("iframeElementWeight")
      val iframeElementWeight: Int
      if (iframeElementWeightNode == null) {
        iframeElementWeight = 50
      } else {
        iframeElementWeight = iframeElementWeightNode.asInt()
      }
      val imageElementWeightNode: JsonNode? = node.get("imageElementWeight")
      val imageElementWeight: Int
      if (imageElementWeightNode == null) {
        imageElementWeight = 50
      } else {
        imageElementWeight = imageElementWeightNode.asInt()
      }
      val videoElementWeightNode: JsonNode? = node.get("videoElementWeight")
      val videoElementWeight: Int
      if (videoElementWeightNode == null) {
        videoElementWeight = 50
      } else {
        videoElementWeight = videoElementWeightNode.asInt()
      }
      return EpubCharacterPageCountEstimationOptions(
        audioElementWeight = audioElementWeight,
        iframeElementWeight = iframeElementWeight,
        imageElementWeight = imageElementWeight,
        videoElementWeight = videoElementWeight,
      )
    }
  }
}
