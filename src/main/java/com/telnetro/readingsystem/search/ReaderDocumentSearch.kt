package com.telnetro.readingsystem.search

/**
 * Text search over reader documents.
 */
interface ReaderDocumentSearch
