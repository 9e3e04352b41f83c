package com.zendelix.stubs.apiserver

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.JsonNodeFactory
import com.fasterxml.jackson.databind.node.ObjectNode
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * STAND-IN for the platform's API server, which can't be had here: a small HTTP server on
 * 127.0.0.1 that serves the paths the SDK calls (sign-in and tokens, social, feed, share links,
 * membership, recommendations, profile banners, buddy beacon, ads campaign, purchase validation,
 * sync of the user's content) and keeps its state in memory: the accounts and
 * contents of the seed file (setting `stub.api_server.seed`, default stubs/api-server-seed.json)
 * plus what clients send. Purchase validation always answers invalid. The port comes from the
 * setting `stub.api_server.port` (0 = a free one); point the SDK at [baseUrl] with the system
 * property `sdk.api_server`. Later parts add paths with [route].
 */
public class ApiServerStandIn(seedFile: File = File(System.getProperty(SEED_PROPERTY, "stubs/api-server-seed.json"))) : Closeable {

    /** One request: path parameters, query, headers and body. */
    public class Call(
        public val exchange: HttpExchange,
        public val params: Map<String, String>,
        public val query: Map<String, String>,
        public val body: JsonNode?,
    ) {
        public fun header(name: String): String? = exchange.requestHeaders.getFirst(name)
    }

    /** An answer: status and JSON, or a web page ([html]), or a PNG image ([bytes]). */
    public class Reply(public val status: Int, public val json: JsonNode?, public val html: String? = null, public val bytes: ByteArray? = null)

    private class Route(val method: String, val segments: List<String>, val handler: (Call) -> Reply)

    private class Account(
        val username: String, var password: String, val userId: String, val accountId: String,
        var logonOrgId: String, val displayName: String, var activated: Boolean,
        val firstName: String? = null, val lastName: String? = null,
    )

    private val mapper = ObjectMapper()
    private val json = JsonNodeFactory.instance
    internal val seed: JsonNode = mapper.readTree(seedFile)
    private val routes = mutableListOf<Route>()
    private var server: HttpServer? = null

    private val accounts = ConcurrentHashMap<String, Account>()
    private val tokens = ConcurrentHashMap<String, String>() // token -> userId
    private val following = ConcurrentHashMap<String, MutableSet<String>>() // userId -> followed ids
    private val blocked = ConcurrentHashMap<String, MutableSet<String>>()
    private val buddyFollowing = ConcurrentHashMap<String, MutableSet<String>>() // userId -> whose beacon it sees
    private val buddyShareIds = ConcurrentHashMap<String, String>() // share id -> userId
    private val buddyLocations = ConcurrentHashMap<String, MutableList<JsonNode>>()
    private val feed = mutableListOf<JsonNode>()
    private val syncRoutes = SyncRoutes(this)
    private val contentRoutes = ContentRoutes(this, syncRoutes)

    init {
        seed.path("accounts").forEach {
            val account = Account(
                it.path("username").asText(), it.path("password").asText(), it.path("userId").asText(),
                it.path("accountId").asText(), it.path("logonOrgId").asText(), it.path("displayName").asText(),
                it.path("activated").asBoolean(true), it.path("firstName").asText(null), it.path("lastName").asText(null)
            )
            accounts[account.username] = account
        }
        // Each feed item names its user as the actor of its header.
        seed.path("feed").forEach { item ->
            accounts.values.firstOrNull { it.userId == item.path("userId").asText() }?.let { user ->
                (item as ObjectNode).with("header").putObject("chronicleActor").put("id", user.userId).put("title", user.displayName).put("name", user.displayName)
            }
            feed.add(item)
        }
        communityRoutes()
        socialRoutes()
        profileRoutes()
        buddyBeaconRoutes()
        contentRoutes.register()
        cmsRoutes()
        // Every image is the plain placeholder.
        route("GET", "images/{name}") { Reply(200, null, bytes = File("stubs/api-server-image.png").readBytes()) }
        route("POST", "purchase/{appId}/{kind}") { call ->
            // No purchase is ever confirmed: the answer holds no validated purchase.
            user(call) ?: return@route unauthorized()
            answer(emptyList())
        }
        route("GET", "adscampaign/placement") { call ->
            val zone = call.query["zone"] ?: "test"
            val ids = seed.path("adPlacements")
                .filter { it.path("zone").asText() == zone && (call.query["contentId"] == null || it.path("contentId").asText(null) in listOf(null, call.query["contentId"])) }
                .flatMap { p -> p.path("ids").map { it.asText() } }
            idList(ids, call.query["startIndex"]?.toInt() ?: 0, call.query["count"]?.toInt() ?: ids.size)
        }
    }

    /** Serves [handler] for [method] requests on [pattern], e.g. "user/follow/{id}". */
    public fun route(method: String, pattern: String, handler: (Call) -> Reply) {
        routes.add(Route(method, pattern.split('/'), handler))
    }

    /** Starts on 127.0.0.1; [port] 0 picks a free one. Returns [baseUrl]. */
    public fun start(port: Int = System.getProperty(PORT_PROPERTY, "0").toInt()): String {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        http.createContext("/") { exchange -> exchange.use { handle(it) } }
        http.start()
        server = http
        return baseUrl
    }

    public val baseUrl: String get() = "http://127.0.0.1:${server!!.address.port}"

    override fun close() {
        server?.stop(0)
    }

    private fun handle(exchange: HttpExchange) {
        // Each segment decoded on its own: an id that is one of this server's image URLs is one segment.
        val segments = exchange.requestURI.rawPath.trim('/').split('/').map { URLDecoder.decode(it.replace("+", "%2B"), "UTF-8") }
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val body = if (text.isBlank()) null else mapper.readTree(text)
        var reply = Reply(404, error("not_found", "No such path"))
        for (route in routes) {
            if (route.method != exchange.requestMethod || route.segments.size != segments.size) continue
            val params = mutableMapOf<String, String>()
            val matches = route.segments.indices.all { i ->
                val part = route.segments[i]
                if (part.startsWith("{")) { params[part.trim('{', '}')] = segments[i]; true } else part == segments[i]
            }
            if (matches) {
                reply = synchronized(this) { route.handler(Call(exchange, params, query, body)) }
                break
            }
        }
        // An image id that is a path here ("/images/…") goes out as this server's URL, which ImgOAStatic uses as it is
        // (so does the id of an image content such as i1: its page shows the image of its own id).
        val bytes = reply.bytes ?: reply.html?.toByteArray()
            ?: reply.json?.let { mapper.writeValueAsString(it).replace("\"id\":\"/images/", "\"id\":\"$baseUrl/images/").toByteArray() } ?: ByteArray(0)
        exchange.responseHeaders.add("Content-Type", if (reply.bytes != null) "image/png" else if (reply.html != null) "text/html; charset=utf-8" else "application/json; charset=utf-8")
        exchange.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
    }

    // Sign-in

    private fun communityRoutes() {
        // The portal's web pages (sign-in, registration, single sign-on, password, onboarding,
        // profile): each a plain page with its title, which the app's web view loads.
        listOf(
            "community/sign-in.html" to "Sign in",
            "community/register.html" to "Register",
            "community.sso.tokenLogin.ctrl" to "Single sign-on",
            "community/lostpassword.html" to "Lost password",
            "community.forgottenPasswordAction.ctrl" to "Change password",
            "mypage/onboarding.html" to "Welcome",
            "{user}/{id}/profile-edit.html" to "Profile",
        ).forEach { (path, title) ->
            route("GET", path) { Reply(200, null, "<!DOCTYPE html><html><head><title>$title</title></head><body><h1>$title</h1></body></html>") }
        }
        route("POST", "community/login") { call ->
            val account = accounts[call.body?.path("username")?.asText()]
            when {
                account == null -> code("deny_213", "Unknown user")
                account.password != call.body?.path("password")?.asText() -> code("deny_201", "Wrong password")
                !account.activated -> code("deny_207", "Account not activated")
                else -> session(account)
            }
        }
        route("POST", "community/{provider}/login") { call ->
            // Outside sign-in is not checked: the provider's token names the account.
            val idToken = call.body?.path("idToken")?.asText(null) ?: call.body?.path("accessToken")?.asText(null)
                ?: return@route code("deny_220", "Missing token")
            val username = "${call.params["provider"]}:$idToken"
            val account = accounts[username] ?: if (call.query["autoCreateAccount"] == "true") {
                val id = "u" + (2000 + accounts.size)
                Account(username, UUID.randomUUID().toString(), id, "a$id", "o1", username, true).also { accounts[username] = it }
            } else return@route code("deny_222", "No account for this sign-in")
            session(account)
        }
        route("POST", "community/logout") { call ->
            if (tokens.remove(call.body?.path("token")?.asText()) != null) code("ok_101", "Logged out") else code("deny_220", "Invalid token")
        }
        route("GET", "token/validation") { call ->
            val account = user(call)?.let { id -> accounts.values.first { it.userId == id } }
            if (account != null) session(account, bearer(call)!!) else code("deny_220", "Invalid token")
        }
        route("POST", "community/resendactivationemail") { call ->
            val account = accounts[call.body?.path("username")?.asText()]
            if (account != null && !account.activated) code("ok_100", "Activation email sent") else code("deny_213", "No account to activate")
        }
    }

    // Content management of the user's organization

    private fun cmsRoutes() {
        // The responsibles are the accounts of the caller's organization.
        route("GET", "cms/responsibles") { call ->
            val account = user(call)?.let { id -> accounts.values.first { it.userId == id } } ?: return@route unauthorized()
            answer(accounts.values.filter { it.logonOrgId == account.logonOrgId }
                .map { json.objectNode().put("id", it.userId).put("type", "user").put("title", it.displayName) })
        }
        route("POST", "cms/logon_organization") { call ->
            val account = user(call)?.let { id -> accounts.values.first { it.userId == id } } ?: return@route unauthorized()
            val organization = call.body?.path("logonOrg")?.asText(null) ?: return@route code("deny_220", "Missing organization")
            account.logonOrgId = organization
            session(account, bearer(call)!!)
        }
    }

    private fun session(account: Account, token: String = UUID.randomUUID().toString()): Reply {
        tokens[token] = account.userId
        val data = json.objectNode().put("token", token).put("user", account.userId).put("account", account.accountId)
            .put("logonOrg", account.logonOrgId).put("tokenExpiresAt", Instant.now().plus(30, ChronoUnit.DAYS).toString())
        return Reply(200, json.objectNode().put("code", "ok_100").set<ObjectNode>("data", data))
    }

    // Social, feed and share links

    private fun socialRoutes() {
        // Answers whether the relation changed; following again or blocking again stays true.
        fun relation(method: String, name: String, change: (me: String, target: String) -> Boolean) =
            route(method, "user/$name/{id}") { call ->
                val me = user(call) ?: return@route unauthorized()
                answer(listOf(json.booleanNode(change(me, call.params.getValue("id")))))
            }
        fun of(set: ConcurrentHashMap<String, MutableSet<String>>, id: String) = set.getOrPut(id) { mutableSetOf() }
        relation("POST", "follow") { me, target -> of(following, me).add(target); true }
        relation("DELETE", "unfollow") { me, target -> of(following, me).remove(target) }
        relation("POST", "block") { me, target -> of(blocked, me).add(target); of(following, target).remove(me); true }
        relation("DELETE", "unblock") { me, target -> of(blocked, me).remove(target) }
        relation("DELETE", "removeFollowers") { me, target -> of(following, target).remove(me) }
        // The user's feed: their own items and those of whom they follow; everyone's without a user.
        fun feedBlock(me: String?, call: Call, start: (List<JsonNode>) -> Int): Reply {
            val items = if (me == null) feed else feed.filter { it.path("userId").asText() in follows(me) + me }
            val start = start(items)
            val page = items.drop(start).take(call.query["count"]?.toInt()?.takeIf { it >= 0 } ?: items.size)
            val block = json.objectNode().put("numFound", items.size).put("startIndex", start).put("remaining", items.size - start - page.size)
            block.set<ArrayNode>("contents", json.arrayNode().addAll(page))
            return answer(listOf(block))
        }
        route("GET", "feed/{type}") { call ->
            feedBlock(user(call) ?: return@route unauthorized(), call) { items ->
                call.query["startingId"]?.let { id -> items.indexOfFirst { it.path("id").asText() == id } + 1 } ?: 0
            }
        }
        route("GET", "feed") { call -> feedBlock(user(call), call) { call.query["startIndex"]?.toInt() ?: 0 } }
        route("GET", "link/share/{id}") { call ->
            // The seed's share links; any other known content is shared by its public link.
            val link = seed.path("shareLinks").firstOrNull { it.path("id").asText() == call.params["id"] }
                ?: contentRoutes.content(call.params.getValue("id"))?.let { json.objectNode().put("id", it.path("id").asText()).put("type", it.path("type").asText()).put("url", "https://share.zendelix.example/s/${it.path("id").asText()}") }
            if (link != null) answer(listOf(link)) else Reply(200, json.objectNode().set<ArrayNode>("errors", json.arrayNode().add(error("not_found", "No share link"))))
        }
    }

    /** The content that a share link's token opens; it is served to no one else. */
    internal fun sharedContent(token: String?): ObjectNode? =
        seed.path("shareLinks").firstOrNull { token != null && it.path("shareToken").asText() == token }?.path("content") as? ObjectNode

    // Membership, recommendations and profile banners

    private fun profileRoutes() {
        route("GET", "community/membership") { call ->
            val me = user(call) ?: return@route unauthorized()
            Reply(200, json.objectNode().setAll<ObjectNode>(mapOf("membership" to membership(me), "benefitItems" to json.arrayNode(), "errors" to json.arrayNode())))
        }
        // People to follow: the other accounts the user follows and blocks not.
        fun peopleToFollow(me: String) = (follows(me) + blocked[me].orEmpty() + me)
            .let { known -> accounts.values.map { it.userId }.filter { it !in known }.sorted() }
        route("GET", "community/recommendations/foryou") { call ->
            answer(peopleToFollow(user(call) ?: return@route unauthorized()).map { json.objectNode().put("id", it) })
        }
        route("GET", "community/recommendations") { call ->
            // People for "social", the seed's recommended groups or team activities otherwise; all of them without a type, the contents first.
            val me = user(call) ?: return@route unauthorized()
            val ids = when (val type = call.query["type"]) {
                "social" -> peopleToFollow(me)
                null -> seed.path("recommendations").flatMap { list -> list.map { it.asText() } } + peopleToFollow(me)
                else -> seed.path("recommendations").path(type).map { it.asText() }
            }
            idList(ids, call.query["startIndex"]?.toInt() ?: 0, call.query["count"]?.toInt()?.takeIf { it >= 0 } ?: ids.size)
        }
        route("GET", "community/contents") { call ->
            // The seed's community contents of a type, of a user or an organization, in their order.
            val ids = seed.path("communityContents").filter { c ->
                listOf("type", "userId", "organizationId").all { call.query[it] == null || c.path(it).asText() == call.query[it] }
            }.map { it.path("id").asText() }
            idList(ids, call.query["startIndex"]?.toInt() ?: 0, call.query["count"]?.toInt()?.takeIf { it >= 0 } ?: ids.size)
        }
        route("GET", "community/recently") { call ->
            val ids = seed.path("recentlyViewed").path(user(call) ?: return@route unauthorized()).map { it.asText() }
            idList(ids, call.query["startIndex"]?.toInt() ?: 0, call.query["count"]?.toInt()?.takeIf { it >= 0 } ?: ids.size)
        }
        route("GET", "community/incentives/profilebanners") { answer(seed.path("profileBanners").toList()) }
    }

    /** The user's membership from the seed (none: level 0, free). */
    private fun membership(userId: String): ObjectNode {
        val membership = (seed.path("memberships").path(userId).takeIf { it.isObject }?.deepCopy<ObjectNode>() ?: json.objectNode().put("level", 0).put("isProUser", false))
        // The platform lists a membership's subscriptions always, if need be as an empty list.
        membership.putIfAbsent("subscriptions", json.arrayNode())
        return membership
    }

    /** The user's connected accounts (seed "connectedAccounts", by user id), as {id, title} objects: the service's key and name. */
    internal fun connectedAccounts(userId: String): List<ObjectNode> = seed.path("connectedAccounts").path(userId).map { (it as ObjectNode).deepCopy() }

    // Buddy beacon

    private fun buddyBeaconRoutes() {
        fun buddies(ids: Collection<String>) = ids.mapNotNull { id -> accounts.values.firstOrNull { it.userId == id } }
            .map { json.objectNode().put("id", it.userId).put("title", it.displayName).apply { putObject("meta") } }
        fun followersOf(me: String) = buddyFollowing.filterValues { me in it }.keys
        // The seed's beacons (by user id): the share link's id and the positions already sent.
        seed.path("buddyBeacons").fields().forEach { (userId, beacon) ->
            beacon.path("shareId").asText(null)?.let { buddyShareIds[it] = userId }
            beacon.path("locations").forEach { buddyLocations.getOrPut(userId) { mutableListOf() }.add((it.deepCopy() as ObjectNode).set<JsonNode>("buddy", buddies(listOf(userId)).single())) }
        }
        route("GET", "buddybeacon/users/followingMe") { call ->
            answer(buddies(followersOf(user(call) ?: return@route unauthorized())))
        }
        route("POST", "buddybeacon/users/followingMe/{ids}") { call ->
            val me = user(call) ?: return@route unauthorized()
            val ids = call.params.getValue("ids").split(',')
            ids.forEach { buddyFollowing.getOrPut(it) { mutableSetOf() }.add(me) }
            answer(buddies(ids))
        }
        route("DELETE", "buddybeacon/users/followingMe/{ids}") { call ->
            val me = user(call) ?: return@route unauthorized()
            call.params.getValue("ids").split(',').forEach { buddyFollowing[it]?.remove(me) }
            answer(emptyList())
        }
        route("GET", "buddybeacon/users/iFollow") { call ->
            answer(buddies(buddyFollowing[user(call) ?: return@route unauthorized()].orEmpty()))
        }
        route("POST", "buddybeacon/users/iFollow") { call ->
            val me = user(call) ?: return@route unauthorized()
            val owner = buddyShareIds[call.query["share"]]
                ?: return@route Reply(200, json.objectNode().set<ArrayNode>("errors", json.arrayNode().add(error("not_found", "Unknown share link"))))
            buddyFollowing.getOrPut(me) { mutableSetOf() }.add(owner)
            answer(emptyList())
        }
        route("DELETE", "buddybeacon/users/iFollow/{ids}") { call ->
            val me = user(call) ?: return@route unauthorized()
            buddyFollowing[me]?.removeAll(call.params.getValue("ids").split(',').toSet())
            answer(emptyList())
        }
        route("GET", "buddybeacon/lastlocation/{ids}") { call ->
            val me = user(call) ?: return@route unauthorized()
            answer(call.params.getValue("ids").split(',').filter { it == me || it in buddyFollowing[me].orEmpty() }
                .mapNotNull { buddyLocations[it]?.lastOrNull() })
        }
        route("GET", "buddybeacon/locationhistory/{ids}") { call ->
            val me = user(call) ?: return@route unauthorized()
            answer(call.params.getValue("ids").split(',').filter { it == me || it in buddyFollowing[me].orEmpty() }
                .flatMap { buddyLocations[it].orEmpty() })
        }
        route("POST", "buddybeacon/addlocation") { call ->
            val me = user(call) ?: return@route unauthorized()
            // Each message names its sender as the buddy that the followers' clients match it to.
            val buddy = buddies(listOf(me)).single()
            call.body?.forEach { buddyLocations.getOrPut(me) { mutableListOf() }.add((it as ObjectNode).set<JsonNode>("buddy", buddy)) }
            answer(emptyList())
        }
        fun shareLink(me: String) = buddyShareIds.entries.firstOrNull { it.value == me }?.key
        fun linkAnswer(id: String?) = if (id == null) answer(emptyList())
            else answer(listOf(json.objectNode().put("id", id).put("url", "https://share.zendelix.example/bb/$id")))
        route("GET", "buddybeacon/sharelink") { call -> linkAnswer(shareLink(user(call) ?: return@route unauthorized())) }
        route("POST", "buddybeacon/sharelink") { call ->
            val me = user(call) ?: return@route unauthorized()
            linkAnswer(shareLink(me) ?: UUID.randomUUID().toString().replace("-", "").take(10).also { buddyShareIds[it] = me })
        }
        route("DELETE", "buddybeacon/sharelink") { call ->
            val me = user(call) ?: return@route unauthorized()
            buddyShareIds.values.remove(me)
            answer(emptyList())
        }
    }

    // Answers

    private fun bearer(call: Call) = call.header("Authorization")?.split(',')?.map { it.trim() }
        ?.firstOrNull { it.startsWith("Bearer ") }?.removePrefix("Bearer ")

    /** The ids of the users that [userId] follows: through the social paths and the user's synced list ("social_following", by targetId). */
    public fun follows(userId: String): Set<String> = following[userId].orEmpty() + syncRoutes.targets(userId, "social_following")

    /**
     * The profile of the user, as the user's own profile ("user_profile") starts out: the account's
     * names and e-mail address, membership, connected accounts, and the seed's consent forms
     * ("consentAttributes") and account settings ("accountSettings") that every account starts with.
     */
    public fun profile(userId: String): ObjectNode? = accounts.values.firstOrNull { it.userId == userId }?.let {
        val profile = json.objectNode().put("id", it.userId).put("type", "user").put("title", it.displayName)
            .put("displayName", it.displayName).put("firstName", it.firstName).put("lastName", it.lastName)
        profile.putObject("contact").put("email", it.username.takeIf { name -> '@' in name })
        profile.set<JsonNode>("membership", membership(userId))
        profile.set<JsonNode>("connectedAccounts", json.arrayNode().addAll(connectedAccounts(userId)))
        profile.set<JsonNode>("consentAttributes", seed.path("consentAttributes").deepCopy<JsonNode>().takeIf { a -> a.isArray } ?: json.arrayNode())
        profile.set<JsonNode>("accountSettings", seed.path("accountSettings").deepCopy<JsonNode>().takeIf { a -> a.isObject } ?: json.objectNode())
        profile
    }

    /** The signed-in user of the request's bearer token, or null. */
    public fun user(call: Call): String? = bearer(call)?.let { tokens[it] }

    private fun unauthorized() = Reply(401, error("deny_220", "Invalid token"))

    private fun code(code: String, message: String) = Reply(200, json.objectNode().put("code", code).put("msg", message).put("i18nMsg", message))

    private fun error(code: String, message: String) = json.objectNode().put("code", code).put("message", message)

    /** {"contents": [...], "errors": [...]} */
    public fun answer(contents: List<JsonNode>, errors: ArrayNode = json.arrayNode()): Reply {
        val node = json.objectNode()
        node.set<ArrayNode>("contents", json.arrayNode().addAll(contents))
        node.set<ArrayNode>("errors", errors)
        return Reply(200, node)
    }

    private fun idList(ids: List<String>, startIndex: Int, count: Int): Reply {
        val page = ids.drop(startIndex).take(count)
        val node = json.objectNode().put("numFound", ids.size).put("startIndex", startIndex).put("remaining", ids.size - startIndex - page.size)
        node.set<ArrayNode>("contents", json.arrayNode().addAll(page.map { json.objectNode().put("id", it) }))
        return Reply(200, node)
    }

    public companion object {
        public const val PORT_PROPERTY: String = "stub.api_server.port"
        public const val SEED_PROPERTY: String = "stub.api_server.seed"

        /** Runs the stand-in until the process ends and prints its base URL. */
        @JvmStatic
        public fun main(args: Array<String>) {
            println(ApiServerStandIn().start())
        }
    }
}
