package com.zendelix.sdk.api.routing

/**
 * Options of a route request.
 */
class RoutingQuery private constructor() {

    /** Ways a route may leave out: closed ways, ferries and lifts. */
    enum class Ignored { CLOSED, FERRY, LIFT }
}
