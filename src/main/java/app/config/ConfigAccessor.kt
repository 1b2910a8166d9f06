/*
 * Exposes three base URLs from a Configuration fetched lazily from ConfigSource; the cast throws
 * on first use if anything else comes back.
 */
package app.config

import config.ConfigSource

class ConfigAccessor {

    private var config: Configuration? = null

    // Loaded once on first access, then cached
    private val apiConfiguration: Configuration
        get() = (config ?: (ConfigSource.get() as Configuration).also {
            config = it
        })

    fun getLegacyServiceBaseUrl(): String = apiConfiguration.legacyServiceBaseUrl

    fun getApiBaseUrl(): String = apiConfiguration.apiBaseUrl

    fun getWebPagesBaseUrl(): String = apiConfiguration.webPagesBaseUrl
}
