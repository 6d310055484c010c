/*
 * Start screen: the title fades out over 2 s, the hidden button fades in when a 2.1 s timer ends,
 * and tapping the button opens login.
 */
package in.belratra.synixorganiser;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class get_started extends AppCompatActivity {
    Button getStarted;
    TextView synix;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_started);
        getSupportActionBar().hide();
        getStarted = findViewById(R.id.getstartedd);
        // Alpha 0 only hides the button; the click listener is attached regardless of visibility.
        getStarted.setAlpha(0);
        synix = findViewById(R.id.textView32);

        Typeface typeface = Typeface.createFromAsset(getAssets(),"fonts/google.ttf");
        synix.setTypeface(typeface);
        synix.animate().alpha(0f).setDuration(2000);


        // Only onFinish does anything: 2,100 ms is just past the 2,000 ms title fade, so the
        // button appears once the title is gone, and the 700 ms ticks are empty.
        new CountDownTimer(2100,700){

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                getStarted.animate().alpha(1f).setDuration(1500);

            }
        }.start();


        getStarted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(get_started.this, login.class);
                // login is started without finishing this screen, so Back returns here.
                startActivity(i);
            }
        });
    }
}
