package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

/** 
 * The different kinds of navigation collections.
 */
enum class NavigationCollectionType(val value: String) {
  // Table of contents.
  TOC("TOC"),
  // Collection of page target positions
  PAGE_LIST("PAGE_LIST"),
  // Collection of landmark target positions
  LANDMARKS("LANDMARKS"),
  // Custom type.
  CUSTOM("CUSTOM"),
  // List of audio clips.
  LIST_OF_AUDIO_CLIPS("LIST_OF_AUDIO_CLIPS"),
  // List of illustrations.
  LIST_OF_ILLUSTRATIONS("LIST_OF_ILLUSTRATIONS"),
  // List of tables.
  LIST_OF_TABLES("LIST_OF_TABLES"),
  // List of video clips.
  LIST_OF_VIDEO_CLIPS("LIST_OF_VIDEO_CLIPS");

  @Throws(IOException::class)
  fun serialize(generator: JsonGenerator) {
    // Writes the wire string; parse expects exactly these strings back.
    generator.writeString(this.value)
  }
  companion object {
    /**
     * Built lazily on first parse; keys are the value strings, so two entries must never share a
     * value.
     */
    private val valueMapper: Map<String, NavigationCollectionType> by lazy {
      val valueMap: MutableMap<String, NavigationCollectionType> = HashMap<String, NavigationCollectionType>()
      for (entry in values()) {
          valueMap.put(entry.value, entry)
      }
      valueMap
    }
    @Throws(IOException::class)
    fun parse(node: JsonNode): NavigationCollectionType {
      // Matching is exact and case-sensitive: "toc" does not match TOC.
      val collectionType: NavigationCollectionType? = valueMapper[node.asText()]
      return if (collectionType != null) {
          collectionType
      } else {
          // Any string not in the table, including an empty one, throws IOException instead of
          // mapping to CUSTOM.
          throw IOException("JsonParser: Unexpected enum value for NavigationCollectionType: '" + node + "'")
      }
    }
  }
}
