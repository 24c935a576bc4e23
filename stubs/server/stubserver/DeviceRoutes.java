package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in platform paths for devices (TerService/v1.0/Ter/...). A device's live data is its record in
 * "devices" joined with its latest fix in "positions" (same II). States: RS 1 moving, 2 static, 3 offline,
 * 4 sleep, anything else (or no fix) unused; the device flags "Alarm" and "Attention" make the alarm and
 * followed states. Menus ("menus") belong to a terminal type (TTID), agents ("agents") to a parent agent.
 */
final class DeviceRoutes {
    private static final String P = "TerService/v1.0/Ter/";
    private static final String[] STATE_NAMES = {"Unused", "Moving", "Static", "Offline", "Sleep"};
    private static final String[] COUNTS = {"TerAllCount", "TerRunCount", "TerStopCount", "TerOfflineCount",
            "TerSleepCount", "TerAlarmCount", "TerUnUseCount", "AttentionTerCount"};
    private static final String[] CONDITIONS = {"0", "1", "2", "3", "4", "10", "9", "5"};
    private static final String[] COMPASS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    private DeviceRoutes() {
    }

    static void install(final PlatformServer s) {
        // Paged list filtered by state (Condition) and name (TerName), with the menus of the listed types.
        s.route(P + "GetTerList", c -> {
            String name = c.param("TerName") == null ? "" : c.param("TerName").toLowerCase(Locale.ROOT);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject d : visible(s, c)) {
                if (inState(d, c.param("Condition")) && str(d, "TN").toLowerCase(Locale.ROOT).contains(name)) found.add(d);
            }
            int size = Integer.parseInt(c.param("PageSize")), from = (Integer.parseInt(c.param("PageIndex")) - 1) * size;
            JsonArray items = new JsonArray();
            Set<String> types = new HashSet<>();
            for (int i = Math.max(from, 0); i < Math.min(found.size(), from + size); i++) {
                items.add(found.get(i));
                types.add(str(found.get(i), "TTID"));
            }
            JsonArray funs = new JsonArray();
            for (JsonElement m : s.array("menus")) {
                if (types.contains(str(m.getAsJsonObject(), "TTID"))) funs.add(m);
            }
            JsonObject data = new JsonObject();
            data.addProperty("TotalCount", found.size());
            data.add("TerItems", items);
            data.add("FunItems", funs);
            return PlatformServer.ok(data);
        });
        s.route(P + "GetTerCount", c -> {
            List<JsonObject> devices = visible(s, c);
            JsonObject data = new JsonObject();
            for (int i = 0; i < COUNTS.length; i++) {
                int n = 0;
                for (JsonObject d : devices) if (inState(d, CONDITIONS[i])) n++;
                data.addProperty(COUNTS[i], n);
            }
            return PlatformServer.ok(data);
        });
        s.route(P + "GetCollectTerList", c -> {
            JsonArray list = new JsonArray();
            for (JsonObject d : visible(s, c)) list.add(d);
            return PlatformServer.ok(list);
        });
        s.route(P + "GetTerDigital", c -> {
            JsonObject d = device(s, c.param("IMEI"));
            return d == null ? PlatformServer.fail("device not found") : PlatformServer.ok(live(s, d));
        });
        s.route(P + "GetTerInfo", c -> {
            JsonObject d = device(s, c.param("IMEI"));
            return d == null ? PlatformServer.fail("device not found") : PlatformServer.ok(d.deepCopy());
        });
        s.route(P + "GetTerMenu", c -> {
            JsonObject d = device(s, c.param("IMEI"));
            if (d == null) return PlatformServer.fail("device not found");
            JsonArray menu = new JsonArray();
            for (JsonElement m : s.array("menus")) {
                if (str(m.getAsJsonObject(), "TTID").equals(str(d, "TTID"))) menu.add(m);
            }
            return PlatformServer.ok(menu);
        });
        // The nearest stored place, with the distance and compass direction from it.
        s.route(P + "GetAddress", c -> {
            double la = Double.parseDouble(c.param("Lat")), lo = Double.parseDouble(c.param("Lng"));
            JsonObject best = null;
            double bestKm = 0, dx = 0, dy = 0;
            for (JsonElement e : s.array("places")) {
                JsonObject p = e.getAsJsonObject();
                double x = (lo - p.get("LO").getAsDouble()) * 111.32 * Math.cos(Math.toRadians(la));
                double y = (la - p.get("LA").getAsDouble()) * 110.57;
                double km = Math.sqrt(x * x + y * y);
                if (best == null || km < bestKm) {
                    best = p;
                    bestKm = km;
                    dx = x;
                    dy = y;
                }
            }
            if (best == null) return PlatformServer.fail("no address for this point");
            if (bestKm < 0.1) return PlatformServer.ok(new JsonPrimitive(str(best, "Name")));
            int dir = (int) Math.floor(((Math.toDegrees(Math.atan2(dx, dy)) + 360 + 22.5) % 360) / 45);
            return PlatformServer.ok(new JsonPrimitive(String.format(Locale.ROOT, "%.1f km %s of %s",
                    bestKm, COMPASS[dir], str(best, "Name"))));
        });
        // Alarms of a device whose AlarmTime lies in [StartTime, EndTime] ("yyyy-MM-dd HH:mm:ss", 'T' allowed).
        s.route(P + "GetNewAlarmCount", c -> {
            String from = c.param("StartTime").replace('T', ' '), to = c.param("EndTime").replace('T', ' ');
            int n = 0;
            for (JsonElement e : s.array("alarms")) {
                JsonObject a = e.getAsJsonObject();
                String t = str(a, "AlarmTime").replace('T', ' ');
                if (str(a, "IMEI").equals(c.param("IMEI")) && t.compareTo(from) >= 0 && t.compareTo(to) <= 0) n++;
            }
            return PlatformServer.ok(new JsonPrimitive(n));
        });
        // The agent itself and the agents directly under it.
        s.route(P + "GetAgentList", c -> {
            String agentId = c.param("AgentId");
            JsonArray list = new JsonArray();
            for (JsonElement e : s.array("agents")) {
                JsonObject a = e.getAsJsonObject();
                if (agentId.equals(str(a, "AgentID")) || agentId.equals(str(a, "ParentId"))) list.add(a);
            }
            return PlatformServer.ok(list);
        });
    }

    /** Live devices the UserId param sees: an agent's (AccountType 1) those of the AgentId param, a user's its own. */
    private static List<JsonObject> visible(PlatformServer s, PlatformServer.Call c) {
        String userId = c.param("UserId");
        boolean agent = false;
        for (JsonElement e : s.array("users")) {
            JsonObject u = e.getAsJsonObject();
            agent |= userId.equals(str(u, "UserId")) && "1".equals(str(u, "AccountType"));
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.array("devices")) {
            JsonObject d = e.getAsJsonObject();
            if (agent ? str(d, "AgentId").equals(c.param("AgentId")) : str(d, "UserId").equals(userId)) out.add(live(s, d));
        }
        return out;
    }

    private static JsonObject device(PlatformServer s, String imei) {
        for (JsonElement e : s.array("devices")) {
            if (str(e.getAsJsonObject(), "II").equals(imei)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The device record with its latest fix and the text of its state. */
    static JsonObject live(PlatformServer s, JsonObject d) {
        JsonObject out = d.deepCopy();
        for (JsonElement e : s.array("positions")) {
            if (!str(e.getAsJsonObject(), "II").equals(str(d, "II"))) continue;
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) out.add(f.getKey(), f.getValue());
        }
        out.addProperty("RSD", STATE_NAMES[state(out)]);
        return out;
    }

    private static int state(JsonObject d) {
        int rs = d.has("RS") ? d.get("RS").getAsInt() : 0;
        return rs >= 1 && rs <= 4 ? rs : 0;
    }

    private static boolean inState(JsonObject d, String condition) {
        switch (condition == null ? "0" : condition) {
            case "0": return true;
            case "5": return d.has("Attention") && d.get("Attention").getAsBoolean();
            case "10": return d.has("Alarm") && d.get("Alarm").getAsBoolean();
            case "9": return state(d) == 0;
            default: return condition.equals(String.valueOf(state(d)));
        }
    }

    private static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
