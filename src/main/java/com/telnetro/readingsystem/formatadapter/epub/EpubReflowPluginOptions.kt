/*
 * Holds the per-feature settings of the EPUB reflow plugin and converts them to and from JSON with
 * Jackson. serialize streams each nested option object through its own serialize method, and the
 * companion parse rebuilds the same tree from an ObjectNode by delegating to each option type's
 * parse. The two methods must stay in step: a key written by serialize has to be read back under
 * the same name and with the same null handling by parse. Key order in the output is fixed, but
 * parse looks keys up by name, so order does not matter on input and unknown keys are ignored.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Every field except cssForcedPageBreak is nullable, and a null value means the option object is
 * absent. The constructor parameter order matters because parse builds the instance positionally.
 */
data class EpubReflowPluginOptions(
    val cssForcedPageBreak: Boolean = true,
    val customCssValuePenalizer: CustomCssValuePenalizerOptions? = null,
    val customElementPenalizer: CustomElementPenalizerOptions? = null,
    val customForcedPageBreak: CustomForcedPageBreakOptions? = null,
    val floatingOrphanPenalizer: FloatingOrphanPenalizerOptions? = null,
    val fragmentableElements: FragmentableElementsOptions? = null,
    val listBreak: ListBreakOptions? = null,
    val mediaShrink: MediaShrinkReflowPluginOptions? = null,
    val orphanTextPattern: OrphanTextPatternOptions? = null,
    val unforcedTextBreak: UnforcedTextBreakOptions? = null,
    val verticalWhitespacePenalizer: VerticalWhitespacePenalizerOptions? = null,
) {
    /**
     * Writes field name and value pairs only, never the enclosing braces, so the caller must
     * already have called writeStartObject and must close the object afterwards. Any IOException
     * from the generator or from a nested serialize propagates unchanged.
     */
    @Throws(IOException::class)
    fun serialize(jsonGenerator: JsonGenerator) {
        // cssForcedPageBreak is a non-null Boolean and is always written, even when it equals its
        // default of true.
        jsonGenerator.writeFieldName("cssForcedPageBreak");
        jsonGenerator.writeBoolean(cssForcedPageBreak);
        // Most options that are null are left out of the output entirely. parse reads a missing key
        // back as null, so the round trip keeps the value.
        if (this.customCssValuePenalizer != null) {
            jsonGenerator.writeFieldName("customCssValuePenalizer");
            // The nested serialize writes only its own fields, so the braces for each sub-object
            // are opened and closed here around that call.
            jsonGenerator.writeStartObject();
            this.customCssValuePenalizer.serialize(jsonGenerator)
            jsonGenerator.writeEndObject();
        }
        if (this.customElementPenalizer != null) {
            jsonGenerator.writeFieldName("customElementPenalizer");
            jsonGenerator.writeStartObject();
            this.customElementPenalizer.serialize(jsonGenerator)
            jsonGenerator.writeEndObject();
        }
        if (this.customForcedPageBreak != null) {
            jsonGenerator.writeFieldName("customForcedPageBreak");
            jsonGenerator.writeStartObject();
            this.customForcedPageBreak.serialize(jsonGenerator)
            jsonGenerator.writeEndObject();
        } else {
            // This key, along with floatingOrphanPenalizer and orphanTextPattern, is written as an
            // explicit JSON null instead of being omitted. Only these three keys treat a null node
            // as null in parse, so a null written for any other key would not read back.
            jsonGenerator.writeNullField("customForcedPageBreak");
        }
        if (this.floatingOrphanPenalizer != null) {
            jsonGenerator.writeFieldName("floatingOrphanPenalizer");
            jsonGenerator.writeStartObject();
            this.floatingOrphanPenalizer.serialize(jsonGenerator)
            jsonGenerator.writeEndObject();
        } else {
            jsonGenerator.writeNullField("floatingOrphanPenalizer");
        }
        if (this.fragmentableElements != null) {
            jsonGenerator.writeFieldName("fragmentableElements");
            jsonGenerator.writeStartObject();
            this.fragmentableElements.serialize(jsonGenerator)
            jsonGenerator.writeEndObject();
        }
        if (this.listBreak != null) {
            jsonGenerator.writeFieldName("listBreak");
            jsonGenerator.writeStartObject();
            this.listBreak.serialize(jsonGenerator)
            jsonGenerator.writeEndObject();
        }
        if (this.mediaShrink != null) {
            jsonGenerator.writeFieldName("mediaShrink");
            jsonGenerator.writeStartObject();
            this.mediaShrink.serialize(jsonGenerator)
            jsonGenerator.writeEndObject();
        }
        if (this.orphanTextPattern != null) {
            jsonGenerator.writeFieldName("orphanTextPattern");
            jsonGenerator.writeStartObject();
            this.orphanTextPattern.serialize(jsonGenerator)
            jsonGenerator.writeEndObject();
        } else {
            jsonGenerator.writeNullField("orphanTextPattern");
        }
        if (this.unforcedTextBreak != null) {
            jsonGenerator.writeFieldName("unforcedTextBreak");
            jsonGenerator.writeStartObject();
            this.unforcedTextBreak.serialize(jsonGenerator)
            jsonGenerator.writeEndObject();
        }
        if (this.verticalWhitespacePenalizer != null) {
            jsonGenerator.writeFieldName("verticalWhitespacePenalizer");
            jsonGenerator.writeStartObject();
            this.verticalWhitespacePenalizer.serialize(jsonGenerator)
            jsonGenerator.writeEndObject();
        }
    }

    companion object {
        /**
         * Reads each option by key from rootNode, and a missing key gives the default. A present
         * value that is not a JSON object makes parse throw an IOException that includes the
         * offending node's text. The check uses `is ObjectNode`, so an array, a number or a string
         * all fail it.
         */
        @Throws(IOException::class)
        fun parse(rootNode: ObjectNode): EpubReflowPluginOptions {
            val cssForcedPageBreakNode = rootNode.get("cssForcedPageBreak");
            // Only a missing key falls back to true. A present value goes through Jackson's
            // asBoolean, which reads the text "true" as true and reads a JSON null or an
            // unconvertible value as false. For example, {"cssForcedPageBreak": null} parses to
            // false, not true.
            val cssForcedPageBreak = if (cssForcedPageBreakNode == null) { true } else { cssForcedPageBreakNode.asBoolean() };
            val customCssValuePenalizerNode = rootNode.get("customCssValuePenalizer");
            // rootNode.get returns a Java null only when the key is missing. A literal JSON null
            // arrives as a null node, which is not an ObjectNode, so {"customCssValuePenalizer":
            // null} throws here instead of yielding null.
            val customCssValuePenalizer = if (customCssValuePenalizerNode == null) { null } else { if (customCssValuePenalizerNode !is ObjectNode) { throw IOException("JsonParser: Expected an object when parsing CustomCssValuePenalizerOptions. Actual: $customCssValuePenalizerNode") } else { CustomCssValuePenalizerOptions.parse(customCssValuePenalizerNode) } };
            val customElementPenalizerNode = rootNode.get("customElementPenalizer");
            val customElementPenalizer = if (customElementPenalizerNode == null) { null } else { if (customElementPenalizerNode !is ObjectNode) { throw IOException("JsonParser: Expected an object when parsing CustomElementPenalizerOptions. Actual: $customElementPenalizerNode") } else { CustomElementPenalizerOptions.parse(customElementPenalizerNode) } };
            val customForcedPageBreakNode = rootNode.get("customForcedPageBreak");
            // The isNull check accepts a literal JSON null as absent. This matches the
            // writeNullField call in serialize, so a default instance round-trips. The same check
            // appears for floatingOrphanPenalizer and orphanTextPattern.
            val customForcedPageBreak = if (customForcedPageBreakNode == null || customForcedPageBreakNode.isNull) { null } else { if (customForcedPageBreakNode !is ObjectNode) { throw IOException("JsonParser: Expected an object when parsing CustomForcedPageBreakOptions. Actual: $customForcedPageBreakNode") } else { CustomForcedPageBreakOptions.parse(customForcedPageBreakNode) } };
            val floatingOrphanPenalizerNode = rootNode.get("floatingOrphanPenalizer");
            val floatingOrphanPenalizer = if (floatingOrphanPenalizerNode == null || floatingOrphanPenalizerNode.isNull) { null } else { if (floatingOrphanPenalizerNode !is ObjectNode) { throw IOException("JsonParser: Expected an object when parsing FloatingOrphanPenalizerOptions. Actual: $floatingOrphanPenalizerNode") } else { FloatingOrphanPenalizerOptions.parse(floatingOrphanPenalizerNode) } };
            val fragmentableElementsNode = rootNode.get("fragmentableElements");
            val fragmentableElements = if (fragmentableElementsNode == null) { null } else { if (fragmentableElementsNode !is ObjectNode) { throw IOException("JsonParser: Expected an object when parsing FragmentableElementsOptions. Actual: $fragmentableElementsNode") } else { FragmentableElementsOptions.parse(fragmentableElementsNode) } };
            val listBreakNode = rootNode.get("listBreak");
            val listBreak = if (listBreakNode == null) { null } else { if (listBreakNode !is ObjectNode) { throw IOException("JsonParser: Expected an object when parsing ListBreakOptions. Actual: $listBreakNode") } else { ListBreakOptions.parse(listBreakNode) } };
            val mediaShrinkNode = rootNode.get("mediaShrink");
            val mediaShrink = if (mediaShrinkNode == null) { null } else { if (mediaShrinkNode !is ObjectNode) { throw IOException("JsonParser: Expected an object when parsing MediaShrinkReflowPluginOptions. Actual: $mediaShrinkNode") } else { MediaShrinkReflowPluginOptions.parse(mediaShrinkNode) } };
            val orphanTextPatternNode = rootNode.get("orphanTextPattern");
            val orphanTextPattern = if (orphanTextPatternNode == null || orphanTextPatternNode.isNull) { null } else { if (orphanTextPatternNode !is ObjectNode) { throw IOException("JsonParser: Expected an object when parsing OrphanTextPatternOptions. Actual: $orphanTextPatternNode") } else { OrphanTextPatternOptions.parse(orphanTextPatternNode) } };
            val unforcedTextBreakNode = rootNode.get("unforcedTextBreak");
            val unforcedTextBreak = if (unforcedTextBreakNode == null) { null } else { if (unforcedTextBreakNode !is ObjectNode) { throw IOException("JsonParser: Expected an object when parsing UnforcedTextBreakOptions. Actual: $unforcedTextBreakNode") } else { UnforcedTextBreakOptions.parse(unforcedTextBreakNode) } };
            val verticalWhitespacePenalizerNode = rootNode.get("verticalWhitespacePenalizer");
            val verticalWhitespacePenalizer = if (verticalWhitespacePenalizerNode == null) { null } else { if (verticalWhitespacePenalizerNode !is ObjectNode) { throw IOException("JsonParser: Expected an object when parsing VerticalWhitespacePenalizerOptions. Actual: $verticalWhitespacePenalizerNode") } else { VerticalWhitespacePenalizerOptions.parse(verticalWhitespacePenalizerNode) } };
            // The arguments are positional and must follow the constructor's declared order.
            // Swapping two options of different types would fail to compile, but adding a field
            // requires inserting it in the matching position.
            return EpubReflowPluginOptions(cssForcedPageBreak,customCssValuePenalizer,customElementPenalizer,customForcedPageBreak,floatingOrphanPenalizer,fragmentableElements,listBreak,mediaShrink,orphanTextPattern,unforcedTextBreak,verticalWhitespacePenalizer);
        }
    }
}
