package com.zendelix.stubs.apiserver

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.JsonNodeFactory
import com.fasterxml.jackson.databind.node.ObjectNode
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.UUID

/**
 * STAND-IN part of the API server ([ApiServerStandIn]): the sync paths of the user's own content.
 * Each signed-in user has their objects by kind ("tours", "pois", ...), each stamped in
 * meta.timestamp.lastModifiedAt when it is written:
 * - GET sync/{kind}/ids: every id with its timestamp;
 * - GET sync/{kind}/{ids}: the objects of the comma-separated ids;
 * - POST sync/{kind}: creates the object of the body under a new id (a joined challenge gets the
 *   user's participation: signed up now, 0 percent done);
 * - POST sync/{kind}/{id}: replaces the object;
 * - DELETE sync/{kind}/{id}: deletes it;
 * - POST sync/{kind}/{id}/images: adds the body's "image" (its bytes, base64, in "data") to the
 *   object's images under a new id.
 * "user_profile" starts with the user's profile.
 * - GET sync/connected_accounts: the user's connected accounts (seed "connectedAccounts", by user id);
 * - POST sync/tours/{id}/send: hands the user's tour on to those accounts (kept in [sentTours]);
 *   answers false without a connected account.
 */
internal class SyncRoutes(private val server: ApiServerStandIn) {

    private val json = JsonNodeFactory.instance
    private val objects = mutableMapOf<String, MutableMap<String, MutableMap<String, ObjectNode>>>()
    /** The tour ids each user has sent to their connected accounts. */
    val sentTours = mutableMapOf<String, MutableList<String>>()
    private val stampFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)

    init {
        server.route("GET", "sync/connected_accounts") { call ->
            val user = server.user(call) ?: return@route denied()
            server.answer(server.connectedAccounts(user))
        }
        route("POST", "sync/{kind}/{id}/send") { kind, call ->
            val user = server.user(call)!!
            val id = call.params.getValue("id")
            if (call.params["kind"] != "tours" || id !in kind) return@route missing()
            val sent = !server.seed.path("connectedAccounts").path(user).isEmpty
            if (sent) sentTours.getOrPut(user) { mutableListOf() }.add(id)
            server.answer(listOf(json.booleanNode(sent)))
        }
        route("GET", "sync/{kind}/ids") { kind, _ ->
            server.answer(kind.values.map { json.objectNode().put("id", it.path("id").asText()).put("timestamp", stamp(it)) })
        }
        route("GET", "sync/{kind}/{ids}") { kind, call ->
            server.answer(call.params.getValue("ids").split(',').mapNotNull { kind[it] })
        }
        route("POST", "sync/{kind}") { kind, call ->
            val id = UUID.randomUUID().toString().replace("-", "").take(12)
            val stored = store(kind, id, call.body)
            // Joining a challenge makes the user its participant, signed up now and with no progress yet.
            if (call.params["kind"] == "challenges" && !stored.has("challengeParticipant")) {
                stored.set<JsonNode>("challengeParticipant", json.objectNode().put("challengeId", stored.path("targetId").asText())
                    .put("signupDateTime", stampFormat.format(Instant.now())).put("isLoginUser", true)
                    .set<JsonNode>("progress", json.objectNode().put("percentageCompleted", 0)))
            }
            server.answer(listOf(stored))
        }
        route("POST", "sync/{kind}/{id}") { kind, call ->
            val id = call.params.getValue("id")
            if (id in kind) server.answer(listOf(store(kind, id, call.body))) else missing()
        }
        route("DELETE", "sync/{kind}/{id}") { kind, call ->
            if (kind.remove(call.params["id"]) != null) server.answer(listOf(json.booleanNode(true))) else missing()
        }
        route("POST", "sync/{kind}/{id}/images") { kind, call ->
            val parent = kind[call.params["id"]] ?: return@route missing()
            val image = (call.body?.path("image") as? ObjectNode ?: json.objectNode()).deepCopy()
                .put("id", UUID.randomUUID().toString().replace("-", "").take(12))
                .put("size", java.util.Base64.getDecoder().decode(call.body?.path("data")?.asText().orEmpty()).size)
            image.remove("localId")
            parent.withArray("images").add(image)
            touch(parent)
            server.answer(listOf(image))
        }
    }

    /** The original ids ("targetId") of the copies in a user's list of [kind], such as "social_following". */
    fun targets(user: String, kind: String): Set<String> =
        objects[user]?.get(kind)?.values.orEmpty().mapNotNull { it.path("targetId").asText(null) }.toSet()

    /** Every object that a user created or changed, of every kind. */
    fun all(): List<ObjectNode> = objects.values.flatMap { kinds -> kinds.values.flatMap { it.values } }

    private fun route(method: String, pattern: String, handler: (MutableMap<String, ObjectNode>, ApiServerStandIn.Call) -> ApiServerStandIn.Reply) {
        server.route(method, pattern) { call ->
            val user = server.user(call) ?: return@route denied()
            val kind = call.params.getValue("kind")
            handler(objects.getOrPut(user) { mutableMapOf() }.getOrPut(kind) {
                // The user's own profile is there from the start.
                listOfNotNull(server.profile(user).takeIf { kind == "user_profile" }).associateByTo(mutableMapOf()) { touch(it!!).path("id").asText() }
            }, call)
        }
    }

    /** Keeps the body under the id (the client's local id is not kept) and stamps it. */
    private fun store(kind: MutableMap<String, ObjectNode>, id: String, body: JsonNode?): ObjectNode {
        val stored = (body as? ObjectNode ?: json.objectNode()).deepCopy().put("id", id)
        stored.remove("localId")
        kind[id] = stored
        return touch(stored)
    }

    private fun touch(obj: ObjectNode): ObjectNode {
        obj.with("meta").with("timestamp").put("lastModifiedAt", stampFormat.format(Instant.now()))
        return obj
    }

    private fun stamp(obj: JsonNode) = obj.path("meta").path("timestamp").path("lastModifiedAt").asText()

    private fun denied() = ApiServerStandIn.Reply(401, json.objectNode().put("code", "deny_220").put("message", "Invalid token"))

    private fun missing() = ApiServerStandIn.Reply(200, json.objectNode().set<JsonNode>("errors", json.arrayNode().add(json.objectNode().put("code", "not_found").put("message", "No such object"))))
}
