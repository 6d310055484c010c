/*
 * Full-screen splash screen with no title bar that applies a font from assets to one text view.
 * After about one second it closes itself with a fade-out animation. This class starts no other
 * activity.
 */
package in.belratra.synixorganiser;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class splash extends AppCompatActivity {
    ConstraintLayout root ;

    TextView synix ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView; Android throws if it
        // comes after the content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        this.getSupportActionBar().hide();
        synix = findViewById(R.id.textView32);
        Typeface face=Typeface.createFromAsset(getAssets(),"fonts/google.ttf");
        synix.setTypeface(face);

        root = findViewById(R.id.kkk) ;



        // Runs for 1000 ms with ticks every 500 ms. onTick does nothing, so only onFinish has an
        // effect.
        new CountDownTimer(1000, 500) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                splash.this.finish();

                // Called right after finish(): 0 means no enter animation, and fade_out animates
                // this screen away.
                overridePendingTransition(0, R.anim.fade_out) ;
            }
        }.start();
    }

}
