// Stand-in routes for a device's voice records and command states ("records": II, FileId, content,
// CreateTime UTC, Title, isRead): the list (voice rows get their file's address), delete, and the file.
package stubserver;

import static stubserver.PlatformServer.fail;
import static stubserver.PlatformServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

final class RecordRoutes {

    private RecordRoutes() {
    }

    static void install(PlatformServer s) {
        s.route("RecordService/v1.0/Record/GetRecordList", c -> {
            if (s.userIdForToken(c.token) == null) return fail("Please sign in again");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : s.array("records")) {
                JsonObject r = e.getAsJsonObject().deepCopy();
                if (!r.get("II").getAsString().equals(c.param("TerId"))) continue;
                if ("recordItem".equals(r.get("content").getAsString())) {
                    r.addProperty("FileUrl", s.url() + "RecordService/v1.0/Record/GetVoice?FileId=" + r.get("FileId").getAsString());
                }
                rows.add(r);
            }
            rows.sort(Comparator.comparing(r -> r.get("CreateTime").getAsString()));
            JsonArray list = new JsonArray();
            rows.forEach(list::add);
            return ok(list);
        });
        s.route("RecordService/v1.0/Record/DeleteRecord", c -> {
            if (s.userIdForToken(c.token) == null) return fail("Please sign in again");
            List<String> ids = Arrays.asList(String.valueOf(c.param("FileIds")).split(","));
            int removed = 0;
            for (Iterator<JsonElement> it = s.array("records").iterator(); it.hasNext(); ) {
                JsonObject r = it.next().getAsJsonObject();
                if (r.get("II").getAsString().equals(c.param("TerId")) && ids.contains(r.get("FileId").getAsString())) {
                    it.remove();
                    removed++;
                }
            }
            return removed == 0 ? fail("No such record") : ok(new JsonPrimitive(removed));
        });
        // The voice file: the stand-in has no audio, it answers the record the file belongs to.
        s.route("RecordService/v1.0/Record/GetVoice", c -> {
            for (JsonElement e : s.array("records")) {
                if (e.getAsJsonObject().get("FileId").getAsString().equals(c.param("FileId"))) return ok(e.deepCopy());
            }
            return fail("No such record");
        });
    }
}
