/*
 * Serves resources from a zip archive read through a RandomAccessDataSource, with the archive's
 * structure supplied in serialized form. The companion's create functions deserialize that
 * structure and construct the provider. One is a suspend variant; the other launches through
 * CoroutineBridge and reports through success and error callbacks. fetch, fetchMetadata and the
 * serialized-information getter delegate to the base class's internal methods, and the manifest is
 * computed once in the constructor.
 */
package com.telnetro.core.io

import archive.ArchiveErrors
import archive.BaseZipResourceProvider
import app.coroutines.CoroutineBridge
import com.telnetro.readingsystem.exception.TelnetroException
import com.telnetro.readingsystem.exception.toTelnetroException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.resource.ResourceMetadata
import app.zip.ZipArchiveInformation

class ZipResourceProvider : BaseZipResourceProvider {
    val chunkCacheSize: Int

    val zipArchiveInformation: ZipArchiveInformation

    override val resourceManifest: List<ResourceMetadata>

    /**
     * The manifest is read from the base class only after it is fully built, and the same list is
     * then returned on every access.
     */
    constructor(dataSource: RandomAccessDataSource, zipArchiveInformation: ZipArchiveInformation, chunkCacheSize: Int) : super(dataSource, zipArchiveInformation, chunkCacheSize) {
        this.zipArchiveInformation = zipArchiveInformation
        this.chunkCacheSize = chunkCacheSize
        resourceManifest = super.getResourceManifestInternal()
    }

    override fun fetch(path: String, options: ResourceRequestOptions): ResourceResponse {
        return super.fetchInternal(path, options)
    }

    @Throws(ArchiveErrors.ResourceError::class)
    override fun fetchMetadata(path: String, options: ResourceRequestOptions): ResourceMetadata {
        return super.fetchMetadataInternal(path, options)
    }

    companion object {
        // Restores the archive information from its serialized form and builds a provider over the data source.
        private fun createArchiveProvider(
            serializedZipArchiveInformation: ByteArray,
            dataSource: RandomAccessDataSource,
            chunkCacheSize: Int,
        ): ZipResourceProvider {
            val zipArchiveInformation = ZipArchiveInformation.deserialize(serializedZipArchiveInformation)

            return ZipResourceProvider(dataSource, zipArchiveInformation, chunkCacheSize)
        }

        suspend fun create(
            dataSource: RandomAccessDataSource,
            serializedZipArchiveInformation: ByteArray,
            chunkCacheSize: Int = DEFAULT_CACHE_SIZE,
        ): ZipResourceProvider {
            // Deserialization runs on the IO dispatcher so the calling coroutine's context is not
            // blocked.
            return withContext(Dispatchers.IO) {
                createArchiveProvider(serializedZipArchiveInformation, dataSource, chunkCacheSize)
            }
        }

        fun create(
            dataSource: RandomAccessDataSource,
            serializedZipArchiveInformation: ByteArray,
            chunkCacheSize: Int = DEFAULT_CACHE_SIZE,
            onSuccess: (ZipResourceProvider) -> Unit,
            onError: (TelnetroException) -> Unit,
        ) {
            CoroutineBridge.launchWithCallbacks(
                CoroutineScope(Dispatchers.Main),
                {
                    // Any throwable from deserializing or constructing becomes a
                    // TelnetroResult.Error through toTelnetroException, so the bridge receives a
                    // result rather than an exception. A new Main-dispatcher scope is built for
                    // each call.
                    runCatching { TelnetroResult.Success(createArchiveProvider(serializedZipArchiveInformation, dataSource, chunkCacheSize)) }
                        .getOrElse { TelnetroResult.Error(it.toTelnetroException()) }
                },
                onSuccess,
                onError,
            )
        }

        /**
         * The default of 16,000,000 is passed unchanged to the base class as the chunk cache size.
         */
        private const val DEFAULT_CACHE_SIZE = 16000000
    }

    /**
     * Has no backing field, so each read calls the base class again; it is declared to throw any
     * Exception.
     */
    val serializedZipArchiveInformation: ByteArray
        @Throws(Exception::class)
        get() {
            return super.getSerializedZipArchiveInformationInternal()
        }
}
