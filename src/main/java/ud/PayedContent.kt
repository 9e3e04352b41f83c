package ud

/** The paywall's name for the paid contents. */
typealias PayedContent = PayedContentType
