/*
 * Exposes every metadata entry of a PublicationMetadataData, plus identifier, language and title
 * lists picked out of it by index, all computed once at construction.
 */
package com.telnetro.readingsystem.base

import metadata.MetadataEntry
import metadata.PublicationMetadataData

open class PublicationMetadata internal constructor(private val data: PublicationMetadataData) {
    val identifiers: List<MetadataEntry>
    val languages: List<MetadataEntry>
    val titles: List<MetadataEntry>

    val all: List<MetadataEntry>

    /**
     * all must be assigned first, because each find method reads it.
     */
    init {
        this.all = this.data.all()
        this.identifiers = this.findIdentifiers()
        this.languages = this.findLanguages()
        this.titles = this.findTitles()
    }

    private fun findIdentifiers(): List<MetadataEntry> {
        val identifiers = mutableListOf<MetadataEntry>()
        // An index outside all throws IndexOutOfBoundsException, and a repeated index adds the
        // same entry twice.
        for (index in this.data.identifierIndexes()) {
            identifiers.add(this.all[index])
        }
        return identifiers
    }

    private fun findLanguages(): List<MetadataEntry> {
        val languages = mutableListOf<MetadataEntry>()
        for (index in this.data.languageIndexes()) {
            languages.add(this.all[index])
        }
        return languages
    }

    private fun findTitles(): List<MetadataEntry> {
        val titles = mutableListOf<MetadataEntry>()
        for (index in this.data.titleIndexes()) {
            titles.add(this.all[index])
        }
        return titles
    }
}
