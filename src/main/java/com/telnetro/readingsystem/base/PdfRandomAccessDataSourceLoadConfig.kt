/*
 * Bundles what is needed to load a PDF from a random-access data source. The source and the
 * session options are required, while the reader and publication options default to fresh
 * default-constructed instances. The getters only return the stored values, and nothing changes
 * them after construction.
 */
package com.telnetro.readingsystem.base

import com.telnetro.core.io.RandomAccessDataSource
import com.telnetro.readingsystem.formatadapter.pdf.PdfReaderPublicationOptions
import pdf.PdfPublicationOptions

public class PdfRandomAccessDataSourceLoadConfig(
  private val publicationDataSource: RandomAccessDataSource,
  private val readingSessionOptions: ReadingSessionOptions,
  private val readerPublicationOptions: PdfReaderPublicationOptions = PdfReaderPublicationOptions(),
  private val publicationOptions: PdfPublicationOptions = PdfPublicationOptions(),
) {
  public fun getPublicationDataSource(): RandomAccessDataSource {
    return publicationDataSource
  }

  public fun getReadingSessionOptions(): ReadingSessionOptions {
    return readingSessionOptions
  }

  public fun getReaderPublicationOptions(): PdfReaderPublicationOptions {
    return readerPublicationOptions
  }

  public fun getPublicationOptions(): PdfPublicationOptions {
    return publicationOptions
  }
}
