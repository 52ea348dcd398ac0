/*
 * Answers the app's Google Maps web service requests from the request alone, with no lookup:
 * answer dispatches on the path, and place, point and decode turn a latlng, a place id made by
 * placeId, or one with a place_id: prefix into coordinates. Addresses come from components, so the
 * same coordinates give the same address every time, and directions give one straight leg encoded
 * by polyline.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;

import static standin.Backend.o;

/**
 * Stand-in for the Google web services the app calls by URL (geocode, directions, places
 * autocomplete and details). Answers come from the request alone: straight-line routes, haversine
 * distances at a town driving speed, addresses made from the coordinates, and place ids that carry
 * their own coordinates and name. The JSON has Google's shape as far as the app reads it.
 */
final class GoogleStandIn {

    static final double KMH = 30;
    private static final String[] STREETS = {"Oak", "Maple", "Cedar", "Elm", "Pine", "Birch", "Willow", "Ash"};
    private static final String[] SUFFIXES = {" Street", " Square", " Park"};

    private GoogleStandIn() {
    }

    /** Answers a GET under /maps/api/ with the query parameters given. */
    static JsonObject answer(String path, Map<String, String> q, String country, String countryCode) {
        if (path.endsWith("/geocode/json") || path.endsWith("/place/details/json")) {
            double[] at;
            String name = null;
            String id = q.containsKey("place_id") ? q.get("place_id") : q.get("placeid");
            if (id != null) {
                String[] p = decode(id);
                // Only ids made by placeId decode here; any other id, such as a real Google one,
                // gives INVALID_REQUEST, where Google would look it up.
                if (p == null) return o("results", new JsonArray(), "status", "INVALID_REQUEST");
                at = new double[]{Double.parseDouble(p[0]), Double.parseDouble(p[1])};
                name = p[2];
            } else {
                at = point(q.get("latlng"));
            }
            if (at == null) return o("results", new JsonArray(), "status", "ZERO_RESULTS");
            JsonObject result = result(at[0], at[1], name, country, countryCode);
            if (path.endsWith("/details/json")) return o("result", result, "status", "OK");
            JsonArray results = new JsonArray();
            results.add(result);
            return o("results", results, "status", "OK");
        }
        if (path.endsWith("/directions/json")) {
            double[] from = place(q.get("origin")), to = place(q.get("destination"));
            if (from == null || to == null) return o("routes", new JsonArray(), "status", "NOT_FOUND");
            boolean imperial = "imperial".equals(q.get("units"));
            double km = km(from[0], from[1], to[0], to[1]);
            // Unlike Google, which times a route along roads, the time is the straight-line
            // distance at a fixed 30 km/h, at least 60 s: 15 km gives 1800 s, shown as 30 mins.
            long seconds = Math.max(60, Math.round(km / KMH * 3600));
            String line = polyline(from, to);
            JsonObject distance = o("text", imperial ? String.format(Locale.ROOT, "%.1f mi", km / 1.609344)
                    : km < 1 ? Math.round(km * 1000) + " m" : String.format(Locale.ROOT, "%.1f km", km), "value", Math.round(km * 1000));
            JsonObject duration = o("text", duration(seconds), "value", seconds);
            JsonObject start = o("lat", from[0], "lng", from[1]), end = o("lat", to[0], "lng", to[1]);
            JsonArray steps = new JsonArray();
            steps.add(o("distance", distance, "duration", duration, "start_location", start, "end_location", end,
                    "polyline", o("points", line), "travel_mode", "DRIVING", "html_instructions", "Head to the destination"));
            JsonArray legs = new JsonArray();
            legs.add(o("distance", distance, "duration", duration, "start_location", start, "end_location", end,
                    "start_address", address(from[0], from[1], country), "end_address", address(to[0], to[1], country), "steps", steps));
            JsonArray routes = new JsonArray();
            routes.add(o("legs", legs, "overview_polyline", o("points", line), "summary", "Straight line",
                    "bounds", o("northeast", o("lat", Math.max(from[0], to[0]), "lng", Math.max(from[1], to[1])),
                            "southwest", o("lat", Math.min(from[0], to[0]), "lng", Math.min(from[1], to[1])))));
            return o("routes", routes, "status", "OK");
        }
        if (path.endsWith("/place/autocomplete/json")) {
            String input = q.getOrDefault("input", "").trim();
            double[] near = point(q.get("location"));
            if (near == null) near = new double[2];
            JsonArray predictions = new JsonArray();
            // Unlike Google's search of real places, each non-empty input gives three made-up
            // predictions within about 0.02 degrees of location, or of 0,0 when location is
            // missing.
            for (int i = 0; input.length() > 0 && i < SUFFIXES.length; i++) {
                int h = Math.abs((input.toLowerCase(Locale.ROOT) + i).hashCode());
                double lat = near[0] + ((h % 401) - 200) / 10000.0, lon = near[1] + (((h / 401) % 401) - 200) / 10000.0;
                String name = Character.toUpperCase(input.charAt(0)) + input.substring(1) + SUFFIXES[i];
                String rest = address(lat, lon, country).replaceFirst("^[^,]*, ", "");
                predictions.add(o("description", name + ", " + rest, "place_id", placeId(lat, lon, name),
                        "structured_formatting", o("main_text", name, "secondary_text", rest)));
            }
            return o("predictions", predictions, "status", predictions.size() > 0 ? "OK" : "ZERO_RESULTS");
        }
        return o("status", "INVALID_REQUEST", "error_message", "Not served here: " + path);
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371.0088 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** A street address made from the coordinates: house number, street, district, zone, postal code. */
    static String address(double lat, double lon, String country) {
        String[] c = components(lat, lon);
        return c[0] + " " + c[1] + ", " + c[2] + ", " + c[3] + " " + c[4] + ", " + country;
    }

    static String placeId(double lat, double lon, String name) {
        return "sp_" + Base64.getUrlEncoder().withoutPadding()
                .encodeToString((lat + "," + lon + "," + name).getBytes(StandardCharsets.UTF_8));
    }

    private static String[] decode(String placeId) {
        try {
            String[] p = new String(Base64.getUrlDecoder().decode(placeId.substring(3)), StandardCharsets.UTF_8).split(",", 3);
            Double.parseDouble(p[0]);
            Double.parseDouble(p[1]);
            return placeId.startsWith("sp_") && p.length == 3 ? p : null;
        } catch (RuntimeException notOurs) {
            return null;
        }
    }

    /** {house number, street, district, zone, postal code} */
    private static String[] components(double lat, double lon) {
        long a = Math.abs(Math.round(lat * 100000)), b = Math.abs(Math.round(lon * 100000));
        String district = "District " + Math.abs((int) Math.floor(lat * 10)) + (lat < 0 ? "S" : "N") + "-"
                + Math.abs((int) Math.floor(lon * 10)) + (lon < 0 ? "W" : "E");
        return new String[]{"" + (1 + (a + b) % 199), STREETS[(int) ((a / 100 + b / 100) % STREETS.length)] + " Street",
                district, "Zone " + Math.abs((int) Math.floor(lat)) + (lat < 0 ? "S" : "N"),
                String.format(Locale.ROOT, "%05d", (a / 1000 * 131 + b / 1000) % 100000)};
    }

    private static JsonObject result(double lat, double lon, String name, String country, String countryCode) {
        String[] c = components(lat, lon);
        String formatted = name == null ? address(lat, lon, country) : name + ", " + address(lat, lon, country).replaceFirst("^[^,]*, ", "");
        JsonArray parts = new JsonArray();
        parts.add(part(c[0], c[0], "street_number"));
        parts.add(part(c[1], c[1], "route"));
        parts.add(part(c[2], c[2], "sublocality_level_1", "sublocality", "political"));
        parts.add(part(c[2], c[2], "locality", "political"));
        parts.add(part(c[3], c[3].replace("Zone ", "Z"), "administrative_area_level_1", "political"));
        parts.add(part(country, countryCode, "country", "political"));
        parts.add(part(c[4], c[4], "postal_code"));
        return o("formatted_address", formatted, "address_components", parts, "name", name != null ? name : c[0] + " " + c[1],
                "geometry", o("location", o("lat", lat, "lng", lon), "location_type", "ROOFTOP"),
                "place_id", placeId(lat, lon, name != null ? name : c[0] + " " + c[1]), "types", types("street_address"));
    }

    private static JsonObject part(String longName, String shortName, String... types) {
        return o("long_name", longName, "short_name", shortName, "types", types(types));
    }

    private static JsonArray types(String... types) {
        JsonArray a = new JsonArray();
        for (String t : types) a.add(t);
        return a;
    }

    /** "lat,lng" or a place id of ours ("place_id:" prefix allowed). */
    private static double[] place(String s) {
        if (s == null) return null;
        String[] p = decode(s.replaceFirst("^place_id:", ""));
        return p != null ? new double[]{Double.parseDouble(p[0]), Double.parseDouble(p[1])} : point(s);
    }

    private static double[] point(String s) {
        try {
            String[] p = s.split(",");
            return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
        } catch (RuntimeException notAPoint) {
            return null;
        }
    }

    private static String duration(long seconds) {
        long minutes = Math.max(1, Math.round(seconds / 60.0)), hours = minutes / 60;
        String m = (minutes % 60) + ((minutes % 60) == 1 ? " min" : " mins");
        return hours == 0 ? m : hours + (hours == 1 ? " hour " : " hours ") + m;
    }

    /** Google's encoded polyline of the given points. */
    static String polyline(double[]... points) {
        StringBuilder s = new StringBuilder();
        long lastLat = 0, lastLon = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lon = Math.round(p[1] * 1e5);
            for (long v : new long[]{lat - lastLat, lon - lastLon}) {
                v = v < 0 ? ~(v << 1) : v << 1;
                while (v >= 0x20) {
                    s.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                s.append((char) (v + 63));
            }
            lastLat = lat;
            lastLon = lon;
        }
        return s.toString();
    }
}
