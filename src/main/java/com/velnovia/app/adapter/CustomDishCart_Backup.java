/*
 * Cart row renderer with the same layouts and pricing as CustomDishCart but without tap handling
 * or edit dialogs. getView chooses the layout from extrabind: 1 with hasSubExtras shows name,
 * count, a comma-joined extras line and (sum of extra prices + menu_price) × count; 0 shows name,
 * menu_occurence and menu_occurence × menu_price. Rows are display-only, so quantities can change
 * only through code outside this adapter.
 */
package com.velnovia.app.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velnovia.app.R;
import com.velnovia.app.model.MenuItem;
import com.velnovia.app.order.Frag_7Cart;

import java.util.ArrayList;

public class CustomDishCart_Backup extends ArrayAdapter<MenuItem> {

    private String ct="CHECK_TAG_CartAdapter";

    private final Activity context;
    private ArrayList<MenuItem> allItems;
    private final Fragment mFragment;
    private Frag_7Cart fragment;
    int count;


    public CustomDishCart_Backup(Activity context, Fragment fragment,
                                 Frag_7Cart fragment_cart,
                                 ArrayList<MenuItem> allItems)
    {
        super(context, R.layout.cart_list_item, allItems);
        this.context=context;
        this.allItems = allItems;
        this.mFragment=fragment;
        this.fragment=fragment_cart;

    }

    /**
     * Inflates a new row every time and ignores the recycled view; returns null for extrabind 1
     * without hasSubExtras and for any other extrabind value.
     */
    public View getView(final int position, View view, final ViewGroup parent) {

        LayoutInflater inflater = context.getLayoutInflater();
        MenuItem item = allItems.get(position);
        final int mFlag = item.menu_occurence;
        View rowView = null;

        if (item != null){
            /**
             * extrabind 1: the item has extras attached
             */
            if(item.extrabind == 1){
                /**
                 * Then check whether Extra is actually Present or not...
                 */
                if(item.hasSubExtras){
                    rowView = inflater.inflate(R.layout.cart_list_item1, null, true);
                    TextView name = (TextView) rowView.findViewById(R.id.thisCartName1);
                    TextView quantity = (TextView) rowView.findViewById(R.id.thisCartQuantity);
                    TextView price = (TextView) rowView.findViewById(R.id.thisCartPrice1);
                    TextView exname = (TextView) rowView.findViewById(R.id.cartExtraName);

                    Log.i(ct,"Count is: "+item.count);
                    Log.i(ct,"menu_price is: "+item.menu_price);

                    double mRes = 0.0;

                    // Worked example: one extra at "0.75", menu_price "3.00" and count 2 give
                    // (0.75 + 3.00) × 2 = 7.5, shown as £7.50. A null or non-numeric price string
                    // makes parseDouble throw.
                    for(int i=0; i<item.selectedExtrasAttached.size(); i++){
                        mRes = mRes + Double.parseDouble(item.selectedExtrasAttached.get(i).exitem_price);
                    }
                    Log.e(ct,"Price calcualted from extras is: "+mRes);
                    mRes = mRes + Double.parseDouble(item.menu_price);
                    Log.d(ct,"Price just count+menu_price: "+mRes);

                    mRes = mRes * item.count;
                    Log.d(ct,"Price after count+menu_price: "+mRes);

                    // Formats with the device's default locale, so the decimal separator can
                    // differ from the point used by CustomDishCart's dialogs.
                    String formattedPrice = String.format("%.2f", mRes);



                    ArrayList<String > extraNames = new ArrayList<String>();

                    // Requires at least one selected extra; an empty list throws
                    // IndexOutOfBoundsException.
                    extraNames.add(item.selectedExtrasAttached.get(0).exitem_name);
                    String mCartExtraName = item.selectedExtrasAttached.get(0).exitem_name;
                    String mCartExtraID = item.selectedExtrasAttached.get(0).exitem_id;


                    // Later names get a ", " prefix and are appended after the first, so extras X
                    // and Y appear as "X, Y".
                    for(int i = 1; i < item.selectedExtrasAttached.size(); i++){
                        extraNames.add(", "+item.selectedExtrasAttached.get(i).exitem_name);
                    }

                    if(!extraNames.isEmpty()) {
                        for (int i = 1; i < extraNames.size(); i++) {
                            mCartExtraName = mCartExtraName + extraNames.get(i);
                        }
                    }



                    name.setText(item.menu_name);
                    quantity.setText(""+item.count);
                    price.setText(""+"£"+formattedPrice);
                    exname.setText(mCartExtraName);

                    Log.d("CarCelCheck","It has extras");
                }
            }
            else if(item.extrabind == 0){
                /**
                 * This menu item does not have any extras attached to it...
                 */
                rowView = inflater.inflate(R.layout.cart_list_item, null, true);
                TextView name = (TextView) rowView.findViewById(R.id.thisCartName);
                TextView price = (TextView) rowView.findViewById(R.id.thisCartPrice);
                TextView quantity = (TextView)rowView.findViewById(R.id.thisCartQuantity);

                // Plain items show menu_occurence as their quantity, while the extras rows above
                // show count.
                quantity.setText(String.valueOf(item.menu_occurence));

                name.setText(item.menu_name);

                double mRes = item.menu_occurence * Double.parseDouble(item.menu_price);

                Log.i("ItemPrice1",String.valueOf(mRes));
                Log.i("ItemPrice2",String.valueOf(Math.round(mRes)));


                String formattedPrice = String.format("%.2f", mRes);


                price.setText(""+"£"+formattedPrice);

                Log.d("CarCelCheck","It do not has any extras");
            }
            else{
                // Any extrabind other than 0 or 1 leaves rowView null, and that null is what
                // getView returns.
                Log.e(ct,"It has no SubExtras attached!");
            }
        }
        else{
            Log.d(ct,"i is false. Something is wrong");
        }

        return rowView;

    }

}
