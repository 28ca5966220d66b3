/*
 * Converts the character-based timeline mapping options to and from Jackson JSON, so the four
 * element weights and the whitespace behaviour can be written out and read back. serialize writes
 * one field per property under the same names that parse reads, so a written object parses back to
 * an equal instance. parse gives every absent property the same default the constructor uses: 50
 * for each weight and COLLAPSE for whitespace. Change a default in both places together.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Options to control how character-based content position timeline mapping for the EPUB Format Adapter is done.
 *
 * @property audioElementWeight The weight used for `audio` elements.
 * @property iframeElementWeight The weight used for `iframe` elements.
 * @property imageElementWeight The weight used for `image` elements.
 * @property videoElementWeight The weight used for `video` elements.
 * @property whitespaceBehaviour The whitespace behavior that controls how whitespaces are treated during content position timeline mapping. Defaults to `collapse`.
 */
public data class EpubCharactersContentPositionTimelineMappingOptions(
  public val audioElementWeight: Int = 50,
  public val iframeElementWeight: Int = 50,
  public val imageElementWeight: Int = 50,
  public val videoElementWeight: Int = 50,
  public val whitespaceBehaviour: EpubContentPositionTimelineWhitespaceBehavior = EpubContentPositionTimelineWhitespaceBehavior.COLLAPSE,
) {


  /**
   * Writes only name/value pairs and never the surrounding braces, so the caller must open the
   * object before this call and close it afterwards.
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
    generator.writeFieldName("whitespaceBehaviour")
    // The enum writes its own value after the field name; that form must be one
    // EpubContentPositionTimelineWhitespaceBehavior.parse accepts for a round trip to work.
    this.whitespaceBehaviour.serialize(generator)
  }


  public companion object {
    @Throws(IOException::class)
    public fun parse(node: ObjectNode): EpubCharactersContentPositionTimelineMappingOptions {
      // Each weight is read on its own, so a partial object works: {"imageElementWeight": 120}
      // gives image 120 and 50 for audio, iframe and video.
      val audioElementWeightNode: JsonNode? = node.get("audioElementWeight")
      val audioElementWeight: Int
      if (audioElementWeightNode == null) {
        audioElementWeight = 50
      } else {
        // asInt never rejects input: a JSON null or non-numeric text becomes 0 rather than an
        // error, and a fractional number is truncated.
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
      val whitespaceBehaviourNode: JsonNode? = node.get("whitespaceBehaviour")
      val whitespaceBehaviour: EpubContentPositionTimelineWhitespaceBehavior
      // Only an absent key falls back to COLLAPSE; an explicit JSON null is a present node and
      // goes to the enum's parser.
      if (whitespaceBehaviourNode == null) {
        whitespaceBehaviour = EpubContentPositionTimelineWhitespaceBehavior.COLLAPSE
      } else {
        whitespaceBehaviour = EpubContentPositionTimelineWhitespaceBehavior.parse(whitespaceBehaviourNode)
      }
      return EpubCharactersContentPositionTimelineMappingOptions(
        audioElementWeight = audioElementWeight,
        iframeElementWeight = iframeElementWeight,
        imageElementWeight = imageElementWeight,
        videoElementWeight = videoElementWeight,
        whitespaceBehaviour = whitespaceBehaviour,
      )
    }
  }
}
