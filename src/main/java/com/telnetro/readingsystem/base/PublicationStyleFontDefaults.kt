package com.telnetro.readingsystem.base

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/** A data type describing the default fonts used by the publication stylesheet. */
data class PublicationStyleFontDefaults(
    /** A font family of the CSS [cursive generic family](https://developer.mozilla.org/en-US/docs/Web/CSS/font-family)
     * that will be used by the publication stylesheet. */
    public val cursive: String? = null,
    /** A font family of the CSS [generic family](https://developer.mozilla.org/en-US/docs/Web/CSS/font-family) that
     * will be used by the publication stylesheet when no font family matching the required family generic family is
     * found. */
    public val fallback: String,
    /** A font family of the CSS [fantasy generic family](https://developer.mozilla.org/en-US/docs/Web/CSS/font-family) that
     * will be used by the publication stylesheet. */
    public val fantasy: String? = null,
    /** A font family of the CSS [monospace generic family](https://developer.mozilla.org/en-US/docs/Web/CSS/font-family) that
     * will be used by the publication stylesheet.*/
    public val monospace: String? = null,
    /** A font family of the CSS [sans-serif generic family](https://developer.mozilla.org/en-US/docs/Web/CSS/font-family) that
     * will be used by the publication stylesheet.*/
    public val sansSerif: String? = null,
    /** A font family of the CSS [serif generic family](https://developer.mozilla.org/en-US/docs/Web/CSS/font-family) that
     * will be used by the publication stylesheet.*/
    public val serif: String? = null
) {
    /**
     * Writes fields only, into an object the caller has opened. Optional families are always
     * present: a missing one is written as an explicit JSON null, not left out.
     */
    public fun serialize(generator: JsonGenerator) {
        if (cursive != null) {
            generator.writeFieldName("cursive")
            generator.writeString(cursive)
        } else {
            // writeNullField writes both the name and the null, so no separate writeFieldName is
            // needed here.
            generator.writeNullField("cursive")
        }
        generator.writeFieldName("fallback")
        generator.writeString(fallback)
        if (fantasy != null) {
            generator.writeFieldName("fantasy")
            generator.writeString(fantasy)
        } else {
            generator.writeNullField("fantasy")
        }
        if (monospace != null) {
            generator.writeFieldName("monospace")
            generator.writeString(monospace)
        } else {
            generator.writeNullField("monospace")
        }
        if (sansSerif != null) {
            generator.writeFieldName("sansSerif")
            generator.writeString(sansSerif)
        } else {
            generator.writeNullField("sansSerif")
        }
        if (serif != null) {
            generator.writeFieldName("serif")
            generator.writeString(serif)
        } else {
            generator.writeNullField("serif")
        }

    }
    public companion object {
        /**
         * Only fallback is required. An optional family that is absent or JSON null becomes null;
         * any other node is read with asText(), so a number such as 12 becomes "12".
         */
        public fun parse(node: ObjectNode): PublicationStyleFontDefaults {
            val _cursive: String?
            val cursiveNode = node.get("cursive")
            // The null check matters because asText() on a JSON null node returns the text "null"
            // rather than null.
            _cursive = if (cursiveNode != null && cursiveNode.isNull) null else cursiveNode?.asText()
            val _fallback: String
            val fallbackNode = node.get("fallback") ?: throw IOException("JsonParser: Property missing when parsing PublicationStyleFontDefaults: 'fallback'")
            _fallback = fallbackNode.asText()
            val _fantasy: String?
            val fantasyNode = node.get("fantasy")
            _fantasy = if (fantasyNode != null && fantasyNode.isNull) null else fantasyNode?.asText()
            val _monospace: String?
            val monospaceNode = node.get("monospace")
            _monospace = if (monospaceNode != null && monospaceNode.isNull) null else monospaceNode?.asText()
            val _sansSerif: String?
            val sansSerifNode = node.get("sansSerif")
            _sansSerif = if (sansSerifNode != null && sansSerifNode.isNull) null else sansSerifNode?.asText()
            val _serif: String?
            val serifNode = node.get("serif")
            _serif = if (serifNode != null && serifNode.isNull) null else serifNode?.asText()
            return PublicationStyleFontDefaults(_cursive, _fallback, _fantasy, _monospace, _sansSerif, _serif)
        }
    }
}
