/*
 * Wraps one locator of a publication and answers location questions by forwarding each one to
 * ReaderPublicationHandler, always passing publication.publicationId and this object's locator.
 * Every operation has a callback overload that hands its suspend twin to runCoroutine with this
 * object as the scope. Each suspend overload converts any throwable from the channel into
 * TelnetroResult.Error. Operations that yield a locator wrap it in a fresh ContentLocationImpl
 * that shares the same channel and publication, so results can be chained without changing the
 * original.
 */
package app.reader

import app.channel.ReaderPublicationHandler
import app.coroutines.runCoroutine
import app.locator.SimpleLocatorData
import com.telnetro.core.io.TelnetroResult
import com.telnetro.readingsystem.base.ContentLocation
import com.telnetro.readingsystem.base.ContentLocationContentResolver
import com.telnetro.readingsystem.base.FetchNavigationItemReferencesOptions
import com.telnetro.readingsystem.base.FetchNavigationItemReferencesResultData
import com.telnetro.readingsystem.base.ReaderDocument
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.exception.toTelnetroException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Every property is a val, so an instance always denotes one fixed locator; collapse and range
 * operations produce new instances rather than mutating this one.
 */
class ContentLocationImpl(
    override val locator: SimpleLocatorData,
    val channel: ReaderPublicationHandler,
    val publication: AbstractReaderPublication,
) : ContentLocation, CoroutineScope {
    /**
     * Built once at construction from the same publicationId and locator, so the resolver always
     * matches this instance.
     */
    override val contentResolver: ContentLocationContentResolver =
        LocatorContentResolver(publication.publicationId, locator, channel)

    /**
     * The context holds only the main dispatcher and no Job, so coroutines started through this
     * scope begin on the main thread and share no parent that could cancel them together.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    /**
     * The non-suspend overloads below all follow this shape, so the callbacks receive whatever the
     * suspend overload produces, delivered by runCoroutine.
     */
    override fun collapseToEnd(onSuccess: (ContentLocation) -> Unit, onError: (TelnetroException) -> Unit) {
        runCoroutine(this, { collapseToEnd() }, onSuccess, onError)
    }

    override suspend fun collapseToEnd(): TelnetroResult<ContentLocation> {
        // Any throwable from the channel call becomes a TelnetroResult.Error, so this suspend
        // variant reports failure through its result instead of throwing. The channel returns a
        // new locator, and this object keeps its own.
        val result: TelnetroResult<SimpleLocatorData> = runCatching {
            TelnetroResult.Success(channel.locationCollapseToEnd(publication.publicationId, locator))
        }.getOrElse { TelnetroResult.Error(it.toTelnetroException()) }
        // On success the returned locator becomes a new ContentLocationImpl; for example, calling
        // contains on the result of collapseToEnd asks the channel about the collapsed point, not
        // the original one.
        return when (result) {
            is TelnetroResult.Success -> TelnetroResult.Success(
                ContentLocationImpl(
                    result.data,
                    channel,
                    publication,
                )
            )
            is TelnetroResult.Error -> TelnetroResult.Error(result.exception)
        }
    }

    override fun collapseToStart(
        onSuccess: (ContentLocation) -> Unit,
        onError: (TelnetroException) -> Unit,
    ) {
        runCoroutine(this, { collapseToStart() }, onSuccess, onError)
    }

    /**
     * Mirrors collapseToEnd but asks the channel for the start point; failures are handled the
     * same way.
     */
    override suspend fun collapseToStart(): TelnetroResult<ContentLocation> {
        val result: TelnetroResult<SimpleLocatorData> = runCatching {
            TelnetroResult.Success(channel.locationCollapseToStart(publication.publicationId, locator))
        }.getOrElse { TelnetroResult.Error(it.toTelnetroException()) }
        return when (result) {
            is TelnetroResult.Success -> TelnetroResult.Success(
                ContentLocationImpl(
                    result.data,
                    channel,
                    publication,
                )
            )
            is TelnetroResult.Error -> TelnetroResult.Error(result.exception)
        }
    }

    override fun contains(
        otherLocation: SimpleLocatorData,
        onSuccess: (Boolean) -> Unit,
        onError: (TelnetroException) -> Unit,
    ) {
        runCoroutine(this, { contains(otherLocation) }, onSuccess, onError)
    }

    /**
     * The Boolean from the channel is passed through as is; a channel failure gives an Error
     * rather than false, so callers must check both cases.
     */
    override suspend fun contains(otherLocation: SimpleLocatorData): TelnetroResult<Boolean> =
        runCatching {
            TelnetroResult.Success(channel.locationContains(publication.publicationId, locator, otherLocation))
        }.getOrElse { TelnetroResult.Error(it.toTelnetroException()) }

    override fun createRangeTo(
        endLocation: SimpleLocatorData,
        onSuccess: (ContentLocation) -> Unit,
        onError: (TelnetroException) -> Unit,
    ) {
        runCoroutine(this, { createRangeTo(endLocation) }, onSuccess, onError)
    }

    /**
     * This locator is sent as the range start and endLocation as the range end; the channel's
     * combined locator becomes the new instance.
     */
    override suspend fun createRangeTo(endLocation: SimpleLocatorData): TelnetroResult<ContentLocation> {
        val result: TelnetroResult<SimpleLocatorData> = runCatching {
            TelnetroResult.Success(channel.locationCreateRange(publication.publicationId, locator, endLocation))
        }.getOrElse { TelnetroResult.Error(it.toTelnetroException()) }
        // The error branch is returned unchanged. This works because TelnetroResult.Error does not
        // depend on the success type here, whereas collapseToEnd rebuilds it.
        return when (result) {
            is TelnetroResult.Success -> TelnetroResult.Success(
                ContentLocationImpl(
                    result.data,
                    channel,
                    publication,
                )
            )
            is TelnetroResult.Error -> result
        }
    }

    override fun equalsLocator(
        otherLocation: SimpleLocatorData,
        onSuccess: (Boolean) -> Unit,
        onError: (TelnetroException) -> Unit,
    ) {
        runCoroutine(this, { equalsLocator(otherLocation) }, onSuccess, onError)
    }

    /**
     * Equality is decided by the channel from the two locators, not by Kotlin equality on
     * SimpleLocatorData.
     */
    override suspend fun equalsLocator(otherLocation: SimpleLocatorData): TelnetroResult<Boolean> =
        runCatching {
            TelnetroResult.Success(channel.locationEquals(publication.publicationId, locator, otherLocation))
        }.getOrElse { TelnetroResult.Error(it.toTelnetroException()) }

    override fun fetchNavigationItemReferences(
        options: FetchNavigationItemReferencesOptions,
        onSuccess: (FetchNavigationItemReferencesResultData) -> Unit,
        onError: (TelnetroException) -> Unit,
    ) {
        runCoroutine(this, { fetchNavigationItemReferences(options) }, onSuccess, onError)
    }

    /**
     * Options are forwarded unchanged, and the channel's result data is returned without further
     * processing.
     */
    override suspend fun fetchNavigationItemReferences(options: FetchNavigationItemReferencesOptions): TelnetroResult<FetchNavigationItemReferencesResultData> =
        runCatching {
            TelnetroResult.Success(channel.fetchNavigationItemReferences(publication.publicationId, locator, options))
        }.getOrElse { TelnetroResult.Error(it.toTelnetroException()) }

    override fun fetchReaderDocuments(
        onSuccess: (List<ReaderDocument>) -> Unit,
        onError: (TelnetroException) -> Unit,
    ) {
        runCoroutine(this, { fetchReaderDocuments() }, onSuccess, onError)
    }

    override suspend fun fetchReaderDocuments(): TelnetroResult<List<ReaderDocument>> {
        // The channel's answer is a list of numbers. For example, [3, 1] becomes listOf(spine[3],
        // spine[1]) in that same order, and an empty list gives a Success holding an empty list.
        val result: TelnetroResult<List<Number>> = runCatching {
            TelnetroResult.Success(channel.locationFetchReaderDocuments(publication.publicationId, locator))
        }.getOrElse { TelnetroResult.Error(it.toTelnetroException()) }
        return when (result) {
            // The channel answers with spine indices; resolve them to the publication's documents.
            is TelnetroResult.Success -> TelnetroResult.Success(
                result.data.map {
                    // Each returned number is truncated to an Int and used as an index into
                    // publication.spine. An index outside the spine throws here, outside the
                    // runCatching above, so it is not turned into a TelnetroResult.Error.
                    publication.spine[it.toInt()]
                }
            )
            is TelnetroResult.Error -> result
        }
    }

    override fun intersects(
        otherLocation: SimpleLocatorData,
        onSuccess: (Boolean) -> Unit,
        onError: (TelnetroException) -> Unit,
    ) {
        runCoroutine(this, { intersects(otherLocation) }, onSuccess, onError)
    }

    /**
     * The channel receives this locator first and otherLocation second, the same order used by
     * isAfter and isBefore below.
     */
    override suspend fun intersects(otherLocation: SimpleLocatorData): TelnetroResult<Boolean> =
        runCatching {
            TelnetroResult.Success(channel.locationIntersects(publication.publicationId, locator, otherLocation))
        }.getOrElse { TelnetroResult.Error(it.toTelnetroException()) }

    override fun isAfter(
        otherLocation: SimpleLocatorData,
        onSuccess: (Boolean) -> Unit,
        onError: (TelnetroException) -> Unit,
    ) {
        runCoroutine(this, { isAfter(otherLocation) }, onSuccess, onError)
    }

    /**
     * The Boolean reflects the channel's comparison of this locator against otherLocation; as with
     * contains, a failure yields an Error instead of false.
     */
    override suspend fun isAfter(otherLocation: SimpleLocatorData): TelnetroResult<Boolean> =
        runCatching {
            TelnetroResult.Success(channel.locationIsAfter(publication.publicationId, locator, otherLocation))
        }.getOrElse { TelnetroResult.Error(it.toTelnetroException()) }

    override fun isBefore(
        otherLocation: SimpleLocatorData,
        onSuccess: (Boolean) -> Unit,
        onError: (TelnetroException) -> Unit,
    ) {
        runCoroutine(this, { isBefore(otherLocation) }, onSuccess, onError)
    }

    /**
     * Same pattern as isAfter but for the opposite ordering question; both rely entirely on the
     * channel for the comparison.
     */
    override suspend fun isBefore(otherLocation: SimpleLocatorData): TelnetroResult<Boolean> =
        runCatching {
            TelnetroResult.Success(channel.locationIsBefore(publication.publicationId, locator, otherLocation))
        }.getOrElse { TelnetroResult.Error(it.toTelnetroException()) }
}
