// Stand-in server paths of the app module's home pages (StatisService/..., for signed-in callers): common functions, vehicle
// and sign statistics, alarm types to monitor and alarm counts, vital signs. Answers from the store:
// users, devices (II, UserId, AgentId, RS, IC, SignStatus, DistrictId), alarms (IMEI, AlarmCode),
// alarmTypes (AMId, AMName, AlarmCode), alarmCfg {UserId: [AMId]}, appFuns, userAppFuns {UserId: [Id]},
// districts (DistrictId, DistrictName, ParentId), vitalSigns (II, DT, BP, HR, BO, BT, RR).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class HomeRoutes {
    private static final String P = "StatisService/v1.0/Statis/";
    /** Sign states: 0 all, 10000 normal, 10001 abnormal, then one bit of a device's SignStatus each. */
    private static final int[] SIGN_STATES = {0, 10000, 10001, 128, 32, 16, 64, 4, 8};
    private static final String[] SIGN_NAMES = {"All", "Normal", "Abnormal", "No data", "High heart rate",
            "Low blood oxygen", "Cough", "High temperature", "High blood pressure"};

    private HomeRoutes() {
    }

    static void install(PlatformServer s) {
        route(s, "GetAgentOfAlarmTypes", c -> alarmTypes(s, num(c.param("UserId")), false));
        route(s, "AllAlarmStatis", c -> alarmTypes(s, num(c.param("UserId")), true));
        route(s, "AlarmStatis", c -> {
            JsonObject all = alarmTypes(s, num(c.param("UserId")), true);
            JsonArray chosen = new JsonArray();
            for (JsonElement e : all.getAsJsonArray("Data")) {
                if (e.getAsJsonObject().get("IsCheck").getAsInt() == 1) chosen.add(e);
            }
            return PlatformServer.ok(chosen);
        });
        route(s, "SaveAlarmCfg", c -> {
            JsonArray ids = new JsonArray();
            for (String id : c.param("AlarmIdString").split(",")) {
                if (id.isEmpty()) continue;
                if (find(s.array("alarmTypes"), "AMId", num(id)) == null) return PlatformServer.fail("unknown alarm type " + id);
                ids.add(num(id));
            }
            s.object("alarmCfg").add(c.param("UserId"), ids);
            return PlatformServer.ok(null);
        });
        route(s, "GetAllAPPFuns", c -> PlatformServer.ok(s.array("appFuns")));
        route(s, "GetUserAPPFuns", c -> {
            JsonArray funs = new JsonArray();
            JsonElement ids = s.object("userAppFuns").get(c.param("UserId"));
            for (JsonElement id : ids == null ? new JsonArray() : ids.getAsJsonArray()) {
                JsonObject fun = find(s.array("appFuns"), "Id", id.getAsInt());
                if (fun != null) funs.add(fun);
            }
            return PlatformServer.ok(funs);
        });
        route(s, "SaveUserAPPFuns", c -> {
            JsonObject body = c.json.getAsJsonObject();
            for (JsonElement id : body.getAsJsonArray("FunIds")) {
                if (find(s.array("appFuns"), "Id", id.getAsInt()) == null) return PlatformServer.fail("unknown function " + id);
            }
            s.object("userAppFuns").add(body.get("UserId").getAsString(), body.getAsJsonArray("FunIds"));
            return PlatformServer.ok(null);
        });
        route(s, "VehicleStatis", c -> vehicleStatis(devicesOf(s, num(c.param("UserId")))));
        route(s, "SignStatis", c -> {
            JsonArray data = new JsonArray();
            List<JsonObject> watches = signDevices(s, num(c.param("AgentId")), null);
            for (int i = 0; i < SIGN_STATES.length; i++) {
                int count = 0;
                for (JsonObject d : watches) {
                    int status = num(d, "SignStatus");
                    boolean in = SIGN_STATES[i] == 0 || (SIGN_STATES[i] == 10000 ? status == 0
                            : SIGN_STATES[i] == 10001 ? status != 0 : (status & SIGN_STATES[i]) != 0);
                    if (in) count++;
                }
                JsonObject row = new JsonObject();
                row.addProperty("ShowName", SIGN_NAMES[i]);
                row.addProperty("SignStatus", SIGN_STATES[i]);
                row.addProperty("Count", count);
                data.add(row);
            }
            return PlatformServer.ok(data);
        });
        route(s, "DistrictsList", c -> {
            JsonArray data = new JsonArray();
            String[] fields = {"SBTCount", "SBPCount", "LBOCount", "SHRCount", "CoughCount"};
            int[] bits = {4, 8, 16, 32, 64};
            for (JsonElement e : s.array("districts")) {
                JsonObject district = e.getAsJsonObject();
                if (num(district, "ParentId") != num(c.param("DistrictId"))) continue;
                List<JsonObject> watches = signDevices(s, num(c.param("AgentId")), num(district, "DistrictId"));
                if (watches.isEmpty()) continue;
                JsonObject row = new JsonObject();
                row.add("DistrictId", district.get("DistrictId"));
                row.add("DistrictName", district.get("DistrictName"));
                for (int i = 0; i < bits.length; i++) {
                    int count = 0;
                    for (JsonObject d : watches) if ((num(d, "SignStatus") & bits[i]) != 0) count++;
                    row.addProperty(fields[i], count);
                }
                data.add(row);
            }
            return PlatformServer.ok(data);
        });
        route(s, "StatisVitalSignList", c -> {
            JsonArray data = new JsonArray();
            String fields = c.param("Fields") == null ? "" : "," + c.param("Fields") + ",";
            for (JsonElement e : s.array("vitalSigns")) {
                JsonObject row = e.getAsJsonObject();
                if (!row.get("II").getAsString().equals(c.param("IMEI"))
                        || !row.get("DT").getAsString().startsWith(String.valueOf(c.param("Date")))) continue;
                JsonObject out = new JsonObject();
                for (String key : row.keySet()) {
                    if (key.equals("DT") || fields.length() <= 2 || fields.contains("," + key + ",")) out.add(key, row.get(key));
                }
                data.add(out);
            }
            return PlatformServer.ok(data);
        });
    }

    /** Every path answers only a signed-in caller (a token the login handed out). */
    private static void route(PlatformServer s, String path, PlatformServer.Handler h) {
        s.route(P + path, c -> s.userIdForToken(c.token) == null ? PlatformServer.fail("Token invalid") : h.handle(c));
    }

    /** Alarm types with IsCheck from the user's alarm configuration; with counts of the user's devices' alarms. */
    private static JsonObject alarmTypes(PlatformServer s, int userId, boolean counts) {
        JsonElement cfg = s.object("alarmCfg").get(String.valueOf(userId));
        List<JsonObject> devices = devicesOf(s, userId);
        JsonArray data = new JsonArray();
        for (JsonElement e : s.array("alarmTypes")) {
            JsonObject type = e.getAsJsonObject().deepCopy();
            type.addProperty("IsCheck", cfg != null && cfg.getAsJsonArray().contains(type.get("AMId")) ? 1 : 0);
            if (counts) {
                int count = 0;
                for (JsonElement a : s.array("alarms")) {
                    JsonObject alarm = a.getAsJsonObject();
                    if (type.get("AlarmCode").equals(alarm.get("AlarmCode")) && find(devices, "II", alarm.get("IMEI")) != null) count++;
                }
                type.addProperty("Count", count);
            }
            data.add(type);
        }
        return PlatformServer.ok(data);
    }

    private static JsonObject vehicleStatis(List<JsonObject> devices) {
        String[] names = {"All", "Moving", "Stopped", "Offline", "Unused"};
        int[] colors = {0xFF333333, 0xFF43A047, 0xFF1E88E5, 0xFF9E9E9E, 0xFFFB8C00};
        int[] counts = new int[5];
        for (JsonObject d : devices) {
            int rs = num(d, "RS");
            counts[0]++;
            counts[rs == 1 ? 1 : rs == 2 || rs == 4 ? 2 : rs == 3 ? 3 : 4]++;
        }
        JsonArray data = new JsonArray();
        for (int i = 0; i < names.length; i++) {
            JsonObject row = new JsonObject();
            row.addProperty("ShowName", names[i]);
            row.addProperty("Color", colors[i]);
            row.addProperty("Count", counts[i]);
            data.add(row);
        }
        return PlatformServer.ok(data);
    }

    /** An agent's devices are those of its AgentId, another user's those with its UserId. */
    private static List<JsonObject> devicesOf(PlatformServer s, int userId) {
        JsonObject user = find(s.array("users"), "UserId", userId);
        List<JsonObject> out = new ArrayList<>();
        if (user == null) return out;
        boolean agent = num(user, "AccountType") == 1;
        for (JsonElement e : s.array("devices")) {
            JsonObject d = e.getAsJsonObject();
            if (agent ? num(d, "AgentId") == num(user, "AgentId") : num(d, "UserId") == userId) out.add(DeviceRoutes.live(s, d));
        }
        return out;
    }

    /** The agent's vital-sign watches (IC 17), of one district when districtId is given. */
    private static List<JsonObject> signDevices(PlatformServer s, int agentId, Integer districtId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.array("devices")) {
            JsonObject d = e.getAsJsonObject();
            if (num(d, "AgentId") == agentId && num(d, "IC") == 17
                    && (districtId == null || num(d, "DistrictId") == districtId)) out.add(d);
        }
        return out;
    }

    private static JsonObject find(Iterable<? extends JsonElement> list, String field, Object value) {
        for (JsonElement e : list) {
            JsonElement v = e.getAsJsonObject().get(field);
            if (v != null && v.getAsString().equals(String.valueOf(value instanceof JsonElement ? ((JsonElement) value).getAsString() : value))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static int num(JsonObject o, String field) {
        JsonElement v = o.get(field);
        return v == null || v.isJsonNull() ? 0 : v.getAsInt();
    }

    private static int num(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
