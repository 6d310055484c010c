/*
 * Shows the signed-in user's events as a live list, drawn from Firestore "AllEvents" documents
 * whose "id" field equals the current uid. onCreateView only inflates the layout. onViewCreated
 * finds the list and the empty-state text, builds the query and attaches a snapshot listener.
 * Every snapshot rebuilds three parallel lists (document ids, names, images) from scratch and
 * hands them to a new AdapterClassUpper2. The text view is shown only when no documents came back.
 */
package in.belratra.synixorganiser;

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
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;

public class responded extends Fragment {

/**
 * These three lists are parallel: index i of each belongs to the same document, so they are always
 * cleared and filled together.
 */
ArrayList<String> ide= new ArrayList<>() ;
ArrayList<String> nm = new ArrayList<>() ;
ArrayList<String> imgg = new ArrayList<>() ;
    RecyclerView rView ;
    TextView appear ;
    Query fb ;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.request_responded, container , false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        appear = view.findViewById(R.id.textView2) ;
        rView = view.findViewById(R.id.rec_pending) ;
        rView.setHasFixedSize(true);
        rView.setLayoutManager(new LinearLayoutManager(getContext()));

         // Kept in a field; it matches only documents whose "id" field holds the current user's
         // uid.
         fb = FirebaseFirestore.getInstance().collection("AllEvents").
               whereEqualTo("id", FirebaseAuth.getInstance().getUid());



        // Passing the activity scopes the listener to that activity's lifecycle, so Firestore
        // detaches it when the activity stops and no separate removal is needed here.
        fb.addSnapshotListener(getActivity(), new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@javax.annotation.Nullable QuerySnapshot queryDocumentSnapshots, @javax.annotation.Nullable FirebaseFirestoreException e) {
                // Clearing first makes each snapshot replace the rows rather than append to them;
                // a null snapshot, as on an error, leaves all three lists empty.
                ide.clear();
                nm.clear();
                imgg.clear();

                if (queryDocumentSnapshots != null && !queryDocumentSnapshots.isEmpty()) {
                    for (QueryDocumentSnapshot d : queryDocumentSnapshots) {
                        String id = d.getId();
                        String name = d.getString("name");
                        String image = d.getString("image");
                        ide.add(id);
                        nm.add(name);
                        imgg.add(image);

                    }
                }
                // A new adapter is set on every snapshot, even an empty one, so rows from the
                // previous snapshot are not kept.
                AdapterClassUpper2 adapter = new AdapterClassUpper2(getContext(), nm, imgg, ide);
                rView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                // Empty state: a query matching zero documents leaves ide empty, so textView2
                // becomes visible and the list shows no rows.
                if(ide.isEmpty()){
                    appear.setVisibility(View.VISIBLE);
                }else {
                    appear.setVisibility(View.GONE);
                }
            }
        });
    }
}
