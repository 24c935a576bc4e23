package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.TreeSet;

/**
 * Stand-in paths of the guardian screens: the days on which a device has track points ("tracks": II, LT),
 * and the SMS gateway's power on/off by ICCID. The gateway is another host; runs reach it through the
 * JVM's http.proxyHost/http.proxyPort pointing here, so its request line carries the whole address.
 * Sent SMS are kept in "sms"; the device's record gets "PowerOn" from the command.
 */
final class GuardianRoutes {
    static final String SMS_GATEWAY = "http://sms-gateway.example/api/msg/sendbyiccid";
    /** The gateway's signing key as the app is built with it. */
    static final String SIGN_KEY = "YOUR_SIGN_KEY";

    private GuardianRoutes() {
    }

    static void install(final PlatformServer s) {
        s.route("TrackService/v1.0/Track/TrackDateList", call -> {
            TreeSet<String> days = new TreeSet<>();
            for (JsonElement e : s.array("tracks")) {
                JsonObject point = e.getAsJsonObject();
                if (point.get("II").getAsString().equals(call.param("IMEI"))) {
                    days.add(point.get("LT").getAsString().substring(0, 10));
                }
            }
            JsonArray data = new JsonArray();
            for (String day : days) {
                JsonObject date = new JsonObject();
                date.addProperty("Year", Integer.parseInt(day.substring(0, 4)));
                date.addProperty("Month", Integer.parseInt(day.substring(5, 7)));
                date.addProperty("Day", Integer.parseInt(day.substring(8, 10)));
                data.add(date);
            }
            return PlatformServer.ok(data);
        });
        s.route(SMS_GATEWAY, call -> {
            JsonObject sms = call.json == null || !call.json.isJsonObject() ? null : call.json.getAsJsonObject();
            if (sms == null) {
                return PlatformServer.fail("JSON expected");
            }
            String signed = "AppId=" + text(sms, "AppId") + "&Client=" + text(sms, "Client") + "&Content="
                    + text(sms, "Content") + "&Nonce=" + text(sms, "Nonce") + "&Sender=" + text(sms, "Sender") + "&Key=" + SIGN_KEY;
            byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8));
            if (!String.format("%032x", new BigInteger(1, md5)).equalsIgnoreCase(text(sms, "Sign"))) {
                return PlatformServer.fail("sign error");
            }
            String content = text(sms, "Content");
            if (!content.startsWith("at+wpar=OnLine,")) {
                return PlatformServer.fail("unknown content " + content);
            }
            int sent = 0;
            for (JsonElement iccid : sms.getAsJsonArray("Iccids")) {
                for (JsonElement e : s.array("devices")) {
                    JsonObject device = e.getAsJsonObject();
                    if (!iccid.isJsonNull() && iccid.getAsString().equals(text(device, "IID"))) {
                        device.addProperty("PowerOn", content.startsWith("at+wpar=OnLine,1"));
                        sent++;
                    }
                }
            }
            if (sent == 0) {
                return PlatformServer.fail("no card with ICCID " + sms.get("Iccids"));
            }
            s.array("sms").add(sms.deepCopy());
            return PlatformServer.ok(new JsonPrimitive(sent));
        });
    }

    private static String text(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
