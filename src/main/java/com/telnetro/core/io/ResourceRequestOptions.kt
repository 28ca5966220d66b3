/*
 * Holds optional accept types and a byte range for resource requests.
 */
package com.telnetro.core.io

import app.resource.ByteRangeRequest

class ResourceRequestOptions(
    val accept: List<String>? = null,
    val range: ByteRangeRequest? = null,
)
