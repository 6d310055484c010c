/*
 * Fragment that lists the events in "AllEvents" whose "id" field equals the signed-in user's uid.
 * onViewCreated sets up the list, then attaches a live Firestore listener. On each snapshot the
 * listener refills five parallel lists, hands them to a new myAdapter, and shows the empty-state
 * text when nothing matches. The listener is bound to the host activity, so it detaches when that
 * activity stops.
 */
package in.belratra.synixorganiser;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;

public class home extends Fragment {
    RecyclerView recyclerView;
    /**
     * Parallel lists: index i in each one holds the same event's name, filled count, document id,
     * image and capacity.
     */
    private ArrayList<String> Enam, Ereq, id, img,require;
    TextView empt;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.act_home,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Enam = new ArrayList<>();
        Ereq = new ArrayList<>();
        id = new ArrayList<>();
        img = new ArrayList<>();
        require = new ArrayList<>();
        empt = view.findViewById(R.id.textView2);


        recyclerView = view.findViewById(R.id.recD);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        FirebaseFirestore.getInstance().collection("AllEvents").whereEqualTo("id", FirebaseAuth.getInstance().getUid())
                .addSnapshotListener(getActivity(), new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@javax.annotation.Nullable QuerySnapshot queryDocumentSnapshots, @javax.annotation.Nullable FirebaseFirestoreException e) {
                        // An error brings no snapshot, and the rows shown stay as they were.
                        if (queryDocumentSnapshots == null) {
                            return;
                        }
                        // Clearing first makes each snapshot a full replacement; without it, rows
                        // from earlier snapshots would be repeated.
                        Enam.clear();
                        Ereq.clear();
                        id.clear();
                        img.clear();
                        require.clear();

                        for (QueryDocumentSnapshot eventAll : queryDocumentSnapshots) {
                            Enam.add(eventAll.getString("name"));
                            // Counts are turned into text; when the field is absent, getLong
                            // returns null and the text becomes "null".
                            Ereq.add("" + eventAll.getLong("capacityFilled"));
                            require.add(""+eventAll.getLong("capacity"));
                            id.add(eventAll.getId());
                            img.add(eventAll.getString("image"));

                        }

                        // A new adapter is built for each snapshot, so the whole list is rebound
                        // every time.
                        recyclerView.setAdapter(new myAdapter(getContext(), Enam, Ereq, id, img,require));

                        // id gains one entry per matched document, so an empty id list means no
                        // event matched.
                        if (id.isEmpty()) {
                            empt.setVisibility(View.VISIBLE);
                        } else {
                            empt.setVisibility(View.GONE);

                        }

                    }
                });


    }

    // Opens a WhatsApp chat with the given number
    private void WhatsappChat(String number) {
        String url = "https://api.whatsapp.com/send?phone=" + number + "&text=" + "SUBSCRIBE";

        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.setData(Uri.parse(url));

        startActivity(sendIntent);
    }
}
