package com.zendelix.showcase

/** Sharing contents with other apps. */
object ShareHelper {

    /** Where a shared picture goes: through the system's share sheet to any app. */
    enum class AppType {
        GENERIC,
    }
}
