// The stand-in platform's message paths (AlarmService/...): alarms, data-card notices and announcements
// by user, type, device and time, paged; new alarms since a time; the user's alarm settings; the Getui
// client-id binding. Store: "alarms" rows, "alarmTypes", "alarmSettings" {UserId: [codes switched off]},
// "getuiClients" {UserId: ClientId}.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

final class MsgRoutes {
    private static final String BASE = "AlarmService/v1.0/Alarm/";

    private MsgRoutes() {
    }

    static void install(PlatformServer s) {
        s.route(BASE + "GetAlarmList", c -> {
            int index = Integer.parseInt(or(c.param("PageIndex"), "1"));
            int size = Integer.parseInt(or(c.param("PageSize"), "20"));
            List<JsonObject> rows = alarms(s, c, false);
            JsonArray page = new JsonArray();
            for (int i = (index - 1) * size; i < Math.min(rows.size(), index * size); i++) page.add(rows.get(i));
            return PlatformServer.ok(page);
        });
        s.route(BASE + "GetNewAlarms", c -> {
            JsonArray rows = new JsonArray();
            for (JsonObject a : alarms(s, c, true)) rows.add(a);
            return PlatformServer.ok(rows);
        });
        s.route(BASE + "GetAlarmSetting", c -> {
            JsonArray off = closed(s, user(s, c));
            JsonArray rows = new JsonArray();
            for (JsonElement e : s.array("alarmTypes")) {
                JsonObject t = e.getAsJsonObject().deepCopy();
                t.addProperty("IsOpen", !off.contains(t.get("AlarmCode")));
                rows.add(t);
            }
            return PlatformServer.ok(rows);
        });
        s.route(BASE + "SaveAlarmSetting", c -> {
            JsonArray off = closed(s, user(s, c));
            JsonPrimitive code = new JsonPrimitive(c.param("AlarmCode"));
            off.remove(code);
            if ("0".equals(c.param("IsOpen"))) off.add(code);
            return PlatformServer.ok(null);
        });
        s.route(BASE + "BindGetui", c -> {
            String uid = String.valueOf(user(s, c)), client = c.param("ClientId");
            JsonObject clients = s.object("getuiClients");
            if (!"close".equals(c.param("PushToken"))) clients.addProperty(uid, client);
            else if (clients.has(uid) && clients.get(uid).getAsString().equals(client)) clients.remove(uid);
            return PlatformServer.ok(null);
        });
    }

    /** The caller's alarms, newest first: by MsgType, IMEI, StartTime/EndTime (UTC); "fresh" = type 101 after StartTime, kinds switched on. */
    private static List<JsonObject> alarms(PlatformServer s, PlatformServer.Call c, boolean fresh) {
        int uid = user(s, c);
        String type = fresh ? "101" : c.param("MsgType"), imei = c.param("IMEI");
        String start = c.param("StartTime"), end = c.param("EndTime");
        JsonArray off = closed(s, uid);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : s.array("alarms")) {
            JsonObject a = e.getAsJsonObject();
            String time = a.get("AlarmTime").getAsString().replace('T', ' ');
            if (a.get("UserId").getAsInt() != uid
                    || type != null && !type.equals(a.get("MsgType").getAsString())
                    || imei != null && !imei.equals(a.get("IMEI").getAsString())
                    || start != null && (fresh ? time.compareTo(start) <= 0 : time.compareTo(start) < 0)
                    || end != null && time.compareTo(end) > 0
                    || fresh && a.has("AlarmCode") && off.contains(a.get("AlarmCode"))) continue;
            rows.add(a);
        }
        rows.sort((x, y) -> y.get("AlarmTime").getAsString().compareTo(x.get("AlarmTime").getAsString()));
        return rows;
    }

    private static int user(PlatformServer s, PlatformServer.Call c) {
        if (c.param("UserId") != null) return Integer.parseInt(c.param("UserId"));
        Integer uid = s.userIdForToken(c.token);
        if (uid == null) throw new IllegalArgumentException("not signed in");
        return uid;
    }

    private static JsonArray closed(PlatformServer s, int uid) {
        JsonObject settings = s.object("alarmSettings");
        if (!settings.has(String.valueOf(uid))) settings.add(String.valueOf(uid), new JsonArray());
        return settings.getAsJsonArray(String.valueOf(uid));
    }

    private static String or(String value, String fallback) {
        return value != null ? value : fallback;
    }
}
