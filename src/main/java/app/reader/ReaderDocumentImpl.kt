package app.reader

import app.publication.SpineItem
import com.telnetro.readingsystem.base.ReaderDocument
import com.telnetro.readingsystem.base.ReaderDocumentData
import com.telnetro.readingsystem.base.ReaderPublication

/**
 * One spine entry of [readerPublication], as the engine described it in [data], paired with the
 * source publication's spine item it shows.
 */
internal class ReaderDocumentImpl(
    override val readerPublication: ReaderPublication,
    data: ReaderDocumentData,
    override val sourceContentDocument: SpineItem,
) : ReaderDocument {
    /**
     * These values are read from data once, at construction. The data itself is not kept.
     */
    override val availableSyncMediaFormats = data.availableSyncMediaFormats
    override val indexInSpine = data.indexInSpine
    override val locator = data.locator
    override val reflowable = data.reflowable
}
