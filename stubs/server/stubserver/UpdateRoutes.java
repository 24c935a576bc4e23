// Stand-in routes for the app update: the newest of the "versions" rows (VerNo, UpdateDesc, and either
// File, served by the download path, or an outside LinkAddr) and the download of a version's file.
package stubserver;

import static stubserver.PlatformServer.fail;
import static stubserver.PlatformServer.ok;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class UpdateRoutes {

    private UpdateRoutes() {
    }

    static void install(PlatformServer s) {
        s.route("AppService/v1.0/App/GetNewestVersion", c -> {
            JsonObject newest = null;
            for (JsonElement e : s.array("versions")) {
                JsonObject v = e.getAsJsonObject();
                if (newest == null || compare(v.get("VerNo").getAsString(), newest.get("VerNo").getAsString()) > 0) newest = v;
            }
            if (newest == null) return fail("No version information");
            JsonObject data = newest.deepCopy();
            if (data.has("File")) {
                data.addProperty("LinkAddr", s.url() + "AppService/v1.0/App/Download?File=" + data.get("File").getAsString());
            }
            return ok(data);
        });
        // The package file: a small generated body naming the version it stands for.
        s.route("AppService/v1.0/App/Download", c -> {
            for (JsonElement e : s.array("versions")) {
                JsonElement file = e.getAsJsonObject().get("File");
                if (file != null && file.getAsString().equals(c.param("File"))) return ok(e.deepCopy());
            }
            return fail("No such file");
        });
    }

    /** Compares dotted version numbers part by part (1.10 is newer than 1.9). */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }
}
