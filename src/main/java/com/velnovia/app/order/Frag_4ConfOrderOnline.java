/*
 * Shows the order summary for an online order and totals it before payment. newInstance packs the
 * items, order type, times, notes, address and customer details into the arguments bundle.
 * onViewCreated reads them back, along with discount and minimum-order values from shared
 * preferences, and fills the header views. showDetailsofItems then sums the item prices into
 * shownItems and calls showPrice, which sets the discount fields and totalPricetoSend. The payment
 * button hands these values to Frag_5PaymentOrderOnline. shownItems and distinctItems are rebuilt
 * on every showDetailsofItems call, and onPause empties shownItems so that onResume can build it
 * again.
 */
package com.velnovia.app.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velnovia.app.AppConstant;
import com.velnovia.app.R;
import com.velnovia.app.adapter.CustomOrderDetailAdapter;
import com.velnovia.app.fragment.HomeFragment;
import com.velnovia.app.model.MenuItem;
import com.velnovia.app.utils.CustomSharedPrefrence;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class Frag_4ConfOrderOnline extends Fragment{

    /**
     * Bundle keys written by newInstance and read in onViewCreated, so both sides must use the
     * same constants.
     */
    static public String ALLITEMTAG = "allItems";
    static public String INSTRUCTIONS = "instructions";
    static public String ORDTYPETAG = "ordertype";
    static public String DELTIMETAG = "deliveryTime";
    static public String COLTIMETAG = "collectionTime";
    static public String ADDRTAG = "address";
    CustomOrderDetailAdapter adapter1;
    ListView allitems;
    Fragment fragment = null;
    TextView spInstr, completeInfoDisp, requestDisp, subtotalDisp, deliveryChargeTxt, discountTxt, totalPrice, delAddressDisp;
    RelativeLayout deliverychargeLayout, gotoPaymentScr, addRemoveItems, ifDetailCollecRelLay;
    public String ct = "CT-4ConfOO";
    public String fetchedAddress1, fetchedAddress2, fetchedAddress3, fetchedAddress4;
    /**
     * Set by showPrice on every run: the discount as a '.'-decimal string or "0", and its label.
     * Both are passed on to the payment screen.
     */
    public String discountifExist, discountifExistText;
    /**
     * Unrounded total from the last showPrice run, or 0.00 when the subtotal is zero. The payment
     * button rounds it to cents before passing it on.
     */
    public double totalPricetoSend;
    /**
     * Discount cut down to two decimals, so the total subtracts exactly the amount shown in
     * discountTxt.
     */
    public double truncatedDiscount;
    Button goBackDOO;
    CustomSharedPrefrence sp;
    /**
     * Replaced by the bundle's list in onViewCreated. Pricing, the cart screen and the payment
     * screen all read this same list.
     */
    ArrayList<MenuItem> fetchedItems = new ArrayList<MenuItem>();
    ArrayList<MenuItem> addedToMainStream = new ArrayList<MenuItem>();
    public String fetchedInstruction, fetchedOrderType, fetchedDeliveryTime, fetchedCollectionTime;
    Toolbar toolbar;
    android.widget.TextView tv_header;
    ImageView iv_appName;
    /**
     * Shared-preference keys for the minimum-order thresholds and discount percentages. showPrice
     * parses the stored strings with Double.parseDouble, so they must hold numbers.
     */
    public String DELMINORDERKEY = "DelMinOrder";
    public String DELDISCKEY = "DelDiscount";
    public String COLMINORDERKEY = "ColMinOrder";
    public String COLDISCKEY = "ColDiscount";

    public static String FNAMETAG = "firstName";
    public String fetchedFName;
    public static String LNAMETAG = "lastName";
    public String fetchedLName;
    public static String EMAILTAG = "email";
    public String fetchedEmail;
    public static String CELLTAG = "cellno";
    public String fetchedCellNo;

    /**
     * Untruncated discount from the last showPrice run. It is reset to 0 when the order is below
     * its minimum.
     */
    double discountAmount = 0;
    AppConstant base = new AppConstant();

    public static String INSTRTEXT = "instrText";
    /**
     * Loaded from preferences in onViewCreated before any call to showPrice, which parses them.
     */
    public String delDisc, colDisc, delMin, colMin;

    /**
     * Stores every value under its own key. city goes under ADDR3TAG and postalcode under
     * ADDR4TAG, and order_notesValue is stored as INSTRUCTIONS, the value this screen displays.
     */
    public static Frag_4ConfOrderOnline newInstance(String order_notesValue, ArrayList<MenuItem> allSelectedItems, String orderType, String delivTime, String collTime, String instructionText, String address1, String address2, String city, String postalcode, String fName, String lName, String emailName, String cellName){
        Frag_4ConfOrderOnline fragment = new Frag_4ConfOrderOnline();
        AppConstant appConstant = new AppConstant();
        Bundle args = new Bundle();
        // putParcelableArrayList compiles only because MenuItem is Parcelable, so the list
        // survives inside the arguments bundle.
        args.putParcelableArrayList(ALLITEMTAG, allSelectedItems);
        args.putString(ORDTYPETAG, orderType);
        args.putString(INSTRUCTIONS, order_notesValue);
        args.putString(DELTIMETAG, delivTime);
        args.putString(COLTIMETAG, collTime);

        //For Address//
        args.putString(INSTRTEXT, instructionText);
        args.putString(AppConstant.ADDR1TAG, address1);
        args.putString(AppConstant.ADDR2TAG, address2);
        args.putString(AppConstant.ADDR3TAG, city);
        args.putString(AppConstant.ADDR4TAG, postalcode);
        //For Name
        args.putString(FNAMETAG, fName);
        args.putString(LNAMETAG, lName);
        args.putString(EMAILTAG, emailName);
        args.putString(CELLTAG, cellName);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.frag_conf_order_online, container, false);

        gotoPaymentScr = (RelativeLayout)view.findViewById(R.id.gotoPaymentScr);
        deliverychargeLayout = (RelativeLayout)view.findViewById(R.id.deliverychargeLayout);
        allitems = (ListView)view.findViewById(R.id.allitems);
        spInstr = (TextView)view.findViewById(R.id.spInstr);
        requestDisp = (TextView)view.findViewById(R.id.requestDisp);
        completeInfoDisp = (TextView)view.findViewById(R.id.completeInfoDisp);
        addRemoveItems = (RelativeLayout)view.findViewById(R.id.addRemoveItems);

        deliveryChargeTxt = (TextView)view.findViewById(R.id.deliveryChargeTxt);
        discountTxt = (TextView)view.findViewById(R.id.discountTxt);
        subtotalDisp = (TextView)view.findViewById(R.id.subtotalDisp);
        totalPrice = (TextView)view.findViewById(R.id.totalPrice);
        // sp must be assigned here, since onViewCreated reads the discount and minimum values from
        // it straight away.
        sp = CustomSharedPrefrence.getInstance(getActivity());

        ifDetailCollecRelLay = (RelativeLayout)view.findViewById(R.id.ifDetailCollecRelLay);
        delAddressDisp = (TextView)view.findViewById(R.id.delAddressDisp);

        // The toolbar belongs to the host activity, so the activity layout must contain
        // R.id.toolbar. Its app-name image is hidden and the header text is replaced.
        toolbar=(Toolbar) getActivity().findViewById(R.id.toolbar);
        tv_header=(android.widget.TextView) toolbar.findViewById(R.id.tv_header);
        iv_appName=(ImageView) toolbar.findViewById(R.id.app_name);
        iv_appName.setVisibility(View.GONE);
        tv_header.setText("ORDER SUMMARY");

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Getting user's set discounts and minimum orders
        delDisc = sp.getData(DELDISCKEY);
        colDisc = sp.getData(COLDISCKEY);
        delMin = sp.getData(DELMINORDERKEY);
        colMin = sp.getData(COLMINORDERKEY);

        // Listens for the "cart-Fragment" action. Each registration is paired with the unregister
        // call in onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter("cart-Fragment"));

        // With no arguments, fetchedItems stays the empty list created with the field, so no
        // pricing runs.
        if (getArguments() != null) {
            fetchedItems = getArguments().getParcelableArrayList(ALLITEMTAG);
            fetchedInstruction = getArguments().getString(INSTRUCTIONS);
            fetchedOrderType = getArguments().getString(ORDTYPETAG);
            Log.d(ct, "Fetched fetchedOrderType Text is: " + fetchedOrderType);
            fetchedDeliveryTime = getArguments().getString(DELTIMETAG);
            Log.d(ct, "Fetched fetchedDeliveryTime Text is: " + fetchedDeliveryTime);
            fetchedCollectionTime = getArguments().getString(COLTIMETAG);
            Log.d(ct, "Fetched fetchedCollectionTime Text is: " + fetchedCollectionTime);

            //Code for Fetching complete Address
            fetchedAddress1 = getArguments().getString(AppConstant.ADDR1TAG);
            Log.d(ct, "Fetched fetchedAddress1 Text is: " + fetchedAddress1);
            fetchedAddress2 = getArguments().getString(AppConstant.ADDR2TAG);
            Log.d(ct, "Fetched fetchedAddress2 Text is: " + fetchedAddress2);
            fetchedAddress3 = getArguments().getString(AppConstant.ADDR3TAG);
            Log.d(ct, "Fetched fetchedAddress3 Text is: " + fetchedAddress3);
            fetchedAddress4 = getArguments().getString(AppConstant.ADDR4TAG);
            Log.d(ct, "Fetched fetchedAddress4 Text is: " + fetchedAddress4);

            // The order type must be non-null here. "0" takes the delivery path and "1" the
            // collection path; any other value leaves both layouts as inflated.
            if(fetchedOrderType.equals("0")){
                requestDisp.setText("Delivery request");
                deliverychargeLayout.setVisibility(View.VISIBLE);
                // Shows the raw stored delivery price. showPrice adds the same value to the total
                // only when it is non-empty.
                deliveryChargeTxt.setText("£" + sp.getData("delivery_price"));
                // This percentage is temporary: showPrice replaces it with the discount amount, or
                // with "0%" below the minimum.
                discountTxt.setText(delDisc + "%");

                ifDetailCollecRelLay.setVisibility(View.VISIBLE);
                // Only the first three address parts are shown; fetchedAddress4 is still passed on
                // to the payment screen.
                delAddressDisp.setText(fetchedAddress1 + "\n" + fetchedAddress2 + "\n" + fetchedAddress3);


            }else if(fetchedOrderType.equals("1")){
                requestDisp.setText("Collection");
                discountTxt.setText(colDisc + "%");

                ifDetailCollecRelLay.setVisibility(View.GONE);

                deliverychargeLayout.setVisibility(View.GONE);


            }

            //Fetching all basic info
            fetchedFName = getArguments().getString(FNAMETAG);
            Log.d(ct, "Fetched fetchedAddress Text is: " + fetchedFName);
            fetchedLName = getArguments().getString(LNAMETAG);
            Log.d(ct, "Fetched fetchedAddress Text is: " + fetchedLName);
            fetchedEmail = getArguments().getString(EMAILTAG);
            Log.d(ct, "Fetched fetchedAddress Text is: " + fetchedEmail);
            fetchedCellNo = getArguments().getString(CELLTAG);
            Log.d(ct, "Fetched fetchedAddress Text is: " + fetchedCellNo);

            //Fetched Instruction Text from past Screen
            if(fetchedInstruction.equals("")){
                spInstr.setText("None");
            } else {
                spInstr.setText(fetchedInstruction);
            }
            Log.d(ct, "Fetched Instruction Text is: " + fetchedInstruction);

            // Pricing runs only when items exist, so with an empty list the price views keep their
            // layout text.
            if(fetchedItems.isEmpty()){
                //Nothing
            } else {
                showDetailsofItems();
            }
        }

        // Opens the cart on the same list object. Adding it to the back stack lets Back return
        // here, and onResume then reprices the list.
        addRemoveItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment = Frag_7Cart.newInstance(fetchedItems, false);
                if (fragment != null) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            }
        });

        gotoPaymentScr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With an empty cart, the button hides itself, the earlier order screen's shared
                // instance is told to clear, and the home screen is shown.
                if (fetchedItems.isEmpty()) {
                    Toast.makeText(getActivity(), "You don't have items in Cart!", Toast.LENGTH_SHORT).show();
                    gotoPaymentScr.setVisibility(View.GONE);
                    emptyFragmentStack();

                } else {

                //Round total price to two decimals//
                DecimalFormat f = new DecimalFormat("#0.00");
                // Rounds half-up to cents for the payment screen; for example 20.456 becomes
                // 20.46.
                BigDecimal bd = new BigDecimal(totalPricetoSend);
                bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
                double truncatedDouble = bd.doubleValue();
                Log.d(ct, "Fetched value form TotalPrice TextView is: " + totalPricetoSend);
                Log.d(ct, "Cutted value is: " + f.format(totalPricetoSend));
                Log.d(ct, "truncatedDouble value is: " + truncatedDouble);
                Log.d(ct, "Discount if Exist: " + discountifExist);

                //Get Subtotal from Screen//
                String subtotal = subtotalDisp.getText().toString();

                //Fetch Prices//
                String delPrice = deliveryChargeTxt.getText().toString();

                Log.d(ct, "Coming from previous :## " + subtotal);

                // Arguments are positional, so their order must match
                // Frag_5PaymentOrderOnline.newInstance exactly.
                fragment = Frag_5PaymentOrderOnline.newInstance(fetchedItems, fetchedOrderType, fetchedDeliveryTime, fetchedCollectionTime, fetchedInstruction, fetchedAddress1, fetchedAddress2, fetchedAddress3, fetchedAddress4, fetchedFName, fetchedLName, fetchedEmail, fetchedCellNo, truncatedDouble, discountifExist, discountifExistText, subtotal, delPrice);
                if (fragment != null) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }

            }

            }
        });
    }

    @Override
    public void onResume() {
        Log.e(ct, "Resumed!");
        // onResume also runs right after onViewCreated, so the list is built twice on first
        // display. showDetailsofItems clears its lists first, which keeps entries from being
        // duplicated.
        if(fetchedItems.isEmpty() ){
            //Nothing
        } else {
            showDetailsofItems();
        }
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Matches the registerReceiver call in onViewCreated, so a recreated view does not leave a
        // second receiver registered.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        Log.e(ct, "Paused!");
        // shownItems is emptied on pause and rebuilt by showDetailsofItems on resume.
        if(shownItems.isEmpty()){
            //Nothing to clear
        } else {
            shownItems.clear();
        }
        super.onPause();
    }

    public void emptyFragmentStack() {
        // Asks the shared Frag_1OrderOnline instance to clear its state before the home screen
        // replaces this one.
        Frag_1OrderOnline.getInstance().clearEverything();
        replaceFragment(new HomeFragment());
    }

    /**
     * Swaps the content_frame fragment and adds it to the back stack. A null fragment does
     * nothing.
     */
    public void replaceFragment(Fragment fragment) {

        if (fragment != null) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    /**
     * Rebuilds shownItems from fetchedItems, sums their prices for showPrice and sets a fresh
     * adapter. It must run after onViewCreated has set fetchedOrderType and the discount values.
     */
    public void showDetailsofItems() {
        // The previous adapter is emptied before shownItems is refilled for the new one.
        if(adapter1 != null) {
            adapter1.clear();
            adapter1.notifyDataSetChanged();
        }

        if(shownItems.isEmpty()){
            //Nothing
        }else{
            shownItems.clear();
        }

        if(distinctItems.isEmpty()){
            //Nothing
        }else{
            distinctItems.clear();
        }
        DecimalFormat f = new DecimalFormat("#0.00");
        double finalPrice = 0.0;

        Log.d(ct, "Length of Fetched Contents is: " + fetchedItems.size());
        // Items with extrabind 0 cost menu_occurence × price. Items with extrabind 1 cost (price +
        // each extra's price) × count; for example, price 4.50 with extras 0.50 and 1.00 and count
        // 2 gives 12.00. Other extrabind values are neither shown nor priced.
        for(int i = 0; i<fetchedItems.size(); i++){
            //check extrabind

            if (fetchedItems.get(i).extrabind==0) {
                shownItems.add(fetchedItems.get(i));
                // menu_price is a string and must parse as a number, or Double.parseDouble throws.
                double actualPrice = fetchedItems.get(i).menu_occurence * Double.parseDouble(fetchedItems.get(i).menu_price);
                finalPrice = finalPrice + actualPrice;


            } else if(fetchedItems.get(i).extrabind==1){

                double extrasTotal = 0.0;
                for(int j = 0; j < fetchedItems.get(i).selectedExtrasAttached.size(); j++){
                    extrasTotal = extrasTotal + Double.parseDouble(fetchedItems.get(i).selectedExtrasAttached.get(j).exitem_price);
                }

                Log.e(ct, "Price calcualted from extras is: " + extrasTotal);
                double actualPrice = (Double.parseDouble(fetchedItems.get(i).menu_price) + extrasTotal) * fetchedItems.get(i).count;
                finalPrice = finalPrice + actualPrice;

                shownItems.add(fetchedItems.get(i));
            }
        }
        if(fetchedItems.isEmpty()){
            showPrice(0);
        } else {
            // Rounds the sum to cents before pricing; for example 23.456 × 100 = 2345.6, which
            // rounds to 2346 and gives 23.46.
            showPrice(Math.round(finalPrice*100.0)/100.0);
        }

        // Entries from distinctItems are appended only after showPrice has run, so they appear in the
        // list without adding to the subtotal.
        if(distinctItems.isEmpty()){
            //Do Nothing
        } else {
            for(int loop = 0; loop < distinctItems.size(); loop++){
                shownItems.add(distinctItems.get(loop));
            }
        }


        // A new adapter over shownItems replaces the old one on every rebuild.
        adapter1 = new CustomOrderDetailAdapter(getActivity(), shownItems, this, "ConfirmOrder");
        allitems.setAdapter(adapter1);
    }

    /**
     * Counts the entries for which MenuItem.equals returns true against the given item. What
     * counts as equal therefore depends on that class.
     */
    public int countNumberEqual(ArrayList<MenuItem> arrayList, MenuItem itemToCheck){
        int count = 0;

        for(MenuItem i : arrayList){
            if(i.equals(itemToCheck)){
                count += 1;
            }
        }

        return count;
    }

    /**
     * Filled only through checkVarandAdd(MenuItem). showDetailsofItems clears it at the start of
     * each rebuild.
     */
    ArrayList<MenuItem> distinctItems = new ArrayList<MenuItem>();
    /**
     * Adds at most one entry per menu_id to distinctItems. A repeated id returns without change.
     */
    public void checkVarandAdd(MenuItem menuItem){

        String menuID = menuItem.menu_id;
        Log.i("SingleItemtoCart", "Occurence of this Item is: " + countNumberEqual(fetchedItems, menuItem));

        // The first item is added without a check; later items are matched by menu_id string
        // equality.
        if(distinctItems.isEmpty()){
            Log.e("SingleItemtoCart", "Dummy is Empty");
            distinctItems.add(menuItem);
        } else {
            Log.e(ct, "DummyCount is: " + distinctItems.size());
            if(distinctItems.size()>0){
                for(int i = 0; i < distinctItems.size(); i++){
                    if(distinctItems.get(i).menu_id.equals(menuID)){
                        Log.e("SingleItemtoCart", "Item is already in Dummy List");
                        return;
                    }
                }

                if(distinctItems.get(0).menu_id.equals(menuID)){
                    Log.i("SingleItemtoCart", "Item is already in list!");
                } else {
                    Log.i("SingleItemtoCart", "Item is NOT in list!");
                    distinctItems.add(menuItem);
                }
            }
        }
    }

    /**
     * The adapter's backing list. showDetailsofItems and checkVarandAdd(String) fill it, and
     * onPause empties it.
     */
    public ArrayList<MenuItem> shownItems = new ArrayList<MenuItem>();

    /**
     * Logs only the "message" extra of each broadcast it receives; the screen state does not
     * change.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");
            Log.d("receiver", "Got message: " + message);
        }
    };

    /**
     * Counts the fetchedItems entries with this menu_id and appends one summary row to shownItems,
     * named "count x name" and priced count × price. For example, three entries at 2.50 give "3 x
     * name" at "7.50" with menu_occurence 3. The last match supplies the name and price.
     */
    public void checkVarandAdd(String menuID){
        DecimalFormat f = new DecimalFormat("#0.00");
        Log.e("checkVarandAdd", "Started!");
        Log.i("checkVarandAdd", "Value fetched is: " + menuID);

        int count = 0;
        String menu_id = null, menu_name = null, menu_price = null;
        for(int i = 0; i < fetchedItems.size(); i++){
            if(fetchedItems.get(i).menu_id.contentEquals(menuID)){
                menu_id = fetchedItems.get(i).menu_id;
                menu_name = fetchedItems.get(i).menu_name;
                menu_price = fetchedItems.get(i).menu_price;
                count = count + 1;
            }
        }

        Log.i("checkVarandAdd", "Occurences get are: " + count);

        MenuItem addThis = new MenuItem(menu_id, count + " x " + menu_name, String.valueOf(f.format(count * Double.parseDouble(menu_price))));
        addThis.menu_occurence = count;
        shownItems.add(addThis);

        Log.i("checkVarandAdd", "Item Added!");
    }

    /**
     * Compares ids as integers, so "07" matches "7", and every id must be numeric. An empty
     * shownItems returns false.
     */
    public Boolean checkIfAlreadyPresent(String menuID){

        Boolean isPresent = false;
        Log.i("checkIfAlreadyPresent", "Calling Function!");
        Log.i("checkIfAlreadyPresent", "ID for checking is: " + menuID);
        for(int z = 0; z < shownItems.size(); z++) {
            if (Integer.valueOf(shownItems.get(z).menu_id).equals(Integer.valueOf(menuID))) {
                isPresent = true;
                break;

            } else {
                isPresent = false;
            }
        }

        Log.d("checkIfAlreadyPresent", "Is ALDREADY in List: " + isPresent);
        return isPresent;
    }

    /**
     * Writes the subtotal, then sets the discount, its text and label, truncatedDiscount and
     * totalPricetoSend from the order type. The order type, thresholds and percentages must
     * already be loaded.
     */
    public void showPrice(double totalSelectedItems){

        Log.i("PriceTager", "Total Price is: " + totalSelectedItems);
        DecimalFormat f = new DecimalFormat("#0.00");
        BigDecimal bd = new BigDecimal(totalSelectedItems);
        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        double truncatedDouble = bd.doubleValue();

        subtotalDisp.setText("£" + f.format(totalSelectedItems));

        if( fetchedOrderType.equals("0")){

            // The discount applies only above the minimum, not at it. For example, subtotal 30
            // with minimum 20 and 10% gives a discount of 3.00.
            if(totalSelectedItems > Double.parseDouble(delMin)){

                discountAmount = totalSelectedItems * (Double.parseDouble(delDisc) / 100);
                Log.i(ct, "Discount Price:1 " + discountAmount);
                Log.i(ct, "Discount Price:2 " + discountAmount);

                //Discount is rounded down to two decimals
                DecimalFormat df = new DecimalFormat("#.##");
                // Rounding mode DOWN cuts the value, so 2.567 shows as 2.56. The "#.##" pattern
                // also drops trailing zeros, so 3.0 shows as 3.
                df.setRoundingMode(RoundingMode.DOWN);
                discountTxt.setText("-£" + df.format(discountAmount));
                // The truncated value is kept as a number, so the total subtracts exactly the
                // amount shown. Read back and passed on with '.', whatever the device's locale.
                df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
                truncatedDiscount = Double.parseDouble(df.format(discountAmount));

                discountifExist = String.valueOf(df.format(discountAmount));
                discountifExistText = "Delivery (" + delDisc + "% off on orders over £" + delMin + ")";

            } else{

                // Below the minimum, every discount field is reset so that values from an earlier
                // larger order do not carry over.
                discountAmount = 0;
                truncatedDiscount = 0;
                discountTxt.setText("0%");
                discountifExist = "0";
                discountifExistText = "Delivery";

            }


        } else if(fetchedOrderType.equals("1")){

            // The same rule for collection orders, using the collection minimum and percentage.
            // fromTrunced is only logged.
            if(totalSelectedItems > Double.parseDouble(colMin)){
                discountAmount = totalSelectedItems * (Double.parseDouble(colDisc) / 100);

                BigDecimal truncedthis = new BigDecimal(discountAmount);
                truncedthis = truncedthis.setScale(2, BigDecimal.ROUND_HALF_UP);
                double fromTrunced = truncedthis.doubleValue();
                Log.i(ct, "For 1, it is: " + fromTrunced);

                Log.i(ct, "Discount Price:3 " + discountAmount);

                DecimalFormat df = new DecimalFormat("#.##");
                df.setRoundingMode(RoundingMode.DOWN);
                discountTxt.setText("-£" + df.format(discountAmount));
                df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
                truncatedDiscount = Double.parseDouble(df.format(discountAmount));
                discountifExist = String.valueOf(df.format(discountAmount));
                discountifExistText = "Collection (" + colDisc + "% off on orders over £" + colMin + ")";

            } else {
                discountAmount = 0;
                truncatedDiscount = 0;
                discountTxt.setText("0%");
                discountifExist = "0";
                discountifExistText = "Collection";
            }
        }

        //Add the delivery charge when one is set, to a delivery order
        double actualPrice;
        // The delivery charge is added only for delivery orders with a non-empty stored price. For
        // example, 30 − 3.00 + 2.50 gives 29.50.
        if(fetchedOrderType.equals("0") && !"".equals(sp.getData("delivery_price"))){
            double thisCharge = Double.parseDouble(sp.getData("delivery_price"));
            actualPrice = totalSelectedItems - truncatedDiscount + thisCharge;
        }else {
            actualPrice = totalSelectedItems - truncatedDiscount;
        }

        DecimalFormat dff = new DecimalFormat("#.##");
        dff.setRoundingMode(RoundingMode.DOWN);
        Log.d(ct, "Actual Price is: " + f.format(actualPrice));

        // An exact zero subtotal forces the total to 0.00 even for delivery. Otherwise the
        // displayed total is formatted to two places, while totalPricetoSend keeps the unrounded
        // value.
        if(totalSelectedItems == 0) {
            totalPrice.setText("£0.00");
            totalPricetoSend = 0.00;
        } else {
            BigDecimal bddd = new BigDecimal(actualPrice);
            bddd = bddd.setScale(2, BigDecimal.ROUND_HALF_UP);
            truncatedDouble = bddd.doubleValue();

            totalPrice.setText("£" + f.format(actualPrice));
            totalPricetoSend = actualPrice;
        }

    }

    /**
     * Needs adapter1, so it must be called only after showDetailsofItems has run at least once.
     */
    public void refreshStates(){
        adapter1.notifyDataSetChanged();
    }

    /**
     * Only the exact strings "Delivery" and "Collection" select a ready time; the match is
     * case-sensitive.
     */
    public void displayThis(String toDisplay, String futTime){

        String readyTime = null;
        if(toDisplay.equals("Delivery")){
            readyTime = "45-60 mins";
        } else if(toDisplay.equals("Collection")){
            readyTime = "20-30 mins";
        }
        completeInfoDisp.setText("Your order will be ready for " + toDisplay + " within " + readyTime );
    }
}
