// Stand-in server paths of the statistics module (StatisService/v1.0/Statis/..., for signed-in callers): run
// situation by day/week/month, total mileage, chart points, hourly mileage, track counts and battery, all summed
// from the "statistics" rows (one per device, day and hour: II, Day "yyyy-MM-dd", H 0..23, TM km, TD/SD/OD
// running/stopped/offline seconds, TT trips, SP, GSM, OV, CLT, ROL, PR battery %, TC track points); vital-sign
// lists from an agent's watches (devices with IC 17, SignStatus bits, live WS/PR) and their "vitalSigns" (II, DT UTC).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class StatisticsRoutes {
    private static final String P = "StatisService/v1.0/Statis/";
    private static final String[] GRAPH_FIELDS = {"TM", "SP", "GSM", "OV", "CLT", "ROL"};

    private StatisticsRoutes() {
    }

    static void install(PlatformServer s) {
        route(s, "TravelStatisByDwm", c -> {
            LocalDate from = day(c.param("Date")), to = from;
            if (num(c.param("QueryTag")) == 3) to = from.plusDays(6);
            if (num(c.param("QueryTag")) == 4) {
                from = from.withDayOfMonth(1);
                to = from.plusMonths(1).minusDays(1);
            }
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject d : devicesOf(s, num(c.param("UserId")), c.param("TerName"))) {
                JsonObject row = device(s, d);
                for (String f : new String[]{"TD", "SD", "OD", "TT"}) row.addProperty(f, (int) sum(rows(s, d, from, to, -1), f));
                double tm = sum(rows(s, d, from, to, -1), "TM"), td = row.get("TD").getAsInt();
                row.addProperty("TM", tm);
                row.addProperty("AS", td > 0 ? tm * 3600 / td : 0);
                row.add("CarParaInfos", new JsonArray());
                out.add(row);
            }
            String[] keys = {"TM", "TT", "TD"};
            return page(c, sort(out, keys[Math.max(0, Math.min(2, num(c.param("OrderBy")) - 1))], c.param("AscDesc")));
        });
        route(s, "TravelStatis", c -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject d : devicesOf(s, num(c.param("UserId")), c.param("TerName"))) {
                JsonObject row = device(s, d);
                row.addProperty("TM", Math.round(sum(rows(s, d, LocalDate.MIN, LocalDate.MAX, -1), "TM") * 100) / 100.0);
                out.add(row);
            }
            return page(c, sort(out, "TM", c.param("AscDesc")));
        });
        route(s, "StatisGraphList", c -> {
            JsonObject d = new JsonObject();
            d.addProperty("II", c.param("IMEI"));
            LocalDate date = day(c.param("Date"));
            String fields = "," + (c.param("Fields") == null ? String.join(",", GRAPH_FIELDS) : c.param("Fields")) + ",";
            JsonArray data = new JsonArray();
            int tag = num(c.param("Tag"));
            int count = tag == 1 ? 7 : tag == 2 ? date.lengthOfMonth() : 96;
            for (int i = 0; i < count; i++) {
                // a day has 96 quarter hours (a quarter takes a quarter of its hour's mileage), a week 7 days from
                // the given Sunday, a month one point per day
                LocalDate at = tag == 1 ? date.plusDays(i) : tag == 2 ? date.withDayOfMonth(i + 1) : date;
                List<JsonObject> rows = rows(s, d, at, at, tag == 1 || tag == 2 ? -1 : i / 4);
                JsonObject point = new JsonObject();
                for (String f : GRAPH_FIELDS) {
                    if (!fields.contains("," + f + ",")) continue;
                    double v = f.equals("TM") ? sum(rows, f) / (tag == 1 || tag == 2 ? 1 : 4) : rows.isEmpty() ? 0 : sum(rows, f) / rows.size();
                    point.addProperty(f, f.equals("GSM") || f.equals("CLT") ? Math.round(v) : Math.round(v * 10) / 10.0);
                }
                data.add(point);
            }
            return PlatformServer.ok(data);
        });
        route(s, "OneDayMileageByHour", c -> {
            JsonObject d = new JsonObject();
            d.addProperty("II", c.param("IMEI"));
            JsonArray data = new JsonArray();
            for (int h = 0; h < 24; h++) {
                JsonObject hour = new JsonObject();
                hour.addProperty("H", h + 1);
                hour.addProperty("M", sum(rows(s, d, day(c.param("Date")), day(c.param("Date")), h), "TM"));
                data.add(hour);
            }
            return PlatformServer.ok(data);
        });
        route(s, "GetTrackCount", c -> {
            // QueryType 1 counts per day, any other per hour
            int length = "1".equals(c.param("QueryType")) ? 10 : 13;
            JsonArray data = new JsonArray();
            for (JsonObject row : timed(s, c.param("IMEI"), c.param("StartTime"), c.param("EndTime"))) {
                String at = row.get("Time").getAsString().substring(0, length);
                JsonObject last = data.size() == 0 ? null : data.get(data.size() - 1).getAsJsonObject();
                if (last == null || !last.get("Date").getAsString().equals(at)) {
                    last = new JsonObject();
                    last.addProperty("Date", at);
                    last.addProperty("Count", 0);
                    data.add(last);
                }
                last.addProperty("Count", last.get("Count").getAsInt() + num(row, "TC"));
            }
            return PlatformServer.ok(data);
        });
        route(s, "GetBatteryStatisticsInfo", c -> {
            JsonArray data = new JsonArray();
            for (JsonObject row : timed(s, c.param("terId"), c.param("startTime"), c.param("endTime"))) {
                if (!row.has("PR")) continue;
                JsonObject point = new JsonObject();
                point.add("Time", row.get("Time"));
                point.add("Battery", row.get("PR"));
                data.add(point);
            }
            return PlatformServer.ok(data);
        });
        route(s, "GetVitalSignList", c -> {
            int state = num(c.param("SignsStatus"));
            String day = day(c.param("Date")).toString(), query = lower(c.param("QueryVal"));
            List<JsonObject> out = new ArrayList<>();
            for (JsonElement e : s.array("devices")) {
                JsonObject d = DeviceRoutes.live(s, e.getAsJsonObject());
                int status = num(d, "SignStatus");
                boolean in = state == 0 || (state == 10000 ? status == 0 : state == 10001 ? status != 0 : (status & state) != 0);
                if (num(d, "AgentId") != num(c.param("AgentId")) || num(d, "IC") != 17 || !in
                        || !(lower(str(d, "TN")).contains(query) || str(d, "II").contains(query))) continue;
                JsonObject row = new JsonObject();
                row.add("FullName", d.get("TN"));
                row.add("IMEI", d.get("II"));
                row.addProperty("RS", num(d, "RS"));
                row.addProperty("WearStatus", num(d, "WS"));
                row.addProperty("PowerRate", num(d, "PR"));
                List<JsonObject> samples = new ArrayList<>();
                for (JsonElement v : s.array("vitalSigns")) {
                    JsonObject sample = v.getAsJsonObject();
                    if (str(sample, "II").equals(str(d, "II")) && str(sample, "DT").startsWith(day)) samples.add(sample);
                }
                samples.sort(Comparator.comparing(v -> str(v, "DT")));
                JsonArray data = new JsonArray();
                for (JsonObject sample : samples) {
                    data.add(sample);
                    for (String f : new String[]{"BO", "BP", "BT", "HR", "RR", "CO"}) if (sample.has(f)) row.add(f, sample.get(f));
                }
                row.add("Data", data);
                out.add(row);
            }
            return page(c, out);
        });
    }

    /** Every path answers only a signed-in caller (a token the login handed out). */
    private static void route(PlatformServer s, String path, PlatformServer.Handler h) {
        s.route(P + path, c -> s.userIdForToken(c.token) == null ? PlatformServer.fail("Token invalid") : h.handle(c));
    }

    /** The user's devices (an agent's: those of its AgentId) whose name contains terName, with live state. */
    private static List<JsonObject> devicesOf(PlatformServer s, int userId, String terName) {
        JsonObject user = null;
        for (JsonElement e : s.array("users")) if (num(e.getAsJsonObject(), "UserId") == userId) user = e.getAsJsonObject();
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : user == null ? new JsonArray() : s.array("devices")) {
            JsonObject d = e.getAsJsonObject();
            boolean mine = num(user, "AccountType") == 1 ? num(d, "AgentId") == num(user, "AgentId") : num(d, "UserId") == userId;
            if (mine && lower(str(d, "TN")).contains(lower(terName))) out.add(DeviceRoutes.live(s, d));
        }
        return out;
    }

    private static JsonObject device(PlatformServer s, JsonObject d) {
        JsonObject row = new JsonObject();
        for (String f : new String[]{"II", "TN", "Icon"}) row.add(f, d.get(f));
        row.addProperty("RS", num(d, "RS"));
        return row;
    }

    /** The device's statistics rows from day from to day to, of one hour when hour >= 0. */
    private static List<JsonObject> rows(PlatformServer s, JsonObject d, LocalDate from, LocalDate to, int hour) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.array("statistics")) {
            JsonObject row = e.getAsJsonObject();
            LocalDate at = LocalDate.parse(str(row, "Day"));
            if (str(row, "II").equals(str(d, "II")) && !at.isBefore(from) && !at.isAfter(to) && (hour < 0 || num(row, "H") == hour)) {
                out.add(row);
            }
        }
        return out;
    }

    /** The device's rows as of "yyyy-MM-dd HH:00:00" (Time), within [start, end] as far as each is given, in time order. */
    private static List<JsonObject> timed(PlatformServer s, String imei, String start, String end) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.array("statistics")) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            String time = str(row, "Day") + String.format(Locale.ROOT, " %02d:00:00", num(row, "H"));
            row.addProperty("Time", time);
            if (str(row, "II").equals(imei) && (start == null || time.compareTo(start) >= 0)
                    && (end == null || time.substring(0, Math.min(time.length(), end.length())).compareTo(end) <= 0)) out.add(row);
        }
        out.sort(Comparator.comparing(r -> str(r, "Time")));
        return out;
    }

    private static double sum(List<JsonObject> rows, String field) {
        double total = 0;
        for (JsonObject row : rows) total += row.has(field) ? row.get(field).getAsDouble() : 0;
        return total;
    }

    /** AscDesc "1" sorts from the largest down. */
    private static List<JsonObject> sort(List<JsonObject> rows, String field, String ascDesc) {
        Comparator<JsonObject> by = Comparator.comparingDouble(r -> r.get(field).getAsDouble());
        rows.sort("1".equals(ascDesc) ? by.reversed() : by);
        return rows;
    }

    private static JsonObject page(PlatformServer.Call c, List<JsonObject> rows) {
        int size = Math.max(1, num(c.param("PageSize"))), from = Math.max(0, num(c.param("PageIndex")) - 1) * size;
        JsonArray data = new JsonArray();
        for (int i = from; i < Math.min(rows.size(), from + size); i++) data.add(rows.get(i));
        return PlatformServer.ok(data);
    }

    private static LocalDate day(String yyyyMMdd) {
        return LocalDate.parse(yyyyMMdd, DateTimeFormatter.BASIC_ISO_DATE);
    }

    private static String str(JsonObject o, String field) {
        JsonElement v = o.get(field);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private static String lower(String text) {
        return text == null ? "" : text.toLowerCase(Locale.ROOT);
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
