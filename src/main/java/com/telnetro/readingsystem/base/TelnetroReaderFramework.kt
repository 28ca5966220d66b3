package com.telnetro.readingsystem.base

import app.reader.LicenseConfig
import com.telnetro.readingsystem.exception.ConfigAlreadyInitializedException

/**
 * Contains global settings which affect the whole app.
 */
object TelnetroReaderFramework {
  const val versionCode: Long = 1523
  const val versionName = "3.11.0"

  /**
   * Set the log level for the WebView javascript console
   */
  var webViewLogLevel = WebViewLogLevel.ERROR

  /**
   * Enable debug mode
   */
  var debugEnabled = false

  /**
   * Enable diagnostics mode
   */
  var diagnosticsEnabled = false

  /**
   * Whether the native resource provider is used in the webview
   */
  var useNativeResourceProvider = true

  /**
   * Set license options for the reading system.
   *
   * @param licenseApiKey the license API key.
   * @param licenseApiSecret the license API secret.
   */
  fun setLicenseOptions(licenseApiKey: String, licenseApiSecret: String) {
    require(!licenseApiKey.isBlank()) { "Api key cannot be blank." }
    require(LicenseConfig.apiKeyValidator.isValid(licenseApiKey)) { "Invalid License API Key" }
    require(!licenseApiSecret.isBlank()) { "Api secret cannot be blank." }
    // License options can be set only once, so a second call throws even with identical values.
    // The require checks above run first, so blank or invalid input throws
    // IllegalArgumentException instead.
    if (LicenseConfig.apiKey != null) {
      throw ConfigAlreadyInitializedException()
    }
    LicenseConfig.apiKey = licenseApiKey
    LicenseConfig.apiSecret = licenseApiSecret
  }
}
