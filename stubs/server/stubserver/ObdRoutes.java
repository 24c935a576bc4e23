// Stand-in routes for the OBD dashboard: vehicle data ("obd" rows), driving statistics computed from
// the trips ("obdTrips": II, StartTime UTC, Mileage km, Duration s) and the vehicle settings save.
package stubserver;

import static stubserver.PlatformServer.fail;
import static stubserver.PlatformServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneOffset;

final class ObdRoutes {

    private ObdRoutes() {
    }

    static void install(PlatformServer s) {
        s.route("TerService/v1.0/OBD/GetOBDInfo", c -> {
            JsonObject obd = obd(s, c);
            return obd == null ? fail(s.userIdForToken(c.token) == null ? "Please sign in again" : "No OBD data for this device") : ok(obd.deepCopy());
        });
        s.route("StatisService/v1.0/Statis/GetOBDMileageStatis", c -> {
            if (s.userIdForToken(c.token) == null) return fail("Please sign in again");
            LocalDate today = LocalDate.now(ZoneOffset.UTC);
            JsonArray periods = new JsonArray();
            for (int days : new int[]{1, 7, 30}) { // today, last 7 days, last 30 days
                double km = 0;
                int seconds = 0, times = 0;
                for (JsonElement e : s.array("obdTrips")) {
                    JsonObject t = e.getAsJsonObject();
                    LocalDate day = LocalDate.parse(t.get("StartTime").getAsString().substring(0, 10));
                    if (!t.get("II").getAsString().equals(c.param("TerId"))
                            || day.isBefore(today.minusDays(days - 1)) || day.isAfter(today)) continue;
                    km += t.get("Mileage").getAsDouble();
                    seconds += t.get("Duration").getAsInt();
                    times++;
                }
                JsonObject p = new JsonObject();
                p.addProperty("TravelMileage", km);
                p.addProperty("TravelDuration", seconds);
                p.addProperty("TravelTimes", times);
                p.addProperty("AvgSpeed", seconds == 0 ? 0 : km * 3600 / seconds);
                periods.add(p);
            }
            return ok(periods);
        });
        s.route("TerService/v1.0/OBD/SaveOBDSetting", c -> {
            JsonObject obd = obd(s, c);
            if (obd == null) return fail(s.userIdForToken(c.token) == null ? "Please sign in again" : "No OBD data for this device");
            double odo;
            try {
                odo = Double.parseDouble(c.param("ODO"));
            } catch (RuntimeException e) {
                return fail("Invalid odometer value");
            }
            obd.addProperty("BMDL", c.param("BMDL"));
            obd.addProperty("VIN", c.param("VIN"));
            obd.addProperty("ODO", odo);
            return ok(null);
        });
    }

    /** The OBD row of the device TerId, or null (also when the caller is not signed in). */
    private static JsonObject obd(PlatformServer s, PlatformServer.Call c) {
        if (s.userIdForToken(c.token) == null) return null;
        for (JsonElement e : s.array("obd")) {
            if (e.getAsJsonObject().get("II").getAsString().equals(c.param("TerId"))) return e.getAsJsonObject();
        }
        return null;
    }
}
