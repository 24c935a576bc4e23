// Stand-in routes for track replay, fences and routes. A track is computed from a device's stored points
// ("tracks": II, LT UTC "yyyy-MM-dd HH:mm:ss", LA, LO, SP km/h, LOT, PR, optional Alarm): a gap of
// STOP_MINUTES or more between two points is a stop that ends a trip. Fences ("fences": II, FenceId,
// MRegionS {Center [lng, lat], SR m}) are read and saved by device; a route is a stepped line, encoded.
package stubserver;

import static stubserver.PlatformServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class TrackRoutes {
    private static final int STOP_MINUTES = 10;

    private TrackRoutes() {
    }

    static void install(PlatformServer s) {
        // Body: IMEI, QueryType (1 the last TravelTimes trips, 2 StartTime..EndTime UTC), LocateType
        // [1 satellite, 2 base station, 3 WiFi, 0 not wanted].
        s.route("TrackService/v1.0/Track/TrackList", c -> {
            JsonObject q = c.json.getAsJsonObject();
            List<Integer> types = new ArrayList<>();
            for (JsonElement t : q.getAsJsonArray("LocateType")) types.add(t.getAsInt());
            boolean byTime = q.get("QueryType").getAsInt() == 2;
            List<JsonObject> points = new ArrayList<>();
            for (JsonElement e : s.array("tracks")) {
                JsonObject p = e.getAsJsonObject();
                int lot = p.get("LOT").getAsInt(), type = lot == 4 ? 2 : lot == 8 ? 3 : 1;
                LocalDateTime t = time(p.get("LT").getAsString());
                if (p.get("II").getAsString().equals(q.get("IMEI").getAsString()) && types.contains(type)
                        && (!byTime || !t.isBefore(time(q.get("StartTime").getAsString()))
                        && !t.isAfter(time(q.get("EndTime").getAsString())))) points.add(p);
            }
            points.sort(Comparator.comparing(p -> time(p.get("LT").getAsString())));
            List<List<JsonObject>> trips = new ArrayList<>();
            for (int i = 0; i < points.size(); i++) {
                if (i == 0 || Duration.between(time(points.get(i - 1).get("LT").getAsString()),
                        time(points.get(i).get("LT").getAsString())).toMinutes() >= STOP_MINUTES) trips.add(new ArrayList<>());
                trips.get(trips.size() - 1).add(points.get(i));
            }
            if (!byTime) trips = trips.subList(Math.max(0, trips.size() - q.get("TravelTimes").getAsInt()), trips.size());
            JsonArray track = new JsonArray(), travels = new JsonArray(), alarms = new JsonArray();
            double total = 0;
            for (int n = 0; n < trips.size(); n++) {
                List<JsonObject> trip = trips.get(n);
                if (n > 0) travels.add(travel(0, trips.get(n - 1).get(trips.get(n - 1).size() - 1)));
                travels.add(travel(1, trip.get(0)));
                double km = 0;
                for (int i = 0; i < trip.size(); i++) {
                    JsonObject p = trip.get(i).deepCopy();
                    if (i > 0) km += km(trip.get(i - 1), p);
                    p.addProperty("LT", p.get("LT").getAsString().replace(' ', 'T'));
                    p.addProperty("TID", n + 1);
                    p.addProperty("TM", Math.round(km * 1000) / 1000.0);
                    track.add(p);
                    if (p.has("Alarm")) alarms.add(travel(0, p));
                }
                total += km;
            }
            long seconds = track.size() < 2 ? 0 : Duration.between(time(lt(track, 0)), time(lt(track, track.size() - 1))).getSeconds();
            JsonObject data = new JsonObject();
            data.add("TrackList", track);
            Collections.reverse(travels.asList()); // newest first
            data.add("TravelList", travels);
            data.add("AlarmList", alarms);
            data.addProperty("Duration", seconds);
            data.addProperty("TotalMileage", total);
            data.addProperty("AvgSpeed", seconds == 0 ? 0 : total * 3600 / seconds);
            return ok(data);
        });
        s.route("FenceService/v1.0/Fence/GetFence", c -> ok(fence(s, c.param("IMEI"))));
        // Body: IMEI, FenceId (0 for a new fence), MRegion; the region becomes the device's fence.
        s.route("FenceService/v1.0/Fence/SaveFence", c -> {
            JsonObject body = c.json.getAsJsonObject();
            JsonObject f = fence(s, body.get("IMEI").getAsString());
            if (f == null) {
                int id = 0;
                for (JsonElement e : s.array("fences")) id = Math.max(id, e.getAsJsonObject().get("FenceId").getAsInt());
                f = new JsonObject();
                f.add("II", body.get("IMEI"));
                f.addProperty("FenceId", id + 1);
                s.array("fences").add(f);
            }
            f.add("MRegionS", body.get("MRegion"));
            return ok(f.deepCopy());
        });
        // Origin and Destination "lat,lng": a line in steps, as an encoded polyline.
        s.route("TrackService/v1.0/Track/GetRoute", c -> {
            String[] o = c.param("Origin").split(","), d = c.param("Destination").split(",");
            double la = Double.parseDouble(o[0]), lo = Double.parseDouble(o[1]);
            double dla = (Double.parseDouble(d[0]) - la) / 4, dlo = (Double.parseDouble(d[1]) - lo) / 4;
            StringBuilder line = new StringBuilder();
            long[] last = new long[2];
            encode(line, last, la, lo);
            for (int i = 1; i <= 4; i++) {
                encode(line, last, la + dla * i, lo + dlo * (i - 1));
                encode(line, last, la + dla * i, lo + dlo * i);
            }
            return ok(new JsonPrimitive(line.toString()));
        });
    }

    private static String lt(JsonArray track, int i) {
        return track.get(i).getAsJsonObject().get("LT").getAsString();
    }

    private static JsonObject fence(PlatformServer s, String imei) {
        for (JsonElement e : s.array("fences")) {
            if (e.getAsJsonObject().get("II").getAsString().equals(imei)) return e.getAsJsonObject();
        }
        return null;
    }

    /** "yyyy-MM-dd HH:mm[:ss]", 'T' allowed, months and days not padded too. */
    private static LocalDateTime time(String text) {
        String[] f = text.trim().split("[^0-9]+");
        return LocalDateTime.of(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]),
                Integer.parseInt(f[3]), Integer.parseInt(f[4]), f.length > 5 ? Integer.parseInt(f[5]) : 0);
    }

    /** A TravelList (IT 1 a trip's start, 0 a stop) or AlarmList entry at the point. */
    private static JsonObject travel(int it, JsonObject p) {
        JsonObject o = new JsonObject();
        o.addProperty("IT", it);
        o.add("SLA", p.get("LA"));
        o.add("SLO", p.get("LO"));
        o.add("LA", p.get("LA"));
        o.add("LO", p.get("LO"));
        return o;
    }

    private static double km(JsonObject a, JsonObject b) {
        double la1 = Math.toRadians(a.get("LA").getAsDouble()), la2 = Math.toRadians(b.get("LA").getAsDouble());
        double dlo = Math.toRadians(b.get("LO").getAsDouble() - a.get("LO").getAsDouble());
        double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dlo / 2), 2);
        return 12742 * Math.asin(Math.sqrt(h));
    }

    /** Appends a point to an encoded polyline (1e-5 degrees, differences to the last point). */
    private static void encode(StringBuilder out, long[] last, double la, double lo) {
        long[] v = {Math.round(la * 1e5), Math.round(lo * 1e5)};
        for (int i = 0; i < 2; i++) {
            long d = v[i] - last[i];
            last[i] = v[i];
            for (d = d < 0 ? ~(d << 1) : d << 1; d >= 0x20; d >>= 5) out.append((char) ((0x20 | (d & 0x1f)) + 63));
            out.append((char) (d + 63));
        }
    }
}
