/*
 * Feeds push messages to HGFirebaseMessagingService and checks what is posted. deliver builds the
 * service, passes it a RemoteMessage made from a Bundle and returns every notification the
 * shadowed NotificationManager recorded. The cases cover a JSON data message under "message", a
 * notification payload, a Helpshift push, and a message that is not JSON and must fall back to the
 * notification payload. assertOnlyNotification expects the small icon and content intent that
 * LocalNotificationManager sets, besides the title and text.
 */
package org.obsatix.notifies.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.helpshift.HelpshiftUnity;
import com.obsatix.notifylib.R;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obsatix.notifies.LocalNotificationManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HGFirebaseMessagingServiceTest {

    private static List<Notification> deliver(Bundle bundle) {
        HGFirebaseMessagingService service = Robolectric.setupService(HGFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage(bundle));
        NotificationManager manager = (NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are read from the application's manager, which the service shares, so
        // posts from the service show up here.
        return shadowOf(manager).getAllNotifications();
    }

    private static Bundle notificationPayload(String title, String body) {
        Bundle bundle = new Bundle();
        // gcm.n.title and gcm.n.body are the keys RemoteMessage reads as its notification part,
        // and gcm.n.e marks the bundle as carrying one.
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", title);
        bundle.putString("gcm.n.body", body);
        return bundle;
    }

    private static void assertOnlyNotification(List<Notification> posted, String title, String text) {
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(text, notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_notification, notification.getSmallIcon().getResId());
        // LocalNotificationManager sets a content intent only when the app has a launch intent, so
        // this also needs a launcher activity in the manifest.
        assertTrue(notification.contentIntent != null);
    }

    @Test
    public void dataMessagePostsItsTitleAndText() throws Exception {
        Bundle bundle = new Bundle();
        // NOTIF_TITLE is written out because LocalNotificationManager keeps NOTIFY_TITLE private.
        bundle.putString("message", new JSONObject().put("NOTIF_TITLE", "Fleet")
                .put(LocalNotificationManager.NOTIFY_MSG, "Your ships are back").toString());

        assertOnlyNotification(deliver(bundle), "Fleet", "Your ships are back");
    }

    @Test
    public void helpshiftMessageGoesToHelpshiftOnly() {
        Bundle bundle = notificationPayload("Support", "A reply");
        bundle.putString("origin", "helpshift");
        // A JSON message is ignored as well when the push comes from Helpshift.
        bundle.putString("message", "{\"NOTIF_TITLE\":\"x\"}");

        assertTrue(deliver(bundle).isEmpty());
        // The Helpshift stub writes one log line for each push it receives.
        assertEquals(1, ShadowLog.getLogsForTag(HelpshiftUnity.TAG).size());
    }

    @Test
    public void notificationPayloadPostsTitleAndBody() {
        assertOnlyNotification(deliver(notificationPayload("Event", "Starts now")), "Event", "Starts now");
    }

    @Test
    public void messageThatIsNotJsonFallsThroughToNotificationPayload() {
        Bundle bundle = notificationPayload("Event", "Starts now");
        // The message text cannot be parsed as JSON, yet the notification's title and body must
        // still be posted.
        bundle.putString("message", "not json");

        assertOnlyNotification(deliver(bundle), "Event", "Starts now");
    }
}
