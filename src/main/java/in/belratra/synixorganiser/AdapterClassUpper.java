package in.belratra.synixorganiser;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * A row per event (name, price, image) with, under it, that event's applicants from
 * AllEvents/<eventId>/Applying whose "res" equals this adapter's flag: false (not yet answered)
 * here, true in AdapterClassUpper2. The event lists run in parallel; the row count comes from eid.
 */
class AdapterClassUpper extends RecyclerView.Adapter<AdapterClassUpper.vHolder> {

    private Context ctx;
    private ArrayList<String> Enam, img, eid, price;
    private boolean res;
    private int layout;

    AdapterClassUpper(Context ctx, ArrayList<String> eventNames, ArrayList<String> images, ArrayList<String> eventIds, ArrayList<String> prices) {
        this(ctx, eventNames, images, eventIds, prices, false, R.layout.layout_upper);
    }

    AdapterClassUpper(Context ctx, ArrayList<String> eventNames, ArrayList<String> images, ArrayList<String> eventIds, ArrayList<String> prices, boolean res, int layout) {
        this.ctx = ctx;
        this.Enam = eventNames;
        this.img = images;
        this.eid = eventIds;
        this.price = prices;
        this.res = res;
        this.layout = layout;
    }

    @NonNull
    @Override
    public vHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(layout, viewGroup, false);
        return new vHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final vHolder holder, final int f) {
        holder.eName.setText(Enam.get(f));
        if (price != null) {
            holder.ePrice.setText(price.get(f));
        }
        // Null or "default" means no image; the else branch also resets a recycled holder.
        if (img.get(f) != null && !img.get(f).equals("default")) {
            // try the cached image first, fall back to the network on failure
            Picasso.with(ctx).load(img.get(f)).fit().networkPolicy(NetworkPolicy.OFFLINE).into(holder.eImage, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError() {
                    Picasso.with(ctx).load(img.get(f)).fit().into(holder.eImage);
                }
            });
        } else {
            // A load still running for this recycled row would cover the placeholder.
            Picasso.with(ctx).cancelRequest(holder.eImage);
            holder.eImage.setImageResource(R.drawable.placeholder2);
        }
        // A rebound holder stops listening for the event it showed before.
        if (holder.reg != null) {
            holder.reg.remove();
        }
        holder.reg = listen(holder.applicants, eid.get(f), Enam.get(f));
    }

    @Override
    public void onViewRecycled(@NonNull vHolder holder) {
        if (holder.reg != null) {
            holder.reg.remove();
            holder.reg = null;
        }
    }

    @Override
    public int getItemCount() {
        return eid.size();
    }

    /**
     * Shows, live, the event's applicants with the wanted "res" in the nested list through
     * AdaperClasses. Each snapshot is the full result, so it gets fresh lists and a fresh adapter:
     * a late users/<id> read from an earlier snapshot then only fills lists no longer shown.
     */
    private ListenerRegistration listen(final RecyclerView list, final String eventId, final String eventName) {
        return FirebaseFirestore.getInstance().collection("AllEvents").document(eventId).collection("Applying")
                .whereEqualTo("res", res)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@javax.annotation.Nullable QuerySnapshot snapshots, @javax.annotation.Nullable FirebaseFirestoreException e) {
                        final ArrayList<String> names = new ArrayList<>(), pics = new ArrayList<>();
                        ArrayList<String> eventNames = new ArrayList<>(), ids = new ArrayList<>(),
                                eventIds = new ArrayList<>(), stats = new ArrayList<>();
                        if (snapshots != null) {
                            for (QueryDocumentSnapshot d : snapshots) {
                                // Name and picture come from the user's document below.
                                names.add(null);
                                pics.add(null);
                                eventNames.add(eventName);
                                ids.add(d.getId());
                                eventIds.add(eventId);
                                // userDetail writes "status" together with "res".
                                stats.add(d.getString("status"));
                            }
                        }
                        final AdaperClasses adapter = new AdaperClasses(ctx, names, eventNames, ids, pics, eventIds, stats);
                        list.setAdapter(adapter);
                        for (int i = 0; i < ids.size(); i++) {
                            final int p = i;
                            FirebaseFirestore.getInstance().collection("users").document(ids.get(i)).get()
                                    .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                        @Override
                                        public void onSuccess(DocumentSnapshot user) {
                                            names.set(p, user.getString("name"));
                                            pics.set(p, user.getString("profileUri"));
                                            adapter.notifyItemChanged(p);
                                        }
                                    });
                        }
                    }
                });
    }

    class vHolder extends RecyclerView.ViewHolder {

        TextView eName, ePrice;
        CircleImageView eImage;
        RecyclerView applicants;
        ListenerRegistration reg;

        vHolder(@NonNull View v) {
            super(v);
            eName = v.findViewById(R.id.upperName);
            ePrice = v.findViewById(R.id.upperPrice);
            eImage = v.findViewById(R.id.upperImage);
            applicants = v.findViewById(R.id.rec_upper);
            applicants.setLayoutManager(new LinearLayoutManager(v.getContext()));
            applicants.setNestedScrollingEnabled(false);
        }
    }
}
