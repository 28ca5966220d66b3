/*
 * Publication metadata for EPUB, built only within its module, that also exposes the data's unique
 * identifier as a changeable property.
 */
package com.telnetro.readingsystem.base

import epub.UniqueIdentifier
import epub.EpubPublicationMetadataData

public class EpubPublicationMetadata internal constructor(
    epubPublicationMetadataData: EpubPublicationMetadataData,
): PublicationMetadata(epubPublicationMetadataData) {
    public var uniqueIdentifier: UniqueIdentifier? = epubPublicationMetadataData.uniqueIdentifier
}
