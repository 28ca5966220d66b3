/*
 * Exception whose message getter returns fixed text saying only pdf and epub are supported.
 */
package com.telnetro.readingsystem.exception

class FileFormatNotSupported : Exception() {
    override val message: String
        get() = "Only pdf and epub file formats are supported by the reader"
}
