/*
 * Shows the line items of a past order read-only, choosing the plain or the extras layout by
 * extrabind. Unlike CustomOrderDetailAdapter, it computes nothing. The quantity column is always
 * hidden and count is appended to the name. menu_price is shown as stored, and for items with
 * extras the prebuilt attachedItem text becomes the extras line.
 */
package com.velnovia.app.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velnovia.app.R;
import com.velnovia.app.model.MenuItem;
import com.velnovia.app.order.Frag_4ConfOrderOnline;

import java.util.ArrayList;

public class ViewOrderHistoryAdapter extends ArrayAdapter<MenuItem> {

    String ct = "CTD_" + this.getClass().getSimpleName();
    private final Activity context;
    private final ArrayList<MenuItem> allItemsToDisplay;
    private final ArrayList<MenuItem> countedItems = new ArrayList<>();

    private Frag_4ConfOrderOnline mFragment = null;

    String comeFrom;

    public ViewOrderHistoryAdapter(Activity context, ArrayList<MenuItem> itemsToDisplay) {
        super(context, R.layout.odetailitem, itemsToDisplay);
        this.context = context;
        this.allItemsToDisplay = itemsToDisplay;
    }

    @Override
    public int getCount() {
        // Reads the same list given to the base adapter, so the row count matches the positions
        // getView reads.
        return allItemsToDisplay.size();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        LayoutInflater inflater = context.getLayoutInflater();

        View rowView = null;

        final MenuItem mItem = allItemsToDisplay.get(position);


        if (mItem.extrabind == 0) {

            Log.d("CampoExAdp", "Do not has Extras");

            rowView = inflater.inflate(R.layout.odetailitem, null, true);

            // get lineitem views to display
            TextView tvName = (TextView) rowView.findViewById(R.id.itemFName);
            TextView tvPrice = (TextView) rowView.findViewById(R.id.itemFPrice);
            TextView tvQuantity = (TextView) rowView.findViewById(R.id.itemFQuantity);

            Log.i("setItemOccurence", String.valueOf(mItem.menu_occurence));
            tvQuantity.setVisibility(View.GONE);
            // Uses count, not the logged menu_occurence, as the quantity.
            tvName.setText(mItem.menu_name  + " x" + mItem.count);
            // The stored price string is shown unchanged, not multiplied or formatted; "12.5"
            // appears as "£12.5".
            tvPrice.setText("£" + mItem.menu_price);


        } else if (mItem.extrabind == 1) {
            rowView = inflater.inflate(R.layout.odetailitem1, null, true);

            Log.d("CampoExAdp", "has Extras");

            // get lineitem views to display
            TextView tvName = (TextView) rowView.findViewById(R.id.itemFName1);
            TextView tvPrice = (TextView) rowView.findViewById(R.id.itemFPrice1);

            TextView tvExName = (TextView) rowView.findViewById(R.id.itemExt1);
            TextView tvExPrice = (TextView) rowView.findViewById(R.id.itemExtPrice1);

            TextView tvQuantity = (TextView) rowView.findViewById(R.id.itemFQuantity);

            tvQuantity.setVisibility(View.GONE);


            tvName.setText(mItem.menu_name  + " x" + mItem.count);

            tvPrice.setText("£" + mItem.menu_price);
            // The extras line comes straight from attachedItem; selectedExtrasAttached is not read
            // here.
            tvExName.setText(mItem.attachedItem);
        }
        return rowView;

    }

}
