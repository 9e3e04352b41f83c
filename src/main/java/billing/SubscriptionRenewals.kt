package billing

/**
 * The app's in-app subscription offers as the store reports them: the state of each product
 * ([Status]) and its prices ([SkuData]).
 */
class SubscriptionRenewals {

    enum class Status {
        AVAILABLE,
        CURRENTLY_NOT_AVAILABLE,
        NOT_SUPPORTED,
        BILLING_CLIENT_ERROR,
        USER_NOT_LOGGED_IN,
        ALREADY_OWNS_PRODUCT,
    }

    /** One product's offer; prices are the store's formatted texts, periods ISO 8601 ("P1M"). */
    class SkuData(
        val status: Status,
        val price: String? = null,
        val billingPeriod: String? = null,
        val errorCode: String? = null,
        val introductoryPrice: String? = null,
        val introductoryPricePeriod: String? = null,
        val introductoryPriceCycles: Int = 0,
        val freeTrialPeriod: String? = null,
    )
}
