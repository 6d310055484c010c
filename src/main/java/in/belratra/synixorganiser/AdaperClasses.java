/*
 * Lists requests as rows, each showing an event name, a user name, a profile image and a status
 * badge. The data comes from parallel lists indexed by row position. nam alone sets the row count,
 * so every other list must be at least as long. Binding hides the accept and decline buttons,
 * colors the badge according to the status string, and loads the image through Picasso. Tapping
 * the image opens userDetail with that row's identifiers.
 */
package in.belratra.synixorganiser;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

class AdaperClasses extends RecyclerView.Adapter<AdaperClasses.viewHolderru> {
    /**
     * Parallel to eventNam, id, img, eid and stats: index i in each list belongs to row i.
     */
    private ArrayList<String> nam;
    private ArrayList<String> eventNam;
    private ArrayList<String> id;
    private ArrayList<String> eid;
    private Context context;
    private ArrayList<String> img;
    private ArrayList<String> stats;
    AdaperClasses(Context context, ArrayList<String> nam, ArrayList<String> eventNam, ArrayList<String> id, ArrayList<String> img, ArrayList<String> eid,ArrayList<String> stats){
        this.nam=nam;
        this.eventNam = eventNam;
        this.eid = eid;
        this.id = id;
        this.img = img;
        this.context = context;
        this.stats=stats;
    }
    @NonNull
    @Override
    public viewHolderru onCreateViewHolder(@NonNull ViewGroup parent, int viewType){
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view=inflater.inflate(R.layout.layout_request,parent,false);
        AdaperClasses.viewHolderru sigResView= new AdaperClasses.viewHolderru(view);
        return sigResView;
    }
    public class viewHolderru extends RecyclerView.ViewHolder{
        TextView eventName,Username;
        FloatingActionButton accept,decline;
        CircleImageView img;
        Button statuss;
        viewHolderru(View view){
            super(view);
            eventName = view.findViewById(R.id.eventName);
            Username = view.findViewById(R.id.textView3);
            accept= view.findViewById(R.id.accept);
            decline= view.findViewById(R.id.button);
            img= view.findViewById(R.id.circleImageView2);
            statuss= view.findViewById(R.id.status);


        }
    }
    @Override
    public void onBindViewHolder(@NonNull final viewHolderru vh, final int position){
        // Accept and decline are hidden for every row, so only the status badge is shown.
        vh.accept.setVisibility(View.GONE);
        vh.decline.setVisibility(View.GONE);
        vh.statuss.setVisibility(View.VISIBLE);
        // Only "Accepted" and "Declined" change the badge. Any other value leaves the text and
        // color the recycled view already had.
        switch (stats.get(position)){
            // mutate() gives this view its own drawable state, so recoloring one badge does not
            // change other views that share the background. The cast requires the background to be
            // a GradientDrawable.
            case "Accepted":((GradientDrawable)vh.statuss.getBackground().mutate()).setColor(Color.parseColor("#4cd964"));
                vh.statuss.setText("Accepted");
                break;
            case"Declined":((GradientDrawable)vh.statuss.getBackground().mutate()).setColor(Color.parseColor("#ff3b30"));
                vh.statuss.setText("Declined");
                break;
        }
        vh.eventName.setText(eventNam.get(position));
        vh.Username.setText(nam.get(position));
        // A null entry or the literal "default" means there is no picture, and the placeholder is
        // shown instead.
        if(img.get(position)!=null&&!img.get(position).equals("default")) {
            // Try the cached image first, fall back to the network
            Picasso.with(context).load(img.get(position)).fit().networkPolicy(NetworkPolicy.OFFLINE).into(vh.img, new Callback() {
                @Override
                public void onSuccess() {
                }
                @Override
                public void onError() {
                    // The second attempt drops the offline-only policy and has no callback, so a
                    // failure here goes no further.
                    Picasso.with(context).load(img.get(position)).fit().into(vh.img);
                }
            });
        }


        else {
            // A load still running for this recycled row would cover the placeholder.
            Picasso.with(context).cancelRequest(vh.img);
            vh.img.setImageResource(R.drawable.placeholder2);
        }
        vh.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three extras are read at the same position, so the detail screen receives
                // the values for the tapped row.
                Intent intent = new Intent(context, userDetail.class);
                intent.putExtra("id", id.get(position));
                intent.putExtra("eid", eid.get(position));
                intent.putExtra("enam", eventNam.get(position));
                context.startActivity(intent);
            }
        });
    }
    @Override
    public int getItemCount(){
        // The row count comes from nam alone. A shorter parallel list fails on get when its
        // missing rows are bound.
        return nam.size();
    }

}
