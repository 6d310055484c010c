/*
 * Lists the current user's events with their capacity, filled count, image and price. The data
 * comes from Firestore "AllEvents" documents whose "id" equals the signed-in uid. onCreate
 * registers a snapshot listener and keeps its registration, and onDestroy removes it. Each
 * snapshot clears five parallel lists, refills them per document and hands them to an ada adapter.
 */
package in.belratra.synixorganiser;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;

import javax.annotation.Nullable;

public class trans_detail extends AppCompatActivity {
RecyclerView recyclerView ;
    /**
     * The five lists are parallel: index i in each describes the same event document.
     */
    ArrayList<String> enm = new ArrayList<>();
    ArrayList<Integer>tReq  = new ArrayList<>();
    ArrayList<Integer>hir = new ArrayList<>();
    ArrayList<String>img = new ArrayList<>();
    ArrayList<String>totl = new ArrayList<>();
    /**
     * Kept so onDestroy can detach the listener; it is not tied to the activity lifecycle here, so
     * it must be removed by hand.
     */
    ListenerRegistration registration;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trans_detail);
        recyclerView = findViewById(R.id.recBhai) ;
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        registration = FirebaseFirestore.getInstance().collection("AllEvents").whereEqualTo("id", FirebaseAuth.getInstance().getUid())
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot documentSnapshots, @Nullable FirebaseFirestoreException e) {
                        // Clearing first makes each snapshot a full replacement. A null or empty
                        // snapshot clears the lists, but it sets no new adapter and sends no
                        // change notice.
                        enm.clear();
                        tReq.clear();
                        hir.clear();
                        img.clear();
                        totl.clear();
                        if (documentSnapshots != null && !documentSnapshots.isEmpty()) {
                            for (QueryDocumentSnapshot d : documentSnapshots) {
                                String Name = d.getString("name");
                                // Both "capacity" and "capacityFilled" must be present numeric
                                // fields; intValue() narrows the stored long to an int.
                                int totalRequired = d.getLong("capacity").intValue();
                                int hired = d.getLong("capacityFilled").intValue();
                                String imageUrl = d.getString("image");
                                // Price is read as a string and passed through as text.
                                String total = d.getString("price");

                                enm.add(Name);
                                tReq.add(totalRequired);
                                hir.add(hired);
                                img.add(imageUrl);
                                totl.add(total);

                                // The adapter is rebuilt and set once per document inside the
                                // loop. With three matching documents, three adapters are set in
                                // turn, and the last one is built over all three rows.
                                ada av = new ada(getApplicationContext(), enm, img, tReq, hir, totl);

                                recyclerView.setAdapter(av);
                                av.notifyDataSetChanged();


                            }
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Detaching the listener here stops snapshot callbacks from reaching a destroyed activity.
        registration.remove();
        super.onDestroy();
    }
}
