/*
 * EpubReaderPublicationOptions holds the settings an EPUB reader publication is configured with
 * and converts them to and from JSON with Jackson. serialize writes every property as a named
 * field into a JSON object the caller has already opened, and wraps each nested option object in
 * its own start and end object calls around that object's serialize. parse does the reverse from
 * an ObjectNode: a missing key gets the same default as the constructor, nested objects go to
 * their own parse, and a nested value that is not an object, or an unknown page count algorithm
 * type, raises IOException. Key order does not matter to parse, because every key is looked up by
 * name.
 */
package com.telnetro.readingsystem.formatadapter.epub

import com.telnetro.readingsystem.base.ReaderPublicationClipboardOptions
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 *
 * Options for the reader publication used to customize the base behavior of the reader for an EPUB publication.
 * @property allowDocumentScripting `true` if scripting is allowed in the content documents. Defaults to `true`.
 * @property contentBlockOptions Options controlling if certain elements in the content documents will be blocked from
 * being rendered.
 * @property contentProcessingOptions Options controlling how the content documents will be processed.
 * @property customPublicationCss Custom style sheets that can be loaded for the publication.
 * @property elementWhitelistOptions Options controlling which elements from the inside of the content documents that are
 * allowed to be serialized.
 * @property enableMediaStreaming Should media streaming support be enabled? Defaults to `false`.
 * @property fixedLayoutStyleOptions Options for how to render fixed layout EPUB publications.
 * @property includeContentLocationInPointerMoveEvents Should the content location be included in the pointer move events?
 * Defaults to `false`.
 * @property mediaOverlayOptions Options for how to handle media overlays.
 * @property pageCountEstimationAlgorithm The algorithm used to estimate the page count. Defaults to estimation by file size.
 * @property preventDefaultContextMenuOnMediaElements Should the default context menu action be prevented for media elements?
 * Defaults to `false`.
 * @property reflowOptions Options for reflowable documents.
 * @property remoteResourcesNonScriptedDocumentsOptions Options for if and how to handle remote resources in non-scripted documents.
 * @property remoteResourcesScriptedDocumentsOptions Options for if and how to handle remote resources in scripted documents.
 * @property textSplitOptions Options for how text nodes should be split.
 * @property additionalLocatorUrls Additional URLs that can be used for locator resolution. Defaults to an empty list.
 * @property clipboardOptions Options for how to handle clipboard actions.
 * @property defaultLocatorUrl The default locator URL. Not serialized when `null`.
 * @property preventDefaultContextMenu Should the default context menu action be prevented? Defaults to `false`.
 * @property preventDragAndDropActions Should the default drag and drop actions be prevented? Defaults to `true`.
 */
data class EpubReaderPublicationOptions(
    val allowDocumentScripting : Boolean = true,
    val contentBlockOptions : EpubContentBlockOptions = EpubContentBlockOptions(),
    val contentProcessingOptions : EpubContentProcessingOptions = EpubContentProcessingOptions(),
    val customPublicationCss: EpubReaderPublicationCustomCssOptions = EpubReaderPublicationCustomCssOptions(),
    val elementWhitelistOptions : EpubElementWhitelistOptions = EpubElementWhitelistOptions(),
    val enableMediaStreaming: Boolean = false,
    val fixedLayoutStyleOptions: EpubFixedLayoutStyleOptions = EpubFixedLayoutStyleOptions(),
    val includeContentLocationInPointerMoveEvents: Boolean = false,
    val mediaOverlayOptions: EpubMediaOverlayOptions = EpubMediaOverlayOptions(),
    val pageCountEstimationAlgorithm: EpubPageCountEstimationAlgorithm = EpubPageCountEstimationAlgorithm.FileSize(),
    val preventDefaultContextMenuOnMediaElements: Boolean = false,
    val reflowOptions: EpubReflowOptions = EpubReflowOptions(),
    val remoteResourcesNonScriptedDocumentsOptions: EpubRemoteResourceOptions = EpubRemoteResourceOptions(),
    val remoteResourcesScriptedDocumentsOptions: EpubRemoteResourceOptions = EpubRemoteResourceOptions(),
    val textSplitOptions : EpubTextNodeSplitOptions = EpubTextNodeSplitOptions(),
    val additionalLocatorUrls: List<String> = listOf(),
    val clipboardOptions: ReaderPublicationClipboardOptions = ReaderPublicationClipboardOptions(),
    val defaultLocatorUrl: String? = null,
    val preventDefaultContextMenu: Boolean = false,
    val preventDragAndDropActions: Boolean = true,
)
{
    // Writes fields only: the caller must call writeStartObject before and writeEndObject after,
    // because this method never opens or closes the enclosing object. Fields come out in
    // constructor order, and every field is written except defaultLocatorUrl when it is null, so
    // parse gets back the values that were written.
    @Throws(IOException::class)
    fun serialize(generator: JsonGenerator) {
        generator.writeFieldName("allowDocumentScripting")
        generator.writeBoolean(allowDocumentScripting)

        // Each nested option is framed by the start and end object calls here, so the nested
        // serialize writes only inner fields into the object opened for it, the same contract as
        // this method.
        generator.writeFieldName("contentBlockOptions")
        generator.writeStartObject()
        contentBlockOptions.serialize(generator)
        generator.writeEndObject()

        generator.writeFieldName("contentProcessingOptions")
        generator.writeStartObject()
        contentProcessingOptions.serialize(generator)
        generator.writeEndObject()

        generator.writeFieldName("customPublicationCss")
        generator.writeStartObject()
        customPublicationCss.serialize(generator)
        generator.writeEndObject()

        generator.writeFieldName("elementWhitelistOptions")
        generator.writeStartObject()
        elementWhitelistOptions.serialize(generator)
        generator.writeEndObject()

        generator.writeFieldName("enableMediaStreaming")
        generator.writeBoolean(enableMediaStreaming)

        generator.writeFieldName("fixedLayoutStyleOptions")
        generator.writeStartObject()
        fixedLayoutStyleOptions.serialize(generator)
        generator.writeEndObject()

        generator.writeFieldName("includeContentLocationInPointerMoveEvents")
        generator.writeBoolean(includeContentLocationInPointerMoveEvents)

        generator.writeFieldName("mediaOverlayOptions")
        generator.writeStartObject()
        mediaOverlayOptions.serialize(generator)
        generator.writeEndObject()

        // parse picks the concrete algorithm class from the type key inside this object, so
        // whatever the algorithm's serialize writes must include a type of CHARACTERS or FILE_SIZE
        // for the value to read back.
        generator.writeFieldName("pageCountEstimationAlgorithm")
        generator.writeStartObject()
        pageCountEstimationAlgorithm.serialize(generator)
        generator.writeEndObject()

        generator.writeFieldName("preventDefaultContextMenuOnMediaElements")
        generator.writeBoolean(preventDefaultContextMenuOnMediaElements)

        generator.writeFieldName("reflowOptions")
        generator.writeStartObject()
        reflowOptions.serialize(generator)
        generator.writeEndObject()

        // Both remote resource fields share the EpubRemoteResourceOptions type, so only the field
        // name written here separates the non-scripted settings from the scripted ones.
        generator.writeFieldName("remoteResourcesNonScriptedDocumentsOptions")
        generator.writeStartObject()
        remoteResourcesNonScriptedDocumentsOptions.serialize(generator)
        generator.writeEndObject()

        generator.writeFieldName("remoteResourcesScriptedDocumentsOptions")
        generator.writeStartObject()
        remoteResourcesScriptedDocumentsOptions.serialize(generator)
        generator.writeEndObject()

        generator.writeFieldName("textSplitOptions")
        generator.writeStartObject()
        textSplitOptions.serialize(generator)
        generator.writeEndObject()

        // The array is always written, even when the list is empty; an empty list becomes []
        // rather than being left out.
        generator.writeFieldName("additionalLocatorUrls")
        generator.writeStartArray()
        for (element in additionalLocatorUrls) {
            generator.writeString(element)
        }
        generator.writeEndArray()

        generator.writeFieldName("clipboardOptions")
        generator.writeStartObject()
        clipboardOptions.serialize(generator)
        generator.writeEndObject()

        // A null URL is left out entirely rather than written as a JSON null, and parse maps the
        // missing key back to null.
        if (defaultLocatorUrl != null) {
            generator.writeFieldName("defaultLocatorUrl")
            generator.writeString(defaultLocatorUrl)
        }

        generator.writeFieldName("preventDefaultContextMenu")
        generator.writeBoolean(preventDefaultContextMenu)

        generator.writeFieldName("preventDragAndDropActions")
        generator.writeBoolean(preventDragAndDropActions)
    }

    companion object {
        /**
         * Builds options from a JSON object. ObjectNode.get returns Kotlin null only when a key is
         * missing, so defaults apply only to absent keys; a key present with an explicit JSON null
         * holds a null node instead. Throws IOException when a nested value has the wrong shape.
         */
        @Throws(IOException::class)
        fun parse(node: ObjectNode): EpubReaderPublicationOptions {
            val allowDocumentScriptingValue = node.get("allowDocumentScripting")
            // Missing key gives true, matching the constructor default. For example, {} yields
            // true and {"allowDocumentScripting": false} yields false, and any other present value
            // is converted by asBoolean.
            val allowDocumentScripting = allowDocumentScriptingValue?.asBoolean() ?: true

            val contentBlockOptionsValue = node.get("contentBlockOptions")
            // null here means only that the key is missing. An explicit JSON null is a null node,
            // not an ObjectNode, so it falls to the else branch and throws, as do strings, numbers
            // and arrays.
            val contentBlockOptions = when (contentBlockOptionsValue) {
                null -> EpubContentBlockOptions()
                is ObjectNode -> EpubContentBlockOptions.parse(contentBlockOptionsValue)
                else -> {
                    throw IOException("JsonParser: Expected an object when parsing EpubContentBlockOptions. Actual: $contentBlockOptionsValue")
                }
            }

            val contentProcessingOptionsValue = node.get("contentProcessingOptions")
            val contentProcessingOptions = when (contentProcessingOptionsValue) {
                null -> EpubContentProcessingOptions()
                is ObjectNode -> EpubContentProcessingOptions.parse(contentProcessingOptionsValue)
                else -> {
                    throw IOException("JsonParser: Expected an object when parsing EpubContentProcessingOptions. Actual: $contentProcessingOptionsValue")
                }
            }

            val customPublicationCssValue = node.get("customPublicationCss")
            val customPublicationCss = when (customPublicationCssValue) {
                null -> EpubReaderPublicationCustomCssOptions()
                is ObjectNode -> EpubReaderPublicationCustomCssOptions.parse(customPublicationCssValue)
                else -> {
                    throw IOException("JsonParser: Expected an object when parsing EpubReaderPublicationCustomCssOptions. Actual: $customPublicationCssValue")
                }
            }

            val elementWhitelistOptionsValue = node.get("elementWhitelistOptions")
            val elementWhitelistOptions = when (elementWhitelistOptionsValue) {
                null -> EpubElementWhitelistOptions()
                is ObjectNode -> EpubElementWhitelistOptions.parse(elementWhitelistOptionsValue)
                else -> {
                    throw IOException("JsonParser: Expected an object when parsing EpubElementWhitelistOptions. Actual: $elementWhitelistOptionsValue")
                }
            }

            val enableMediaStreamingValue = node.get("enableMediaStreaming")
            // Missing key gives false, matching the constructor default, so streaming stays off
            // unless the JSON turns it on.
            val enableMediaStreaming = enableMediaStreamingValue?.asBoolean() ?: false

            val fixedLayoutStyleOptionsValue = node.get("fixedLayoutStyleOptions")
            val fixedLayoutStyleOptions = when (fixedLayoutStyleOptionsValue) {
                null -> EpubFixedLayoutStyleOptions()
                is ObjectNode -> EpubFixedLayoutStyleOptions.parse(fixedLayoutStyleOptionsValue)
                else -> {
                    throw IOException("JsonParser: Expected an object when parsing EpubFixedLayoutStyleOptions. Actual: $fixedLayoutStyleOptionsValue")
                }
            }

            // Shorter form of the same lookup: missing key gives false, and any present value is
            // converted by asBoolean.
            val includeContentLocationInPointerMoveEvents = node.get("includeContentLocationInPointerMoveEvents")?.asBoolean() ?: false

            val mediaOverlayOptionsValue = node.get("mediaOverlayOptions")
            val mediaOverlayOptions = when (mediaOverlayOptionsValue) {
                null -> EpubMediaOverlayOptions()
                is ObjectNode -> EpubMediaOverlayOptions.parse(mediaOverlayOptionsValue)
                else -> {
                    throw IOException("JsonParser: Expected an object when parsing EpubMediaOverlayOptions. Actual: $mediaOverlayOptionsValue")
                }
            }

            val pageCountEstimationAlgorithmValue = node.get("pageCountEstimationAlgorithm")
            // The declared type is needed because the branches return different subclasses of
            // EpubPageCountEstimationAlgorithm; a missing key gives FileSize, matching the
            // constructor default.
            val pageCountEstimationAlgorithm: EpubPageCountEstimationAlgorithm = when (pageCountEstimationAlgorithmValue) {
                null -> EpubPageCountEstimationAlgorithm.FileSize()
                is ObjectNode -> {
                    // A type key is required inside this object, since the result of get is used
                    // directly, with no null check as there is for the outer keys.
                    val subtype = pageCountEstimationAlgorithmValue.get("type").asText()

                    // The whole object, including its type key, is passed to the chosen parse. For
                    // example, {"type": "CHARACTERS"} goes to Character.parse, and {"type":
                    // "FILE_SIZE"} goes to FileSize.parse.
                    when (subtype) {
                        "CHARACTERS" -> EpubPageCountEstimationAlgorithm.Character.parse(pageCountEstimationAlgorithmValue)
                        "FILE_SIZE" -> EpubPageCountEstimationAlgorithm.FileSize.parse(pageCountEstimationAlgorithmValue)
                        else -> {
                            // The match is on exact strings, so a differently cased value such as
                            // file_size, or any other name, ends here with IOException.
                            throw IOException("JsonParser: Unknown subtype value when parsing EpubPageCountEstimationAlgorithm: '$subtype'")
                        }
                    }
                }
                else -> {
                    throw IOException("JsonParser: Expected an object when parsing EpubPageCountEstimationAlgorithm. Actual: $pageCountEstimationAlgorithmValue")
                }
            }

            // Missing key gives false, matching the constructor default for the media element
            // context menu flag.
            val preventDefaultContextMenuOnMediaElements = node.get("preventDefaultContextMenuOnMediaElements")?.asBoolean() ?: false

            val reflowOptionsValue = node.get("reflowOptions")
            val reflowOptions = when (reflowOptionsValue) {
                null -> EpubReflowOptions()
                is ObjectNode -> EpubReflowOptions.parse(reflowOptionsValue)
                else -> {
                    throw IOException("JsonParser: Expected an object when parsing EpubReflowOptions. Actual: $reflowOptionsValue")
                }
            }

            val remoteResourcesNonScriptedDocumentsOptionsValue = node.get("remoteResourcesNonScriptedDocumentsOptions")
            // Both remote resource options parse to the same type and default the same way; only
            // the key read separates the non-scripted settings from the scripted ones.
            val remoteResourcesNonScriptedDocumentsOptions = when (remoteResourcesNonScriptedDocumentsOptionsValue) {
                null -> EpubRemoteResourceOptions()
                is ObjectNode -> EpubRemoteResourceOptions.parse(remoteResourcesNonScriptedDocumentsOptionsValue)
                else -> {
                    throw IOException("JsonParser: Expected an object when parsing EpubRemoteResourceOptions. Actual: $remoteResourcesNonScriptedDocumentsOptionsValue")
                }
            }

            val remoteResourcesScriptedDocumentsOptionsValue = node.get("remoteResourcesScriptedDocumentsOptions")
            val remoteResourcesScriptedDocumentsOptions = when (remoteResourcesScriptedDocumentsOptionsValue) {
                null -> EpubRemoteResourceOptions()
                is ObjectNode -> EpubRemoteResourceOptions.parse(remoteResourcesScriptedDocumentsOptionsValue)
                else -> {
                    throw IOException("JsonParser: Expected an object when parsing EpubRemoteResourceOptions. Actual: $remoteResourcesScriptedDocumentsOptionsValue")
                }
            }

            val textSplitOptionsValue = node.get("textSplitOptions")
            val textSplitOptions = when (textSplitOptionsValue) {
                null -> EpubTextNodeSplitOptions()
                is ObjectNode -> EpubTextNodeSplitOptions.parse(textSplitOptionsValue)
                else -> {
                    throw IOException("JsonParser: Expected an object when parsing EpubTextNodeSplitOptions. Actual: $textSplitOptionsValue")
                }
            }

            val additionalLocatorUrlsValue = node.get("additionalLocatorUrls")
            // Unlike the nested objects, this value is not type checked. Jackson iterates an
            // array's elements, so ["a", 3] becomes the list "a", "3", because asText turns each
            // element into its text.
            val additionalLocatorUrls = when (additionalLocatorUrlsValue) {
                null -> listOf<String>()
                else -> additionalLocatorUrlsValue.map { it.asText() }
            }

            val clipboardOptionsValue = node.get("clipboardOptions")
            // Same rule as the EPUB option objects: absent gives the default clipboard options,
            // and any non-object value throws.
            val clipboardOptions = when (clipboardOptionsValue) {
                null -> ReaderPublicationClipboardOptions()
                is ObjectNode -> ReaderPublicationClipboardOptions.parse(clipboardOptionsValue)
                else -> {
                    throw IOException("JsonParser: Expected an object when parsing ReaderPublicationClipboardOptions. Actual: $clipboardOptionsValue")
                }
            }

            val defaultLocatorUrlValue = node.get("defaultLocatorUrl")
            // Missing key gives null, which serialize also leaves out; a present value is turned
            // into a string by asText.
            val defaultLocatorUrl = defaultLocatorUrlValue?.asText()

            val preventDefaultContextMenuValue = node.get("preventDefaultContextMenu")
            // Missing key gives false, matching the constructor default for the general context
            // menu flag.
            val preventDefaultContextMenu = preventDefaultContextMenuValue?.asBoolean() ?: false

            // Missing key gives true, the one flag besides allowDocumentScripting whose default is
            // on.
            val preventDragAndDropActions = node.get("preventDragAndDropActions")?.asBoolean() ?: true

            // Arguments are passed by position in constructor order. Adjacent parameters share
            // types, such as the two EpubRemoteResourceOptions and several Booleans, so when a
            // property is added or reordered this list must be updated to match, or values land in
            // the wrong field without a compile error.
            return EpubReaderPublicationOptions(
                allowDocumentScripting,
                contentBlockOptions,
                contentProcessingOptions,
                customPublicationCss,
                elementWhitelistOptions,
                enableMediaStreaming,
                fixedLayoutStyleOptions,
                includeContentLocationInPointerMoveEvents,
                mediaOverlayOptions,
                pageCountEstimationAlgorithm,
                preventDefaultContextMenuOnMediaElements,
                reflowOptions,
                remoteResourcesNonScriptedDocumentsOptions,
                remoteResourcesScriptedDocumentsOptions,
                textSplitOptions,
                additionalLocatorUrls,
                clipboardOptions,
                defaultLocatorUrl,
                preventDefaultContextMenu,
                preventDragAndDropActions,
            )
        }
    }
}
