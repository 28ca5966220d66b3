/*
 * Plain exception carrying the fixed message that decrypting data failed.
 */
package com.telnetro.readingsystem.exception

class DecryptionFailException : Exception("failed to decrypt data")
