/*
 * Read-only view of one spine entry of a reader publication, exposing its position, locator and
 * source item.
 */
package com.telnetro.readingsystem.base

import app.publication.SpineItem
import app.locator.SimpleLocatorData

interface ReaderDocument {
    val availableSyncMediaFormats: List<SyncMediaFormat>

    val indexInSpine: Int

    val locator: SimpleLocatorData

    val readerPublication: ReaderPublication

    val reflowable: Boolean

    val sourceContentDocument: SpineItem

}
