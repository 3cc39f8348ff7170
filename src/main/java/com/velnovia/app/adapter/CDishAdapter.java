/*
 * Fills a ListView with one row per dish, showing its name, its price and an add button. The row
 * count comes from the name array given to ArrayAdapter, while the text comes from the MenuItem
 * list at the same position, so both must line up index for index.
 */
package com.velnovia.app.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.velnovia.app.R;
import com.velnovia.app.model.MenuItem;

import java.util.ArrayList;

public class CDishAdapter extends ArrayAdapter<String>{

    private String ct="CHECK_TAG_DishAdapter";
    private final Activity context;
    ArrayList<MenuItem> allItems;
    private final String[] itemName;



    public CDishAdapter(Activity context, String[] itemName, ArrayList<MenuItem> allItems)
    {
        // allItems must hold at least itemName.length entries, or allItems.get(position) throws
        // IndexOutOfBoundsException for the last rows.
        super(context, R.layout.dishes_list_item, itemName);
        this.context=context;
        this.allItems = allItems;
        this.itemName = itemName;

    }

    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A fresh row is inflated on every call; the recycled view passed in is not reused.
        View rowView= inflater.inflate(R.layout.dishes_list_item, null, true);
        TextView name = (TextView) rowView.findViewById(R.id.itemName);
        TextView priceView = (TextView) rowView.findViewById(R.id.itemPrice);
        Button addButton = (Button)rowView.findViewById(R.id.addBtn);


        Log.i(ct, "Item Name is: " + allItems.get(position).menu_name);
        Log.i(ct, "Item Price is: " + allItems.get(position).menu_price);
        Log.i(ct, "Item IsAdded is: " + allItems.get(position).getIsItemAdded());

        name.setText(allItems.get(position).menu_name);
        priceView.setText(allItems.get(position).menu_price);
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        return rowView;
     }




}
