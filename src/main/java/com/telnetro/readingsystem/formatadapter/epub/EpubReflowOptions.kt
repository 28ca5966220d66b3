package com.telnetro.readingsystem.formatadapter.epub

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * Options for the epub format adapter exclusive to the reflow reader engine.
 */
data class EpubReflowOptions(
    /**
     * Options for handling plugins in the reflow reader engine.
     */
    val plugins: EpubReflowPluginOptions = EpubReflowPluginOptions(),
    /**
     * This option will remove top margins from elements that are found at the start of a paginated spread of the reader
     * engine.
     * This is useful if the publication does not use, or does not have correct, [`break-before`][1]/[`break-after`][2]
     * on elements which have top margins, or contain block-level elements that are inline:
     *
     * [1]: https://developer.mozilla.org/en-US/docs/Web/CSS/break-before
     * [2]: https://developer.mozilla.org/en-US/docs/Web/CSS/break-after
     *
     * By default this option is `false`.
     *
     * **NOTE** Removing a top-margin means that any margin on the element will be overridden and set to `0px`. For many
     * common elements, such as headers, the margin might be more complex using relative units and expressions. In such
     * cases resetting the margin to `0px` might change the intended styling of the element.
     */
    val removeTopMarginsOnFragmentedElements: Boolean = false
) {

    /**
     * Like the other options, this writes fields into an object the caller has already opened. The
     * nested plugins object is opened and closed here because its own serialize writes only its
     * fields.
     */
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("plugins")
        generator.writeStartObject()
        this.plugins.serialize(generator)
        generator.writeEndObject()
        generator.writeFieldName("removeTopMarginsOnFragmentedElements")
        generator.writeBoolean(this.removeTopMarginsOnFragmentedElements)
    }

    companion object {
        fun parse(node: ObjectNode): EpubReflowOptions {
            val pluginsSource = node.get("plugins")
            val pluginsValue =
                if (pluginsSource == null)
                    EpubReflowPluginOptions()
                else if (pluginsSource !is ObjectNode)
                    throw IOException("JsonParser: Expected an object when parsing EpubReflowPluginOptions. Actual: $pluginsSource")
                else
                    EpubReflowPluginOptions.parse(pluginsSource)
            val removeTopMarginsOnFragmentedElementsSource = node.get("removeTopMarginsOnFragmentedElements")
            val removeTopMarginsOnFragmentedElementsValue =
                if (removeTopMarginsOnFragmentedElementsSource == null)
                    false
                else
                    removeTopMarginsOnFragmentedElementsSource.asBoolean()
            return EpubReflowOptions(pluginsValue, removeTopMarginsOnFragmentedElementsValue)
        }
    }
}
