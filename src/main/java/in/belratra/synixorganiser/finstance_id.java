/*
 * Pushes a refreshed messaging token into the Otoken field of the signed-in user's users/<uid>
 * document. It does this only after login has stored status 1 in "MyPrefs"; before that, refreshes
 * are ignored.
 */
package in.belratra.synixorganiser;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.util.HashMap;
import java.util.Map;

public class finstance_id extends FirebaseInstanceIdService {
    public static final String TAG = "fffffffffff";
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        Context cc = getApplicationContext();
        final SharedPreferences MyPrefs = cc.getSharedPreferences("MyPrefs", MODE_PRIVATE);

        // Default 0 covers an install with no completed sign-in, which skips the update.
        int status = MyPrefs.getInt("status",0);

        if(status == 1){

            final Map<String,Object> myToken = new HashMap<>();
            String token = FirebaseInstanceId.getInstance().getToken();

            myToken.put("Otoken",token);
            FirebaseFirestore firestore = FirebaseFirestore.getInstance();
            firestore.collection("users").document(FirebaseAuth.getInstance().getUid()).update(myToken);
        }


    }
}
