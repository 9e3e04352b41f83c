package com.zendelix.sdk.api.sync

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.Block
import com.zendelix.sdk.logging.Logger
import com.zendelix.sdk.objects.ooi.verbose.User

/**
 * The signed-in user's own profile, synced like the user's content.
 */
public class UserProfileRepository(oa: OAX, syncLogger: Logger) :
    ContentRepository<User>(oa, Type.USER_PROFILE, syncLogger, User::class.java) {

    /** The profile, or null while none is held (nobody signed in, or before the first sync). */
    public fun loadProfile(): BaseRequest<User> =
        oa.util().block(Block { fromJson(syncEngine.loadJsonsByLocalIds(syncEngine.loadLocalIds(), true)).firstOrNull() })

    /** Whether the id is the signed-in user's (the profile's local or backend id). */
    public fun isLocalUser(id: String?): Boolean = id != null && (id == userProfileDefaultLocalId() || hasId(id))

    public companion object {
        /** The local id under which the app asks for its own profile. */
        @JvmStatic
        public fun userProfileDefaultLocalId(): String = SyncEngine.generateId(Type.USER_PROFILE, "me")
    }
}
