/*
 * Wraps PDF metadata data by passing it unchanged to the PublicationMetadata base class.
 */
package com.telnetro.readingsystem.base

import pdf.PdfPublicationMetadataData

public class PdfPublicationMetadata(pdfPublicationMetadataData: PdfPublicationMetadataData) :
    PublicationMetadata(pdfPublicationMetadataData)
