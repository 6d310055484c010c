/*
 * Binds rows of payment details to a RecyclerView from parallel lists passed to the constructor,
 * where the same index in each list describes one person. onCreateViewHolder inflates the row
 * layout, and viewHolda finds the row's views once. onBindViewHolder then fills those views for a
 * position, computes the amount due and loads the profile image through Picasso, trying the cache
 * first.
 */
package in.belratra.synixorganiser;

import android.content.Context;
import android.support.annotation.NonNull;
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

/**
 * The lists are kept by reference, not copied. Each must have at least as many items as enam,
 * whose size sets the row count.
 */
class ada extends RecyclerView.Adapter<ada.viewHolda> {
    private ArrayList<String> enam;
    private ArrayList<String> img;
    private ArrayList<Integer> reqi;
    private ArrayList<Integer> hire;
    private ArrayList<String> paym;
    private Context contex;
    ada(Context context, ArrayList<String> enam, ArrayList<String>img, ArrayList<Integer> req, ArrayList<Integer> hire,ArrayList<String> paym)
    {
        contex = context;
        this.enam = enam;
        this.img = img;
        reqi = req;
        this.hire = hire;
        this.paym = paym;
    }
    @NonNull
    @Override
    public viewHolda onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_payment_detail,parent,false);
        return new viewHolda(view);
    }
    /*
    *This class is used to show details of payment requests
    * It shows details of requested boy to be paid ,how many times he is hired and his dp
    *  */
    @Override
    public void onBindViewHolder(@NonNull viewHolda holder, final int i) {
        holder.enamw.setText(enam.get(i));
        holder.hired.setText(String.valueOf(hire.get(i)));
        holder.req.setText(String.valueOf(reqi.get(i)));
        // The amount is the hire count times the per-hire amount in paym, which must be an integer
        // string. For example, 3 hires with "250" shows 750.
        holder.pay.setText(String.valueOf(hire.get(i) * Integer.valueOf(paym.get(i))));
        // A null or "default" image means there is no picture, so the placeholder is used.
        if(img.get(i)!=null && !img.get(i).equals("default")) {
            Picasso.with(contex).load(img.get(i)).fit().networkPolicy(NetworkPolicy.OFFLINE).into(holder.dpImg, new Callback() {
                /*
                *Image was shown from the cache, nothing more to do
                *  */
                @Override
                public void onSuccess() {

                }
                /*
                *on error, Load the image from the network
                *  */
                @Override
                public void onError() {
                    Picasso.with(contex).load(img.get(i)).fit().into(holder.dpImg);
                }
            });
        }else
        {
            // A load still running for this recycled row would cover the placeholder.
            Picasso.with(contex).cancelRequest(holder.dpImg);
            holder.dpImg.setImageResource(R.drawable.placeholder2);
        }
    }

    @Override
    public int getItemCount() {
        // Only enam decides the number of rows; the other lists are indexed by the same position.
        return enam.size();
    }
    class viewHolda extends RecyclerView.ViewHolder
    {
        /**
         * These references are looked up once per row view and reused each time the row is
         * rebound.
         */
        TextView enamw,req,pay,hired;CircleImageView dpImg;
        viewHolda(@NonNull View itemView)
        {
            super(itemView);
            enamw = itemView.findViewById(R.id.textView29);
            req = itemView.findViewById(R.id.textView47);
            pay = itemView.findViewById(R.id.textView49);
            hired = itemView.findViewById(R.id.textView48);
            dpImg = itemView.findViewById(R.id.circleImageView4);
        }
    }
}
