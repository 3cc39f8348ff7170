/*
 * Builds one list row per MenuItem in an order, choosing a plain layout or an extras layout by the
 * item's extrabind value. Each row's total is computed from the item's unit price and quantity.
 * For plain items the quantity is menu_occurence; for items with extras it is count, and the
 * summed extra prices are added to the unit price first. When comeFrom is "finalSummary", the
 * quantity column is hidden and the quantity is appended to the name instead. A second list,
 * countedItems, is filled by checkVarandAdd and searched by checkIfAlreadyPresent, so a caller can
 * record a per-ID tally and later ask whether that ID was already recorded.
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
import com.velnovia.app.order.Frag_6FinalSumOrderOnline;

import java.util.ArrayList;

public class CustomOrderDetailAdapter extends ArrayAdapter<MenuItem> {

    private final Activity context;
    private final ArrayList<MenuItem> allItemsToDisplay;
    /**
     * Filled only by checkVarandAdd and read only by checkIfAlreadyPresent; it is separate from
     * the list the rows are drawn from.
     */
    private final ArrayList<MenuItem> countedItems = new ArrayList<>();

    private Frag_4ConfOrderOnline mFragment = null;
    private Frag_6FinalSumOrderOnline mFragment_final = null;


    String ct = "CTD_" + this.getClass().getSimpleName();
    /**
     * Compared case-insensitively with "finalSummary" in getView; any other value keeps the
     * separate quantity column visible.
     */
    String comeFrom;

    public CustomOrderDetailAdapter(Activity context, ArrayList<MenuItem>
            itemsToDisplay, Frag_4ConfOrderOnline fragm, String comeFrom) {
        super(context, R.layout.odetailitem, itemsToDisplay);
        this.context = context;
        // The same list instance is handed to ArrayAdapter, so the count the base adapter reports
        // matches the positions read here.
        this.allItemsToDisplay = itemsToDisplay;
        mFragment = fragm;
        this.comeFrom = comeFrom;
    }
    public CustomOrderDetailAdapter(Activity context, ArrayList<MenuItem> itemsToDisplay, Frag_6FinalSumOrderOnline fragm_final, String comeFrom) {
        super(context, R.layout.odetailitem, itemsToDisplay);
        this.context = context;
        this.allItemsToDisplay = itemsToDisplay;
        mFragment_final = fragm_final;
        this.comeFrom = comeFrom;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        LayoutInflater inflater = context.getLayoutInflater();

        View rowView = null;

        final MenuItem mItem = allItemsToDisplay.get(position);

        // Rows with any extrabind value other than 0 or 1 get neither branch.
        if (mItem.extrabind == 0) {

            Log.d("CampoExAdp", "Do not has Extras");

            rowView = inflater.inflate(R.layout.odetailitem, null, true);

            // get lineitem views to display
            TextView tvName = (TextView) rowView.findViewById(R.id.itemFName);
            TextView tvPrice = (TextView) rowView.findViewById(R.id.itemFPrice);
            TextView tvQuantity = (TextView) rowView.findViewById(R.id.itemFQuantity);

            Log.i("setItemOccurence", String.valueOf(mItem.menu_occurence));
            if(!comeFrom.equalsIgnoreCase("finalSummary")) {
                tvQuantity.setText(mItem.menu_occurence + "");
                tvName.setText(mItem.menu_name);
            }else{
                tvQuantity.setVisibility(View.GONE);
                tvName.setText(mItem.menu_name + " x" + mItem.menu_occurence);
            }

            // Example: menu_occurence 3 and menu_price "4.50" give 13.5, shown as "£13.50"; a
            // non-numeric price makes parseDouble throw NumberFormatException.
            double itemTotalPrice = mItem.menu_occurence * Double.parseDouble(mItem.menu_price);

            tvPrice.setText("£" + String.format("%.2f", itemTotalPrice));


        } else if (mItem.extrabind == 1) {
            rowView = inflater.inflate(R.layout.odetailitem1, null, true);

            Log.d("CampoExAdp", "has Extras");

            // get lineitem views to display
            TextView tvName = (TextView) rowView.findViewById(R.id.itemFName1);
            TextView tvPrice = (TextView) rowView.findViewById(R.id.itemFPrice1);

            TextView tvExName = (TextView) rowView.findViewById(R.id.itemExt1);
            TextView tvExPrice = (TextView) rowView.findViewById(R.id.itemExtPrice1);

            TextView tvQuantity = (TextView) rowView.findViewById(R.id.itemFQuantity);

            // Need to calculate the total Price of Extras attached here
            double extraTotalPrice = 0d, itemTotalPrice = 0d;
            int i;

            // Adds up the price of every attached extra; an empty list leaves the sum at 0.
            for (i = 0; i < mItem.selectedExtrasAttached.size(); i++) {
                extraTotalPrice = extraTotalPrice + Double.parseDouble(mItem.selectedExtrasAttached.get(i)
                .exitem_price);
            }

            Log.e(ct, "Price calcualted from extras is: " + extraTotalPrice);
            // Example: price "5.00", extras "1.00" and "0.50", count 2 gives (1.5 + 5.0) × 2 =
            // 13.0, shown as "£13.00".
            itemTotalPrice = (extraTotalPrice + Double.parseDouble(mItem.menu_price)) * (mItem.count);

            if(!comeFrom.equalsIgnoreCase("finalSummary")) {
                tvQuantity.setText(mItem.count + "");
                tvName.setText(mItem.menu_name);
            }else{
                tvQuantity.setVisibility(View.GONE);
                tvName.setText(mItem.menu_name + " x" + mItem.count);
            }


            tvPrice.setText("£" + String.format("%.2f", itemTotalPrice));
            ArrayList<String> temporaryString = new ArrayList<>();
            // Expects at least one attached extra, because the first name both seeds the list and
            // starts extrasText.
            temporaryString.add(mItem.selectedExtrasAttached.get(0).exitem_name);
            String extrasText = mItem.selectedExtrasAttached.get(0).exitem_name;
            // Every later name is stored with a ", " prefix, so joining them yields text such as
            // "Cheese, Bacon, Onion".
            for (i = 1; i < mItem.selectedExtrasAttached.size(); i++) {
                temporaryString.add(", " + mItem.selectedExtrasAttached.get(i).exitem_name);
            }

            if (!temporaryString.isEmpty()) {
                // Starts at 1 because the first name is already in extrasText.
                for (i = 1; i < temporaryString.size(); i++) {
                    extrasText = extrasText + temporaryString.get(i);
                }
            }
            tvExName.setText(extrasText);
        }
        return rowView;

    }

    /**
     * Counts the entries in allItemsToDisplay whose menu_id equals itemID and appends one MenuItem
     * carrying that count to countedItems. Id, name and price come from the last match. With no match
     * they stay null and the count is 0. Calling this again with the same ID appends a second
     * entry.
     */
    public void checkVarandAdd(String itemID) {
        Log.e("checkVarandAdd", "Started!");
        Log.i("checkVarandAdd", "Value fetched is: " + itemID);
        String id = null, name = null, price = null;
        int i = 0, count = 0;
        for (i = 0; i < allItemsToDisplay.size(); i++) {
            // contentEquals needs the exact same characters, whereas checkIfAlreadyPresent
            // compares parsed integers, so "07" is not tallied with "7" here.
            if (allItemsToDisplay.get(i).menu_id.contentEquals(itemID)) {
                id = allItemsToDisplay.get(i).menu_id;
                name = allItemsToDisplay.get(i).menu_name;
                price = allItemsToDisplay.get(i).menu_price;
                count++;
            }
        }
        Log.i("checkVarandAdd", "Occurences get are: " + count);
        MenuItem countedItem = new MenuItem(id, name, price);
        countedItem.menu_occurence = count;
        countedItems.add(countedItem);

        Log.i("checkVarandAdd", "Item Added!");
    }

    /**
     * IDs are compared as integers, so "07" matches "7". Both sides must be numeric strings or
     * this throws NumberFormatException. An empty countedItems returns false.
     */
    public Boolean checkIfAlreadyPresent(String ID) {
        Log.i("checkIfAlreadyPresent", "Calling Function!");
        Log.i("checkIfAlreadyPresent", "ID for checking is: " + ID);

        int i;
        Boolean contains = false;

        for (i = 0; i < countedItems.size(); i++) {
            if (Integer.valueOf(countedItems.get(i).menu_id).equals(Integer.valueOf(ID))) {
                contains = true;
                break;
            } else {
                contains = false;
            }
        }
        Log.d("checkIfAlreadyPresent", "Is ALDREADY in List: " + contains);

        return contains;
    }

}
