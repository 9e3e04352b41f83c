package com.zendelix.sdk.api.sync

import com.zendelix.sdk.OAX
import com.zendelix.sdk.logging.Logger
import com.zendelix.sdk.objects.ooi.verbose.Tour

/**
 * The user's own tours.
 */
public class ToursRepository(oa: OAX, syncLogger: Logger) :
    ContentRepository<Tour>(oa, Repository.Type.TOURS, syncLogger, Tour::class.java)
