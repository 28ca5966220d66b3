/*
 * Defines the closed set of view notifications the bridge sends outward. Each notification is a
 * nested subclass that carries a fixed type string and its own payload fields, and it can both
 * write itself to JSON and read itself back. Writing goes through serialize: every subclass first
 * calls the base serialize and then writes name/value pairs into an object that must already be
 * open, as the nested configuration and options writes show. Reading goes through each companion
 * parse, which takes an already parsed ObjectNode, looks up the same field names and throws
 * IOException when a required property is absent or a nested value has the wrong shape. Most
 * nullable fields are written as explicit JSON null so that the matching parse, which requires the
 * key to exist, can read them back.
 */
package com.telnetro.nativebridge.message.view

import com.telnetro.nativebridge.message.NativeBridgeMessage
import com.telnetro.readingsystem.base.ReaderViewGestureType
import com.telnetro.readingsystem.base.ReaderViewOptions
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.IOException

/**
 * The string each subclass passes up is its message type name. Because the class is sealed, a when
 * over ViewOutgoingNotification can be exhaustive across the nested notifications.
 */
sealed class ViewOutgoingNotification(type: String) : NativeBridgeMessage(type) {

    /**
     * Each subclass calls this before adding its own fields, so whatever the base message writes
     * comes first in the object.
     */
    override fun serialize(generator: JsonGenerator) {
        super.serialize(generator)
    }

    /**
     * Carries a single CSS string. serialize writes it as the "css" field and parse reads that
     * field back.
     */
    class AddCustomCss(
        val css: String
    ) : ViewOutgoingNotification("IViewAddCustomCssNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("css")
            generator.writeString(css)
        }

        companion object {
            fun parse(node: ObjectNode): AddCustomCss {
                // node.get returns null only when the key is absent, so a present but non-text
                // value passes this check. asText then turns it into text; for example, the number
                // 12 becomes "12".
                val cssNode = node.get("css") ?: throw IOException("JsonParser: Property missing when parsing AddCustomCss: 'css'")
                val cssTmp = cssNode.asText()
                return AddCustomCss(
                    css = cssTmp
                )
            }
        }
    }

    /**
     * mediaQueryRule is optional. When it is null the key is left out of the JSON entirely, unlike
     * the nullable fields further down, which are written as explicit null.
     */
    class AddRenderer(
        val configuration: RendererConfiguration,
        val mediaQueryRule: String? = null
    ) : ViewOutgoingNotification("IViewAddRendererNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("configuration")
            // The configuration is a nested object that is opened and closed here.
            // RendererConfiguration.serialize writes only the fields inside it, which is the same
            // contract this serialize follows.
            generator.writeStartObject()
            configuration.serialize(generator)
            generator.writeEndObject()
            // The key is written only when the rule is non-null, so a renderer without a media
            // query produces a message with no mediaQueryRule key at all.
            mediaQueryRule?.let {
                generator.writeFieldName("mediaQueryRule")
                generator.writeString(it)
            }
        }

        companion object {
            fun parse(node: ObjectNode): AddRenderer {
                val configurationNode = node.get("configuration") ?: throw IOException("JsonParser: Property missing when parsing AddRenderer: 'configuration'")
                // The nested configuration must be an object to be parsed. Any other JSON shape,
                // such as an array or a string, fails at the else branch with IOException.
                val configurationTmp = if (configurationNode is ObjectNode) {
                    // The "type" property selects the concrete renderer configuration
                    val subtype = configurationNode.get("type").asText()
                    // The when yields null for an unrecognised subtype, and the let below turns
                    // that null into an IOException naming the value. For example, "type": "GRID"
                    // fails with a message ending in 'GRID'.
                    when (subtype) {
                        "STACK" -> RendererConfiguration.Stack.parse(configurationNode)
                        "FLIP_BOOK" -> RendererConfiguration.FlipBook.parse(configurationNode)
                        "SINGLE_DOCUMENT_SCROLL" -> RendererConfiguration.SingleDocumentScroll.parse(configurationNode)
                        "SPREAD_SWIPE" -> RendererConfiguration.SpreadSwipe.parse(configurationNode)
                        "SINGLE_PAGE_SWIPE" -> RendererConfiguration.SinglePageSwipe.parse(configurationNode)
                        else -> null
                    }.let {
                        it ?: throw IOException("JsonParser: Unknown subtype value when parsing RendererConfiguration: '$subtype'")
                    }
                } else {
                    throw IOException("JsonParser: Expected an object when parsing RendererConfiguration. Actual: $configurationNode")
                }


                // The safe call turns an absent key into null, which matches serialize, since
                // serialize omits the key when the rule is null.
                val mediaQueryRuleTmp = node.get("mediaQueryRule")?.asText()
                return AddRenderer(
                    configuration = configurationTmp,
                    mediaQueryRule = mediaQueryRuleTmp
                )
            }
        }
    }

    /**
     * Has no payload and is identified only by its type string. serialize adds nothing after the
     * base, and parse never reads node.
     */
    class ClearContentSelection() : ViewOutgoingNotification("IViewClearContentSelectionNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }

        companion object {
            fun parse(node: ObjectNode): ClearContentSelection {
                return ClearContentSelection(
                )
            }
        }
    }

    /**
     * Has the same wire shape as DestroyAnnotationLayer, a single integer field layerId; only the
     * type string differs.
     */
    class CreateAnnotationLayer(
        val layerId: Int
    ) : ViewOutgoingNotification("IViewCreateAnnotationLayerNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("layerId")
            generator.writeNumber(layerId)
        }

        companion object {
            fun parse(node: ObjectNode): CreateAnnotationLayer {
                val layerIdNode = node.get("layerId") ?: throw IOException("JsonParser: Property missing when parsing CreateAnnotationLayer: 'layerId'")
                // asInt does not reject non-integers. A floating value 2.9 becomes 2, a numeric
                // string "7" becomes 7, and anything not convertible becomes 0, so an unusable
                // layerId reads as 0 instead of failing.
                val layerIdTmp = layerIdNode.asInt()
                return CreateAnnotationLayer(
                    layerId = layerIdTmp
                )
            }
        }
    }

    class DestroyAnnotationLayer(
        val layerId: Int
    ) : ViewOutgoingNotification("IViewDestroyAnnotationLayerNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("layerId")
            generator.writeNumber(layerId)
        }

        companion object {
            fun parse(node: ObjectNode): DestroyAnnotationLayer {
                val layerIdNode = node.get("layerId") ?: throw IOException("JsonParser: Property missing when parsing DestroyAnnotationLayer: 'layerId'")
                // Uses the same lenient integer conversion as CreateAnnotationLayer.parse.
                val layerIdTmp = layerIdNode.asInt()
                return DestroyAnnotationLayer(
                    layerId = layerIdTmp
                )
            }
        }
    }

    /**
     * Carries a single required boolean, forced, under the key "forced".
     */
    class Refresh(
        val forced: Boolean
    ) : ViewOutgoingNotification("IViewRefreshNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("forced")
            generator.writeBoolean(forced)
        }

        companion object {
            fun parse(node: ObjectNode): Refresh {
                val forcedNode = node.get("forced") ?: throw IOException("JsonParser: Property missing when parsing Refresh: 'forced'")
                // asBoolean is lenient. JSON true and false pass through, the text "true" is
                // accepted, a nonzero integer such as 1 gives true, and other values give false.
                val forcedTmp = forcedNode.asBoolean()
                return Refresh(
                    forced = forcedTmp
                )
            }
        }
    }

    /**
     * Here rendererId is a plain Int, unlike in SetActiveRenderer, so it can never be written as
     * null.
     */
    class RemoveRenderer(
        val rendererId: Int
    ) : ViewOutgoingNotification("IViewRemoveRendererNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("rendererId")
            generator.writeNumber(rendererId)
        }

        companion object {
            fun parse(node: ObjectNode): RemoveRenderer {
                val rendererIdNode = node.get("rendererId") ?: throw IOException("JsonParser: Property missing when parsing RemoveRenderer: 'rendererId'")
                // An explicit JSON null gets past the missing-key check and reaches asInt, which
                // reads it as 0.
                val rendererIdTmp = rendererIdNode.asInt()
                return RemoveRenderer(
                    rendererId = rendererIdTmp
                )
            }
        }
    }

    /**
     * rendererId may be null, but the key is always written, with null written as "rendererId":
     * null. parse requires the key and maps JSON null back to Kotlin null, so both states
     * round-trip.
     */
    class SetActiveRenderer(
        val rendererId: Int?
    ) : ViewOutgoingNotification("IViewSetActiveRendererNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // The null check lets rendererId smart-cast to Int for writeNumber.
            if (rendererId != null) {
                generator.writeFieldName("rendererId")
                generator.writeNumber(rendererId)
            } else {
                generator.writeNullField("rendererId")
            }
        }

        companion object {
            fun parse(node: ObjectNode): SetActiveRenderer {
                // A missing key is an error even though null is a legal value; only an explicit
                // JSON null is accepted as null.
                val rendererIdNode = node.get("rendererId") ?: throw IOException("JsonParser: Property missing when parsing SetActiveRenderer: 'rendererId'")
                val rendererIdTmp = if (rendererIdNode.isNull()) {
                    null
                } else {
                    rendererIdNode.asInt()
                }
                return SetActiveRenderer(
                    rendererId = rendererIdTmp
                )
            }
        }
    }

    class SetAllowedGestureTypes(
        val allowedGestureTypes: List<ReaderViewGestureType>
    ) : ViewOutgoingNotification("IViewSetAllowedGestureTypesNotification") {

        /**
         * Writes the gesture types as a JSON array in list order.
         */
        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("allowedGestureTypes")
            // Each gesture type writes its own array element. No start or end object is wrapped
            // around it here, so each element's JSON shape is whatever
            // ReaderViewGestureType.serialize produces.
            generator.writeStartArray()
            allowedGestureTypes.forEach {
                it.serialize(generator)
            }
            generator.writeEndArray()
        }

        companion object {
            fun parse(node: ObjectNode): SetAllowedGestureTypes {
                val allowedGestureTypesNode = node.get("allowedGestureTypes") ?: throw IOException("JsonParser: Property missing when parsing SetAllowedGestureTypes: 'allowedGestureTypes'")
                // mapTo collects into a list, so array order and duplicates are kept, and an empty
                // array gives an empty list. Each element node is handed to
                // ReaderViewGestureType.parse unchanged.
                val allowedGestureTypesTmp = allowedGestureTypesNode.mapTo(mutableListOf()) {
                    ReaderViewGestureType.parse(it)
                }
                return SetAllowedGestureTypes(
                    allowedGestureTypes = allowedGestureTypesTmp
                )
            }
        }
    }

    /**
     * This is one of three notifications in this file, along with SetContentSelectionEnabled and
     * SetRefreshOnResizeEnabled, that carry only the boolean field enabled. On the wire, only the
     * type string tells them apart.
     */
    class SetContentDocumentEventHandlersEnabled(
        val enabled: Boolean
    ) : ViewOutgoingNotification("IViewSetContentDocumentEventHandlersEnabledNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("enabled")
            generator.writeBoolean(enabled)
        }

        companion object {
            fun parse(node: ObjectNode): SetContentDocumentEventHandlersEnabled {
                val enabledNode = node.get("enabled") ?: throw IOException("JsonParser: Property missing when parsing SetContentDocumentEventHandlersEnabled: 'enabled'")
                // Applies the same lenient boolean conversion as Refresh.parse, so 1 or "true"
                // both read as true.
                val enabledTmp = enabledNode.asBoolean()
                return SetContentDocumentEventHandlersEnabled(
                    enabled = enabledTmp
                )
            }
        }
    }

    /**
     * This is the first of the five SetContentOn notifications. In each, html is nullable but
     * always written, with null as JSON null, and parse requires the key and maps JSON null back
     * to null.
     */
    class SetContentOnActiveRendererMissing(
        val html: String?
    ) : ViewOutgoingNotification("IViewSetContentOnActiveRendererMissingNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            if (html != null) {
                generator.writeFieldName("html")
                generator.writeString(html)
            } else {
                generator.writeNullField("html")
            }
        }

        companion object {
            fun parse(node: ObjectNode): SetContentOnActiveRendererMissing {
                val htmlNode = node.get("html") ?: throw IOException("JsonParser: Property missing when parsing SetContentOnActiveRendererMissing: 'html'")
                val htmlTmp = if (htmlNode.isNull()) {
                    null
                } else {
                    // Non-null html goes through asText, so a non-string value such as a number is
                    // accepted and turned into its text form.
                    htmlNode.asText()
                }
                return SetContentOnActiveRendererMissing(
                    html = htmlTmp
                )
            }
        }
    }

    /**
     * Follows the same html round-trip as SetContentOnActiveRendererMissing; only the type string
     * differs.
     */
    class SetContentOnEmptyPage(
        val html: String?
    ) : ViewOutgoingNotification("IViewSetContentOnEmptyPageNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            if (html != null) {
                generator.writeFieldName("html")
                generator.writeString(html)
            } else {
                generator.writeNullField("html")
            }
        }

        companion object {
            fun parse(node: ObjectNode): SetContentOnEmptyPage {
                val htmlNode = node.get("html") ?: throw IOException("JsonParser: Property missing when parsing SetContentOnEmptyPage: 'html'")
                val htmlTmp = if (htmlNode.isNull()) {
                    null
                } else {
                    htmlNode.asText()
                }
                return SetContentOnEmptyPage(
                    html = htmlTmp
                )
            }
        }
    }

    /**
     * Follows the same html round-trip as the other SetContentOn notifications.
     */
    class SetContentOnLicenseGracePeriodExpired(
        val html: String?
    ) : ViewOutgoingNotification("IViewSetContentOnLicenseGracePeriodExpiredNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            if (html != null) {
                generator.writeFieldName("html")
                generator.writeString(html)
            } else {
                generator.writeNullField("html")
            }
        }

        companion object {
            fun parse(node: ObjectNode): SetContentOnLicenseGracePeriodExpired {
                val htmlNode = node.get("html") ?: throw IOException("JsonParser: Property missing when parsing SetContentOnLicenseGracePeriodExpired: 'html'")
                val htmlTmp = if (htmlNode.isNull()) {
                    null
                } else {
                    htmlNode.asText()
                }
                return SetContentOnLicenseGracePeriodExpired(
                    html = htmlTmp
                )
            }
        }
    }

    /**
     * The two nullable fields are written and parsed independently, so any of the four null and
     * non-null combinations round-trips; for example, html can be set while buttonText is null.
     */
    class SetContentOnLoadError(
        val html: String?,
        val buttonText: String?
    ) : ViewOutgoingNotification("IViewSetContentOnLoadErrorNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            if (html != null) {
                generator.writeFieldName("html")
                generator.writeString(html)
            } else {
                generator.writeNullField("html")
            }
            // buttonText is handled the same way as html, and its key is always present in the
            // output even when null.
            if (buttonText != null) {
                generator.writeFieldName("buttonText")
                generator.writeString(buttonText)
            } else {
                generator.writeNullField("buttonText")
            }
        }

        companion object {
            fun parse(node: ObjectNode): SetContentOnLoadError {
                val htmlNode = node.get("html") ?: throw IOException("JsonParser: Property missing when parsing SetContentOnLoadError: 'html'")
                val htmlTmp = if (htmlNode.isNull()) {
                    null
                } else {
                    htmlNode.asText()
                }
                // buttonText is checked only after html has been parsed, so when both keys are
                // missing the error names 'html'.
                val buttonTextNode = node.get("buttonText") ?: throw IOException("JsonParser: Property missing when parsing SetContentOnLoadError: 'buttonText'")
                val buttonTextTmp = if (buttonTextNode.isNull()) {
                    null
                } else {
                    buttonTextNode.asText()
                }
                return SetContentOnLoadError(
                    html = htmlTmp,
                    buttonText = buttonTextTmp
                )
            }
        }
    }

    /**
     * Follows the same nullable html pattern as the other SetContentOn notifications, under its
     * own type string.
     */
    class SetContentOnLoading(
        val html: String?
    ) : ViewOutgoingNotification("IViewSetContentOnLoadingNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            if (html != null) {
                generator.writeFieldName("html")
                generator.writeString(html)
            } else {
                generator.writeNullField("html")
            }
        }

        companion object {
            fun parse(node: ObjectNode): SetContentOnLoading {
                val htmlNode = node.get("html") ?: throw IOException("JsonParser: Property missing when parsing SetContentOnLoading: 'html'")
                val htmlTmp = if (htmlNode.isNull()) {
                    null
                } else {
                    htmlNode.asText()
                }
                return SetContentOnLoading(
                    html = htmlTmp
                )
            }
        }
    }

    /**
     * Carries only the boolean enabled, under its own type string.
     */
    class SetContentSelectionEnabled(
        val enabled: Boolean
    ) : ViewOutgoingNotification("IViewSetContentSelectionEnabledNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("enabled")
            generator.writeBoolean(enabled)
        }

        companion object {
            fun parse(node: ObjectNode): SetContentSelectionEnabled {
                val enabledNode = node.get("enabled") ?: throw IOException("JsonParser: Property missing when parsing SetContentSelectionEnabled: 'enabled'")
                val enabledTmp = enabledNode.asBoolean()
                return SetContentSelectionEnabled(
                    enabled = enabledTmp
                )
            }
        }
    }

    /**
     * Carries four integer margins, which serialize writes in the order left, top, right, bottom.
     */
    class SetMargins(
        val left: Int,
        val top: Int,
        val right: Int,
        val bottom: Int
    ) : ViewOutgoingNotification("IViewSetMarginsNotification") {

        override fun serialize(generator: JsonGenerator) {
            // Each margin is written as a plain number. Nothing here checks the range, so negative
            // values are written as they are.
            super.serialize(generator)
            generator.writeFieldName("left")
            generator.writeNumber(left)
            generator.writeFieldName("top")
            generator.writeNumber(top)
            generator.writeFieldName("right")
            generator.writeNumber(right)
            generator.writeFieldName("bottom")
            generator.writeNumber(bottom)
        }

        companion object {
            fun parse(node: ObjectNode): SetMargins {
                // parse looks up each margin by name, so the key order of incoming JSON does not
                // matter. The checks run in field order, so with only left and bottom present the
                // error names 'top'.
                val leftNode = node.get("left") ?: throw IOException("JsonParser: Property missing when parsing SetMargins: 'left'")
                // Each margin uses lenient asInt, so a value of 4.5 reads as 4 and a non-numeric
                // value reads as 0.
                val leftTmp = leftNode.asInt()
                val topNode = node.get("top") ?: throw IOException("JsonParser: Property missing when parsing SetMargins: 'top'")
                val topTmp = topNode.asInt()
                val rightNode = node.get("right") ?: throw IOException("JsonParser: Property missing when parsing SetMargins: 'right'")
                val rightTmp = rightNode.asInt()
                val bottomNode = node.get("bottom") ?: throw IOException("JsonParser: Property missing when parsing SetMargins: 'bottom'")
                val bottomTmp = bottomNode.asInt()
                return SetMargins(
                    left = leftTmp,
                    top = topTmp,
                    right = rightTmp,
                    bottom = bottomTmp
                )
            }
        }
    }

    /**
     * Carries an ordered list of ReaderPublicationDocumentIndexes, each sent as its own JSON
     * object.
     */
    class SetReaderDocuments(
        val readerPublicationDocumentIndexes: List<ReaderPublicationDocumentIndexes>
    ) : ViewOutgoingNotification("IViewSetReaderDocumentsNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("readerPublicationDocumentIndexes")
            generator.writeStartArray()
            readerPublicationDocumentIndexes.forEach {
                // Each element is an object opened and closed here, and
                // ReaderPublicationDocumentIndexes.serialize writes only the fields inside it.
                generator.writeStartObject()
                it.serialize(generator)
                generator.writeEndObject()
            }
            generator.writeEndArray()
        }

        companion object {
            fun parse(node: ObjectNode): SetReaderDocuments {
                val readerPublicationDocumentIndexesNode = node.get("readerPublicationDocumentIndexes") ?: throw IOException("JsonParser: Property missing when parsing SetReaderDocuments: 'readerPublicationDocumentIndexes'")
                // An empty array yields an empty list, and element order is kept.
                val readerPublicationDocumentIndexesTmp = readerPublicationDocumentIndexesNode.mapTo(mutableListOf()) {
                    // Every element must be an object. The first non-object element, such as a
                    // bare number, aborts the whole parse with IOException, and no partial list is
                    // returned.
                    if (it is ObjectNode) {
                        ReaderPublicationDocumentIndexes.parse(it)
                    } else {
                        throw IOException("JsonParser: Expected an object when parsing ReaderPublicationDocumentIndexes. Actual: $it")
                    }
                }
                return SetReaderDocuments(
                    readerPublicationDocumentIndexes = readerPublicationDocumentIndexesTmp
                )
            }
        }
    }

    /**
     * Carries only the boolean enabled, under its own type string.
     */
    class SetRefreshOnResizeEnabled(
        val enabled: Boolean
    ) : ViewOutgoingNotification("IViewSetRefreshOnResizeEnabledNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("enabled")
            generator.writeBoolean(enabled)
        }

        companion object {
            fun parse(node: ObjectNode): SetRefreshOnResizeEnabled {
                val enabledNode = node.get("enabled") ?: throw IOException("JsonParser: Property missing when parsing SetRefreshOnResizeEnabled: 'enabled'")
                val enabledTmp = enabledNode.asBoolean()
                return SetRefreshOnResizeEnabled(
                    enabled = enabledTmp
                )
            }
        }
    }

    /**
     * Handles the configuration the same way as AddRenderer but has no mediaQueryRule. The subtype
     * dispatch below duplicates the one in AddRenderer, so a new renderer configuration type has
     * to be added to both when blocks for both messages to parse it.
     */
    class SetRendererOptions(
        val configuration: RendererConfiguration
    ) : ViewOutgoingNotification("IViewSetRendererOptionsNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("configuration")
            // As in AddRenderer, the object is opened here and the configuration writes only its
            // own fields inside it.
            generator.writeStartObject()
            configuration.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): SetRendererOptions {
                val configurationNode = node.get("configuration") ?: throw IOException("JsonParser: Property missing when parsing SetRendererOptions: 'configuration'")
                val configurationTmp = if (configurationNode is ObjectNode) {
                    // The "type" property selects the concrete renderer configuration
                    val subtype = configurationNode.get("type").asText()
                    when (subtype) {
                        "STACK" -> RendererConfiguration.Stack.parse(configurationNode)
                        "FLIP_BOOK" -> RendererConfiguration.FlipBook.parse(configurationNode)
                        "SINGLE_DOCUMENT_SCROLL" -> RendererConfiguration.SingleDocumentScroll.parse(configurationNode)
                        "SPREAD_SWIPE" -> RendererConfiguration.SpreadSwipe.parse(configurationNode)
                        "SINGLE_PAGE_SWIPE" -> RendererConfiguration.SinglePageSwipe.parse(configurationNode)
                        else -> null
                    }.let {
                        // An unrecognised type value fails here with the same IOException message
                        // that AddRenderer produces.
                        it ?: throw IOException("JsonParser: Unknown subtype value when parsing RendererConfiguration: '$subtype'")
                    }
                } else {
                    throw IOException("JsonParser: Expected an object when parsing RendererConfiguration. Actual: $configurationNode")
                }

                return SetRendererOptions(
                    configuration = configurationTmp
                )
            }
        }
    }

    /**
     * Has no payload and is identified only by its type string. parse never reads node.
     */
    class SetResponsive() : ViewOutgoingNotification("IViewSetResponsiveNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
        }

        companion object {
            fun parse(node: ObjectNode): SetResponsive {
                return SetResponsive(
                )
            }
        }
    }

    /**
     * playerId follows the same nullable, always-written pattern as SetActiveRenderer.rendererId.
     */
    class SetSyncMediaPlayer(
        val playerId: Int?
    ) : ViewOutgoingNotification("IViewSetSyncMediaPlayerNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            // The null check lets playerId smart-cast to Int, and the null case is written as
            // "playerId": null instead of being omitted.
            if (playerId != null) {
                generator.writeFieldName("playerId")
                generator.writeNumber(playerId)
            } else {
                generator.writeNullField("playerId")
            }
        }

        companion object {
            fun parse(node: ObjectNode): SetSyncMediaPlayer {
                // The key must be present. An explicit JSON null maps to null, and any other value
                // goes through lenient asInt.
                val playerIdNode = node.get("playerId") ?: throw IOException("JsonParser: Property missing when parsing SetSyncMediaPlayer: 'playerId'")
                val playerIdTmp = if (playerIdNode.isNull()) {
                    null
                } else {
                    playerIdNode.asInt()
                }
                return SetSyncMediaPlayer(
                    playerId = playerIdTmp
                )
            }
        }
    }

    /**
     * Carries the full ReaderViewOptions as one nested object under the key "options".
     */
    class SetViewOptions(
        val options: ReaderViewOptions
    ) : ViewOutgoingNotification("IViewSetViewOptionsNotification") {

        override fun serialize(generator: JsonGenerator) {
            super.serialize(generator)
            generator.writeFieldName("options")
            // The options object is opened and closed here, and ReaderViewOptions.serialize fills
            // in only its fields.
            generator.writeStartObject()
            options.serialize(generator)
            generator.writeEndObject()
        }

        companion object {
            fun parse(node: ObjectNode): SetViewOptions {
                val optionsNode = node.get("options") ?: throw IOException("JsonParser: Property missing when parsing SetViewOptions: 'options'")
                // Any non-object options value, such as an array, is rejected before
                // ReaderViewOptions.parse sees it, and the IOException message includes the
                // offending node.
                val optionsTmp = if (optionsNode is ObjectNode) {
                    ReaderViewOptions.parse(optionsNode)
                } else {
                    throw IOException("JsonParser: Expected an object when parsing ReaderViewOptions. Actual: $optionsNode")
                }

                return SetViewOptions(
                    options = optionsTmp
                )
            }
        }
    }
}
