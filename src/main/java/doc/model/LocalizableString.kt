/*
 * Holds text with an optional TextDirection and language tag, writing all three fields into an
 * open JSON object and reading them back with parse.
 */
package doc.model

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

// A localized string with an optional text direction and language tag.
data class LocalizableString(val dir: TextDirection?, val lang: String?, val value: String) {
  fun writeTo(generator: JsonGenerator): Unit {
    // Absent dir and lang are written as explicit JSON nulls, not omitted, because parse requires
    // every key to be present.
    if (dir != null) {
      generator.writeFieldName("dir")
      dir.writeTo(generator)
    } else {
      generator.writeNullField("dir")
    }
    if (lang != null) {
      generator.writeFieldName("lang")
      generator.writeString(lang)
    } else {
      generator.writeNullField("lang")
    }
    generator.writeFieldName("value")
    generator.writeString(value)
  }

  companion object {
    fun parse(node: ObjectNode): LocalizableString {
      val dirNode = node.get("dir") ?: throw IOException("JsonParser: Property missing when " +
          "parsing LocalizableString: 'dir'")
      // A JSON null gives a null direction and any other value goes to TextDirection.fromJson, so
      // {"dir":null,"lang":"en","value":"hi"} parses to LocalizableString(null, "en", "hi").
      val dirProp = if (dirNode.isNull) null else TextDirection.fromJson(dirNode)
      val langNode = node.get("lang") ?: throw IOException("JsonParser: Property missing when " +
          "parsing LocalizableString: 'lang'")
      val langProp = if (langNode.isNull) null else langNode.asText()
      val valueNode = node.get("value") ?: throw IOException("JsonParser: Property missing " +
          "when parsing LocalizableString: 'value'")
      val valueProp = valueNode.asText()
      return LocalizableString(dirProp, langProp, valueProp)
    }
  }
}
