package com.telnetro.readingsystem.base

import com.telnetro.readingsystem.formatadapter.pdf.PdfReaderPublicationOptions

public interface PdfReaderPublication : ReaderPublication {
  public override fun getSourcePublicationMetadata(): PdfPublicationMetadata

  public fun getOptions(): PdfReaderPublicationOptions

  /**
   * Sets configurable options for the reader publication.
   */
  public fun setOptions(
    readerPublicationOptions: PdfReaderPublicationOptions,
  )

  /**
   * Callback form: exactly one of finishCallback or failCallback is expected, and progressCallback
   * defaults to a no-op.
   */
  public fun createContentPositionTimeline(
    readerDocuments: List<ReaderDocument>,
    finishCallback: (PageProgressionTimeline) -> Unit,
    failCallback: (Throwable) -> Unit,
    progressCallback: (Double) -> Unit = {},
  )

  /**
   * Suspending form of the callback variant; it returns the timeline directly and takes the same
   * optional progress callback.
   */
  public suspend fun createContentPositionTimeline(readerDocuments: List<ReaderDocument>,
      progressCallback: (Double) -> Unit = {}): PageProgressionTimeline
}
