package in.belratra.synixorganiser;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class notificationAct extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        TextView mText=findViewById(R.id.id);
        TextView id=findViewById(R.id.idm);
        TextView eeid=findViewById(R.id.idc);
        TextView idms=findViewById(R.id.idms);
        // Field names differ from their extras: id shows "messagee", eeid shows "enam", idms shows
        // "eid". A missing extra yields null, shown as empty text.
        mText.setText(getIntent().getStringExtra("id"));
        id.setText(getIntent().getStringExtra("messagee"));
        eeid.setText(getIntent().getStringExtra("enam"));
        idms.setText(getIntent().getStringExtra("eid"));
    }
}
