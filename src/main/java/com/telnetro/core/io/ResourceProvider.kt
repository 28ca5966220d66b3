package com.telnetro.core.io

import archive.ArchiveErrors
import app.resource.ResourceMetadata

/**
 * Reads archive resources by path and exposes the full list of entries.
 */
interface ResourceProvider {
    /**
     * Makes a request for the file at [path].
     *
     * @param path the requested path
     * @param options options to apply to the request
     * @return an intermediate resource response. The response needs to be resolved before it may be
     * used.
     */
    fun fetch(
        path: String,
        options: ResourceRequestOptions = ResourceRequestOptions(),
    ): ResourceResponse

    /**
     * Fetches the metadata for the file at [path].
     *
     * @param path the path to fetch information for
     * @param options options to apply to the request
     * @return the metadata of the resource.
     */
    @Throws(
        ArchiveErrors.RequestError::class,
        ArchiveErrors.ResourceError::class,
    )
    /**
     * Throws instead of returning null when the path cannot be resolved.
     */
    fun fetchMetadata(
        path: String,
        options: ResourceRequestOptions = ResourceRequestOptions(),
    ): ResourceMetadata

    /**
     * A list of all the resources in the archive.
     */
    val resourceManifest: List<ResourceMetadata>
}
