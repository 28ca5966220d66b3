package com.telnetro.readingsystem.base

import com.telnetro.core.io.TelnetroResult
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.formatadapter.pdf.PdfReaderPublicationOptions

public interface PdfReaderPublication : ReaderPublication {
  public val sourcePublicationMetadata: PdfPublicationMetadata

  /**
   * Sets configurable options for the reader publication.
   */
  public var options: PdfReaderPublicationOptions

  /**
   * Callback form: exactly one of finishCallback or failCallback is expected, and progressCallback
   * defaults to a no-op.
   */
  public fun createContentPositionTimeline(
    readerDocuments: List<ReaderDocument>,
    finishCallback: (ContentPositionTimeline) -> Unit,
    failCallback: (TelnetroException) -> Unit,
    progressCallback: (Double) -> Unit = {},
  )

  /**
   * Suspending form of the callback variant; it returns the timeline in a result and takes the same
   * optional progress callback.
   */
  public suspend fun createContentPositionTimeline(readerDocuments: List<ReaderDocument>,
      progressCallback: (Double) -> Unit = {}): TelnetroResult<ContentPositionTimeline>
}
