package com.zendelix.sdk.api.sync

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.query.ChallengesRepositoryQuery
import com.zendelix.sdk.logging.Logger
import com.zendelix.sdk.objects.ooi.verbose.Challenge

/**
 * The challenges the user has signed up for.
 */
public class ChallengesRepository(oa: OAX, syncLogger: Logger) :
    RelationRepository<Challenge>(oa, Type.CHALLENGES, syncLogger, Challenge::class.java) {

    public fun signup(challenge: Challenge): BaseRequest<Boolean> = add(challenge)

    public fun leave(challenge: Challenge): BaseRequest<Boolean> = remove(challenge)

    public fun loadChallenges(query: ChallengesRepositoryQuery): BaseRequest<List<Challenge>> = loadTargets(query)
}
