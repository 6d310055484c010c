/*
 * Hosts the main three-page screen: a ViewPager fed by TabsPagerAdapter, a bottom navigation bar
 * kept in step with it, a custom action bar title and a floating button that opens add_event.
 * onCreate can also route elsewhere. A signed-in Firebase user starts splash, a false "close" flag
 * in "MyPrefs" starts userData and finishes, and getCurrentUser sends users whose "status" is 0 to
 * get_started after signing them out. When online with a nonzero status, the user's Firestore
 * "users" document is copied into "MyPrefs". Page swipes and menu taps both move the pager, and
 * each updates the floating button's visibility.
 */
package in.belratra.synixorganiser;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.tapadoo.alerter.Alerter;

public class MainActivity extends AppCompatActivity {
    ActionBar toolbar;
    /**
     * Static, so these hold the views of the most recently created MainActivity and are shared by
     * every instance.
     */
    static ViewPager mview;
    static BottomNavigationView navigation;
    Button addEventButton;
    FloatingActionButton fab;

    TabsPagerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = getSupportActionBar();
        toolbar.setElevation(0);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        // The "action" id is resolved by name inside the custom layout set just above, so this
        // lookup must come after setCustomView.
        TextView text = findViewById(getResources().getIdentifier("action", "id", getPackageName()));
        fab = findViewById(R.id.faab);
        text.setText("My Events");

        // Starting splash does not finish this activity, so the rest of onCreate still runs behind
        // it.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            Intent intent = new Intent(MainActivity.this, splash.class);
            startActivity(intent);
        }

        final SharedPreferences prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // A missing "close" key reads as false, so a first launch goes to userData.
        Boolean info = prefs.getBoolean("close", false);

        // finish() only schedules the close; the code below still runs in this same call.
        if (info == false) {
            Intent intent = new Intent(getApplicationContext(), userData.class);
            startActivity(intent);
            finish();
        }


        // The && short-circuits, so getCurrentUser, which may sign out and close the task, runs
        // here only when a network is connected.
        if (isInternetConnected() && getCurrentUser()) {
            // The read is asynchronous: the editor created above is written only when the document
            // arrives, which can be after onCreate has returned.
            FirebaseFirestore.getInstance().collection("users").document(FirebaseAuth.getInstance().getUid()).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot documentSnapshot) {
                    // The presence of "Oname" decides the outcome. With it, the profile fields are
                    // cached under shorter keys (Oname as name, Oemail as email and so on).
                    // Without it, "close" is reset so the next launch opens userData.
                    if (documentSnapshot.getString("Oname") != null) {
                        editor.putBoolean("close", true);
                        editor.putString("name", documentSnapshot.getString("Oname"));
                        editor.putString("email", documentSnapshot.getString("Oemail"));
                        editor.putString("dp", documentSnapshot.getString("OprofileUri"));
                        editor.putString("dob", documentSnapshot.getString("Odob"));
                        editor.putString("code", documentSnapshot.getString("Ocode"));
                        editor.putString("gender", documentSnapshot.getString("Ogender"));
                        editor.putString("phone", documentSnapshot.getString("phone"));
                        editor.putString("pNumber", documentSnapshot.getString("pNumber"));
                        editor.putString("pMethod", documentSnapshot.getString("pMethod"));
                        editor.apply();
                    } else {
                        editor.putBoolean("close", false);
                        editor.apply();
                    }
                }
            });

        } else {
            // This branch is also reached when online but getCurrentUser returned false, after
            // get_started has already been started.
            Alerter.create(this)
                    .setTitle("Connection Failed")
                    .setText("No Internet Connection")
                    .setBackgroundColorRes(R.color.darkRed)
                    .show();
        }


        mview = findViewById(R.id.vip);
        mAdapter = new TabsPagerAdapter(getSupportFragmentManager());
        mview.setAdapter(mAdapter);
        navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(itemSelectedListener);

        // attaching bottom navigation behaviour - hide / show on scroll
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) navigation.getLayoutParams();
        // Attached in code, so the navigation bar hides and shows with vertical nested scrolling
        // inside the coordinator.
        layoutParams.setBehavior(new BottomNavigationBehaviour());

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), add_event.class);
                startActivity(intent);
            }
        });

        mview.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Page indices 0 to 2 match menu item positions 0 to 2. This keeps the bar's
                // checked item, the title, the toolbar and the button in step after a swipe; page
                // 2 hides the toolbar and leaves the title as it was.
                switch (i) {
                    case 0:
                        text.setText("My Events");
                        toolbar.show();
                        fab.setVisibility(View.VISIBLE);
                        mview.setCurrentItem(0);
                        navigation.getMenu().getItem(0).setChecked(true);
                        break;
                    case 1:
                        fab.setVisibility(View.GONE);
                        text.setText("Requests");
                        toolbar.show();
                        mview.setCurrentItem(1);
                        navigation.getMenu().getItem(1).setChecked(true);
                        break;
                    case 2:
                        fab.setVisibility(View.GONE);
                        toolbar.hide();
                        mview.setCurrentItem(2);
                        navigation.getMenu().getItem(2).setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }


    /**
     * A field initializer created before onCreate runs; it reads fab and mview only when an item
     * is tapped, by which time onCreate has set them.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener itemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override

        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Each menu id maps to one pager page, and returning true lets the bar mark that item
            // as selected; an unknown id returns false.
            switch (item.getItemId()) {
                case R.id.home:
                    fab.setVisibility(View.VISIBLE);
                    mview.setCurrentItem(0);
                    return true;
                case R.id.event:
                    fab.setVisibility(View.GONE);
                    mview.setCurrentItem(1);
                    return true;
                case R.id.profile:
                    fab.setVisibility(View.GONE);
                    mview.setCurrentItem(2);
                    return true;
            }
            return false;
        }
    };

    @Override
    protected void onStart() {
        super.onStart();


        // The result is ignored: the call is made for its redirect when status is 0, each time the
        // activity becomes visible.
        getCurrentUser();
    }

    /**
     * Returns true when the stored "status" int is nonzero. A zero or missing value signs the
     * Firebase user out, opens get_started and finishes every activity of this task beneath it,
     * then returns false.
     */
    private Boolean getCurrentUser() {
        SharedPreferences prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);

        int status = prefs.getInt("status", 0);

        if (status == 0) {
            Intent intent = new Intent(MainActivity.this, get_started.class);
            FirebaseAuth.getInstance().signOut();
            startActivity(intent);
            finishAffinity();
            return false;
        } else {
            return true;
        }

    }

    /**
     * True only when the system reports an active network that is currently connected.
     */
    public boolean isInternetConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        //should check null because in airplane mode it will be null
        return (netInfo != null && netInfo.isConnected());
    }


}
