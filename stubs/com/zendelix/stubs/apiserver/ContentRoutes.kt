package com.zendelix.stubs.apiserver

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.JsonNodeFactory
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.File
import java.time.LocalDate
import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Part of the STAND-IN for the platform's API server: the content paths (contents by id, a shared
 * one only with its share token; related, nearby, search and suggest, map layers, avalanche
 * reports, weather, project, platform data, carousel, challenges and their leaderboards, category
 * and routing trees, navigation, content reach, requests to join a team activity). It answers from the content seed (setting `stub.api_server.content_seed`, default
 * stubs/api-server-content.json), from the contents that users created through the sync paths
 * ([SyncRoutes]) and from what clients report: contents are found by their point, type, category
 * and title; the weather is a plain model of the point (colder with height and latitude); a route
 * is the straight line through its points.
 */
internal class ContentRoutes(
    private val server: ApiServerStandIn,
    private val synced: SyncRoutes,
    seedFile: File = File(System.getProperty(SEED_PROPERTY, "stubs/api-server-content.json")),
) {
    private val json = JsonNodeFactory.instance
    private val seed: JsonNode = ObjectMapper().readTree(seedFile)
    // The seed's contents are the platform's public contents: published unless the seed says otherwise.
    private fun published(content: JsonNode) =
        (content as ObjectNode).also { if (!it.path("meta").has("workflow")) it.with("meta").put("workflow", "published") }
    // The seed's regions are contents too, of type region with their title, box and the box's centre as their point.
    private val regions = seed.path("regions").map { r ->
        val (w, s, e, n) = r.path("bbox").map { it.asDouble() }
        regionWithBox(r).put("type", "region").set<ObjectNode>("point", positionNode((s + n) / 2, (w + e) / 2))
    }
    private val seeded: List<ObjectNode> = (seed.path("contents") + regions).map(::published)
    // The share links' contents (served by id only with their token) are published contents too.
    private val shared: List<ObjectNode> = server.seed.path("shareLinks").mapNotNull { it.get("content")?.let(::published) }
    private val reach = mutableListOf<JsonNode>()

    fun register() {
        contentRoutes()
        searchRoutes()
        mapRoutes()
        challengeRoutes()
        projectRoutes()
        platformRoutes()
        server.route("GET", "weather/{id}") { call ->
            val id = call.params.getValue("id")
            server.answer(listOfNotNull((byId(id) ?: shared.firstOrNull { it.path("id").asText() == id })?.let { point(it) }?.let { forecast(it) }))
        }
        server.route("GET", "carousel") { call ->
            val carousel = seed.path("carousel").deepCopy<ObjectNode>()
            val ids = call.query["ids"]?.split(',')
            if (call.query["filter"] == "true" && ids != null) {
                carousel.set<ArrayNode>("panels", json.arrayNode().addAll(carousel.path("panels").filter { it.path("id").asText() in ids }))
            }
            ApiServerStandIn.Reply(200, carousel)
        }
        server.route("GET", "contentreach/{id}") { call ->
            val id = call.params.getValue("id")
            val aspects = reach.filter { it.path("id").asText() == id }.groupBy { it.path("type").asText() }
                .map { (type, list) -> json.objectNode().put("id", id).put("type", type).put("count", list.sumOf { it.path("count").asInt(1) }) }
            server.answer(listOf(json.objectNode().set<ObjectNode>("aspects", json.arrayNode().addAll(aspects))))
        }
        server.route("POST", "contentreach") { call ->
            call.body?.forEach { reach.add(it) }
            server.answer(emptyList())
        }
    }

    // Contents

    /** The seeded contents and those that users created through the sync paths. */
    private val contents: List<ObjectNode> get() = seeded + synced.all()

    private fun byId(id: String) = contents.firstOrNull { it.path("id").asText() == id.removePrefix(server.baseUrl) }

    /** The known content of [id] (seeded or synced), or null. */
    fun content(id: String): ObjectNode? = byId(id)

    /** Whom a user follows: in the seed, and through the social paths. */
    private fun follows(userId: String): Set<String> =
        byId(userId)?.path("following")?.map { it.asText() }.orEmpty().toSet() + server.follows(userId)

    private fun type(content: JsonNode) = content.path("type").asText()

    /** A content's point as [latitude, longitude, altitude]; its JSON is a GeoJSON position [lon, lat, alt]. */
    private fun point(content: JsonNode): DoubleArray? = position(content.path("point"))

    private fun position(node: JsonNode): DoubleArray? =
        node.takeIf { it.isArray && it.size() >= 2 }?.let { doubleArrayOf(it[1].asDouble(), it[0].asDouble(), it.path(2).asDouble(0.0)) }

    private fun positionNode(lat: Double, lon: Double, alt: Double? = null) =
        json.arrayNode().add(lon).add(lat).apply { alt?.let { add(it) } }

    private val snippetFields = setOf("id", "type", "title", "point", "category", "primaryImage", "primaryRegion", "meta", "teaserText", "report", "for", "timeOfStartActivity", "participants")

    private fun snippet(content: ObjectNode): ObjectNode = content.deepCopy().apply { retain(snippetFields) }

    private fun contentRoutes() {
        server.route("GET", "contents/{id}/availability") { call ->
            server.answer(byId(call.params.getValue("id"))?.path("availability")?.toList().orEmpty())
        }
        server.route("GET", "contents/related") { call ->
            val id = call.query["id"].orEmpty()
            val related = when (call.query["type"]) {
                "followers" -> contents.filter { c -> id in follows(c.path("id").asText()) }
                "following" -> follows(id).mapNotNull { byId(it) }
                else -> contents.filter { it.path("for").path("id").asText() == id && relatedOfType(it, call.query["type"]) }
            }
            page(related.map { it.path("id").asText() }, call)
        }
        server.route("GET", "contents/{ids}") { call ->
            val shared = server.sharedContent(call.query["share"])
            val found = call.params.getValue("ids").split(',').mapNotNull { id -> byId(id) ?: shared?.takeIf { it.path("id").asText() == id } }
            server.answer(if (call.query["display"] == "snippet") found.map { snippet(it) } else found)
        }
        // Asking to join a team activity lists the user among its participants, not accepted yet.
        server.route("POST", "sync/team_activities/{id}/request") { call ->
            val me = server.user(call) ?: return@route ApiServerStandIn.Reply(401, null)
            val participants = byId(call.params.getValue("id"))?.takeIf { type(it) == "teamActivity" }?.withArray("participants")
                ?: return@route server.answer(listOf(json.booleanNode(false)))
            if (participants.none { it.path("id").asText() == me }) {
                participants.add(json.objectNode().put("id", me).put("title", server.profile(me)?.path("displayName")?.asText()).put("isAccepted", false))
            }
            server.answer(listOf(json.booleanNode(true)))
        }
    }

    private fun relatedOfType(content: JsonNode, type: String?): Boolean {
        val labels = content.path("labels").map { it.asText() }
        return when (type) {
            "comments" -> type(content) == "comment"
            "reviews" -> type(content) == "comment" && "review" in labels
            "questions" -> type(content) == "comment" && "question" in labels
            "community_images" -> type(content) == "image"
            "conditions" -> type(content) == "condition"
            "tasks" -> type(content) == "task"
            else -> true
        }
    }

    /** One block of ids: {contents: [{id}], numFound, startIndex, remaining}, plus the answer's meta. */
    private fun page(ids: List<String>, call: ApiServerStandIn.Call, meta: JsonNode? = null) =
        block(ids.map { json.objectNode().put("id", it) }, call, meta)

    /** The block of [items] from the call's startIndex, at most count long, with the paging counts. */
    private fun block(items: List<JsonNode>, call: ApiServerStandIn.Call, meta: JsonNode? = null): ApiServerStandIn.Reply {
        val start = call.query["startIndex"]?.toInt() ?: 0
        val block = items.drop(start).take(call.query["count"]?.toInt()?.takeIf { it >= 0 } ?: items.size)
        val node = json.objectNode().put("numFound", items.size).put("startIndex", start).put("remaining", items.size - start - block.size)
        node.set<ArrayNode>("contents", json.arrayNode().addAll(block))
        meta?.let { node.set<JsonNode>("meta", it) }
        return ApiServerStandIn.Reply(200, node)
    }

    // Geography

    /** Metres between two points on a sphere of the earth's mean radius. */
    private fun distance(a: DoubleArray, b: DoubleArray): Double {
        val dLat = Math.toRadians(b[0] - a[0])
        val dLon = Math.toRadians(b[1] - a[1])
        val h = sin(dLat / 2).pow(2) + cos(Math.toRadians(a[0])) * cos(Math.toRadians(b[0])) * sin(dLon / 2).pow(2)
        return 2 * 6_371_000 * asin(sqrt(h))
    }

    /** Whether the point lies in the box "west,south,east,north". */
    private fun inBox(point: DoubleArray, box: String): Boolean {
        val (w, s, e, n) = box.split(',').map { it.toDouble() }
        return point[0] in s..n && point[1] in w..e
    }

    /** The contents inside the query's box, of its type and layer, with a point. */
    private fun located(call: ApiServerStandIn.Call): List<ObjectNode> = contents.filter { c ->
        val p = point(c) ?: return@filter false
        (call.query["bbox"]?.let { inBox(p, it) } ?: true) &&
            (call.query["type"]?.let { type(c) == it } ?: true) &&
            (call.query["layer"]?.let { layer -> c.path("layers").any { it.asText() == layer } } ?: true)
    }

    /** Whether the content is of one of the query's categories (by id or title); true when it names none. */
    private fun inCategory(call: ApiServerStandIn.Call, c: JsonNode): Boolean = call.query["category"]?.split(',')
        ?.let { c.path("category").path("id").asText() in it || c.path("category").path("title").asText() in it } ?: true

    private fun searchRoutes() {
        server.route("GET", "nearby") { call ->
            val center = call.query["id"]?.let { byId(it) }
            val around = center?.let { point(it) }
            val radius = call.query["radius"]?.toDouble() ?: NEARBY_RADIUS
            val found = located(call).filter { c ->
                c !== center && (around == null || distance(around, point(c)!!) <= radius) && inCategory(call, c)
            }.sortedBy { c -> around?.let { distance(it, point(c)!!) } ?: 0.0 }
            val relations = json.arrayNode().addAll(found.filter { it.has("for") }.map { json.objectNode().put("id", it.path("id").asText()).put("for", it.path("for").path("id").asText()) })
            page(found.map { it.path("id").asText() }, call, json.objectNode().set("relations", relations))
        }
        server.route("GET", "search") { call ->
            val text = call.query["q"].orEmpty().lowercase()
            page(located(call).filter { inCategory(call, it) && it.path("title").asText().lowercase().contains(text) }.map { it.path("id").asText() }, call)
        }
        server.route("GET", "search/suggest") { call ->
            val text = call.query["q"].orEmpty().lowercase()
            val types = call.query["types"]?.split(',') ?: SUGGEST_TYPES
            val around = call.query["lat"]?.let { doubleArrayOf(it.toDouble(), call.query["lon"]!!.toDouble()) }
            val radius = call.query["radius"]?.toDouble() ?: Double.MAX_VALUE
            val found = contents.filter { c ->
                type(c) in types && c.path("title").asText().lowercase().contains(text) &&
                    (around == null || point(c)?.let { distance(around, it) <= radius } == true)
            }.take(call.query["count"]?.toInt() ?: 10)
            // A text of two decimal numbers is also a coordinate "latitude, longitude".
            val numbers = COORDINATE.matchEntire(text.trim())?.destructured?.toList()?.map { it.toDouble() }
            val coordinate = numbers?.takeIf { "coordinate" in types && abs(it[0]) <= 90 && abs(it[1]) <= 180 }?.let { (lat, lon) ->
                json.objectNode().put("type", "coordinate").put("title", text.trim()).put("value", text.trim())
                    .set<ObjectNode>("point", positionNode(lat, lon))
            }
            server.answer(listOfNotNull(coordinate) + found.map { c ->
                json.objectNode().put("id", c.path("id").asText()).put("type", type(c)).put("title", c.path("title").asText())
                    .apply { if (point(c) != null) set<JsonNode>("point", c.path("point")) }
            })
        }
        server.route("GET", "search/users") { call ->
            val text = call.query["q"].orEmpty().lowercase()
            server.answer(contents.filter { type(it) == "user" && it.path("displayName").asText().lowercase().contains(text) }
                .map { json.objectNode().put("id", it.path("id").asText()).put("title", it.path("displayName").asText())
                    .put("firstName", it.path("firstName").asText()).put("lastName", it.path("lastName").asText()) })
        }
        server.route("GET", "search/users/following") { call ->
            val me = server.user(call) ?: return@route ApiServerStandIn.Reply(401, null)
            val text = call.query["q"].orEmpty().lowercase()
            server.answer(follows(me).mapNotNull { byId(it) }.filter { it.path("displayName").asText().lowercase().contains(text) }.map { snippet(it) })
        }
        server.route("GET", "search/regions") { call ->
            val (w, s, e, n) = call.query.getValue("bbox").split(',').map { it.toDouble() }
            server.answer(seed.path("regions").filter { r ->
                val (rw, rs, re, rn) = r.path("bbox").map { it.asDouble() }
                rw <= e && w <= re && rs <= n && s <= rn
            }.map(::regionWithBox))
        }
        server.route("GET", "search/settings") { server.answer(seed.path("searchSettings").toList()) }
    }

    /** A copy of a seed region with its box as the app reads a BoundingBox. */
    private fun regionWithBox(region: JsonNode) =
        region.deepCopy<ObjectNode>().apply { set<JsonNode>("bbox", boxNode(region.path("bbox").map { it.asDouble() })) }

    /** A BoundingBox's JSON from west, south, east, north: [[west, south], [east, north]]. */
    private fun boxNode(wsen: List<Double>) = json.arrayNode().add(positionNode(wsen[1], wsen[0])).add(positionNode(wsen[3], wsen[2]))

    private fun mapRoutes() {
        fun layer(name: String, test: (ObjectNode) -> Boolean) {
            server.route("GET", "map/$name") { call -> server.answer(located(call).filter(test)) }
            server.route("GET", "map/$name/ids") { call -> page(located(call).filter(test).map { it.path("id").asText() }, call) }
        }
        layer("alerts") { it.path("alert").asBoolean() }
        layer("audioguides") { it.has("audio") }
        layer("images") { type(it) == "image" }
        layer("webcams") { type(it) == "webcam" }
        layer("interactive") { it.has("layers") }
        server.route("GET", "avalanchereports") { server.answer(contents.filter { type(it) == "avalancheReport" }.map { snippet(it) }) }
    }

    private fun challengeRoutes() {
        fun challenges() = contents.filter { type(it) == "challenge" }
        server.route("GET", "challenges") { call -> page(challenges().map { it.path("id").asText() }, call) }
        server.route("GET", "challenges/related/{id}") { call -> server.answer(challenges().filter { it.path("for").path("id").asText() == call.params["id"] }) }
        server.route("GET", "challenges/{id}/leaderboard") { call ->
            block(byId(call.params.getValue("id"))?.path("leaderboard")?.sortedBy { it.path("leaderboardPosition").asInt() }.orEmpty(), call)
        }
    }

    private fun projectRoutes() {
        val project = seed.path("project")
        server.route("GET", "project/page/{type}") { call -> server.answer(project.path("pages").filter { it.path("type").asText() == call.params["type"] }) }
        server.route("GET", "project/menus") { server.answer(project.path("menus").toList()) }
        server.route("GET", "project/contenttypes") { server.answer(project.path("contentTypes").toList()) }
        // The project's own lists (the seeded baskets) for a selection such as "recommended".
        server.route("GET", "project/baskets") { server.answer(seeded.filter { it.path("type").asText() == "basket" }.map { json.objectNode().put("id", it.path("id").asText()) }) }
        server.route("GET", "project/mapconfiguration") { server.answer(listOf(project.path("mapConfiguration"))) }
        server.route("GET", "project/flight/{id}") { call ->
            val id = call.params.getValue("id")
            server.answer(listOfNotNull(byId(id)?.let { json.objectNode().put("url", "${server.baseUrl}/flight/$id.html?approved=${call.query["approved"]}") }))
        }
        server.route("POST", "project/flightvideo") { call ->
            val id = call.body?.path("id")?.asText()
            server.answer(listOfNotNull(id?.let { byId(it) }?.let { json.objectNode().put("url", "${server.baseUrl}/flightvideo/$id.mp4") }))
        }
        // A type's category tree; sub categories only when asked, routing only of routable categories.
        fun tree(call: ApiServerStandIn.Call, keep: (JsonNode) -> Boolean, depth: Int): List<JsonNode> {
            fun prune(node: JsonNode, level: Int): ObjectNode = (node.deepCopy<ObjectNode>()).apply {
                set<ArrayNode>("categories", json.arrayNode().addAll(
                    if (level >= depth) emptyList() else node.path("categories").filter(keep).map { prune(it, level + 1) }))
            }
            return listOfNotNull(seed.path("categoryTrees").path(call.params.getValue("type")).takeUnless { it.isMissingNode }?.let { prune(it, 0) })
        }
        server.route("GET", "categories/tree/{type}") { call ->
            server.answer(tree(call, { true }, if (call.query["includeSub"] == "true") Int.MAX_VALUE else 1))
        }
        server.route("GET", "routing/tree/{type}") { call -> server.answer(tree(call, { it.has("routing") }, Int.MAX_VALUE)) }
        server.route("POST", "navigation") { call -> server.answer(listOf(route(call.body!!.path("coordinates").mapNotNull { position(it) }))) }
        server.route("GET", "navigation/{id}") { call ->
            val content = byId(call.params.getValue("id"))
            val line = content?.path("geoJson")?.path("coordinates")?.mapNotNull { position(it) }?.takeIf { it.isNotEmpty() } ?: listOfNotNull(content?.let { point(it) })
            server.answer(if (content == null) emptyList() else listOf(route(line)))
        }
        server.route("GET", "navigation/{id}/offline") { call ->
            server.answer(listOfNotNull(byId(call.params.getValue("id"))?.let { json.objectNode().put("profile", "hiking").put("speed", 4.0) }))
        }
    }

    /** A FeatureCollection with the straight line through the points ([lat, lon]) and its length. */
    private fun route(points: List<DoubleArray>): JsonNode {
        val coordinates = json.arrayNode().addAll(points.map { json.arrayNode().add(it[1]).add(it[0]) })
        val length = points.zipWithNext { a, b -> distance(a, b) }.sum()
        val feature = json.objectNode().put("type", "Feature")
        feature.putObject("geometry").put("type", "LineString").set<ArrayNode>("coordinates", coordinates)
        feature.putObject("properties").put("length", length.roundToInt())
        return json.objectNode().put("type", "FeatureCollection").set("features", json.arrayNode().add(feature))
    }

    /**
     * A plain model: 15 °C at sea level and 45° latitude, 6.5 K less a kilometre up, 0.5 K less a
     * degree away; the day's low 5 K below, its high 5 K above.
     */
    private fun forecast(point: DoubleArray): JsonNode {
        val base = 15 - 6.5 * point[2] / 1000 - 0.5 * abs(point[0] - 45)
        fun round(value: Double) = (value * 10).roundToInt() / 10.0
        fun conditions() = json.objectNode().apply {
            putObject("temperature").put("low", round(base - 5)).put("high", round(base + 5))
            // Snow instead of rain below freezing; wind, clouds and sun follow the height.
            putObject("precipitation").put("probability", 40).put("rain", if (base > 0) 2.0 else 0.0).put("snow", if (base > 0) 0.0 else 3.0)
            putObject("wind").put("speed", round(10 + point[2] / 200)).put("direction", "west")
            putObject("clouds").put("coverage", 50)
            putObject("main").put("hoursOfSun", 6.0)
        }
        val node = json.objectNode()
        node.set<ArrayNode>("point", positionNode(point[0], point[1], point[2]))
        // The icons ("{iconBaseUrl}{icon}_{size}_{density}.png") are this server's plain placeholder image.
        node.put("iconBaseUrl", "${server.baseUrl}/images/weather_")
        node.set<ObjectNode>("current", conditions())
        node.set<ArrayNode>("days", json.arrayNode().addAll((0 until 3).map { day ->
            val date = LocalDate.now().plusDays(day.toLong())
            json.objectNode().put("date", date.toString()).put("weekday", date.dayOfWeek.toString().lowercase())
                .put("isWeekend", date.dayOfWeek.value >= 6).set<ObjectNode>("forecast", conditions())
        }))
        return node
    }

    private fun platformRoutes() {
        val lists = seed.path("platformData")
        server.route("GET", "platformdata/knowledgepage") { call ->
            server.answer(contents.filter { type(it) == "knowledgePage" && it.path("name").asText() == call.query["name"] }.map { snippet(it) })
        }
        server.route("GET", "platformdata/coordinates") { call ->
            val lat = call.query.getValue("lat").toDouble()
            val lon = call.query.getValue("lon").toDouble()
            fun dms(value: Double, positive: Char, negative: Char): String {
                val a = abs(value)
                val minutes = (a - a.toInt()) * 60
                return "%d°%02d'%04.1f\"%c".format(java.util.Locale.ROOT, a.toInt(), minutes.toInt(), (minutes - minutes.toInt()) * 60, if (value >= 0) positive else negative)
            }
            server.answer(listOf(
                json.objectNode().put("type", "dd").put("title", "DD").put("value", "%.5f, %.5f".format(java.util.Locale.ROOT, lat, lon)),
                json.objectNode().put("type", "dms").put("title", "DMS").put("value", "${dms(lat, 'N', 'S')} ${dms(lon, 'E', 'W')}"),
            ))
        }
        server.route("GET", "platformdata/{list}") { call ->
            val items = lists.path(call.params.getValue("list")).toList()
            server.answer(call.query["category"]?.let { c -> items.filter { it.path("category").asText() == c } } ?: items)
        }
    }

    companion object {
        const val SEED_PROPERTY: String = "stub.api_server.content_seed"
        private const val NEARBY_RADIUS = 10_000.0
        private val SUGGEST_TYPES = listOf("tour", "poi", "hut", "lodging", "region", "skiresort", "coordinate")
        private val COORDINATE = Regex("""(-?\d+(?:\.\d+)?)\s*[,\s]\s*(-?\d+(?:\.\d+)?)""")
    }
}
