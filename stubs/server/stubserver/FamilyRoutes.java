package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in platform paths for a device's family members (store "familyMembers": one row per member,
 * with the device's IMEI), account lookup, and the device's own data (modify, picture).
 */
final class FamilyRoutes {

    private FamilyRoutes() {
    }

    static void install(final PlatformServer s) {
        s.route("UserService/v1.0/User/GetFamilyAccount", call -> {
            String imei = call.param("IMEI");
            JsonArray data = new JsonArray();
            for (JsonElement e : s.array("familyMembers")) {
                if (e.getAsJsonObject().get("IMEI").getAsString().equals(imei)) {
                    JsonObject member = e.getAsJsonObject().deepCopy();
                    member.remove("IMEI");
                    data.add(member);
                }
            }
            return PlatformServer.ok(data);
        });
        // The whole list of the device is replaced; members without an id get a new one.
        s.route("UserService/v1.0/User/SaveFamilyAccount", call -> {
            JsonObject body = body(call, "FamilyUsers");
            if (body == null) {
                return PlatformServer.fail("family JSON expected");
            }
            JsonArray all = s.array("familyMembers");
            long next = 0;
            for (JsonElement e : all) {
                next = Math.max(next, id(e));
            }
            remove(all, body.get("IMEI").getAsString(), null);
            for (JsonElement e : body.getAsJsonArray("FamilyUsers")) {
                JsonObject member = e.getAsJsonObject().deepCopy();
                if (id(member) == 0) {
                    member.addProperty("UserId", ++next);
                }
                member.add("IMEI", body.get("IMEI"));
                all.add(member);
            }
            return PlatformServer.ok(null);
        });
        s.route("UserService/v1.0/User/DelFamilyAccount", call -> {
            JsonObject body = body(call, "FamilyUserIds");
            if (body == null) {
                return PlatformServer.fail("member ids expected");
            }
            Set<Long> ids = new HashSet<>();
            for (JsonElement e : body.getAsJsonArray("FamilyUserIds")) {
                ids.add(e.getAsLong());
            }
            return remove(s.array("familyMembers"), body.get("IMEI").getAsString(), ids) > 0
                    ? PlatformServer.ok(null) : PlatformServer.fail("member not found");
        });
        s.route("UserService/v1.0/User/VerifyAccountExists", call -> {
            boolean exists = false;
            for (JsonElement u : s.array("users")) {
                exists |= u.getAsJsonObject().get("UserAccount").getAsString().equalsIgnoreCase(call.param("account"));
            }
            return PlatformServer.ok(new JsonPrimitive(exists));
        });
        // Device fields given in the body (SIM number TMB, …) are stored on the device with that II.
        s.route("TerService/v1.0/Ter/Modify", call -> {
            JsonObject body = body(call, "II");
            JsonObject device = body == null ? null : device(s, body.get("II").getAsString());
            if (device == null) {
                return PlatformServer.fail("device not found");
            }
            for (Map.Entry<String, JsonElement> field : body.entrySet()) {
                device.add(field.getKey(), field.getValue());
            }
            return PlatformServer.ok(null);
        });
        // Answers the device's picture address as a bare JSON string.
        s.route("api/ter/GetTerPic", call -> {
            JsonObject device = device(s, call.param("Terid"));
            JsonElement head = device == null ? null : device.get("HPU");
            return new JsonPrimitive(head == null || head.isJsonNull() ? "" : head.getAsString());
        });
    }

    private static JsonObject body(PlatformServer.Call call, String field) {
        return call.json != null && call.json.isJsonObject() && call.json.getAsJsonObject().has(field)
                ? call.json.getAsJsonObject() : null;
    }

    private static long id(JsonElement member) {
        JsonElement id = member.getAsJsonObject().get("UserId");
        return id == null || id.isJsonNull() ? 0 : id.getAsLong();
    }

    private static JsonObject device(PlatformServer s, String imei) {
        for (JsonElement e : s.array("devices")) {
            if (e.getAsJsonObject().get("II").getAsString().equals(imei)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Removes the device's members (only those with the given ids, when ids is not null). */
    private static int remove(JsonArray all, String imei, Set<Long> ids) {
        int removed = 0;
        for (Iterator<JsonElement> it = all.iterator(); it.hasNext(); ) {
            JsonElement member = it.next();
            if (member.getAsJsonObject().get("IMEI").getAsString().equals(imei) && (ids == null || ids.contains(id(member)))) {
                it.remove();
                removed++;
            }
        }
        return removed;
    }
}
