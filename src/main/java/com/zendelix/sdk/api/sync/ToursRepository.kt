package com.zendelix.sdk.api.sync

import com.zendelix.sdk.objects.ooi.Label

import android.net.Uri
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.Block
import com.zendelix.sdk.logging.Logger
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.geojson.GeoJson
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.Poi
import com.zendelix.sdk.objects.ooi.verbose.Tour
import com.zendelix.sdk.objects.ooi.verbose.Track
import org.w3c.dom.Element
import org.xml.sax.InputSource
import java.io.File
import java.io.InputStream
import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory

/**
 * The user's own tours; tours can be made from a GPX file or a track, and written to a GPX file.
 */
public class ToursRepository(oa: OAX, syncLogger: Logger) :
    ContentRepository<Tour>(oa, Repository.Type.TOURS, syncLogger, Tour::class.java) {

    /** The tour made from a GPX file, or why there is none. */
    public class GPXImport(public val tour: Tour?, public val error: Error?) {
        public enum class Error { INVALID_FILE, NO_TRACK_POINTS }
    }

    /** The GPX file written, or why there is none. */
    public class GPXExport(public val file: File?, public val error: Error?) {
        public enum class Error { INVALID_FILE, NOT_FOUND }
    }

    /**
     * Makes a tour of the track points of the GPX file (GPX 1.1: trkpt, else rtept); its title is
     * the file's first name. With [replaceExisting] a tour of the same title takes the new points.
     */
    public fun importGPXTrack(uri: Uri, replaceExisting: Boolean): BaseRequest<GPXImport> = oa.util().block(Block {
        val gpx = runCatching { oa.context.contentResolver.openInputStream(uri)!!.use { readGpx(it) } }.getOrNull()
            ?: return@Block GPXImport(null, GPXImport.Error.INVALID_FILE)
        if (gpx.second.isEmpty()) return@Block GPXImport(null, GPXImport.Error.NO_TRACK_POINTS)
        val existing = if (replaceExisting) fromJson(syncEngine.loadJsonsByLocalIds(syncEngine.loadLocalIds(), true)).firstOrNull { it.title == gpx.first } else null
        val geoJson = GeoJson.builder().type("LineString").coordinates(gpx.second).build()
        GPXImport(
            if (existing != null) updateBlocking(existing.newBuilder().geoJson(geoJson).build() as Tour)
            else createBlocking(Tour.builder().title(gpx.first).geoJson(geoJson).build()),
            null
        )
    })

    /** Writes the tour, track or place of the id (held by the user or else from the contents module) as GPX 1.1. */
    public fun exportGPXTrack(id: String, file: File, type: OoiType): BaseRequest<GPXExport> = oa.util().block(Block {
        val ooi: OoiDetailed? = load(id)?.sync() ?: RepositoryManager.instance(oa.context).tracks.load(id)?.sync()
            ?: RepositoryManager.instance(oa.context).pois.load(id)?.sync()
            ?: runCatching { oa.contents().loadOoi(id, type).sync() }.getOrNull()
        val point = if (ooi is Poi) ooi.point else null
        val points = (ooi as? Tour)?.geoJson?.coordinates ?: (ooi as? Track)?.geoJson?.coordinates
            ?: point?.let { listOf(it) } ?: return@Block GPXExport(null, GPXExport.Error.NOT_FOUND)
        runCatching { file.writeText(writeGpx(ooi?.title, points, waypoint = point != null)) }
            .fold({ GPXExport(file, null) }, { GPXExport(null, GPXExport.Error.INVALID_FILE) })
    })

    /** Makes a tour of the user's track (its title and line). */
    public fun importTrack(trackId: String): BaseRequest<Tour> = oa.util().block(Block {
        RepositoryManager.instance(oa.context).tracks.load(trackId)?.sync()
            ?.let { createBlocking(Tour.builder().title(it.title).geoJson(it.geoJson).build()) }
    })

    /** The number of held tours that are not plans. */
    public fun getTourCountRequest(): BaseRequest<Int> = oa.util().block(Block { countPlans(false) })

    /** The number of held plans (tours labelled plan). */
    public fun getPlanCountRequest(): BaseRequest<Int> = oa.util().block(Block { countPlans(true) })

    private fun countPlans(plans: Boolean): Int =
        fromJson(syncEngine.loadJsonsByLocalIds(syncEngine.loadLocalIds(), true)).count { it.hasLabel(Label.PLAN) == plans }

    internal companion object {
        /** The first name and the points of a GPX document. */
        fun readGpx(input: InputStream): Pair<String?, List<ApiLocation>> {
            val document = DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }.newDocumentBuilder()
                .apply { setEntityResolver { _, _ -> InputSource(StringReader("")) } }.parse(input)
            fun elements(name: String) = document.getElementsByTagNameNS("*", name).let { list -> (0 until list.length).map { list.item(it) as Element } }
            val points = elements("trkpt").ifEmpty { elements("rtept") }.map { point ->
                val lat = point.getAttribute("lat").toDouble()
                val lon = point.getAttribute("lon").toDouble()
                point.getElementsByTagNameNS("*", "ele").item(0)?.textContent?.trim()?.toDoubleOrNull()
                    ?.let { ApiLocation(lat, lon, it) } ?: ApiLocation(lat, lon)
            }
            return elements("name").firstOrNull()?.textContent?.trim() to points
        }

        /** A line as a track of [name], or with [waypoint] a place's point as a waypoint. */
        fun writeGpx(name: String?, points: List<ApiLocation>, waypoint: Boolean = false): String = buildString {
            fun escape(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
            append("<gpx version=\"1.1\" creator=\"navigation\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n")
            if (waypoint) {
                for (point in points) {
                    append("<wpt lat=\"${point.latitude}\" lon=\"${point.longitude}\">")
                    if (point.hasAltitude()) append("<ele>${point.altitude}</ele>")
                    name?.let { append("<name>").append(escape(it)).append("</name>") }
                    append("</wpt>\n")
                }
                append("</gpx>\n")
                return@buildString
            }
            append("<trk>\n")
            name?.let { append("<name>").append(escape(it)).append("</name>\n") }
            append("<trkseg>\n")
            for (point in points) {
                append("<trkpt lat=\"${point.latitude}\" lon=\"${point.longitude}\">")
                if (point.hasAltitude()) append("<ele>${point.altitude}</ele>")
                append("</trkpt>\n")
            }
            append("</trkseg>\n</trk>\n</gpx>\n")
        }
    }
}
