/*
 * Shows the basket. A list of MenuItem entries arrives through newInstance and is held in
 * fetchedMenu; showDetailsofItems copies it into shownItems for a CustomDishCart adapter, and
 * setButtonPrice then writes the subtotal, discount and total. The adapter calls back into the
 * delete and update methods, which change fetchedMenu, rebuild the rows, broadcast a
 * "cart-Fragment" intent with the item name and reprice. A promo code is posted with Volley; when
 * the server answers "200" and the user taps "Use", couponRate is applied to every later
 * repricing. The save button will not go on while any entry is "Deactivated", and then either
 * forwards the cart and discounted total or pops the back stack.
 */
package com.velnovia.app.order;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.velnovia.app.AppConstant;
import com.velnovia.app.R;
import com.velnovia.app.Singleton;
import com.velnovia.app.adapter.CustomDishCart;
import com.velnovia.app.fragment.OrderCategoryList;
import com.velnovia.app.model.ExtraItems;
import com.velnovia.app.model.MenuItem;
import com.velnovia.app.model.SubExtraItems;
import com.velnovia.app.utils.CustomSharedPrefrence;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Create it through newInstance, because onViewCreated reads the list and the flag from the
 * arguments bundle and calls isEmpty on that bundle directly.
 */
public class Frag_7Cart extends Fragment {

    EditText et_promo_code;
    TextView tv_check_promoCode;
    ImageView iv_back;
    RelativeLayout saveBtn;
    RelativeLayout rl_update_basket;
    Button orderDisplayBtn;
    TextView tv_header;
    TextView tv_subtotal;
    TextView tv_discount;
    /**
     * Total forwarded to Frag_2DeliveryOrderOnline, less any coupon taken; it is updated by
     * setButtonPrice and by the coupon's "Use".
     */
    public double finalTotalPrices;
    TextView tv_totalPrice;
    ListView cartItemsList;
    /**
     * Rows shown by adapter1: cart entries followed by distinctItems.
     */
    public ArrayList<MenuItem> shownItems = new ArrayList<>();
    CustomSharedPrefrence sp;
    /**
     * Empty means no coupon has been taken. "Use" in couponExist sets it, and from then on the
     * promo button shows "Coupon already used!" instead of checking a new code.
     */
    public String sendCoupon = "";
    /**
     * Second item list, filled by setCountofSingleItem, addSingleItem, updateSingleItems and
     * getandSetwithExtras. Pricing, display and makeMeGlobal all read fetchedMenu instead, so
     * changes here do not reach the shown totals.
     */
    ArrayList<MenuItem> getandSetItems = new ArrayList<>();
    /**
     * Reused by the update-basket click to hold the OrderCategoryList it opens.
     */
    Fragment fragment = null;
    Toolbar toolbar;
    public String ct = "CT-7Cart"; //ClassTag
    /**
     * Bundle key shared by newInstance, which stores the list under it, and onViewCreated, which
     * reads it back.
     */
    public static String ALLITEMTAG = "allItems";
    /**
     * Bundle key for the flag that onViewCreated reads into isMovingNext.
     */
    public static String MOVETAG = "movenext";
    /**
     * Unboxed in the save click. True forwards to Frag_2DeliveryOrderOnline and false just pops
     * the back stack.
     */
    public Boolean isMovingNext;
    String cto = "STCT_" + getClass().getSimpleName();
    /**
     * The cart itself. setButtonPrice prices from it, showDetailsofItems displays it, and
     * makeMeGlobal hands it to the Singleton.
     */
    ArrayList<MenuItem> fetchedMenu = new ArrayList<>();
    ArrayList<SubExtraItems> fetchedSubItems = new ArrayList<>();
    /**
     * adapter is only set by populateList, over fetchedMenu itself. adapter1 is replaced on each
     * showDetailsofItems call, over shownItems.
     */
    CustomDishCart adapter, adapter1;
    private static final String COUPON_CODE_URL = AppConstant.base_URL + "verify_coupon";
    /**
     * Name of the single form parameter posted to COUPON_CODE_URL.
     */
    public static final String KEY_CODE = "coupon_code";
    /**
     * Keys read from the "data" object of a "200" coupon response. Each getString throws if its
     * key is missing, which ends handling in checkCoupon's catch.
     */
    public static final String KEY_VALID = "valid_for";
    public static final String KEY_USED = "is_used";
    public static final String KEY_DELETED = "is_deleted";
    public static final String KEY_DISCOUNT = "discount_percentage";

    /**
     * Last subtotal computed by setButtonPrice for a non-empty cart. The "Use" button discounts
     * this value, so it must be current before a coupon is applied.
     */
    double totalValue = 0;
    /**
     * Percentage of the coupon taken with "Use"; setButtonPrice takes it off every later total.
     */
    double couponRate = 0;

    /**
     * One entry per menu_id, added by checkVarandAdd, with menu_occurence set to the number of
     * equal fetchedMenu entries. These rows are shown after the cart rows. Most cart-changing
     * methods and onStop clear it.
     */
    ArrayList<MenuItem> distinctItems = new ArrayList<>();


    /**
     * moveNext becomes isMovingNext in onViewCreated and picks where the save button goes.
     */
    public static Frag_7Cart newInstance(ArrayList<MenuItem> allSelectedItems, Boolean moveNext) {
        Frag_7Cart fragment = new Frag_7Cart();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ALLITEMTAG, allSelectedItems);
        args.putBoolean(MOVETAG, moveNext);
        fragment.setArguments(args);
        return (fragment);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only views inside fragment_cart are found here. The header title and back icon are
        // looked up on the activity's toolbar, so the hosting activity must have a toolbar with
        // tv_header and iv_back.
        View view = inflater.inflate(R.layout.fragment_cart, container, false);
        sp = CustomSharedPrefrence.getInstance(getActivity());
        saveBtn = (RelativeLayout) view.findViewById(R.id.saveBtn);
        rl_update_basket = (RelativeLayout) view.findViewById(R.id.rl_update_basket);
        tv_subtotal = (TextView) view.findViewById(R.id.tv_subtotal);
        tv_discount = (TextView) view.findViewById(R.id.tv_discount);
        tv_totalPrice = (TextView) view.findViewById(R.id.totalPrice);
        et_promo_code = (EditText) view.findViewById(R.id.et_promo_code);
        tv_check_promoCode = (TextView) view.findViewById(R.id.tv_check_promoCode);
        cartItemsList = (ListView) view.findViewById(R.id.cartItemsList);

        //Set Header
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        tv_header = (TextView) toolbar.findViewById(R.id.tv_header);
        iv_back = (ImageView) toolbar.findViewById(R.id.iv_back);
        // The back icon is hidden, although the click listener below is still attached to it.
        iv_back.setVisibility(View.GONE);
        tv_header.setText("MY BASKET");

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        // Opens the category list so more items can be added. The cart is pushed to the Singleton
        // first, so it outlives this fragment being replaced.
        rl_update_basket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeMeGlobal();
                // The restaurant open/closed text and flag come from shared preferences and are
                // passed both in the bundle and through the Singleton.
                String restOpenCloseString = sp.getData("restCloseString");
                Boolean restStatus = sp.getBoolean("restClosedOpen");

                fragment = new OrderCategoryList();
                Singleton.getInstance().setRestString(restOpenCloseString);
                Bundle bundle = new Bundle();

                bundle.putBoolean("RestOpenorNot", restStatus);
                bundle.putString("RestString", restOpenCloseString);
                bundle.putString("comeFrom", "nav_order");

                fragment.setArguments(bundle);
                if (fragment != null) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();


                    // Replaces the content frame under the tag "mainMenuScreen" and adds the
                    // change to the back stack, so Back returns to this basket.
                    fragmentTransaction.replace(R.id.content_frame, fragment, "mainMenuScreen");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }

            }
        });

        // Three cases: a coupon already taken shows an info dialog, an empty field shows a toast,
        // and otherwise the code is sent to checkCoupon.
        tv_check_promoCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String codeToCheck = et_promo_code.getText().toString();

                if (!sendCoupon.isEmpty()) { //If CoupoN is being used,
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Info");
                    builder.setMessage("Coupon already used!")
                            .setCancelable(true)
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    builder.show();
                } else {
                    if (codeToCheck.isEmpty()) {
                        Toast.makeText(getContext(), "Please insert Coupon Code and try again!", Toast.LENGTH_SHORT).show();
                    } else {
                        checkCoupon(codeToCheck);
                    }
                }
            }
        });

        return view;
    }

    /**
     * Puts fetchedMenu in the Singleton only when it has entries. With an empty cart the Singleton
     * keeps whatever list it held before. For example, 3 entries replace the saved list, while 0
     * entries leave it as it was.
     */
    public void makeMeGlobal() {
        Log.d("SingleTon", "I'm making you Global");

        Log.i("SingleTon", "->Size of SingletonList is: " + Singleton.getInstance().getSavedItems().size());
        if (fetchedMenu.size() == 0) {
            Log.d("SingleTon", "Size is Zero.");
        } else {
            Singleton.getInstance().setSavedItems(fetchedMenu);
            Log.d("SingleTon", "Size." + fetchedMenu.size());
        }
        Log.i("SingleTon", "->Size of SingletonList After is: " + Singleton.getInstance().getSavedItems().size());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //These are the arguments recieved from Previous Frag or Activity
        if (!getArguments().isEmpty()) {
            fetchedMenu = getArguments().getParcelableArrayList(ALLITEMTAG);
            isMovingNext = getArguments().getBoolean(MOVETAG);
            // The availability check runs right after the first display, so a cart holding
            // "Deactivated" items opens the removal dialog as soon as the screen appears.
            if (!fetchedMenu.isEmpty()) {
                Log.i(ct, "Size of Array is: " + fetchedMenu.size());
                showDetailsofItems();
                checkIsAllItemAvailable();
            }
        } else {
            Log.e(ct, "Params are Null!");
        }

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops navigation while any entry is "Deactivated". The check itself shows the
                // dialog that removes those entries.
                if (!checkIsAllItemAvailable()) {
                    return;
                }
                String restOpenCloseString = sp.getData("restCloseString");
                Singleton.getInstance().setRestString(restOpenCloseString);

                // The cart and finalTotalPrices are forwarded only when moving on and the cart
                // still has entries. Otherwise the back stack is popped.
                if (isMovingNext) {
                    if (!fetchedMenu.isEmpty()) {
                        // Passes the cart and finalTotalPrices, the total less any coupon.
                        Fragment frag_2 = Frag_2DeliveryOrderOnline.newInstance(fetchedMenu, finalTotalPrices, Singleton.getInstance().getRestString());
                        FragmentManager frm = getActivity().getSupportFragmentManager();
                        FragmentTransaction ftr = frm.beginTransaction();
                        ftr.replace(R.id.content_frame, frag_2);
                        ftr.addToBackStack(null);
                        ftr.commit();
                    } else { //If list becomes zero, pull her out.
                        getFragmentManager().popBackStack();
                    }
                } else {
                    getFragmentManager().popBackStack();
                }
            }
        });
    }

    /**
     * @description : Method is used to show dialog of item not available its process
     * @param : MenuItem
     */
    private void showDialog(MenuItem menuItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(menuItem.menu_name + " is not available. Do you want to remove it ?");
        builder.setTitle("Item not available");
        builder.setPositiveButton("Remove", (dialog, which) -> {
            menuItem.setCount(0);
            menuItem.setMenu_occurence(0);
            updateEntireItem(menuItem);
            dialog.dismiss();
        });
        builder.setNegativeButton("Later", (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    /**
     * @description : Method is used to check that no item in cart list has working status 'Deactivated'
     * @param : null
     */
    private boolean checkIsAllItemAvailable() {
        ArrayList<MenuItem> removedArrayList = new ArrayList<>();
        StringBuilder unavailableNames = new StringBuilder();
        if (fetchedMenu != null && !fetchedMenu.isEmpty()) {
            for (MenuItem item : fetchedMenu) {
                if (TextUtils.equals(item.getMenu_workingstatus(), "Deactivated")) {
                    if (unavailableNames.length() != 0) {
                        unavailableNames.append(", ");
                    }
                    unavailableNames.append(item.menu_name);
                    removedArrayList.add(item);
                }
            }
        }
        if (!removedArrayList.isEmpty()) {
            unavailableNames.append(removedArrayList.size() > 1 ? " items are not available." : " item is not available");
            showDialog(removedArrayList, unavailableNames);
            return false;
        }
        return true;
    }

    /**
     * @description : Method is used to show dialog of list of item which we removed from cart list
     * @param : ArrayList of MenuItem, StringBuilder
     */
    private void showDialog(ArrayList<MenuItem> removedArrayList, StringBuilder menuTitle) {
        MenuItem menuItem = removedArrayList.get(0);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(menuTitle);
        builder.setCancelable(false);
        builder.setTitle("Item not available");
        builder.setPositiveButton("Ok", (dialog, which) -> {
            // The order matters. The first unavailable item is taken out of removedArrayList
            // before removeAll, so it stays in fetchedMenu and updateEntireItem can still find it
            // with lastIndexOf. The others are dropped silently, and updateEntireItem's refresh
            // then redraws the rows, broadcasts and reprices. With [A, B], B goes through
            // removeAll and A through updateEntireItem.
            removedArrayList.remove(menuItem);
            fetchedMenu.removeAll(removedArrayList);
            menuItem.setCount(0);
            menuItem.setMenu_occurence(0);
            updateEntireItem(menuItem);
            dialog.dismiss();
        });
        builder.show();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // When the cart was emptied, the total label goes back to the string resource and the user
        // is told the cart is empty.
        if (fetchedMenu.isEmpty()) {
            tv_totalPrice.setText(R.string.totalprice);
            Toast.makeText(getActivity(), "Your cart is Empty now..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a non-cancellable progress dialog, which is closed by both the success and error
     * listeners, then posts the code as a form field.
     */
    public void checkCoupon(final String codeToCheck) {

        final ProgressDialog thisTempProgress = new ProgressDialog(getContext());
        thisTempProgress.setMessage("Check your Coupon");
        thisTempProgress.setCancelable(false);
        thisTempProgress.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, COUPON_CODE_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("BRXusercode:> ", codeToCheck);
                        Log.i("BRXCOUPAN_CODE_URL:> ", COUPON_CODE_URL);
                        Log.i("JSON Response", response);
                        try {
                            thisTempProgress.cancel();
                            JSONObject jsonObject = new JSONObject(response);
                            Log.i(ct, "Coupon Data:" + jsonObject);
                            // Only the response code "200" leads to the coupon dialog. Any other
                            // code is only logged.
                            String codeResponseType = jsonObject.getString("code");

                            if (codeResponseType.equals("200")) {
                                Log.i("ResponseHandling", "This code is Usable!");
                                JSONObject object = jsonObject.getJSONObject("data");

                                if (object != null) {
                                    // The code passed on comes from the server's "coupen_code"
                                    // field, not from the typed text.
                                    String jsonCode = object.getString("coupen_code");
                                    String isUsed = object.getString(KEY_USED);
                                    String validFor = object.getString(KEY_VALID);
                                    String isDeleted = object.getString(KEY_DELETED);
                                    String couponDiscount = object.getString(KEY_DISCOUNT);

                                    Log.i("Json Code", jsonCode.toLowerCase());
                                    Log.i("User Code ", codeResponseType.toLowerCase());
                                    // couponExist runs inside this try, so a non-numeric
                                    // discount_percentage throws there, is caught below, and no
                                    // dialog appears.
                                    couponExist(couponDiscount, jsonCode);
                                }
                            } else {
                                Log.i("ResponseHandling", "This code is NOT Usable!");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The progress dialog is closed on every error, so the screen is usable
                        // again after a failed request.
                        thisTempProgress.cancel();
                        if (error instanceof NoConnectionError) {

                        }

                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put(KEY_CODE, codeToCheck);
                return params;
            }

        };
        // 60-second timeout with 0 retries, so the POST is sent only once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A new request queue is created on each call.
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        requestQueue.add(stringRequest);
    }

    /**
     * rate is a percentage string. With totalValue 20.00 and rate "10", discountAmount is 2.00
     * and discountedTotal is 18.00.
     */
    public void couponExist(String rate, final String couponCode) {
        DecimalFormat twoDForm = new DecimalFormat("#0.00");

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        // parseDouble throws NumberFormatException for a non-numeric rate, and the exception
        // reaches checkCoupon's catch.
        Double couponPercent = Double.parseDouble(rate);
        Log.i("Coupon Discont:", " " + couponPercent);

        builder.setTitle("Valid Coupan");
        builder.setMessage("Your Coupon is valid. Do you want to use coupon to get discount on the order?")
                .setCancelable(false)
                .setPositiveButton("Use", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // couponRate is kept so that each later setButtonPrice call subtracts the
                        // same percentage from the new subtotal.
                        sendCoupon = couponCode;
                        couponRate = couponPercent;
                        Double discountAmount = ((totalValue * (couponPercent / 100)));
                        Double discountedTotal = totalValue - discountAmount;

                        tv_discount.setText("-" + "£" + (twoDForm.format(discountAmount)));
                        tv_totalPrice.setText("£" + (twoDForm.format(discountedTotal)));
                        finalTotalPrices = discountedTotal;

                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel leaves sendCoupon empty, so another code can be checked
                        // afterwards.
                        sendCoupon = "";
                        dialog.cancel();
                    }
                });

        builder.show();

    }


    /**
     * Requires at least two back-stack entries; with fewer, the index is negative. With entries 0,
     * 1, 2, entryIndex is 1 and popping inclusive removes entries 1 and 2, leaving 0.
     */
    public void onBackPressed() {

        FragmentManager fm = getFragmentManager();
        int entryIndex = fm.getBackStackEntryCount() - 2;
        fm.popBackStack(fm.getBackStackEntryAt(entryIndex).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);

    }


    /**
     * Binds an adapter straight to fetchedMenu, not to shownItems, and then reprices.
     */
    public void populateList() {
        adapter = new CustomDishCart(getActivity(), this, this, fetchedMenu);
        cartItemsList.setAdapter(adapter);
        setButtonPrice();
        adapter.notifyDataSetChanged();
    }

    /**
     * setCountofSingleItem runs first and may already append the item. The id check that follows
     * can therefore find that entry and add 1 to its menu_occurence. Every entry with a matching
     * id, compared without case, is incremented, not only the first.
     */
    public void addSingleItem(MenuItem itemfromAdapter) {

        setCountofSingleItem(itemfromAdapter);
        Log.i("getsetItem", itemfromAdapter.menu_name);

        if (checkMainItem(itemfromAdapter)) {

            for (int i = 0; i < getandSetItems.size(); i++) {

                if (getandSetItems.get(i).menu_id.equalsIgnoreCase(itemfromAdapter.menu_id)) {

                    Log.i("getsetItem", "setmainitem-" + getandSetItems.get(i).menu_id);

                    getandSetItems.get(i).menu_occurence = getandSetItems.get(i).menu_occurence + 1;

                    Log.i("getsetItem", "setvalue-" + getandSetItems.get(i).menu_occurence);


                }
            }
        } else {
            Log.i("getsetItem", "setmainitem-" + itemfromAdapter.menu_id);
            Log.i("getsetItem", "men_accurence-" + itemfromAdapter.menu_occurence);

            getandSetItems.add(itemfromAdapter);
        }
    }

    /**
     * Returns true at the first entry whose menu_id matches, ignoring case, and false for an empty
     * list.
     */
    public boolean checkMainItem(MenuItem menuItem) {

        for (int i = 0; i < getandSetItems.size(); i++) {

            if (getandSetItems.get(i).menu_id.equalsIgnoreCase(menuItem.menu_id)) {
                Log.i("getsetItem", "gotmainitem-" + getandSetItems.get(i).menu_id);
                return true;

            }

        }


        return false;
    }

    /**
     * Rows with extrabind 0 cost price × menu_occurence. Rows with extrabind 1 cost (price + every
     * attached extra's price) × count. Other extrabind values add nothing. For example, A at
     * "5.00" with menu_occurence 2 gives 10, and B at "4.00" with extras "1.50" and "0.50" and
     * count 3 gives 18. The subtotal is then 28.00, a 10% coupon takes off 2.80, and the total is
     * 25.20.
     */
    public void setButtonPrice() {
        DecimalFormat twoDForm = new DecimalFormat("#0.00");

        if (!fetchedMenu.isEmpty()) {
            Log.i(ct, "Size of getandSetItems: " + fetchedMenu.size());
            double finalTotal = 0.0;
            for (int i = 0; i < fetchedMenu.size(); i++) {
                if (fetchedMenu.get(i).extrabind == 0) {
                    // parseDouble throws if menu_price is not numeric, which ends the whole
                    // repricing.
                    double itemPrice = Double.parseDouble(fetchedMenu.get(i).menu_price) * fetchedMenu.get(i).menu_occurence;
                    finalTotal += itemPrice;
                } else if (fetchedMenu.get(i).extrabind == 1) {
                    double extraTotals = 0.0;
                    for (int j = 0; j < fetchedMenu.get(i).selectedExtrasAttached.size(); j++) {
                        extraTotals += Double.parseDouble(fetchedMenu.get(i).selectedExtrasAttached.get(j).exitem_price);
                    }
                    Log.e(ct, "Price calcualted from extras is: " + extraTotals);
                    double val = Double.parseDouble(fetchedMenu.get(i).menu_price) + extraTotals;
                    finalTotal += val * fetchedMenu.get(i).count;
                }
            }
            // totalValue is updated here so that a coupon applied later discounts the current
            // subtotal.
            totalValue = finalTotal;
            double discountAmount = finalTotal * (couponRate / 100);

            tv_subtotal.setText("£" + (twoDForm.format(finalTotal)));
            // The discount is zero until a coupon is taken with "Use".
            tv_discount.setText("-" + "£" + (twoDForm.format(discountAmount)));
            tv_totalPrice.setText("£" + (twoDForm.format(finalTotal - discountAmount)));

            finalTotalPrices = finalTotal - discountAmount;
        } else {
            // For an empty cart only the total label and finalTotalPrices are reset. The subtotal
            // and discount labels and totalValue keep their earlier values.
            Log.d(ct, "List is Empty.. Try again!");
            tv_totalPrice.setText("£0.00");
            finalTotalPrices = 0;
        }
    }

    /**
     * Matches when nametoSearch contains an entry's menu_name as a substring. The loop does not
     * stop, so the last match wins, and null means nothing matched. "Chicken Soup" matches entries
     * named "Soup" and "Chicken Soup", and whichever comes later decides.
     */
    public String searchItemIDfromList(String nametoSearch) {
        int listSize = fetchedMenu.size();
        String theID = null;
        for (int i = 0; i < listSize; i++) {
            if (nametoSearch.contains(fetchedMenu.get(i).menu_name)) {
                theID = fetchedMenu.get(i).menu_id;
                Log.i(ct, "Occurence of this item is: " + fetchedMenu.get(i).menu_occurence);
            }
        }

        return theID;
    }

    /**
     * Order: remove one unit, clear distinctItems, rebuild the rows, broadcast the name, then
     * reprice.
     */
    public void getResponseFromAdapter(MenuItem itemtoDel) {
        Log.e(ct, "Item clicked: " + itemtoDel.menu_name);
        Log.i(ct, "That Item's ID is: " + itemtoDel.menu_id);
        deleteSingleReturn(itemtoDel);

        if (!distinctItems.isEmpty()) {
            distinctItems.clear();
        } // Also I need to reset Array

        showDetailsofItems();
        sendMessage(itemtoDel.menu_name);
        setButtonPrice();

    }

    public void deleteItemOnCart(MenuItem removeItem) { //Called from adapter
        Log.e(ct, "Item clicked: " + removeItem.menu_name);
        Log.i(ct, "That Item's ID is: " + removeItem.menu_id);

        deleteSingleReturn(removeItem);
        if (!distinctItems.isEmpty()) {
            distinctItems.clear();
        } // Also I need to reset Array

        showDetailsofItems();
        sendMessage(removeItem.menu_name);
        setButtonPrice();

    }

    /**
     * position is matched against each entry's withExtraID, not used as a list index.
     */
    public void deleteItemOnCartExtra(MenuItem itemName, String position) { //Called from adapter
        Log.e("ExtraRemoveFunc", "Position to remove is: " + position);
        Log.d("ExtraRemoveFunc", "Deleting this Item: " + itemName.menu_id);

        deleteExtraReturn(itemName, String.valueOf(position));
        if (!distinctItems.isEmpty()) {
            distinctItems.clear();
        } // Also I need to reset Array

        showDetailsofItems();
        sendMessage(itemName.menu_name);
        setButtonPrice();
    }

    /**
     * The scroll offset is taken before showDetailsofItems replaces the adapter, because replacing
     * it would reset the list position.
     */
    public void updateEntireItem(MenuItem item) {
        //If item is not in the list, no need to set
        int currentPosition = cartItemsList.getFirstVisiblePosition();
        View v = cartItemsList.getChildAt(0);
        int scrollTop = (v == null) ? 0 : v.getTop();

        // lastIndexOf compares with equals, so an equal but separate object replaces the stored
        // entry. An item that is not found leaves the cart, rows and price unchanged.
        int update = fetchedMenu.lastIndexOf(item);
        if (update != -1) {
            // count is the quantity field for entries with extras. At 0 or below, the entry leaves
            // the cart.
            if (item.getCount() <= 0) {
                fetchedMenu.remove(item);
            } else {
                fetchedMenu.set(update, item);
            }

            showDetailsofItems();
            cartItemsList.setSelectionFromTop(currentPosition, 0); // Restore the scroll position
            // The first visible row is selected at offset 0, then the view is shifted by the saved
            // top offset.
            cartItemsList.scrollTo(0, -scrollTop);
            sendMessage(item.menu_name);
            setButtonPrice();
        }
    }

    public void updateEntireItemForSingle(MenuItem item) {
        int currentPosition = cartItemsList.getFirstVisiblePosition();
        View v = cartItemsList.getChildAt(0);
        int scrollTop = (v == null) ? 0 : v.getTop();

        int update = fetchedMenu.lastIndexOf(item);
        if (update != -1) {
            // Same flow as updateEntireItem, but the removal test uses menu_occurence, the
            // quantity that setButtonPrice multiplies for extrabind 0 rows.
            if (item.getMenu_occurence() <= 0) {
                fetchedMenu.remove(item);
            } else {
                fetchedMenu.set(update, item);
            }

            showDetailsofItems();
            cartItemsList.setSelectionFromTop(currentPosition, 0); // Restore the scroll position
            cartItemsList.scrollTo(0, -scrollTop);
            sendMessage(item.menu_name);
            setButtonPrice();
        }
    }


    /**
     * Changes count by updateTo. Only a decrease of exactly -1 from a count of 1 removes the
     * entry. Count 3 with -1 gives 2, and count 1 with +2 gives 3. It does not redraw, broadcast
     * or reprice. refreshItems does those steps for an item that is still in the cart.
     */
    public void updateItems(MenuItem item, int updateTo) {
        //If item is not in the list, no need to update
        int update = fetchedMenu.lastIndexOf(item);
        if (update != -1) {
            //If item exists in our order list, update it with new quantity
            MenuItem orderItem = fetchedMenu.get(update);
            if (updateTo == -1 && orderItem.count == 1) {
                //If I have to decrease but there is just one item, simply delete it
                fetchedMenu.remove(orderItem);
            } else {
                //If I have to increase or decrease more than one item, do this
                orderItem.count += updateTo;
            }
            // Empty the ArrayList
            if (!distinctItems.isEmpty()) {
                distinctItems.clear();
            }
        }
    }

    /**
     * Like addSingleItem, but the matching entries' menu_occurence changes by updateTo rather than
     * 1, and distinctItems is cleared afterwards.
     */
    public void updateSingleItems(MenuItem item, int updateTo) {

        setCountofSingleItem(item);
        Log.i("getsetItem", item.menu_name);

        if (checkMainItem(item)) {

            for (int i = 0; i < getandSetItems.size(); i++) {

                if (getandSetItems.get(i).menu_id.equalsIgnoreCase(item.menu_id)) {

                    Log.i("getsetItem", "setmainitem-" + getandSetItems.get(i).menu_id);

                    getandSetItems.get(i).menu_occurence = getandSetItems.get(i).menu_occurence + updateTo;

                    Log.i("getsetItem", "setvalue-" + getandSetItems.get(i).menu_occurence);


                }
            }
        } else {
            Log.i("getsetItem", "setmainitem-" + item.menu_id);
            Log.i("getsetItem", "men_accurence-" + item.menu_occurence);

            getandSetItems.add(item);
        }

        if (!distinctItems.isEmpty()) {
            distinctItems.clear();
        }
    }

    /**
     * Matches menu_id case-sensitively and stops at the first match. The over-1 test reads the
     * passed object's menu_occurence, while the subtraction applies to the list entry. An
     * occurrence of 3 with updateTo 1 becomes 2.
     */
    public void deleteSingleItem(MenuItem thisOne, int updateTo) {
        //No check if element is present. It must.
        for (int i = 0; i < fetchedMenu.size(); i++) {
            if (fetchedMenu.get(i).menu_id.equals(thisOne.menu_id)) {

                if (thisOne.menu_occurence > 1) {
                    fetchedMenu.get(i).menu_occurence = fetchedMenu.get(i).menu_occurence - updateTo;
                    //No need to modify "extraBind" variable.
                } else {
                    //If is just one left, remove entire item from List.
                    fetchedMenu.remove(thisOne);
                }
                return;
            } else {
                // Logged once for each non-matching entry passed before the match.
                Log.e(ct, "Nothing found!");
            }
        } // End of for loop

    }

    /**
     * Does nothing for an item no longer in fetchedMenu, so an entry that updateItems just removed
     * triggers no redraw here.
     */
    public void refreshItems(MenuItem item) {
        //If item is not in the list, no need to refresh
        int update = fetchedMenu.lastIndexOf(item);
        if (update != -1) {
            showDetailsofItems();
            sendMessage(item.menu_name);
            setButtonPrice();
        }
    }

    /**
     * Decrements while menu_occurence is above 1; an item at 1 or below is removed.
     */
    public void deleteSingleReturn(MenuItem thisOne) {
        //No check if element is present. It must.
        for (int i = 0; i < fetchedMenu.size(); i++) {
            if (fetchedMenu.get(i).menu_id.equals(thisOne.menu_id)) {

                if (thisOne.menu_occurence > 1) {
                    fetchedMenu.get(i).menu_occurence = fetchedMenu.get(i).menu_occurence - 1;
                    //No need to modify "extraBind" variable.
                } else {
                    fetchedMenu.remove(thisOne);
                }
                return;
            } else {
                Log.e(ct, "Nothing found!");
            }
        } // End of for loop
        // Reached only when no id matched, because a match returns straight away.
        if (!distinctItems.isEmpty()) {
            distinctItems.clear();
        }

    }

    /**
     * Same flow as deleteSingleItem, with distinctItems cleared only when no entry matched.
     */
    public void deleteItemCart(MenuItem thisOne, int updateTo) {
        //No check if element is present. It must.
        for (int i = 0; i < fetchedMenu.size(); i++) {
            if (fetchedMenu.get(i).menu_id.equals(thisOne.menu_id)) {

                if (thisOne.menu_occurence > 1) {
                    fetchedMenu.get(i).menu_occurence = fetchedMenu.get(i).menu_occurence - updateTo;
                    //No need to modify "extraBind" variable.
                } else {
                    //If is just one left, remove entire item from List.
                    fetchedMenu.remove(thisOne);
                }
                return;
            } else {
                Log.e(ct, "Nothing found!");
            }
        } // End of for loop
        if (!distinctItems.isEmpty()) {
            distinctItems.clear();
        }

    }

    /**
     * Same flow as deleteItemOnCartExtra, with position passed to deleteExtraReturn as given.
     */
    public void getResponseForExtra(MenuItem itemName, String position) { //Called from adapter
        Log.e("ExtraRemoveFunc", "Position to remove is: " + position);
        Log.d("ExtraRemoveFunc", "Deleting this Item: " + itemName.menu_id);

        deleteExtraReturn(itemName, position);
        if (!distinctItems.isEmpty()) {
            distinctItems.clear();
        } // Also I need to reset Array

        showDetailsofItems();
        sendMessage(itemName.menu_name);
        setButtonPrice();
    }


    /**
     * An entry must match both menu_id and withExtraID, so lines of the same dish with different
     * extras are told apart. The count test reads the passed item, not the list entry. If nothing
     * matches, the cart is left unchanged.
     */
    public void deleteExtraReturn(MenuItem thisOne, String idTracker) {
        for (int i = 0; i < fetchedMenu.size(); i++) {
            if (fetchedMenu.get(i).menu_id.equals(thisOne.menu_id)) {
                if (fetchedMenu.get(i).withExtraID.equals(idTracker)) {
                    Log.i(ct, "Element Found!");
                    if (thisOne.count > 1) {
                        fetchedMenu.get(i).count--;
                        return;
                    } else {
                        //If is just one left, remove entire item from List.
                        fetchedMenu.remove(i);
                        Log.i(ct, "Element Removed!");
                    }

                    return;
                }
            } else {
                Log.e(ct, "This is not the ID");
            }
        }
    }

    // Broadcast a local Intent with action "cart-Fragment" carrying the item name.
    private void sendMessage(String itemName) {
        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent("cart-Fragment");
        intent.putExtra("message", itemName);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * Counts the entries that equal itemToCheck, so an item in the list counts itself. For [A, B,
     * A2], where A2 equals A, the result is 2.
     */
    public int countNumberEqual(ArrayList<MenuItem> itemList, MenuItem itemToCheck) {
        int k = 0;
        for (MenuItem x : itemList) {
            if (x.equals(itemToCheck)) {
                k++;
            }
        }

        return k;
    }

    public double totalPriceReturns(ArrayList<MenuItem> itemList, MenuItem itemToCheck) {
        double k = 0.0;
        for (MenuItem x : itemList) {
            if (x.equals(itemToCheck)) {
                k += Double.parseDouble(x.menu_price);
            }
        }
        // Truncates to two decimals rather than rounding. For example, 12.349 becomes 1234.9, then
        // 1234, then 12.34.
        k = (int) (k * 100) / 100.0;
        return k;
    }

    /**
     * Every extrabind 0 or 1 entry of fetchedMenu is appended to shownItems, followed by distinctItems;
     * entries with other extrabind values are not shown. This method itself never empties
     * shownItems, and each call installs a fresh adapter1.
     */
    public void showDetailsofItems() {
        // The previous adapter is cleared and notified before new rows are gathered.
        if (adapter1 != null) {
            adapter1.clear();
            adapter1.notifyDataSetChanged();
        }
        for (int i = 0; i < fetchedMenu.size(); i++) {
            // countNumberEqual is called here only to build the log line.
            Log.d(ct, "ID is: " + fetchedMenu.get(i).menu_id + "Length of Fetched Contents is: " + countNumberEqual(fetchedMenu, fetchedMenu.get(i)));

            if (fetchedMenu.get(i).extrabind == 0) {
                shownItems.add(fetchedMenu.get(i));
            } else if (fetchedMenu.get(i).extrabind == 1) {
                Log.d(ct, "This item has extras, so NO clustering");
                shownItems.add(fetchedMenu.get(i));
            }
        }

        if (!distinctItems.isEmpty()) {
            for (int i = 0; i < distinctItems.size(); i++) {
                shownItems.add(distinctItems.get(i));
            }
        }
        // Repricing runs before the new adapter is bound, so the labels match the rows about to be
        // shown.
        setButtonPrice();

        adapter1 = new CustomDishCart(getActivity(), this, this, shownItems);
        cartItemsList.setAdapter(adapter1);

    }

    @Override
    public void onResume() {
        // Also runs right after onViewCreated on first display, so showDetailsofItems is called
        // twice then for a non-empty cart.
        if (!fetchedMenu.isEmpty()) {
            Log.i(ct, "Size of Array is: " + fetchedMenu.size());
            showDetailsofItems();
        }
        super.onResume();
    }

    @Override
    public void onStop() {

        // Clearing distinctItems and the adapter here means the rows are rebuilt from fetchedMenu
        // on the next onResume.
        if (distinctItems != null) {
            distinctItems.clear();
        }

        if (adapter1 != null) {
            adapter1.clear();
        }
        super.onStop();
    }

    /**
     * Compares ids numerically, so "007" equals "7", and a non-numeric id throws
     * NumberFormatException. It scans the displayed list shownItems, not fetchedMenu.
     */
    public Boolean checkIfAlreadyPresent(String thisID) {
        Log.i("checkIfAlreadyPresent", "Calling Function!");
        Boolean isInList = false;
        Log.i("checkIfAlreadyPresent", "ID for checking is: " + thisID);
        // The loop does not stop at a match. The result is true if any shown row has the same
        // numeric id.
        for (int i = 0; i < shownItems.size(); i++) {
            if (Integer.valueOf(shownItems.get(i).menu_id).equals(Integer.valueOf(thisID))) {
                isInList = true;
            }
        }
        Log.d("checkIfAlreadyPresent", "Is " + "ALDREADY in List: " + isInList);
        return isInList;
    }

    /**
     * Adds thisItem to distinctItems at most once per menu_id, first setting its menu_occurence to
     * the number of equal entries in fetchedMenu. This mutates the passed item.
     */
    public void checkVarandAdd(MenuItem thisItem) {
        Log.i("SingleItemtoCart", "Occurence of this Item is: " + countNumberEqual(fetchedMenu, thisItem));
        if (!distinctItems.isEmpty()) {
            Log.e(ct, "DummyCount is: " + distinctItems.size());
            if (distinctItems.size() > 0) {

                for (int i = 0; i < distinctItems.size(); i++) {
                    if (distinctItems.get(i).menu_id.equals(thisItem.menu_id)) {

                        Log.e("SingleItemtoCart", "Item is already in Dummy List");
                        return; //Donot add, already present.
                    }
                }

                // This point is reached only when the loop above found no match, so the comparison
                // is false and the item is added with its occurrence count.
                if (distinctItems.get(0).menu_id.equals(thisItem.menu_id)) {
                    Log.i("SingleItemtoCart", "Item is already in list!");
                    return;
                } else {
                    Log.i("SingleItemtoCart", "Item is NOT in list!");
                    thisItem.menu_occurence = countNumberEqual(fetchedMenu, thisItem);
                    distinctItems.add(thisItem);
                    return;
                }

            }
        } else { //If List is Empty.
            Log.e("SingleItemtoCart", "Dummy is Empty");
            thisItem.menu_occurence = countNumberEqual(fetchedMenu, thisItem);
            distinctItems.add(thisItem);
        }

    }

    /**
     * Compares only with the first entry of getandSetItems, using equals. If they are equal, the
     * first entry's count goes up by one and it is marked as having no extras. Otherwise the
     * passed item's count is set to 1 and it is appended. With [A, B], passing B does not equal A,
     * so B's count becomes 1 and B is appended again.
     */
    public void setCountofSingleItem(MenuItem itemfromAdapter) {
        Log.i("AddSingleItem", "Item ID to be added is: " + itemfromAdapter.menu_id);
        if (!getandSetItems.isEmpty()) { //If NOT Empty...
            Log.d("AddSingleItem", "Current Number of Items is: " + getandSetItems.size());
            if (getandSetItems.size() > 0) {

                Log.e("AddSingleItem", "Checking Items!");
                if (itemfromAdapter.equals(getandSetItems.get(0))) {

                    Log.e("AddSingleItem", "Items found!");
                    Log.i("AddSingleItem", "Item ID: " + getandSetItems.get(0).menu_id);
                    Log.d("AddSingleItem", "Current Count is: " + getandSetItems.get(0).count);

                    getandSetItems.get(0).count++;
                    Log.d("AddSingleItem", "After Count is: " + getandSetItems.get(0).count);
                    getandSetItems.get(0).extrabind = 0; //With No Extras in it.

                    return;

                } else {
                    Log.e("AddSingleItem", "Item NOT found!");
                    Log.d("AddSingleItem", "Current Count is: " + getandSetItems.get(0).count);

                    itemfromAdapter.count = 1;
                    Log.d("AddSingleItem", "After Count is: " + getandSetItems.get(0).count);

                    itemfromAdapter.extrabind = 0;
                    getandSetItems.add(itemfromAdapter);

                    return;

                }

            } else {
                Log.d(ct, "Now ITEM Count is: " + getandSetItems.size());

            }

        } else {
            Log.i(ct, "List is Empty!");
            Log.d("AddSingleItem", "Current Count is: " + itemfromAdapter.count);

            itemfromAdapter.count = 1;

            Log.d("AddSingleItem", "After Count is: " + itemfromAdapter.count);

            itemfromAdapter.extrabind = 0;
            getandSetItems.add(itemfromAdapter);
            Log.e("AddSingleItem", "Num of Items: " + getandSetItems.size());
        }


    }

    /**
     * receivedExtras must be non-empty, since its first element is read. An existing entry with
     * the same id and same first extra gets count added (1 when count is 1 or less). Otherwise a
     * copy of bigItem is stored with extrabind 1, a copy of the caller's extras list, bigItem's
     * count and a new withExtraID. The caller's list is cleared on return.
     */
    public void getandSetwithExtras(MenuItem bigItem, ArrayList<ExtraItems> receivedExtras, int count) {
        MenuItem item = new MenuItem(bigItem);
        Log.i("getsetItem", bigItem.menu_id);
        Log.i("BRX", "recievedExtras >>" + receivedExtras);

        if (bigItem != null) {

            //check if equal ,increment the count
            if (checkThisItem(item, receivedExtras)) {
                Log.i("getsetItem", "contain-" + item.menu_id);

                for (int i = 0; i < getandSetItems.size(); i++) {
                    Log.i("getsetItem", getandSetItems.get(i).menu_id + "--" + item.menu_id);

                    if (getandSetItems.get(i).menu_id.equalsIgnoreCase(item.menu_id)) {

                        Log.i("getsetItem", "InsideGot---" + getandSetItems.get(i).menu_id + "--" + item.menu_id);
                        // Only an entry whose first extra id matches gets the added count. A count
                        // of 1 or less adds 1, and a count of 3 adds 3.
                        if (getandSetItems.get(i).selectedExtrasAttached.get(0).exitem_id.equalsIgnoreCase(receivedExtras.get(0).exitem_id)) {
                            Log.i("getsetItem", "count-" + item.getCount());

                            if (count > 1) {
                                getandSetItems.get(i).count = getandSetItems.get(i).count + count;
                            } else {
                                getandSetItems.get(i).count = getandSetItems.get(i).count + 1;
                            }
                        }

                        Log.i("getsetItem", "ValueSet---" + getandSetItems.get(i).count);


                    }

                }
            } else {

                Log.d("InsideAcfExt", "Sub Extra's Size: " + bigItem.selectedExtrasAttached.size());
                item.setExtrabind(1);// Indicate with extra
                item.setHasSubExtras(true);
                item.selectedExtrasAttached = new ArrayList<>(receivedExtras);
                item.setCount(bigItem.getCount());

                Calendar now = Calendar.getInstance();
                // The id is the current time as hhmmss on a 12-hour clock. For example, 14:05:09
                // gives "020509", so two items added in the same second, or twelve hours apart to
                // the second, get the same withExtraID.
                SimpleDateFormat formatter = new SimpleDateFormat("hhmmss");
                item.withExtraID = formatter.format(now.getTime());

                getandSetItems.add(item);

                // This pushes fetchedMenu, not getandSetItems, to the Singleton.
                makeMeGlobal();
            }
            // The caller's extras list is emptied on both paths. The stored copy made above is not
            // affected.
            receivedExtras.clear();
        } else {
            Log.e("InsideActExt", "MenuItem and ExtraItem seems to be Null");
        }
    }

    //this will check if that item is already exist with the same extra
    public boolean checkThisItem(MenuItem item, ArrayList<ExtraItems> receivedExtras) {

        for (int i = 0; i < getandSetItems.size(); i++) {

            if (getandSetItems.get(i).menu_id.equalsIgnoreCase(item.menu_id)) {
                Log.i("getsetItem", "MaingotId");

                Log.i("getsetItem", "ExtraAttached" + getandSetItems.get(i).selectedExtrasAttached.size());
                //this will check if that SubExtraItem is Equal or not
                if (getandSetItems.get(i).selectedExtrasAttached.get(0).exitem_id.equalsIgnoreCase(receivedExtras.get(0).exitem_id) || getandSetItems.get(i).selectedExtrasAttached == receivedExtras) {

                    Log.i("getsetItem", "SubgotId");
                    return true;// exist
                }
            }
        }
        return false;
    }
}
