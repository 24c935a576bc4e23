package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in platform paths of the vehicle screen: a device's status readings (kept on its record in "devices"
 * or its fix in "positions": Temp, OutVoltage, RemainOilPer, EnduranceMileage; missing ones read 0) and its
 * head picture. An upload (multipart) stores on the device the picture's address HPU, under this server's
 * address (the stand-in keeps no file); a delete removes it.
 */
final class VehicleRoutes {
    private static final String P = "TerService/v1.0/Ter/";
    private static final String[] READINGS = {"Temp", "OutVoltage", "RemainOilPer", "EnduranceMileage"};
    private static final Pattern DISPOSITION = Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?");

    private VehicleRoutes() {
    }

    static void install(final PlatformServer s) {
        s.route(P + "GetTerStatus", c -> {
            JsonObject d = find(s, "devices", c.param("IMEI"));
            if (d == null) return PlatformServer.fail("device not found");
            JsonObject data = new JsonObject();
            for (String name : READINGS) data.addProperty(name, 0);
            for (JsonObject record : new JsonObject[]{d, find(s, "positions", c.param("IMEI"))}) {
                for (String name : READINGS) if (record != null && record.has(name)) data.add(name, record.get(name));
            }
            return PlatformServer.ok(data);
        });
        s.route(P + "UploadHead", c -> {
            Map<String, String> form = multipart(c.body);
            JsonObject d = find(s, "devices", form.get("IMEI"));
            if (s.userIdForToken(c.token) == null) return PlatformServer.fail("not signed in");
            if (d == null) return PlatformServer.fail("device not found");
            String file = form.get("ImagUrl");
            if (file == null || file.isEmpty()) return PlatformServer.fail("no picture");
            d.addProperty("HPU", s.url() + P + "Head/" + form.get("IMEI") + "/" + file);
            return PlatformServer.ok(d.get("HPU"));
        });
        s.route(P + "DeleteHead", c -> {
            JsonObject d = find(s, "devices", c.param("IMEI"));
            if (s.userIdForToken(c.token) == null) return PlatformServer.fail("not signed in");
            if (d == null) return PlatformServer.fail("device not found");
            d.remove("HPU");
            return PlatformServer.ok(null);
        });
    }

    /** The fields of a multipart body; a file field gives its file name, or "" when the file is empty. */
    private static Map<String, String> multipart(String body) {
        Map<String, String> form = new HashMap<>();
        int eol = body.indexOf("\r\n");
        if (eol < 0) return form;
        for (String part : body.split(Pattern.quote(body.substring(0, eol)))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher m = DISPOSITION.matcher(head < 0 ? "" : part.substring(0, head));
            if (!m.find()) continue;
            String value = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
            form.put(m.group(1), m.group(2) == null ? value : value.isEmpty() ? "" : m.group(2));
        }
        return form;
    }

    private static JsonObject find(PlatformServer s, String array, String imei) {
        for (JsonElement e : s.array(array)) {
            if (e.getAsJsonObject().get("II").getAsString().equals(imei)) return e.getAsJsonObject();
        }
        return null;
    }
}
