/*
 * Renders cart rows and lets the user change or remove an entry through a bottom-sheet dialog.
 * getView picks a layout from extrabind: 1 with hasSubExtras gives the row with an extras line,
 * priced at (sum of extra prices + menu_price) × count, and 0 gives the plain row, priced at
 * menu_occurence × menu_price. Tapping a row opens the matching dialog, which edits a working
 * quantity in countDummy and writes it into the MenuItem only when Update or Remove is pressed,
 * then calls Frag_7Cart. The two item kinds keep their quantity in different fields, count and
 * menu_occurence, and each dialog touches only its own.
 */
package com.velnovia.app.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velnovia.app.R;
import com.velnovia.app.model.MenuItem;
import com.velnovia.app.order.Frag_7Cart;

import java.util.ArrayList;
import java.util.Locale;

public class CustomDishCart extends ArrayAdapter<MenuItem> {

    private String ct="CHECK_TAG_CartAdapter";

    private final Activity context;
    private ArrayList<MenuItem> allItems;
    private final Fragment mFragment;
    /**
     * Receives every update from both dialogs, so it must be non-null before any row is tapped.
     */
    private Frag_7Cart fragment;
    int count;
    /**
     * Working quantity of the open dialog, shared by both dialog kinds. Opening a dialog resets it
     * from the item, and the item gets the value only when Update is pressed.
     */
    private int countDummy;


    public CustomDishCart(Activity context, Fragment fragment,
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
     * A new row is inflated on every call and the recycled view is ignored. The method returns
     * null when extrabind is 1 but hasSubExtras is false, and when extrabind is neither 0 nor 1.
     */
    public View getView(final int position, View view, final ViewGroup parent) {

        LayoutInflater inflater = context.getLayoutInflater();
        final MenuItem item = allItems.get(position);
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

                    // Worked example: extras priced "0.50" and "1.00", menu_price "4.00" and count
                    // 2 give (1.50 + 4.00) × 2 = 11.0, shown as £11.00. Every price string goes
                    // through Double.parseDouble, so a null or non-numeric price throws.
                    double mRes = 0.0;

                    for(int i=0; i<item.selectedExtrasAttached.size(); i++){
                        mRes = mRes + Double.parseDouble(item.selectedExtrasAttached.get(i).exitem_price);
                    }
                    Log.e(ct,"Price calcualted from extras is: "+mRes);
                    mRes = mRes + Double.parseDouble(item.menu_price);
                    Log.d(ct,"Price just count+menu_price: "+mRes);

                    mRes = mRes * item.count;
                    Log.d(ct,"Price after count+menu_price: "+mRes);

                    // %.2f rounds half-up rather than truncating, so 7.499 shows
                    // as 7.50. This call uses the device's default locale; the dialog prices use
                    // Locale.US.
                    String formattedPrice = String.format("%.2f", mRes);



                    ArrayList<String > extraNames = new ArrayList<String>();

                    // hasSubExtras is taken to mean the list has at least one entry; an empty list
                    // throws IndexOutOfBoundsException here.
                    extraNames.add(item.selectedExtrasAttached.get(0).exitem_name);
                    String mCartExtraName = item.selectedExtrasAttached.get(0).exitem_name;
                    String mCartExtraID = item.selectedExtrasAttached.get(0).exitem_id;


                    // The first name stays bare and every later one gets a ", " prefix, so joining
                    // them turns names X, Y and Z into "X, Y, Z".
                    for(int i = 1; i < item.selectedExtrasAttached.size(); i++){
                        extraNames.add(", "+item.selectedExtrasAttached.get(i).exitem_name);
                    }

                    if(!extraNames.isEmpty()) {
                        for (int i = 1; i < extraNames.size(); i++) {
                            mCartExtraName = mCartExtraName + extraNames.get(i);
                        }
                    }

                    int mItemCount = item.count;

                    name.setText(item.menu_name);
                    quantity.setText(""+mItemCount);
                    price.setText(""+"£"+formattedPrice);
                    exname.setText(mCartExtraName);

                    // These copies are captured by the click listener, so the dialog opens with
                    // the values shown when this row was bound; the price already includes the
                    // pound sign.
                    String mItemName = item.menu_name;
                    String mItemPrice = "£"+formattedPrice;
                    int mItemQty = mItemCount;
                    String mItemExtra = mCartExtraName;

                    // The row area RL0 is the tap target that opens the edit dialog for items with
                    // extras.
                    RelativeLayout mItmExtraUp = (RelativeLayout) rowView.findViewById(R.id.RL0);
                    mItmExtraUp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showItemExtraBottomDialog(mItemName,
                                    mItemPrice,mItemQty,mItemExtra,item);
                        }
                    });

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

                name.setText(item.menu_name);
                // Plain items keep their quantity in menu_occurence, not count. Example: 3 ×
                // "2.50" gives 7.5, shown as £7.50.
                quantity.setText(String.valueOf(item.menu_occurence));

                double mRes = item.menu_occurence * Double.parseDouble(item.menu_price);

                Log.i("ItemPrice1",String.valueOf(mRes));
                Log.i("ItemPrice2",String.valueOf(Math.round(mRes)));


                String formattedPrice = String.format("%.2f", mRes);


                price.setText(""+"£"+formattedPrice);

                String mItemName = item.menu_name;
                String mItemPrice = "£"+formattedPrice;
                String mItemQty = String.valueOf(item.menu_occurence);

                // Same tap target id as in the extras layout, but here it opens the dialog for
                // items without extras.
                RelativeLayout mItmExtraUp1 = (RelativeLayout) rowView.findViewById(R.id.RL0);
                mItmExtraUp1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSingleItemBottomDialog(mItemName,
                                mItemPrice,mItemQty,item);
                    }
                });


                Log.d("CarCelCheck","It do not has any extras");
            }
            else{
                // Any extrabind other than 0 or 1 leaves rowView null.
                Log.e(ct,"It has no SubExtras attached!");
            }
        }
        else{
            Log.d(ct,"i is false. Something is wrong");
        }

        return rowView;

    }
    /**
     * Price of pc plain items, formatted with Locale.US so the decimal separator is always a
     * point; pc 3 and menu_price "1.20" give "£3.60", and pc 0 gives "£0.00".
     */
    private String priceCalcSingle(MenuItem item,int pc){
        double mRes = 0.0;
        mRes = pc * Double.parseDouble(item.menu_price);
        return ""+"£"+String.format(Locale.US, "%.2f", mRes);
    }

    /**
     * Same sum as the extras branch of getView but with pc in place of item.count, so the dialog
     * can preview a quantity before it is saved.
     */
    private String priceCalc(MenuItem item,int pc){
        double mRes = 0.0;
        for(int i=0; i<item.selectedExtrasAttached.size(); i++){
            mRes = mRes + Double.parseDouble(item.selectedExtrasAttached.get(i).exitem_price);
        }

        Log.e(ct,"Price calcualted from extras is: "+mRes);
        mRes = mRes + Double.parseDouble(item.menu_price);
        Log.d(ct,"Price just count+menu_price: "+mRes);
        mRes = mRes * pc;
        Log.d(ct,"Price after count+menu_price: "+mRes);
        return ""+"£"+String.format(Locale.US, "%.2f", mRes);
    }

    /**
     * Full-width bottom dialog for an item without extras. Minus stops at 1 and plus has no upper
     * limit, so only Remove can bring the quantity to 0. Closing by touching outside discards the
     * edited quantity, because the item is changed only in the Update and Remove handlers.
     */
    private void showSingleItemBottomDialog(String mItemName, String mItemPrice, String mItemQty,
                                            MenuItem item){
        final Dialog dialog = new Dialog(getContext(), R.style.BottomDialog);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.popup_dialog, null);
        dialog.setContentView(view);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Stretches the dialog content to the screen width; the params are set back on the view
        // just before show.
        layoutParams.width = getContext().getResources().getDisplayMetrics().widthPixels;
        TextView itemName = (TextView) view.findViewById(R.id.thisCartItemName);
        TextView itemPrice = (TextView) view.findViewById(R.id.itemPrice);
        TextView itemQuantity = (TextView) view.findViewById(R.id.thisCartItemQuantity);
        Button ivPlus = (Button) view.findViewById(R.id.iv_plus);
        Button ivMinus = (Button)view.findViewById(R.id.iv_minus);
        RelativeLayout btnUpdate = (RelativeLayout) view.findViewById(R.id.btnUpdate);

        TextView btnRemoveOrderItem = (TextView) view.findViewById(R.id.btnRemoveItem);

        itemName.setText(mItemName);
        itemPrice.setText(mItemPrice);
        itemQuantity.setText(String.valueOf(mItemQty));

        // Seeds the working quantity from menu_occurence, the field getView used to price this
        // row.
        countDummy = item.getMenu_occurence();

        ivMinus.setOnClickListener(v -> {

            if(countDummy > 1){
                countDummy = countDummy - 1;
            }

            itemQuantity.setText(String.valueOf(countDummy));
            itemPrice.setText(priceCalcSingle(item,countDummy));
        });

        ivPlus.setOnClickListener(v -> {

            countDummy = countDummy + 1;

            itemQuantity.setText(String.valueOf(countDummy));
            itemPrice.setText(priceCalcSingle(item,countDummy));
        });

        btnUpdate.setOnClickListener(v -> {
            // The new quantity is written before the fragment is called, so the fragment reads it
            // from the item.
            item.setMenu_occurence(countDummy);
            fragment.updateEntireItemForSingle(item);
            dialog.dismiss();
        });
        btnRemoveOrderItem.setOnClickListener(v -> {
            // A quantity of 0 is how removal reaches the fragment; the price set on the next line
            // is visible only until the dialog is dismissed.
            item.setMenu_occurence(0);
            itemPrice.setText(priceCalcSingle(item, 0));
            fragment.updateEntireItemForSingle(item);
            dialog.dismiss();
        });

        view.setLayoutParams(layoutParams);
        // Anchors the window at the bottom of the screen and applies the dialog's slide animation
        // style.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.show();
    }

    /**
     * Same flow as the single-item dialog, but it also shows the extras line, seeds and saves
     * through count, prices with priceCalc and reports through updateEntireItem.
     */
    private void showItemExtraBottomDialog(String mItemName, String mItemPrice,
                                          final int mItemQty,
                                          String mItemExtra,
                                          MenuItem item){
        final Dialog dialog = new Dialog(getContext(), R.style.BottomDialog);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.popup_dialog_extra, null);
        dialog.setContentView(view);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = getContext().getResources().getDisplayMetrics().widthPixels;
        TextView itemName = (TextView) view.findViewById(R.id.itemName);
        TextView itemPrice = (TextView) view.findViewById(R.id.itemPrice);
        TextView itemQuantity = (TextView) view.findViewById(R.id.itemQuantity);
        TextView itemExtraName = (TextView) view.findViewById(R.id.itemExtra);
        Button ivPlus = (Button) view.findViewById(R.id.iv_plus);
        Button ivMinus = (Button)view.findViewById(R.id.iv_minus);
        RelativeLayout btnUpdate = (RelativeLayout) view.findViewById(R.id.btnUpdate);
        TextView btnRemoveOrderItem = (TextView) view.findViewById(R.id.btnRemoveOrderItem);

        itemName.setText(mItemName);
        itemPrice.setText(mItemPrice);
        itemQuantity.setText(String.valueOf(mItemQty));
        itemExtraName.setText(mItemExtra);
        // Seeds from count, the field the extras branch of getView multiplies by.
        countDummy = item.getCount();

        ivMinus.setOnClickListener(v -> {

            if(countDummy > 1){
                countDummy = countDummy - 1;
            }

            itemQuantity.setText(String.valueOf(countDummy));
            itemPrice.setText(priceCalc(item,countDummy));
        });

        ivPlus.setOnClickListener(v -> {

            countDummy = countDummy + 1;

            itemQuantity.setText(String.valueOf(countDummy));
            itemPrice.setText(priceCalc(item,countDummy));
        });

        btnUpdate.setOnClickListener(v -> {
            item.setCount(countDummy);
            fragment.updateEntireItem(item);
            dialog.dismiss();
        });
        btnRemoveOrderItem.setOnClickListener(v -> {
            // As in the single-item dialog, a count of 0 is what tells the fragment to remove the
            // item.
            item.setCount(0);
            itemPrice.setText(priceCalc(item, 0));
            fragment.updateEntireItem(item);
            dialog.dismiss();
        });

        view.setLayoutParams(layoutParams);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.show();
    }
}
