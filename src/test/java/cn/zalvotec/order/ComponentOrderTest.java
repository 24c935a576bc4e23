/*
 * Logs in through the user component, then sends a device command through the order component. It
 * checks the returned send status and the command the stub server stored, and checks that a
 * command for an unknown IMEI fails without being stored.
 */
package cn.zalvotec.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.zalvotec.base.utils.SPUtil;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.google.gson.JsonObject;
import com.zalvotec.indiamarket.ytmb.Platform;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class ComponentOrderTest {

    /**
     * Builds a call with one parameter, takes the callback on the main thread and waits for it, so
     * the caller gets the result synchronously.
     */
    private static CCResult call(String component, String action, String key, Object value) throws Exception {
        final AtomicReference<CCResult> result = new AtomicReference<>();
        CC.obtainBuilder(component).setActionName(action).addParam(key, value).build()
                .callAsyncCallbackOnMainThread((cc, ccResult) -> result.set(ccResult));
        Platform.waitFor(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void sendsTheCommandAndAnswersTheSendStatus() throws Exception {
        // Adds device 868120300000002 to the seed's empty device list so its command is accepted;
        // IMEI 1 is not listed.
        PlatformServer server = Platform.start(Platform.defaultSeed().replace("\"devices\": []",
                "\"devices\": [{\"II\": 868120300000002, \"TN\": \"Car\"}]"));
        try {
            SPUtil.putString("auto_login_key", "{\"UserAccount\":\"user01\",\"password\":\"e14fcd72fc01736928c70c08a0328de5\"}");
            // Login needs no parameter, so key "x" with a null value fills the helper's slot.
            assertTrue(call("component_user", "user_login_without_interface_return", "x", null).isSuccess());
            CCResult sent = call("component_order", "order_send_command", "order_key_command_json",
                    "{\"IMEI\":868120300000002,\"CmdCode\":\"1050\",\"SendQualityLevel\":2,\"ParamVals\":[\"\"]}");
            // The send status comes back as an Integer data item.
            assertEquals(Integer.valueOf(3), sent.getDataItem("order_key_send_result"));
            JsonObject stored = server.array("commands").get(0).getAsJsonObject();
            assertEquals("1050", stored.get("CmdCode").getAsString());
            // The command is stored under the signed-in user's id, which is 2 for user01.
            assertEquals(2, stored.get("UserId").getAsInt());

            CCResult unknown = call("component_order", "order_send_command", "order_key_command_json",
                    "{\"IMEI\":1,\"CmdCode\":\"1050\",\"SendQualityLevel\":2,\"ParamVals\":[\"\"]}");
            assertFalse(unknown.isSuccess());
            // Still one stored command: the failed send added nothing.
            assertEquals(1, server.array("commands").size());
        } finally {
            // Stopped in finally, so a failed assertion still releases the server.
            server.stop();
        }
    }
}
