/*
 * Renders each payment-app model as a row showing its label and icon, inflated from a single-row
 * layout. Row taps go to a listener supplied by the caller, along with the row's position. The
 * adapter keeps the caller's list itself, not a copy, so the item count and binding follow that
 * list.
 */
package com.paytm.intentupi.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.paytm.intentupi.R;
import com.paytm.intentupi.callbacks.SetOnItemClickListener;
import com.paytm.intentupi.models.UpiOptionsModel;

import java.util.ArrayList;

public class UpiOptionsAdapter extends RecyclerView.Adapter<UpiOptionsAdapter.ViewHolder>
{
    private ArrayList<UpiOptionsModel> arrayList;
    private SetOnItemClickListener listener;

    public UpiOptionsAdapter(ArrayList<UpiOptionsModel> arrayList, SetOnItemClickListener listener)
    {
        // Kept by reference, so later changes by the caller appear only after the adapter is
        // notified.
        this.arrayList = arrayList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public UpiOptionsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.single_app_layout, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position)
    {
        UpiOptionsModel upiOptionsModel = arrayList.get(position);
        holder.txtAppName.setText(upiOptionsModel.getAppName());
        holder.appIcon.setImageDrawable(upiOptionsModel.getDrawable());
        // A new click listener is set on every bind. It replaces the one left from the row's
        // earlier contents when the view is recycled.
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Sends the position captured at bind time, which the caller uses as an index into
                // its own list.
                listener.onClick(holder.itemView, position);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public TextView txtAppName;
        public ImageView appIcon;

        public ViewHolder(View view)
        {
            super(view);
            // Views are looked up once per holder, so binding does not repeat findViewById for
            // recycled rows.
            txtAppName = view.findViewById(R.id.txtAppName);
            appIcon = view.findViewById(R.id.imgAppIcon);
        }
    }
}
