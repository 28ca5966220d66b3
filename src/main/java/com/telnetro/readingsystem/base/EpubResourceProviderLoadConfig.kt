package com.telnetro.readingsystem.base

import com.telnetro.core.io.ResourceProvider
import com.telnetro.readingsystem.formatadapter.epub.EpubReaderPublicationOptions

/**
 * Options for loading an EPUB from a resource provider.
 */
class EpubResourceProviderLoadConfig(

    /**
     * The resource provider containing the publication data.
     */
    val resourceProvider: ResourceProvider,

    /**
     * The options to be used for the reading session.
     */
    val readingSessionOptions: ReadingSessionOptions,

    /**
     * The publication options to be used when opening the reader publication.
     */
    val readerPublicationOptions: EpubReaderPublicationOptions = EpubReaderPublicationOptions(),

    /**
     * The hash signature of the publication.
     */
    val hashSignature: String,

    /**
     * List of encryption methods to use for the publication.
     */
    val encryptionMethods: List<EncryptionMethod> = listOf(),
) {}
