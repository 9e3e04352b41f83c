package com.zendelix.sdk

import android.content.Context
import com.zendelix.sdk.api.EncryptedDataStore
import com.zendelix.sdk.api.coroutine.RequestDelegate
import com.zendelix.sdk.logging.Logger
import com.zendelix.sdk.logging.StackedLogger
import com.zendelix.sdk.modules.AdsCampaignModule
import com.zendelix.sdk.modules.community.CommunityModule
import java.util.Locale

/**
 * The SDK's settings: API server, language and country, credentials (API key), timeouts in
 * milliseconds, logger, request delegate and stores.
 */
public class Configuration private constructor(builder: Builder) {
    public val apiServer: ApiServer = builder.apiServer
    public val locale: Locale = builder.locale
    public val deviceLocales: List<Locale> = builder.deviceLocales
    public val country: String? = builder.country
    public val credentials: String? = builder.credentials
    public val userAgent: String? = builder.userAgent
    public val connectTimeout: Long? = builder.connectTimeout
    public val readTimeout: Long? = builder.readTimeout
    public val writeTimeout: Long? = builder.writeTimeout
    public val logger: Logger = builder.logger
    public val requestDelegate: RequestDelegate? = builder.requestDelegate
    public val encryptedDataStore: EncryptedDataStore? = builder.encryptedDataStore
    public val locationDataSource: LocationDataSource? = builder.locationDataSource
    public val communityDataSource: CommunityModule.DataSource? = builder.communityDataSource
    public val adsCampaignDataSource: AdsCampaignModule.DataSource? = builder.adsCampaignDataSource

    public fun newBuilder(): Builder = Builder(this)

    /**
     * An API server: a host name, or a base URL with scheme (and port) such as the stand-in's.
     */
    public class ApiServer private constructor(public val value: String) {
        public val isProduction: Boolean get() = value == PRODUCTION
        public val isApproval: Boolean get() = value == APPROVAL
        public val isDevelopment: Boolean get() = value == DEVELOPMENT

        /** The base URL that request paths are appended to. */
        public val baseUrl: String get() = if ("://" in value) value else "https://$value"

        override fun equals(other: Any?): Boolean = other is ApiServer && other.value == value
        override fun hashCode(): Int = value.hashCode()

        public companion object {
            private const val PRODUCTION = "api.zendelix.example"
            private const val APPROVAL = "approval.zendelix.example"
            private const val DEVELOPMENT = "testing.zendelix.example"

            @JvmStatic public fun production(): ApiServer = ApiServer(PRODUCTION)
            @JvmStatic public fun approval(): ApiServer = ApiServer(APPROVAL)
            @JvmStatic public fun development(): ApiServer = ApiServer(DEVELOPMENT)
            @JvmStatic public fun other(value: String): ApiServer = ApiServer(value)
        }
    }

    public class Builder internal constructor() {
        internal var apiServer: ApiServer = ApiServer.production()
        internal var locale: Locale = Locale.getDefault()
        internal var deviceLocales: List<Locale> = listOf(Locale.getDefault())
        internal var country: String? = null
        internal var credentials: String? = null
        internal var userAgent: String? = "ZendelixSDK/" + com.zendelix.sdk.api.Constants.VERSION
        internal var connectTimeout: Long? = null
        internal var readTimeout: Long? = null
        internal var writeTimeout: Long? = null
        internal var logger: Logger = StackedLogger()
        internal var requestDelegate: RequestDelegate? = null
        internal var encryptedDataStore: EncryptedDataStore? = null
        internal var locationDataSource: LocationDataSource? = null
        internal var communityDataSource: CommunityModule.DataSource? = null
        internal var adsCampaignDataSource: AdsCampaignModule.DataSource? = null

        internal constructor(configuration: Configuration) : this() {
            apiServer = configuration.apiServer
            locale = configuration.locale
            deviceLocales = configuration.deviceLocales
            country = configuration.country
            credentials = configuration.credentials
            userAgent = configuration.userAgent
            connectTimeout = configuration.connectTimeout
            readTimeout = configuration.readTimeout
            writeTimeout = configuration.writeTimeout
            logger = configuration.logger
            requestDelegate = configuration.requestDelegate
            encryptedDataStore = configuration.encryptedDataStore
            locationDataSource = configuration.locationDataSource
            communityDataSource = configuration.communityDataSource
            adsCampaignDataSource = configuration.adsCampaignDataSource
        }

        public fun apiServer(apiServer: ApiServer): Builder = apply { this.apiServer = apiServer }
        public fun locale(locale: Locale): Builder = apply { this.locale = locale }
        public fun deviceLocales(locales: List<Locale>): Builder = apply { deviceLocales = locales }
        public fun country(country: String?): Builder = apply { this.country = country }
        public fun credentials(apiKey: String?): Builder = apply { credentials = apiKey }
        public fun userAgent(userAgent: String?): Builder = apply { this.userAgent = userAgent }
        public fun connectTimeout(millis: Long?): Builder = apply { connectTimeout = millis }
        public fun readTimeout(millis: Long?): Builder = apply { readTimeout = millis }
        public fun writeTimeout(millis: Long?): Builder = apply { writeTimeout = millis }
        public fun logger(logger: Logger): Builder = apply { this.logger = logger }
        public fun requestDelegate(delegate: RequestDelegate?): Builder = apply { requestDelegate = delegate }
        public fun encryptedDataStore(store: EncryptedDataStore?): Builder = apply { encryptedDataStore = store }
        public fun locationDataSource(source: LocationDataSource?): Builder = apply { locationDataSource = source }
        public fun communityDataSource(dataSource: CommunityModule.DataSource?): Builder = apply { communityDataSource = dataSource }
        public fun adsCampaignDataSource(dataSource: AdsCampaignModule.DataSource?): Builder = apply { adsCampaignDataSource = dataSource }

        // The contents, content-reach, nearby and weather modules consult no data source (none
        // declares a DataSource type and nothing sets one), so mutate's clearing leaves them as is.
        public fun contentsDataSource(dataSource: Nothing?): Builder = this
        public fun contentReachDataSource(dataSource: Nothing?): Builder = this
        public fun nearbyDataSource(dataSource: Nothing?): Builder = this
        public fun weatherDataSource(dataSource: Nothing?): Builder = this
        public fun build(): Configuration = Configuration(this)
    }

    public companion object {
        /** The system property that names the API server; it wins over the resource setting. */
        public const val API_SERVER_PROPERTY: String = "sdk.api_server"

        @JvmStatic
        public fun builder(): Builder = Builder()

        /**
         * Settings from the app: the API server from [API_SERVER_PROPERTY] or the string resource
         * sdk__api_server (blank for production), the device's locales, the private store.
         */
        @JvmStatic
        public fun builder(context: Context): Builder {
            val server = System.getProperty(API_SERVER_PROPERTY)
                ?: context.getString(R.string.sdk__api_server)
            val locales = context.resources.configuration.locales
            return Builder()
                .apply { if (server.isNotBlank()) apiServer(ApiServer.other(server)) }
                .deviceLocales((0 until locales.size()).map { locales[it] })
                .encryptedDataStore(EncryptedDataStore.Private(context))
        }
    }
}
