package ud

/** The ids under which the platform names the app's paid contents (a subscription's payedContentId). */
enum class ContentId(val contentId: String) {
    PRO(PayedContentType.SUBSCRIPTION_PRO.payedContentId),
    PRO_PLUS(PayedContentType.SUBSCRIPTION_PRO_PLUS.payedContentId);

    companion object {
        /** The paid content that [id] names, or null for an unknown id. */
        @JvmStatic
        fun fromId(id: String?): PayedContentType? = PayedContentType.fromPayedContentId(id)
    }
}
