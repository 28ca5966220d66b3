package com.telnetro.readingsystem.base

import app.resource.ResourceMetadata
import xml.encryption.XmlEncryptionEntry

/**
 * decrypt must return the complete clear-text bytes for the whole resource it was given.
 */
interface EncryptionMethod {
    /**
     * Identifier for the encryption method.
     */
    val name: String
    /**
     * Strategy method used to decrypt encrypted data for individual resources. Method will be
     * called with the 'cipher text' bytes of the resource and must return the unencrypted bytes (ie,
     * the 'clear text' bytes).
     */
    fun decrypt(encryptedBytes: ByteArray, encryptedResourceMetadata: ResourceMetadata, xmlEncryptionEntry: XmlEncryptionEntry): ByteArray
}
