package com.telnetro.readingsystem.base

import app.resource.MediaType

/**
 * Builds a font face served from the app's internal assets and leaves src null. srcUrl is a fixed
 * base with assetPath appended, so "fonts/a.woff2" gives a URL ending in /assets/fonts/a.woff2.
 */
public fun PublicationStyleFontFace.Companion.fromAsset(
    family: String,
    fontStretch: String? = null,
    fontStyle: String? = null,
    fontWeight: String? = null,
    mediaType: MediaType,
    assetPath: String
): PublicationStyleFontFace {
    return PublicationStyleFontFace(
        family,
        fontStretch,
        fontStyle,
        fontWeight,
        mediaType,
        srcUrl = "https://appinternal.reading.example/assets/$assetPath"
    )
}
