package com.telnetro.readingsystem.base

import com.telnetro.core.io.TelnetroResult

/**
 * Peek into the content of the range.
 */
interface ContentLocationContentResolver {
  /**
   * Get the content of the range
   */
  suspend fun fetchTextContent(): TelnetroResult<String>

  /**
   * Retrieve a chunk of text before the range location.
   *
   * @param [textLength] The max length of the text chunk.
   * @return The text chunk with length of textLength or a shorter chunk if we reached the start of the doc.
   */
  suspend fun fetchTextContentBefore(textLength: Int): TelnetroResult<String>

  /**
   * Retrieve a chunk of text after the range location.
   *
   * @param [textLength] The max length of the text chunk.
   * @return The text chunk with length of textLength or a shorter chunk if we reached the end of the doc.
   */
  suspend fun fetchTextContentAfter(textLength: Int): TelnetroResult<String>
}
