/*
 * Binds parallel lists of event data to rows of the layout_myevent layout. Each row shows a name,
 * a colored "count/required" label and a round image, and tapping the row opens act_eventfull. The
 * image loads through Picasso unless its URL is null or "default", in which case the row shows a
 * local placeholder.
 */
package in.belratra.synixorganiser;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

class myAdapter extends RecyclerView.Adapter<myAdapter.vHolder>{

    private Context ctx;
    /**
     * These lists run in parallel, all indexed by adapter position. getItemCount reads only id, so
     * each of the other lists must be at least as long as id, or binding throws
     * IndexOutOfBoundsException.
     */
    private ArrayList<String> Enam,Ereq,id,img,require;

    myAdapter(Context ctx, ArrayList<String> eventNamesList, ArrayList<String> detalist,ArrayList<String> id,ArrayList<String> eventImageList,ArrayList<String> eventForList) {
        this.ctx = ctx;
        this.Enam = eventNamesList;
        this.Ereq = detalist;
        this.id=id;
        this.img=eventImageList;
        this.require=eventForList;
    }


    @NonNull
    @Override
    public vHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_myevent, viewGroup, false);
        return new vHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final vHolder holder, final int f) {
        holder.eName.setText(Enam.get(f));
        ((GradientDrawable)holder.eReq.getBackground()).setColor(Color.parseColor("#FA7921"));
        // Joins the two lists for this position, so values "3" and "10" display as "3/10".
        holder.eReq.setText(String.format("%s/%s", Ereq.get(f), require.get(f)));
        // Null and the literal "default" both mean there is no image, so these rows take the
        // placeholder branch below.
        if(img.get(f)!=null&&!img.get(f).equals("default")) {
            // try the cached image first, fall back to the network on failure
            Picasso.with(ctx).load(img.get(f)).fit().networkPolicy(NetworkPolicy.OFFLINE).into(holder.profileImage, new Callback() {

                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    // The second load has no offline policy, so Picasso may fetch over the network
                    // when the cached copy is missing.
                    Picasso.with(ctx).load(img.get(f)).fit().into(holder.profileImage);
                }
            });
        }
        else {
            // A load still running for this recycled row would cover the placeholder.
            Picasso.with(ctx).cancelRequest(holder.profileImage);
            holder.profileImage.setImageResource(R.drawable.placeholder2);
        }
        // The listener is set again on every bind, so a recycled row opens the event id for its
        // current position rather than an earlier one.
        holder.eventCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ctx,act_eventfull.class);
                intent.putExtra("id",id.get(f));
                ctx.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count comes from id alone, independent of the sizes of the other four lists.
        return id.size()   ;
    }


    class vHolder extends RecyclerView.ViewHolder{

        TextView eName,eReq;
        CircleImageView profileImage;
        ConstraintLayout eventCard;

        vHolder(@NonNull View v) {
            super(v);
            eName=v.findViewById(R.id.textView15);
            eReq=v.findViewById(R.id.textView16);
            profileImage=v.findViewById(R.id.circleImageView);
            eventCard=v.findViewById(R.id.layout);
        }
    }
}
