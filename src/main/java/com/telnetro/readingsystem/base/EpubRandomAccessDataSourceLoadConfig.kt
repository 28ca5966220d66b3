package com.telnetro.readingsystem.base

import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.readingsystem.formatadapter.epub.EpubReaderPublicationOptions
import app.zip.ZipResourceProviderOptions

/**
 * Options for loading an EPUB from a random access data source.
 */
class EpubRandomAccessDataSourceLoadConfig(

    /**
     * The data source containing the publication data.
     */

    val publicationDataSource: RandomAccessDataSource,

    /**
     * The options to be used for the reading session.
     */
    public val readingSessionOptions: ReadingSessionOptions,

    /**
     * The publication options to be used when opening the reader publication.
     */
    val readerPublicationOptions: EpubReaderPublicationOptions = EpubReaderPublicationOptions(),

    /**
     * List of encryption methods to use for the publication.
     */
    val encryptionMethods: List<EncryptionMethod> = listOf(),

    /**
     * The options for the zip resource provider used to read the data source.
     */
    val zipResourceProviderOptions: ZipResourceProviderOptions = ZipResourceProviderOptions(),
) {}
