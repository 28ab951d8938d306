/*
 * Routes incoming Firebase Cloud Messaging pushes. Data payloads are tried first: an origin of
 * "helpshift" goes to Helpshift, and a "message" key is parsed as JSON and handed to
 * LocalNotificationManager.handlePush. If neither case returns, the notification payload's title
 * and body are wrapped into JSON and sent to that same handler. Refreshed tokens go through
 * onNewToken.
 */
package org.obsatix.notifies.fcm;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.helpshift.HelpshiftUnity;

import java.util.Map;

import org.obsatix.notifies.LocalNotificationManager;
import org.json.JSONObject;

public class HGFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "HG-FCM-Service";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.i("pushtest", "onMessageReceived");
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            Map<String, String> dataMap = remoteMessage.getData();

            String origin = dataMap.get("origin");

            // The origin check runs before the "message" check, so a Helpshift push never reaches
            // the local manager, even if it also carries a message key.
            if (origin != null && origin.equals("helpshift")) {
                handleHelpShiftPush(dataMap);
                return;
            }

            if( dataMap.containsKey("message") ){
                try {
                    // If the "message" value is not valid JSON, the exception is caught and
                    // control falls through to the notification-payload branch instead of
                    // returning.
                    JSONObject pushMessageJson = new JSONObject(dataMap.get("message"));
                    LocalNotificationManager.handlePush(this, "", pushMessageJson);
                    return;
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

        }

        // Falls back to the notification payload when no data message was handled
        if (remoteMessage.getNotification() != null) {

            String body = remoteMessage.getNotification().getBody();

            String title = remoteMessage.getNotification().getTitle();

            Log.d(TAG, "Message Notification Body: " + body + " Title:" + title);

            handleNow(body, title);

        }

    }

    private void handleHelpShiftPush(Map<String, String> dataMap) {
        Log.d(TAG, "received and push to helpshift");
        try {
            Log.d(TAG, "Got Helpshift push notification");
            // A failure here is only logged; the push is not passed on to the local manager as a
            // second attempt.
            HelpshiftUnity.handlePush(this, dataMap);
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage());
        }
    }

    private void handleNow(String notificationBody, String notificationTitle) {
        try {
            // org.json's put removes the key when the value is null, so a missing title or body
            // leaves that entry out of the payload.
            JSONObject pushMessagePayload = new JSONObject();
            pushMessagePayload.put("NOTIF_TITLE",notificationTitle);
            pushMessagePayload.put(LocalNotificationManager.NOTIFY_MSG,notificationBody);
            LocalNotificationManager.handlePush(this, "",pushMessagePayload);
        } catch (Throwable e) {
            Log.d(TAG, "JSONException: " + e.getMessage());
        }
    }


    @Override
    public void onNewToken(String s) {

        Log.d(TAG, "Refreshed token: " + s);

        sendRegistrationToServer(s);
    }



    private void sendRegistrationToServer(String token) {

        // Any Throwable is caught and logged, so a token refresh never throws out of onNewToken.
        try {

            Log.d(TAG, "registerDeviceToken: " + token);

        }
        catch(Throwable t) {
            Log.d(TAG, "registerDeviceTokenErroe: " + t.toString());
        }

    }

}
