package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/** Stand-in platform paths for commands sent to devices: stored in "commands", answered as accepted. */
final class CommandRoutes {
    /** The platform's send status for a command the device answered. */
    static final int DEVICE_ANSWERED = 3;

    private CommandRoutes() {
    }

    static void install(final PlatformServer s) {
        s.route("CmdService/v1.0/Cmd/SendCmd", call -> {
            if (call.json == null || !call.json.isJsonObject()) {
                return PlatformServer.fail("command JSON expected");
            }
            JsonObject command = call.json.getAsJsonObject().deepCopy();
            String imei = command.get("IMEI").getAsString();
            boolean known = false;
            for (JsonElement device : s.array("devices")) {
                known |= imei.equals(device.getAsJsonObject().get("II").getAsString());
            }
            if (!known) {
                return PlatformServer.fail("device " + imei + " not found");
            }
            command.addProperty("UserId", s.userIdForToken(call.token));
            command.addProperty("Time", System.currentTimeMillis());
            s.array("commands").add(command);
            return PlatformServer.ok(new JsonPrimitive(DEVICE_ANSWERED));
        });
    }
}
