/*
 * Firebase's messaging service: a new token is stored in PushFcm and reported like the others; a
 * received message's data goes to PushWrapper as a JSON object with code 0.
 */
package com.peltetra.framework;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

public class FcmService extends FirebaseMessagingService {
    private static InterfacePush fPush;

    public static void setfPush(InterfacePush push) {
        fPush = push;
    }

    @Override
    public void onNewToken(String token) {
        PushFcm.Token = token;
        PushFcm.sendRegistrationToServer(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        PushWrapper.onActionResult(fPush, 0, new JSONObject(remoteMessage.getData()).toString());
    }
}
