/*
 * Shows a list of saved delivery addresses in a RecyclerView, marks the selected one with a check
 * icon and reports taps back to whichever of two order fragments created the adapter. Each
 * constructor stores one fragment and leaves the other null, and the click handler calls the first
 * one if it is set, otherwise the second. The adapter reads the list it was given directly, so
 * changes to that list show on screen only after the owner notifies the adapter.
 */
package com.velnovia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnovia.app.R;
import com.velnovia.app.model.AddressItem;
import com.velnovia.app.order.Frag_2DeliveryOrderOnline;
import com.velnovia.app.order.Frag_8DeliveryAddressOrderOnline;

import java.util.ArrayList;

public class AddressItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    String TAG=this.getClass().getSimpleName();
    String tag =getClass().getSimpleName();

    /**
     * Holds the row most recently inflated; each onCreateViewHolder call overwrites it, so it does
     * not refer to any particular row.
     */
    private View view;
    private Context context;
    private ArrayList<AddressItem> allItems;
    private Frag_8DeliveryAddressOrderOnline fragment;
    private Frag_2DeliveryOrderOnline fragment2;



    public AddressItemAdapter(Context context, ArrayList<AddressItem> allItems, Frag_8DeliveryAddressOrderOnline fragment) {
        this.context = context;
        this.allItems = allItems;
        this.fragment = fragment;
    }

    public AddressItemAdapter(Context context, ArrayList<AddressItem> allItems, Frag_2DeliveryOrderOnline fragment2) {
        this.context = context;
        this.allItems = allItems;
        this.fragment2 = fragment2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        view = LayoutInflater.from(context).inflate(R.layout.address_mainitem, parent, false);
        return new ItemLayout(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
    {
        AddressItem addressItem = allItems.get(position);
        ItemLayout holderItem = (ItemLayout) holder;

        // Joins the three address parts as "location place,postalCode", so parts A, B and C show
        // as "A B,C"; address1 is not filled here.
        holderItem.address2.setText(addressItem.address_location + " " + addressItem.address_place
                + "," + addressItem.postalCode);
        if(addressItem.item_checked){
            holderItem.image_check.setVisibility(View.VISIBLE);

        }
        else{
            // INVISIBLE rather than GONE keeps the icon's space, so checked and unchecked rows
            // line up.
            holderItem.image_check.setVisibility(View.INVISIBLE);

        }

        holderItem.main_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured at bind time and is refreshed only when the
                // owner notifies the adapter and the row is rebound. If both fragments are null,
                // the else branch throws NullPointerException.
                if (fragment != null) {
                    fragment.onItemClickedAddress(position);
                } else {
                    fragment2.onItemClickedAddress(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return allItems.size();
    }

    public static class ItemLayout extends RecyclerView.ViewHolder
    {


        public LinearLayout main_layout;
        public TextView address1,address2;
        public ImageView image_check;
        public ItemLayout(View itemView) {
            super(itemView);

            main_layout = (LinearLayout)itemView.findViewById(R.id.main_layout);
            address1 = (TextView)itemView.findViewById(R.id.address1);
            address2 = (TextView)itemView.findViewById(R.id.address2);
            image_check = (ImageView)itemView.findViewById(R.id.image_check);

        }
    }


}
