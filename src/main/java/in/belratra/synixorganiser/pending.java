/*
 * Lists the signed-in user's events from the Firestore collection AllEvents, keeping the list live
 * through a snapshot listener. Every snapshot clears four parallel lists and fills them again only
 * when the "status" preference is 1. It then attaches a new AdapterClassUpper to the RecyclerView
 * and toggles the empty-state text.
 */
package in.belratra.synixorganiser;

import android.content.Context;
import android.content.SharedPreferences;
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

public class pending extends Fragment {
    TextView appear;
    RecyclerView rView;
    FirebaseFirestore fStart;
    Query eventQuery;
    /**
     * These four lists run in parallel, with one entry per event document added in the same loop
     * step, so an index refers to the same event in all four.
     */
    ArrayList<String> eventIds=new ArrayList<>();
    ArrayList<String> eventNames=new ArrayList<>();
    ArrayList<String> imgg=new ArrayList<>();
    ArrayList<String> eventPrices=new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.request_pending,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        appear=view.findViewById(R.id.textView2);
        rView = view.findViewById(R.id.rec_pending);
        rView.setHasFixedSize(true);
        fStart = FirebaseFirestore.getInstance();
        rView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Only documents whose "id" field equals the current user's uid match, and a null uid
        // matches no stored string.
        eventQuery=fStart.collection("AllEvents").whereEqualTo("id", FirebaseAuth.getInstance().getUid());
        final SharedPreferences sharedpreferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // Passing the activity scopes the listener to it, so Firestore detaches the listener when
        // the activity stops.
        eventQuery.addSnapshotListener(getActivity(), new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@javax.annotation.Nullable QuerySnapshot queryDocumentSnapshots, @javax.annotation.Nullable FirebaseFirestoreException e) {
                // Clearing first makes each snapshot replace the whole list rather than add to it.
                // An error snapshot, which has null data, therefore leaves the list empty.
                eventIds.clear();
                eventNames.clear();
                imgg.clear();
                eventPrices.clear();
                // A missing "status" reads as 0, so nothing is listed and the empty-state text
                // shows.
                if(sharedpreferences.getInt("status",0)==1)
                    if(queryDocumentSnapshots!=null)
                        if(!queryDocumentSnapshots.isEmpty())
                            for(QueryDocumentSnapshot documentSnapshot:queryDocumentSnapshots) {
                                eventIds.add(documentSnapshot.getId());
                                // A missing name, image or price field reads as null, which still
                                // keeps the four lists aligned.
                                eventNames.add(documentSnapshot.getString("name"));
                                imgg.add(documentSnapshot.getString("image"));
                                eventPrices.add(documentSnapshot.getString("price"));
                            }
                // A new adapter is built on every snapshot and wraps the same list objects that
                // were just refilled.
                AdapterClassUpper adapter=new AdapterClassUpper(getContext(), eventNames, imgg,eventIds,eventPrices);
                rView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                // The empty-state text shows whenever no event was added, whether because of the
                // status preference, a null snapshot or an empty result.
                if(eventIds.isEmpty())
                    appear.setVisibility(View.VISIBLE);
                else
                    appear.setVisibility(View.GONE);
            }
        });
    }
}
