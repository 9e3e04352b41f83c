package com.zendelix.showcase.framework

/**
 * The parent of a map screen that holds sheets over the shared map.
 */
interface MapHost {

    interface Callbacks {
        fun hasOpenSheet(): Boolean
        fun onMapShown()
    }
}
