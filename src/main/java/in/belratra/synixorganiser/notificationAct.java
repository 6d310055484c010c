/*
 * Displays four string extras from the launching intent, namely sender id, message, event name and
 * event id, in the text views of activity_notification.
 */
package in.belratra.synixorganiser;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class notificationAct extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        TextView fromId=findViewById(R.id.id);
        TextView message=findViewById(R.id.idm);
        TextView eventName=findViewById(R.id.idc);
        TextView eventId=findViewById(R.id.idms);
        // A missing extra yields null, shown as empty text.
        fromId.setText(getIntent().getStringExtra("id"));
        // The key must match the sender's spelling "messagee" exactly, or this view stays empty.
        message.setText(getIntent().getStringExtra("messagee"));
        eventName.setText(getIntent().getStringExtra("enam"));
        eventId.setText(getIntent().getStringExtra("eid"));
    }
}
