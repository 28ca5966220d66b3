/*
 * Represents a loaded PDF publication whose options, timeline units and metadata come from the
 * load response and the constructor arguments. Assigning options adjusts them and pushes them to
 * the publication channel at once. Building a content position timeline takes a fresh sequence
 * number and asks the channel to build it from the given documents' spine indexes. The callback
 * for that sequence is then removed whatever the outcome, and the response becomes a
 * SerializedContentPositionTimeline or an Error.
 */
package app.reader

import app.channel.CacheHandler
import app.channel.ReaderPublicationHandler
import app.channel.SyncMediaChannel
import app.channel.TtsSynthesizerRegistry
import app.coroutines.launchWithCallbacks
import com.telnetro.core.io.TelnetroResult
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationIncomingResponse
import com.telnetro.nativebridge.message.readerpublication.ReaderPublicationOutgoingNotification
import com.telnetro.readingsystem.base.ContentPositionTimeline
import com.telnetro.readingsystem.base.ContentPositionTimelineUnit
import com.telnetro.readingsystem.base.PdfPublicationMetadata
import com.telnetro.readingsystem.base.PdfReaderPublication
import com.telnetro.readingsystem.base.ReaderDocument
import com.telnetro.readingsystem.base.ReadingSystemEngine
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.exception.toTelnetroException
import com.telnetro.readingsystem.formatadapter.pdf.PdfReaderPublicationOptions

public class PdfReaderPublicationImpl(
    response: LoadResult,
    options: PdfReaderPublicationOptions,
    publicationChannel: ReaderPublicationHandler,
    ttsChannel: TtsSynthesizerRegistry,
    syncMediaChannel: SyncMediaChannel,
    engine: ReadingSystemEngine,
    contentPositionTimelineChannel: CacheHandler
) : AbstractReaderPublication(
    readerPublicationResponse = response,
    readerPublicationChannel = publicationChannel,
    ttsChannel = ttsChannel,
    syncMediaChannel = syncMediaChannel,
    engine = engine,
    contentPositionTimelineChannel = contentPositionTimelineChannel
), PdfReaderPublication {

    /**
     * The initializer stores the constructor value directly without running the setter, so the
     * first options are neither adjusted nor sent; only later assignments are.
     */
    override var options: PdfReaderPublicationOptions = options
        set(value) {
            // The publication's default locator URL always takes precedence
            field = if (value.defaultLocatorUrl != defaultLocatorUrl) {
                // The copy changes only defaultLocatorUrl: when the caller's URL differs from the
                // publication's, every other option is kept and the URL is reset to the
                // publication's.
                value.copy(defaultLocatorUrl = defaultLocatorUrl)
            } else {
                value
            }
            // Sent on every assignment, even one equal to the current options, and with the
            // adjusted value rather than the one passed in.
            publicationChannel.send(ReaderPublicationOutgoingNotification.SetPdfOptions(publicationId, field))
        }

    /**
     * Taken once at construction from the load response.
     */
    override val availableContentPositionTimelineUnits: List<ContentPositionTimelineUnit> =
        response.readerPublicationData.availableContentPositionTimelineUnits

    /**
     * The unchecked cast throws ClassCastException during construction if the source metadata is
     * not PDF metadata.
     */
    override val sourcePublicationMetadata: PdfPublicationMetadata = sourcePublication.metadata as PdfPublicationMetadata

    override fun createContentPositionTimeline(
        readerDocuments: List<ReaderDocument>,
        finishCallback: (ContentPositionTimeline) -> Unit,
        failCallback: (TelnetroException) -> Unit,
        progressCallback: (Double) -> Unit
    ) {
        // Callback form of the suspend overload; progressCallback goes straight through to the
        // channel, while finishCallback and failCallback get the final result.
        launchWithCallbacks(
            this,
            { createContentPositionTimeline(readerDocuments, progressCallback) },
            finishCallback,
            failCallback
        )
    }

    override suspend fun createContentPositionTimeline(
        readerDocuments: List<ReaderDocument>,
        progressCallback: (Double) -> Unit
    ): TelnetroResult<ContentPositionTimeline> {
        // The same number keys the channel's progress callback, is removed afterwards, and becomes
        // the timeline's id on success.
        val sequenceNumber = nextSequenceNumber()

        val createPdfContentPositionTimelineResult =
            runCatching<TelnetroResult<ReaderPublicationIncomingResponse.CreatePdfContentPositionTimeline>> {
                TelnetroResult.Success(
                    publicationChannel.createPdfContentPositionTimeline(
                        sequenceNumber = sequenceNumber,
                        publicationId = publicationId,
                        indexesInSpine = readerDocuments.map { document -> document.indexInSpine },
                        progressCallback = progressCallback
                    )
                )
            }.getOrElse { TelnetroResult.Error(it.toTelnetroException()) }

        // Remove the callback after the content timeline is done
        publicationChannel.removeCallback(sequenceNumber)

        // Reached only after the callback removal above, which runs whether the request succeeded
        // or threw.
        return when (createPdfContentPositionTimelineResult) {
            is TelnetroResult.Success -> {
                val unit = createPdfContentPositionTimelineResult.data.unit

                // For example, documents at spine indexes 2 and 5 with sequence number 7 yield a
                // timeline with id 7 holding those two documents plus the response's length, unit
                // and serialized data.
                TelnetroResult.Success(
                    SerializedContentPositionTimeline(
                        timelineId = sequenceNumber,
                        length = createPdfContentPositionTimelineResult.data.timelineLength,
                        readerDocuments = readerDocuments,
                        serializedData = createPdfContentPositionTimelineResult.data.serializedData,
                        unit = unit,
                        channel = contentPositionTimelineChannel
                    )
                )
            }
            is TelnetroResult.Error -> TelnetroResult.Error(createPdfContentPositionTimelineResult.exception)
        }
    }
}
