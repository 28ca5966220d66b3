package com.telnetro.readingsystem.base

import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.readingsystem.formatadapter.epub.EpubReaderPublicationOptions
import com.telnetro.readingsystem.formatadapter.pdf.PdfReaderPublicationOptions
import pdf.PdfPublicationOptions
import app.zip.ZipResourceProviderOptions

/**
 * Configuration with the information needed to load a certain type of publication.
 */
public sealed class PublicationLoadConfiguration(
    /**
     * The options for the reading session of the loaded publication.
     */
    public val readingSessionOptions: ReadingSessionOptions,
) {

    /**
     * @param publicationDataSource A data source that represents the EPUB file.
     */
    public class Epub(
        /**
         * A data source that represents the EPUB file.
         */
        public val publicationDataSource: RandomAccessDataSource,
        readingSessionOptions: ReadingSessionOptions,
        /**
         * Options to configure the publication when it is being loaded.
         */
        public val readerPublicationOptions: EpubReaderPublicationOptions = EpubReaderPublicationOptions(),
        /**
         * A list of [EncryptionMethod] objects used to decrypt the resources in the publication.
         */
        public val encryptionMethods: List<EncryptionMethod> = listOf(),
        /**
         * Options that the resource provider will use when parsing the EPUB file.
         */
        public val zipResourceProviderOptions: ZipResourceProviderOptions = ZipResourceProviderOptions(),
    ) : PublicationLoadConfiguration(readingSessionOptions) {
        /**
         * The size of the EPUB file, as reported by its data source.
         */
        public val size: Long
            get() = this.publicationDataSource.size
    }

    /**
     * @param publicationDataSource A data source that represents the PDF file.
     */
    public class Pdf(
        /**
         * A data source that represents the PDF file.
         */
        public val publicationDataSource: RandomAccessDataSource,
        /**
         * The options for the reading session of the loaded publication.
         */
        readingSessionOptions: ReadingSessionOptions,
        /**
         * Options to configure the publication when it is being loaded.
         */
        public val readerPublicationOptions: PdfReaderPublicationOptions = PdfReaderPublicationOptions(),
        /**
         * Options that the PDF publication will use when parsing the PDF file.
         */
        public val publicationOptions: PdfPublicationOptions = PdfPublicationOptions(),
    ) : PublicationLoadConfiguration(readingSessionOptions) {
        /**
         * The size of the PDF file, as reported by its data source.
         */
        public val size: Long
            get() = this.publicationDataSource.size
    }
}
