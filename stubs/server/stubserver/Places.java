// Stands in for the address services the app calls: the dispatch server's autocomplete
// (autocomplete.ashx), HERE suggest, geocode, reverse geocode, route and route image, Nominatim
// reverse, the Yandex geocoder and the hh.ru metro lines. Every answer is computed from the small
// address file data.json (streets with houses, airports, railway stations and metro lines).
package stubserver;

import static stubserver.ReplacementServer.arr;
import static stubserver.ReplacementServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class Places {

    /** One searchable entry: a street, a house, or an object such as an airport or a metro station. */
    public static class Place {
        public int id;
        public City city;
        public String kind; // street, house, airport, railway, metro
        public String street = "", house = "", name = "", postcode = "";
        public double lat, lon;
        String[] words;

        public String label() {
            if (kind.equals("house")) return street + ", " + house;
            return kind.equals("street") ? street : name;
        }

        public boolean isAddress() {
            return kind.equals("house") || kind.equals("street");
        }
    }

    public static class City {
        public String id, name;
        public double lat, lon;
        JsonArray metro;
    }

    public final List<City> cities = new ArrayList<>();
    public final List<Place> places = new ArrayList<>();

    Places(JsonObject data) {
        for (JsonElement ce : data.getAsJsonArray("cities")) {
            JsonObject co = ce.getAsJsonObject();
            City c = new City();
            c.id = co.get("id").getAsString();
            c.name = co.get("name").getAsString();
            c.lat = co.get("lat").getAsDouble();
            c.lon = co.get("lon").getAsDouble();
            c.metro = co.getAsJsonArray("metro");
            cities.add(c);
            for (JsonElement se : co.getAsJsonArray("streets")) {
                JsonObject s = se.getAsJsonObject();
                JsonArray houses = s.getAsJsonArray("houses");
                String street = s.get("name").getAsString(), postcode = s.get("postcode").getAsString();
                add(c, "street", street, "", "", houses.get(0).getAsJsonArray()).postcode = postcode;
                for (JsonElement h : houses) add(c, "house", street, h.getAsJsonArray().get(0).getAsString(), "", h.getAsJsonArray()).postcode = postcode;
            }
            for (JsonElement oe : co.getAsJsonArray("objects")) {
                JsonObject o = oe.getAsJsonObject();
                add(c, o.get("kind").getAsString(), "", "", o.get("name").getAsString(), arr("", o.get("lat"), o.get("lon")));
            }
            for (JsonElement line : c.metro) {
                for (JsonElement st : line.getAsJsonObject().getAsJsonArray("stations")) {
                    add(c, "metro", "", "", "Метро " + st.getAsJsonArray().get(0).getAsString(), st.getAsJsonArray());
                }
            }
        }
    }

    /** at is [text, lat, lon], as the data file writes houses and stations. */
    private Place add(City c, String kind, String street, String house, String name, JsonArray at) {
        Place p = new Place();
        p.id = places.size() + 1;
        p.city = c;
        p.kind = kind;
        p.street = street;
        p.house = house;
        p.name = name;
        p.lat = at.get(1).getAsDouble();
        p.lon = at.get(2).getAsDouble();
        p.words = words(c.name + " " + street + " " + house + " " + name);
        places.add(p);
        return p;
    }

    // ---- search ----

    static String[] words(String text) {
        List<String> out = new ArrayList<>();
        for (String w : text.toLowerCase(new Locale("ru")).replace('ё', 'е').split("[^\\p{L}\\p{N}]+")) {
            if (!w.isEmpty()) out.add(w);
        }
        return out.toArray(new String[0]);
    }

    /** Great-circle distance in kilometres. */
    public static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public Place byId(int id) {
        return id > 0 && id <= places.size() ? places.get(id - 1) : null;
    }

    public City city(String id) {
        for (City c : cities) if (c.id.equals(id)) return c;
        return null;
    }

    public City nearestCity(double lat, double lon) {
        City best = cities.get(0);
        for (City c : cities) if (km(lat, lon, c.lat, c.lon) < km(lat, lon, best.lat, best.lon)) best = c;
        return best;
    }

    /** Every query word must start some word of the entry; radiusKm <= 0 means anywhere. */
    public List<Place> search(String text, double lat, double lon, double radiusKm, boolean objects, int max) {
        String[] tokens = words(text);
        List<Place> found = new ArrayList<>();
        for (Place p : places) {
            if (tokens.length == 0 || (!objects && !p.isAddress())) continue;
            if (radiusKm > 0 && km(lat, lon, p.lat, p.lon) > radiusKm) continue;
            boolean all = true;
            for (String t : tokens) {
                boolean one = false;
                for (String w : p.words) one |= w.startsWith(t);
                all &= one;
            }
            if (all) found.add(p);
        }
        // Streets first, then houses, then objects; file order within each group.
        Collections.sort(found, Comparator.comparingInt(p -> p.kind.equals("street") ? 0 : p.kind.equals("house") ? 1 : 2));
        return found.size() > max ? found.subList(0, max) : found;
    }

    /** Houses within maxKm, nearest first. */
    public List<Place> nearest(double lat, double lon, double maxKm, int max) {
        List<Place> found = new ArrayList<>();
        for (Place p : places) if (p.kind.equals("house") && km(lat, lon, p.lat, p.lon) <= maxKm) found.add(p);
        Collections.sort(found, Comparator.comparingDouble(p -> km(lat, lon, p.lat, p.lon)));
        return found.size() > max ? found.subList(0, max) : found;
    }

    private Place nearestHouse(double lat, double lon) {
        List<Place> l = nearest(lat, lon, 1.0, 1);
        return l.isEmpty() ? null : l.get(0);
    }

    /** "lat,lon[,...]" (optionally after "geo!") to {lat, lon}, or null. */
    static double[] latLon(String s) {
        String[] parts = s.replace("geo!", "").split(",");
        try {
            return parts.length < 2 ? null : new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The radius in km of a HERE "lat,lon,metres" proximity, or 0. */
    static double radiusKm(String prox) {
        String[] parts = prox.split(",");
        try {
            return parts.length > 2 ? Double.parseDouble(parts[2].trim()) / 1000 : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- dispatch server autocomplete: [{n, v, c, g{lat, lon}, t}], t = s street, h house, o object ----

    JsonArray sediAutocomplete(ReplacementServer.Req r) {
        String types = r.has("types") ? r.str("types") : "street,object";
        List<Place> found = search(r.str("search"), r.dbl("lat", 0), r.dbl("lon", 0),
                r.has("lat") ? r.dbl("radius", 150) : 0, types.contains("object"), 20);
        JsonArray out = new JsonArray();
        for (Place p : found) {
            if (p.isAddress() && !types.contains("street")) continue;
            out.add(obj("n", p.id, "v", p.label(), "c", p.city.name, "g", obj("lat", p.lat, "lon", p.lon),
                    "t", p.kind.equals("house") ? "h" : p.kind.equals("street") ? "s" : "o"));
        }
        return out;
    }

    // ---- HERE ----

    JsonObject hereSuggest(ReplacementServer.Req r) {
        double[] prox = latLon(r.str("prox"));
        List<Place> found = search(r.str("query"), prox == null ? 0 : prox[0], prox == null ? 0 : prox[1],
                radiusKm(r.str("prox")), false, r.integer("maxresults", 5));
        JsonArray list = new JsonArray();
        for (Place p : found) {
            list.add(obj("label", "Россия, " + p.city.name + ", " + p.street + (p.house.isEmpty() ? "" : " " + p.house),
                    "language", "ru", "countryCode", "RUS", "locationId", String.valueOf(p.id),
                    "address", obj("country", "Россия", "city", p.city.name, "district", "", "street", p.street,
                            "houseNumber", p.house, "postalCode", p.postcode),
                    "matchLevel", p.house.isEmpty() ? "street" : "houseNumber"));
        }
        return obj("suggestions", list);
    }

    /** geocode.json by locationid (or searchtext); reversegeocode.json by pos or prox. */
    JsonObject hereGeocode(ReplacementServer.Req r, boolean reverse) {
        int max = r.integer("maxresults", 1);
        List<Place> found = new ArrayList<>();
        if (reverse) {
            double[] at = latLon(r.has("pos") ? r.str("pos") : r.str("prox"));
            if (at != null) found = nearest(at[0], at[1], Math.max(radiusKm(r.str("prox")), 1.0), max);
        } else if (r.has("locationid")) {
            Place p = byId(r.integer("locationid", 0));
            if (p != null && p.isAddress()) found.add(p);
        } else {
            found = search(r.str("searchtext"), 0, 0, 0, false, max);
        }
        JsonArray results = new JsonArray();
        for (Place p : found) {
            JsonObject pos = obj("Latitude", p.lat, "Longitude", p.lon);
            JsonObject address = obj("Label", p.label() + ", " + p.city.name + ", Россия", "Country", "RUS",
                    "State", p.city.name, "County", p.city.name, "City", p.city.name, "District", "",
                    "Street", p.street, "HouseNumber", p.house, "PostalCode", Integer.parseInt(p.postcode),
                    "AdditionalData", arr(obj("Key", "CountryName", "Value", "Россия")));
            results.add(obj("Relevance", 1.0, "MatchLevel", p.house.isEmpty() ? "street" : "houseNumber", "MatchType", "pointAddress",
                    "Location", obj("LocationId", String.valueOf(p.id), "LocationType", "point", "DisplayPosition", pos,
                            "NavigationPosition", arr(pos), "Address", address)));
        }
        return obj("Response", obj("View", arr(obj("_type", "SearchResultsViewType", "ViewId", 0, "Result", results))));
    }

    /** The waypoints given as waypoint0, waypoint1, ... ("geo!lat,lon" or "lat,lon"). */
    static List<double[]> waypoints(ReplacementServer.Req r) {
        List<double[]> out = new ArrayList<>();
        for (int i = 0; r.has("waypoint" + i); i++) {
            double[] p = latLon(r.str("waypoint" + i));
            if (p != null) out.add(p);
        }
        return out;
    }

    /** A shape through the waypoints, with four points interpolated on each leg. */
    JsonObject hereRoute(List<double[]> wp) {
        JsonArray shape = new JsonArray();
        double metres = 0;
        for (int i = 0; i < wp.size(); i++) {
            double[] a = wp.get(i), b = i + 1 < wp.size() ? wp.get(i + 1) : a;
            for (int k = 0; k < (a == b ? 1 : 5); k++) {
                shape.add(String.format(Locale.US, "%.6f,%.6f", a[0] + (b[0] - a[0]) * k / 5, a[1] + (b[1] - a[1]) * k / 5));
            }
            metres += 1000 * km(a[0], a[1], b[0], b[1]);
        }
        // Unlike HERE routing, which follows the road network, this distance is the sum of
        // straight great-circle legs, and the travel time assumes a steady 30 km/h (30 / 3.6 ≈
        // 8.33 m/s), so a 3 km route reports 360 s.
        JsonObject summary = obj("distance", Math.round(metres), "travelTime", Math.round(metres / (30 / 3.6)));
        return obj("response", obj("route", arr(obj("shape", shape, "summary", summary)), "language", "ru-ru"));
    }

    /** A plain picture of the route line and its points on an empty background (no map). */
    BufferedImage routeImage(ReplacementServer.Req r) {
        int w = Math.max(16, Math.min(1024, r.integer("w", 640))), h = Math.max(16, Math.min(1024, r.integer("h", 360)));
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xEEEEEE));
        g.fillRect(0, 0, w, h);
        List<double[]> wp = waypoints(r);
        double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
        for (double[] p : wp) {
            minLat = Math.min(minLat, p[0]);
            maxLat = Math.max(maxLat, p[0]);
            minLon = Math.min(minLon, p[1]);
            maxLon = Math.max(maxLon, p[1]);
        }
        double scale = Math.min((w - 40) / Math.max(maxLon - minLon, 1e-6), (h - 40) / Math.max(maxLat - minLat, 1e-6));
        int[] xs = new int[wp.size()], ys = new int[wp.size()];
        for (int i = 0; i < wp.size(); i++) {
            xs[i] = (int) (w / 2 + (wp.get(i)[1] - (minLon + maxLon) / 2) * scale);
            ys[i] = (int) (h / 2 - (wp.get(i)[0] - (minLat + maxLat) / 2) * scale);
        }
        g.setColor(color(r.str("lc"), 0x1E88E5));
        g.setStroke(new BasicStroke(Math.max(1, r.integer("lw", 3))));
        g.drawPolyline(xs, ys, xs.length);
        for (int i = 0; i < xs.length; i++) {
            String[] poi = r.str("poix" + i).split(";");
            g.setColor(color(poi.length > 1 ? poi[1] : "", i == 0 ? 0x43A047 : 0xE53935));
            g.fillOval(xs[i] - 6, ys[i] - 6, 12, 12);
        }
        g.dispose();
        return img;
    }

    static Color color(String hex, int fallback) {
        try {
            return new Color(Integer.parseInt(hex.replace("#", ""), 16));
        } catch (NumberFormatException e) {
            return new Color(fallback);
        }
    }

    // ---- Nominatim reverse: {lat, lon, display_name, address{house_number, road, city, postcode, country}} ----

    JsonObject nominatim(double lat, double lon) {
        Place p = nearestHouse(lat, lon);
        City c = p != null ? p.city : nearestCity(lat, lon);
        JsonObject a = p == null ? obj() : obj("house_number", p.house, "road", p.street, "postcode", p.postcode);
        a.addProperty("city", c.name);
        a.addProperty("country", "Россия");
        a.addProperty("country_code", "ru");
        return obj("place_id", p != null ? p.id : 0, "lat", String.valueOf(p != null ? p.lat : lat), "lon", String.valueOf(p != null ? p.lon : lon),
                "display_name", (p != null ? p.house + ", " + p.street + ", " : "") + c.name + ", Россия", "address", a);
    }

    // ---- Yandex geocoder: response.GeoObjectCollection{metaDataProperty, featureMember[{GeoObject}]} ----

    JsonObject yandex(ReplacementServer.Req r) {
        String geocode = r.str("geocode");
        double[] at = latLon(geocode);
        if (at != null && !r.str("sco").equals("latlong")) at = new double[]{at[1], at[0]};
        Place p = at != null ? nearestHouse(at[0], at[1]) : null;
        if (at == null) {
            List<Place> l = search(geocode, 0, 0, 0, false, 1);
            p = l.isEmpty() ? null : l.get(0);
        }
        // This stub adds at most one GeoObject, whatever the results parameter asks for, while the
        // Yandex geocoder returns up to that many matches (10 by default), so found below is only
        // ever 0 or 1.
        JsonArray members = new JsonArray();
        if (p != null || at != null) {
            City c = p != null ? p.city : nearestCity(at[0], at[1]);
            JsonArray parts = arr(obj("kind", "country", "name", "Россия"), obj("kind", "province", "name", c.name), obj("kind", "locality", "name", c.name));
            if (p != null) parts.add(obj("kind", "street", "name", p.street));
            if (p != null && !p.house.isEmpty()) parts.add(obj("kind", "house", "name", p.house));
            String text = "Россия, " + c.name + (p != null ? ", " + p.label() : "");
            JsonObject address = obj("country_code", "RU", "formatted", text, "Components", parts);
            if (p != null) address.addProperty("postal_code", p.postcode);
            JsonObject meta = obj("kind", p == null ? "locality" : p.house.isEmpty() ? "street" : "house", "text", text,
                    "precision", p == null ? "other" : "exact", "Address", address);
            String pos = String.format(Locale.US, "%.6f %.6f", p != null ? p.lon : at[1], p != null ? p.lat : at[0]);
            members.add(obj("GeoObject", obj("metaDataProperty", obj("GeocoderMetaData", meta), "name", p != null ? p.label() : c.name,
                    "description", c.name + ", Россия", "Point", obj("pos", pos))));
        }
        JsonObject meta = obj("GeocoderResponseMetaData", obj("request", geocode, "found", members.size(), "results", r.integer("results", 10)));
        return obj("response", obj("GeoObjectCollection", obj("metaDataProperty", meta, "featureMember", members)));
    }

    // ---- hh.ru metro: {id, name, url, lines[{id, hex_color, name, stations[{id, name, lat, lng, order}]}]} ----

    JsonObject metro(City c, String url) {
        JsonArray lines = new JsonArray();
        for (JsonElement le : c.metro) {
            JsonObject l = le.getAsJsonObject();
            JsonArray stations = new JsonArray(), src = l.getAsJsonArray("stations");
            for (int i = 0; i < src.size(); i++) {
                JsonArray s = src.get(i).getAsJsonArray();
                stations.add(obj("id", l.get("id").getAsString() + "." + (i + 1), "name", s.get(0), "lat", s.get(1), "lng", s.get(2), "order", i));
            }
            lines.add(obj("id", l.get("id"), "hex_color", l.get("color"), "name", l.get("name"), "stations", stations));
        }
        return obj("id", c.id, "name", c.name, "url", url, "lines", lines);
    }
}
