package app.reader

import com.telnetro.core.io.TelnetroResult
import com.telnetro.readingsystem.base.ContentLocationContentResolver
import com.telnetro.readingsystem.exception.toTelnetroException
import app.channel.ReaderPublicationHandler
import app.locator.SimpleLocatorData

/**
 * Resolves text content at and around [locator] through [channel].
 */
public class LocatorContentResolver(
  private val contentId: Int,
  private val locator: SimpleLocatorData,
  private val channel: ReaderPublicationHandler
) : ContentLocationContentResolver {
  /**
   * Every fetch is scoped to contentId and the locator fixed at construction. Results come from
   * the channel unchanged; its failures come back as an Error result.
   */
  override suspend fun fetchTextContent(): TelnetroResult<String> =
    text { channel.locationTextContent(contentId, locator) }

  /**
   * textLength is forwarded unchecked. Its meaning at zero or below depends on the channel.
   */
  override suspend fun fetchTextContentAfter(textLength: Int): TelnetroResult<String> =
    text { channel.locationTextContentAfter(contentId, locator, textLength) }

  override suspend fun fetchTextContentBefore(textLength: Int): TelnetroResult<String> =
    text { channel.locationTextContentBefore(contentId, locator, textLength) }

  private inline fun text(fetch: () -> String): TelnetroResult<String> =
    runCatching { TelnetroResult.Success(fetch()) }.getOrElse { TelnetroResult.Error(it.toTelnetroException()) }
}
