/*
 * Turns an incoming push message that has a notification part into a local system notification;
 * tapping it opens the activity named by the message's click action. onMessageReceived reads the
 * title, body, click action and the data values "messagee", "from_id", "eid" and "uname". send_not
 * copies those data values into intent extras and posts the notification.
 */
package in.belratra.synixorganiser;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class fm_service extends FirebaseMessagingService{
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Data-only messages have no notification part, so nothing is shown for them.
        if(remoteMessage.getNotification() !=null){

            String title = remoteMessage.getNotification().getTitle();
            String body = remoteMessage.getNotification().getBody();
            String click_action = remoteMessage.getNotification().getClickAction();
            String messageRId = remoteMessage.getData().get("messagee");
            String from__id = remoteMessage.getData().get("from_id");
            String eventid = remoteMessage.getData().get("eid");
            // The data value "uname" is forwarded as extra "enam", and "eid" as extra "eid".
            String uname = remoteMessage.getData().get("uname");

            send_not(title,body,click_action,messageRId,from__id,eventid,uname);
        }
    }

    private void send_not(String title, String body, String click_action, String messageRId, String from__id, String eventid, String uname) {

        // The action string from the message selects the activity through intent filters, and the
        // data value "from_id" is passed on as extra "id".
        Intent intent = new Intent(click_action);
        intent.putExtra("id",from__id);
        intent.putExtra("messagee",messageRId);
        intent.putExtra("eid",eventid);
        intent.putExtra("enam",uname);
        // With FLAG_ONE_SHOT, the pending intent can be sent only once.
        PendingIntent PI = PendingIntent.getActivity(this,0,intent,PendingIntent.FLAG_ONE_SHOT);

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher2)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(notificationSound)
                .setContentIntent(PI);

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The notification id is always 0, so a new message replaces the one still showing instead
        // of adding another.
        mNotificationManager.notify(0, mBuilder.build());

    }
}
