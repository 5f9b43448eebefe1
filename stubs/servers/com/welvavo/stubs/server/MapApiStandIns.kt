// Stand-ins for the public map and weather APIs the app calls at fixed https hosts, over the small data
// files in stubs/data (no canned replies):
//  nominatim.openstreetmap.org  GET /search?q=&format=json&limit=  -> places.json entries whose words hold
//       every query word (the last may be a prefix), best importance first, in Nominatim's reply form
//  overpass-api mirrors         POST /api/interpreter (raw or data=)  -> {elements:[...]} of dive-spots.json
//       nodes that match a node[...](s,w,n,e) statement's tag filters inside its bbox
//  marine-api.open-meteo.com    GET /v1/marine?latitude=&longitude=&hourly=&forecast_days=
//  api.open-meteo.com           GET /v1/forecast?...&wind_speed_unit=
//       -> the asked hourly series from UTC midnight, for the marine-conditions.json place nearest the point
// Plain HTTP: PublicApiStandIn puts TLS for the real host names in front of it.
package com.welvavo.stubs.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import java.io.File
import java.net.URLDecoder
import java.time.LocalDate
import java.time.ZoneOffset
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

class MapApiStandIns(private val dataDir: File) {
    private val gson = Gson()

    private fun data(name: String) = gson.fromJson(File(dataDir, name).readText(), JsonObject::class.java)

    fun handle(ex: HttpExchange) {
        val host = ex.requestHeaders.getFirst("Host").orEmpty().substringBefore(':').lowercase()
        val path = ex.requestURI.path
        val q = query(ex.requestURI.rawQuery)
        when {
            host == NOMINATIM && path == "/search" -> nominatim(ex, q)
            host in OVERPASS && path == "/api/interpreter" -> overpass(ex, q)
            host == MARINE && path == "/v1/marine" -> openMeteo(ex, q, MARINE_VARS)
            host == FORECAST && path == "/v1/forecast" -> openMeteo(ex, q, FORECAST_VARS)
            else -> send(ex, 404, """{"error":"no stand-in for $host$path"}""")
        }
    }

    private fun nominatim(ex: HttpExchange, q: Map<String, String>) {
        val words = words(q["q"].orEmpty())
        if (words.isEmpty()) return send(ex, 400, """{"error":{"code":400,"message":"Nothing to search for."}}""")
        val limit = (q["limit"]?.toIntOrNull() ?: 10).coerceIn(1, 40)
        val hits = data("places.json").getAsJsonArray("places").map { it.asJsonObject }.filter { p ->
            val have = words(p.get("display_name").asString)
            words.dropLast(1).all { it in have } && have.any { it.startsWith(words.last()) }
        }.sortedByDescending { it.get("importance").asDouble }.take(limit)
        send(ex, 200, gson.toJson(hits.map { p ->
            val lat = p.get("lat").asDouble
            val lon = p.get("lon").asDouble
            mapOf(
                "place_id" to p.get("id").asLong, "licence" to "Data © OpenStreetMap contributors, ODbL 1.0.",
                "lat" to lat.toString(), "lon" to lon.toString(), "class" to p.get("class").asString,
                "type" to p.get("type").asString, "importance" to p.get("importance").asDouble,
                "name" to p.get("name").asString, "display_name" to p.get("display_name").asString,
                "boundingbox" to listOf(lat - 0.05, lat + 0.05, lon - 0.05, lon + 0.05).map { "%.4f".format(java.util.Locale.US, it) },
            )
        }))
    }

    private fun overpass(ex: HttpExchange, q: Map<String, String>) {
        val body = ex.requestBody.reader().readText()
        val script = q["data"] ?: if (body.startsWith("data=")) URLDecoder.decode(body.removePrefix("data="), "UTF-8") else body
        // Only node[...](s,w,n,e) statements are matched, and any other statements and settings
        // are ignored, unlike Overpass, which runs the whole query; tag filters are read only as
        // key or key=value, so forms such as != or ~ do not filter as Overpass does.
        val statements = Regex("""node((?:\[[^\]]+\])+)\(\s*([-\d.]+)\s*,\s*([-\d.]+)\s*,\s*([-\d.]+)\s*,\s*([-\d.]+)\s*\)""").findAll(script).toList()
        if (!script.contains("[out:json]") || statements.isEmpty()) {
            return send(ex, 400, "<p><strong>Error</strong>: the stand-in reads only [out:json] node[...](s,w,n,e) statements</p>", "text/html")
        }
        val nodes = data("dive-spots.json").getAsJsonArray("nodes").map { it.asJsonObject }
        val hits = nodes.filter { n ->
            val tags = n.getAsJsonObject("tags").entrySet().associate { it.key to it.value.asString }
            val lat = n.get("lat").asDouble
            val lon = n.get("lon").asDouble
            statements.any { st ->
                val (s, w, no, e) = st.groupValues.drop(2).map { it.toDouble() }
                lat in s..no && lon in w..e && Regex("""\[([^\]=]+)(?:=([^\]]+))?\]""").findAll(st.groupValues[1]).all { f ->
                    val key = f.groupValues[1].trim('"')
                    val want = f.groupValues[2].trim('"')
                    tags.containsKey(key) && (f.groupValues[2].isEmpty() || tags[key] == want)
                }
            }
        }
        send(ex, 200, gson.toJson(mapOf(
            "version" to 0.6, "generator" to "Overpass API stand-in",
            "elements" to hits.map { mapOf("type" to "node", "id" to it.get("id").asLong, "lat" to it.get("lat"), "lon" to it.get("lon"), "tags" to it.get("tags")) },
        )))
    }

    private fun openMeteo(ex: HttpExchange, q: Map<String, String>, known: Set<String>) {
        val lat = q["latitude"]?.toDoubleOrNull()
        val lon = q["longitude"]?.toDoubleOrNull()
        if (lat == null || lon == null || lat !in -90.0..90.0 || lon !in -180.0..180.0) {
            return send(ex, 400, """{"error":true,"reason":"Latitude and longitude must be given and in range"}""")
        }
        val vars = q["hourly"].orEmpty().split(',').filter { it.isNotBlank() }
        vars.firstOrNull { it !in known }?.let {
            return send(ex, 400, """{"error":true,"reason":"Cannot initialize variable from invalid String value $it."}""")
        }
        val days = (q["forecast_days"]?.toIntOrNull() ?: 7).coerceIn(1, 16)
        val speed = when (q["wind_speed_unit"] ?: "kmh") { "ms" -> 1 / 3.6; "mph" -> 0.621371; "kn" -> 0.539957; else -> 1.0 }
        val table = data("marine-conditions.json")
        val step = table.get("step_hours").asInt
        // A point farther than max_km from every listed place gets all-null series under its own
        // coordinates, whereas Open-Meteo's forecast API answers for any point.
        val place = table.getAsJsonArray("places").map { it.asJsonObject }
            .minByOrNull { km(lat, lon, it.get("lat").asDouble, it.get("lon").asDouble) }
            ?.takeIf { km(lat, lon, it.get("lat").asDouble, it.get("lon").asDouble) <= table.get("max_km").asDouble }
        val start = LocalDate.now(ZoneOffset.UTC).atStartOfDay()
        val hours = 0 until days * 24
        val series = vars.associateWith { v ->
            val values = place?.getAsJsonObject("hourly")?.getAsJsonArray(v)
            // Every day repeats the same 24-hour table, and each entry holds for step hours: with
            // step 3, hours 0 to 2 take entry 0. Open-Meteo's forecast instead changes from day to
            // day.
            hours.map { h ->
                values?.get((h % 24) / step)?.asDouble?.let { x -> if (v.startsWith("wind_speed") || v.startsWith("wind_gusts") || v == "ocean_current_velocity") Math.round(x * speed * 100) / 100.0 else x }
            }
        }
        // The reply always says GMT and has no hourly_units, unlike Open-Meteo, which honours a
        // timezone parameter and lists units.
        send(ex, 200, gson.toJson(mapOf(
            "latitude" to (place?.get("lat")?.asDouble ?: lat), "longitude" to (place?.get("lon")?.asDouble ?: lon),
            "timezone" to "GMT", "hourly" to mapOf("time" to hours.map { start.plusHours(it.toLong()).toString() }) + series,
        )))
    }

    private fun words(s: String) = s.lowercase().split(Regex("[^\\p{L}\\p{N}]+")).filter { it.isNotEmpty() }

    private fun query(raw: String?) = raw.orEmpty().split('&').filter { '=' in it }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    private fun km(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val a = sin(Math.toRadians(lat2 - lat1) / 2).pow(2) +
            cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(Math.toRadians(lon2 - lon1) / 2).pow(2)
        return 2 * 6371.0 * asin(sqrt(a))
    }

    private fun send(ex: HttpExchange, code: Int, body: String, type: String = "application/json") {
        val bytes = body.toByteArray()
        ex.responseHeaders.add("Content-Type", "$type; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    companion object {
        const val NOMINATIM = "nominatim.openstreetmap.org"
        const val MARINE = "marine-api.open-meteo.com"
        const val FORECAST = "api.open-meteo.com"
        val OVERPASS = setOf("overpass.openstreetmap.fr", "overpass-api.de", "overpass.kumi.systems")
        val HOSTS = OVERPASS + listOf(NOMINATIM, MARINE, FORECAST)
        private val MARINE_VARS = setOf("wave_height", "wave_direction", "ocean_current_velocity", "ocean_current_direction", "sea_surface_temperature")
        private val FORECAST_VARS = setOf("temperature_2m", "wind_speed_10m", "wind_gusts_10m", "wind_direction_10m")
    }
}
