// Stand-in for the Getui push SDK's PushManager (com.igexin.sdk), written for this project: a push service
// cannot run here. It keeps the registered receiving service, starts the user's push service, hands out a
// client id, and lets a run deliver a pass-through message with sendMessage.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.igexin.sdk.message.GTTransmitMessage;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private Context mContext;
    private Class<? extends GTIntentService> mReceiver;
    private Class<?> mService;
    private String mClientId;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> receiver) {
        mReceiver = receiver;
    }

    /** Starts the user's service and reports this install's client id to the receiving service. */
    public void initialize(Context context, Class<?> userService) {
        mContext = context.getApplicationContext();
        mService = userService;
        mContext.startService(new Intent(mContext, userService));
        if (mClientId == null) {
            mClientId = UUID.randomUUID().toString().replace("-", "");
        }
        final String clientId = mClientId;
        deliver(receiver -> receiver.onReceiveClientId(mContext, clientId));
    }

    public void stopService(Context context) {
        if (mService != null) {
            context.stopService(new Intent(context, mService));
        }
        mService = null;
    }

    /** For a run: pushes a message to the receiving service; false when the push service is not running. */
    public boolean sendMessage(byte[] payload) {
        if (mService == null || mReceiver == null) {
            return false;
        }
        deliver(receiver -> receiver.onReceiveMessageData(mContext, new GTTransmitMessage(payload)));
        return true;
    }

    private interface Delivery {
        void to(GTIntentService receiver);
    }

    private void deliver(final Delivery delivery) {
        final Class<? extends GTIntentService> receiver = mReceiver;
        if (receiver == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                delivery.to(receiver.newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
