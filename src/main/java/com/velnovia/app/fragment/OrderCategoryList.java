/*
 * Shows a restaurant's online-order categories, fetched over Volley, with a checkout bar priced
 * from the items held in the Singleton. onCreateView calls initializeIds to bind views and read
 * the arguments, then setData to build the adapter and the discount banners from shared
 * preferences, then getAllCategories to load the list, and finally setButtonPrice to total the
 * saved items. A category tap comes back through onItemClick and opens the item screen. The order
 * bar opens the cart and the checkout button opens the delivery step; each navigation replaces
 * content_frame and goes on the back stack. A restString of "Closed" makes both buttons show the
 * closed message instead of navigating.
 */
package com.velnovia.app.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velnovia.app.AppConstant;
import com.velnovia.app.R;
import com.velnovia.app.Singleton;
import com.velnovia.app.VolleyApplication;
import com.velnovia.app.adapter.CategoryListAdapter;
import com.velnovia.app.interfc.ItemClickListener;
import com.velnovia.app.model.Category;
import com.velnovia.app.model.MenuItem;
import com.velnovia.app.order.Frag_1OrderOnline;
import com.velnovia.app.order.Frag_2DeliveryOrderOnline;
import com.velnovia.app.order.Frag_7Cart;
import com.velnovia.app.utils.Constants;
import com.velnovia.app.utils.CustomSharedPrefrence;
import com.google.android.material.snackbar.Snackbar;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the CategoryListAdapter's ItemClickListener, so category taps arrive in
 * onItemClick.
 */
public class OrderCategoryList extends Fragment implements ItemClickListener {

    Fragment fragment = null;
    /**
     * Log tag used by most Log calls in this class.
     */
    public String ct = "CT-1OrderOnline";
    Toolbar toolbar, toolbar1;
    TextView tv_header, tv_itemCount;
    ImageView iv_app_ic, iv_back;
    LinearLayout rl_allergy;
    AppConstant base;
    Dialog alert;
    ArrayList<Category> mainCategories = new ArrayList<>();
    CategoryListAdapter categoryListAdapter;
    RecyclerView rv_categoryList;
    CoordinatorLayout snackbarCoordinatorLayout;
    View rootView;
    CustomSharedPrefrence sp;
    /**
     * Shared-preference keys read by setButtonPrice and setData; the four delivery and collection
     * values must parse as numbers there.
     */
    public String MINORDERKEY = "MinOrder";
    public String DELMINORDERKEY = "DelMinOrder";
    public String DELDISCKEY = "DelDiscount";
    public String COLMINORDERKEY = "ColMinOrder";
    public String COLDISCKEY = "ColDiscount";
    TextView dicForDelText,discMinOrderText,dicForColText,colMinOrderText;
    RelativeLayout discRL,colRL;

    RelativeLayout checkOutContainer, orderBtnContainer,notificationTextArea;
    TextView orderTotalPricebtn,checkoutbtn;
    /**
     * Set only by setButtonPrice and passed on to the delivery step; it stays 0.0 if no saved
     * items were ever totalled.
     */
    public double actualTotalPrice;
    /**
     * Read from the "RestOpenorNot" argument and handed to the adapter; it stays null when the
     * fragment has no arguments.
     */
    Boolean getRestOpenStatus;
    String restString= "";
    /**
     * Cart contents; replaced by the Singleton's saved list when that list is non-empty, otherwise
     * left as an empty list.
     */
    ArrayList<MenuItem> getandSetItems = new ArrayList<>();

    public OrderCategoryList() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle        savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_main_category_list, container, false);

        sp = CustomSharedPrefrence.getInstance(getActivity());
        base = new AppConstant();
        // Must run before setData, because setData uses the bound views and passes
        // getRestOpenStatus and restString, which are read from the arguments here, to the
        // adapter's constructor.
        initializeIds();

            setData();
            getAllCategories();
        Log.i(ct,"Button is visible or not: "+ checkOutContainer.getVisibility());

        // These lines only log the Singleton's test value before and after overwriting it.
        Log.d("SingleTon", "-Before test: " + Singleton.getInstance().getTestVar());
        Singleton.getInstance().setTestVar("Inside World");
        Log.d("SingleTon", "--After test: " + Singleton.getInstance().getTestVar());
            if(Singleton.getInstance().getSavedItems().size()>0){
                getandSetItems = Singleton.getInstance().getSavedItems();
            }

        // Checkout visibility follows the saved items: an empty list hides the bar; otherwise the
        // bar is shown and priced.
        if(getandSetItems.isEmpty() || getandSetItems == null || getandSetItems.size() <= 0){
            Log.i(ct, "There is nothing in getandSetItems!");
            if(checkOutContainer != null)
            checkOutContainer.setVisibility(View.GONE);
        }else{
            Log.i(ct, "There are: " +getandSetItems.size()+ " in the list!");
            checkOutContainer.setVisibility(View.VISIBLE);
            setButtonPrice();
        }


        return rootView;
    }

    /**
     * Totals the saved items into the price button, item badge and actualTotalPrice. An item with
     * extras costs (menu_price + sum of extra prices) × count; an item without extras costs
     * menu_price × menu_occurence. Example: one item at 5.00 with extras 0.50 and 1.00 and count 2
     * gives 13.00, and one plain item at 3.00 with occurrence 3.00 gives 16.00, shown as "£16.00",
     * with an item count of 3.
     */
    public void setButtonPrice(){
        double totalPrice = 0.00;
        int extItemCount = 0;
        // The minimum order value is parsed but not used further
        Integer.valueOf( sp.getData(MINORDERKEY));
        DecimalFormat df = new DecimalFormat("#0.00");
        if (!getandSetItems.isEmpty()) {
            Log.i(ct,"Size of getandSetItems" + getandSetItems.size());
            for (int j = 0; j < getandSetItems.size(); j++) {

                // extrabind picks the pricing rule; an item with any other value adds nothing to
                // the total or the count.
                if(getandSetItems.get(j).extrabind == 1){
                    Log.d("PaymentTAG","Yes it has extras");
                    double extPrice = 0.0;

                    for (int k =0; k<getandSetItems.get(j).selectedExtrasAttached.size(); k++){
                        extPrice = extPrice +Double.parseDouble(getandSetItems.get(j).selectedExtrasAttached.get(k).exitem_price );
                    }
                    Log.e(ct,"Price calcualted from extras is: " + extPrice);
                    double actualPrice = Double.parseDouble(getandSetItems.get(j).menu_price) + extPrice;
                    actualPrice = actualPrice * getandSetItems.get(j).count;
                    totalPrice = totalPrice + actualPrice;
                    extItemCount = extItemCount + getandSetItems.get(j).count;
                    Log.i("PaymentTAG","Price Calculated is: " + totalPrice);
                }else if (getandSetItems.get(j).extrabind == 0){
                    // An occurrence of 0 is written back as 1 on the item itself, so a plain item
                    // always counts at least once.
                    if(getandSetItems.get(j).menu_occurence == 0){
                        getandSetItems.get(j).menu_occurence = 1;
                    }
                    totalPrice = totalPrice+ (Double.parseDouble(getandSetItems.get(j).menu_price) * (getandSetItems.get(j).menu_occurence ));
                    extItemCount = extItemCount + getandSetItems.get(j).menu_occurence;
                }
            }

            // The DecimalFormat "#0.00" always gives two decimals and at least one integer digit,
            // for example 0.5 becomes "0.50".
            orderTotalPricebtn.setText(String.valueOf("£"+df.format(totalPrice)));
            tv_itemCount.setVisibility(View.VISIBLE);
            tv_itemCount.setText(String.valueOf(extItemCount));
            actualTotalPrice = totalPrice;
        } else {
            Log.d(ct, "List is Empty.. Try again!");
        }

    }
    /**
     * Binds the fragment's views, takes over the activity's two toolbars, reads the restaurant
     * status arguments and attaches the allergy, order and checkout listeners.
     */
    private void initializeIds() {

        checkOutContainer = (RelativeLayout) rootView.findViewById(R.id.checkOutContainer);
        orderBtnContainer = (RelativeLayout) rootView.findViewById(R.id.orderBtnContainer);
        checkoutbtn = (TextView) rootView.findViewById(R.id.gotoDetails3211);
        orderTotalPricebtn = (TextView) rootView.findViewById(R.id.orderTotalPricebtn);
        tv_itemCount = (TextView) rootView.findViewById(R.id.tv_itemCount);

        snackbarCoordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.snackbar1);
        rv_categoryList = (RecyclerView) rootView.findViewById(R.id.rv_theseitems);
        notificationTextArea = (RelativeLayout) rootView.findViewById(R.id.notificationTextArea);
        dicForDelText = (TextView)rootView.findViewById(R.id.dicForDelText);
        discMinOrderText = (TextView)rootView.findViewById(R.id.discMinOrderText);
        dicForColText = (TextView)rootView.findViewById(R.id.dicForColText);
        colMinOrderText = (TextView)rootView.findViewById(R.id.colMinOrderText);
        discRL = (RelativeLayout)rootView.findViewById(R.id.discRL);
        colRL = (RelativeLayout)rootView.findViewById(R.id.colRL);
        // The toolbars belong to the host activity, so changes here to visibility, title and
        // header stay after this fragment is replaced.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        tv_header = (TextView) toolbar.findViewById(R.id.tv_header);
        toolbar1 = (Toolbar) getActivity().findViewById(R.id.toolbar1);
        toolbar.setVisibility(View.VISIBLE);
        toolbar1.setVisibility(View.GONE);
        rl_allergy = (LinearLayout) rootView.findViewById(R.id.rl_allergy);
        toolbar.setTitle("");
        toolbar1.setTitle("");
        tv_header.setText("ORDER ONLINE");
        iv_app_ic = (ImageView) toolbar.findViewById(R.id.app_name);
        iv_app_ic.setVisibility(View.GONE);
        Bundle arguments = getArguments();

        rl_allergy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allergyDialog();
            }
        });

            // Stores the open flag and status string in fields so that setData can pass them to
            // the adapter and the click listeners can check restString later.
            if (arguments != null){
            getRestOpenStatus = getArguments().getBoolean("RestOpenorNot");
            restString = getArguments().getString("RestString");
        }
            if (getArguments() != null) {
                Boolean getResult = getArguments().getBoolean("RestOpenorNot");
                restString = getArguments().getString("RestString");
                Log.e(ct, "getResult in Frag1: " + getResult);
                Log.e(ct, "restString in Frag1: " + restString);
                // A true flag takes the closed path: "Break" only logs, "Closed" shows the shared
                // closed message, and categories are not requested here. A false flag requests
                // categories at this point, and onCreateView requests them again afterwards.
                if (getResult == true) {
                    Log.i(ct, "Restaurant is Closed!");
                    if(restString != null) {
                        if (restString.equals("Break")) {
                            Log.e(ct, "Restaurant has Break!");
                        }else if(restString.equals("Closed")) {
                            Log.e(ct, "Restaurant is Closed!");
                            Constants.showNewCloseMessage(getActivity());
                        }
                    }else{
                        Log.e(ct, "RestString is NULL");
                    }
                } else {
                    getAllCategories();
                    Log.e(ct, "Restaurant is Open!");
                }
            }else {
                Log.e(ct,"Arguments are null!");
            }




        // Opens the cart screen with the saved items; with no items it only logs.
        orderBtnContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Calling equalsIgnoreCase on the literal gives false for a null
                    // restString. Only "Closed", in any case, blocks the cart. "Break" goes
                    // through.
                    if ("Closed".equalsIgnoreCase(restString)) {
                        Log.e(ct, "Restaurant is closed! Cannot Checkout!");
                        Constants.showNewCloseMessage(getActivity());
                    } else {
                        if (!getandSetItems.isEmpty()) {
                            Log.i(ct, "Size of getandSetItems" + getandSetItems.size());
                            for (int j = 0; j < getandSetItems.size(); j++) {
                                Log.d(ct, "Items added to List: " + getandSetItems.get(j).menu_name + " Price is: " + getandSetItems.get(j).menu_price+ "Quantity"+getandSetItems.get(j).menu_occurence);
                            }

                            fragment = Frag_7Cart.newInstance(getandSetItems, true);

                            if (fragment != null) {
                                replaceFragment(fragment);

                            }
                        } else {
                            Log.d(ct, "List is Empty.. Try again!");
                        }
                    }

            }
        });

        // Goes to the delivery step through checkAllItemsFetched unless the restaurant is marked
        // closed.
        checkoutbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    if ("Closed".equalsIgnoreCase(restString)) {
                        Log.e(ct, "Restaurant is closed! Cannot Checkout!");
                        Constants.showNewCloseMessage(getActivity());
                    } else {
                        checkAllItemsFetched();

                    }

            }
        });
    }

    /**
     * Opens the delivery step with the items, actualTotalPrice and restString. With no items it
     * only logs.
     */
    public void checkAllItemsFetched() {

            if (!getandSetItems.isEmpty() ) {
                Log.i("CheckingSender", "Size of getandSetItems" + getandSetItems.size());
                for (int i = 0; i <getandSetItems.size(); i++){
                    Log.i("CheckingSender","Extra ID Size: " +  getandSetItems.get(i).selectedExtrasAttached.size());
                }
                // The delivery step receives the total that setButtonPrice last computed, so that
                // total must be up to date before this call.
                fragment = Frag_2DeliveryOrderOnline.newInstance(getandSetItems,actualTotalPrice,restString);
                if (fragment != null) {
                    // Empties the category list before leaving; a fresh view returning from the
                    // back stack runs onCreateView again, which fetches the categories anew.
                    mainCategories.clear();

                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    // Replace whatever is in the fragment_container view with this fragment,
                    // and add the transaction to the back stack
                    ft.replace(R.id.content_frame, fragment);

                    ft.addToBackStack(null);
                    // Commit the transaction
                    ft.commit();
                }
            } else {

                Log.d(ct, "List is Empty.. Try again!");
            }

    }

    /**
     * Builds a title-less, transparent-background dialog from rest_closed_dialog. Back cannot
     * dismiss it, so the close image or an outside touch closes it.
     */
    public void showNewCloseMessage(){
        alert = new Dialog(getActivity());
        alert.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        alert.setContentView(R.layout.rest_closed_dialog);
        ImageView imgBtnClose = (ImageView) alert.findViewById(R.id.imgBtnClose);
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.setCanceledOnTouchOutside(true);
        alert.setCancelable(false);
        imgBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
        alert.show();
    }



    /**
     * Attaches the adapter and shows or hides the delivery and collection offer banners. Each
     * value from preferences goes through Double.parseDouble, so a missing or non-numeric value
     * throws here.
     */
    private void setData() {
        rv_categoryList.setLayoutManager(new LinearLayoutManager(getActivity()));
        categoryListAdapter = new CategoryListAdapter(getActivity(), mainCategories, this, getRestOpenStatus, restString);
        rv_categoryList.setAdapter(categoryListAdapter);

        String getdelMinOrder = sp.getData(DELMINORDERKEY);
        String getdelDiscount = sp.getData(DELDISCKEY);
        String getcolMinOrder = sp.getData(COLMINORDERKEY);
        String getcolDiscount = sp.getData(COLDISCKEY);
        // Because && binds tighter than ||, the banner area shows only when delivery has both a
        // positive discount and a positive minimum, or collection has both. Example: delivery "10"
        // and "15", collection "0" and "0" shows the delivery row as "10%" and "£15" and hides the
        // collection row.
        if(Double.parseDouble(getdelDiscount) > 0.0 && Double.parseDouble(getdelMinOrder) > 0.0 || Double.parseDouble(getcolDiscount) > 0.0 && Double.parseDouble(getcolMinOrder) > 0.0){
            // Inside the area each row needs only one positive value, so a row can show a 0
            // discount or a 0 minimum when the other pair opened the area.
            if(Double.parseDouble(getdelDiscount) > 0.0 || Double.parseDouble(getdelMinOrder) > 0.0 ){
                discRL.setVisibility(View.VISIBLE);
                dicForDelText.setText(getdelDiscount +"%");
                discMinOrderText.setText("£"+getdelMinOrder);
            }else{
                discRL.setVisibility(View.GONE);
            }

            if(Double.parseDouble(getcolDiscount) > 0.0 || Double.parseDouble(getcolMinOrder) > 0.0 ){
                colRL.setVisibility(View.VISIBLE);
                dicForColText.setText(getcolDiscount +"%");
                colMinOrderText.setText("£"+getcolMinOrder);
            }else{
                colRL.setVisibility(View.GONE);
            }
        }else{
            // With no complete offer pair the whole notification area is hidden and the row views
            // are left untouched.
            notificationTextArea.setVisibility(View.GONE);

        }


    }

    /**
     * Retry entry point used by both snackbars; it just repeats the category request.
     */
    public void startLoadingonCreate() {
        getAllCategories();
    }

    /**
     * Shows the allergy notice with the same dialog settings as the closed message; its text
     * carries a link to the contact screen.
     */
    public void allergyDialog() {
        alert = new Dialog(getActivity());
        alert.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        alert.setContentView(R.layout.allergy_dailog);
        TextView tv_desc = (TextView) alert.findViewById(R.id.tv_desc);
        ImageView imgBtn_close = (ImageView) alert.findViewById(R.id.imgBtn_close);
        customTextView(tv_desc);
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.setCanceledOnTouchOutside(true);
        alert.setCancelable(false);
        imgBtn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
        alert.show();

    }

    /**
     * Builds the allergy sentence and makes the "Contact Us" part clickable.
     */
    private void customTextView(final TextView view) {
        SpannableStringBuilder spanTxt = new SpannableStringBuilder(
                "If you have a food allergy or intolerence (or someone you're ordering for has),Please ");
        spanTxt.append("Contact Us");
        spanTxt.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                Fragment contactInfoFragment = new ContactInfoFragment();
                                replaceFragment(contactInfoFragment);
                                // The dialog is dismissed after the replacement transaction is
                                // committed, so the contact screen is not left under an open
                                // dialog.
                                alert.dismiss();
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                            }
                        }
                , spanTxt.length() - "Contact Us".length(), spanTxt.length(), 0);
        spanTxt.append(" now");
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(spanTxt);
    }

    /**
     * Requests the categories by GET (the body is null), showing a blocking progress dialog until
     * a response or error arrives, then refills mainCategories and refreshes the adapter.
     */
    public void getAllCategories() {
        String categoriesURL = AppConstant.base_URL + base.category + AppConstant.restaurantID;
        final ProgressDialog thisTempProgress = new ProgressDialog(getActivity());
        thisTempProgress.setTitle("Fetching Categories");
        thisTempProgress.setMessage("Please Wait..");
        thisTempProgress.setCancelable(false);
        thisTempProgress.show();
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(categoriesURL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i(ct, "Response is: " + response.toString());
                        try {
                            // The list is cleared before parsing, so a failure partway through
                            // leaves only the categories already added, and the adapter is not
                            // notified of them.
                            mainCategories.clear();
                            thisTempProgress.hide();
                            // The response must hold "code", "message" and a "data" array; if any
                            // is missing, a JSONException is thrown and control goes to the retry
                            // snackbar below.
                            String responseCode = response.getString("code");
                            String responseMessage = response.getString("message");
                            Log.e(ct, "Code is: " + responseCode + " Message is: " + responseMessage);
                            JSONArray completeData = response.getJSONArray("data");
                            Log.i(ct, "Complete Data" + completeData);

                            // This log reads element 0, so an empty data array throws here and
                            // also ends in the retry snackbar.
                            Log.i(ct, "JsonArray Get String:  " + completeData.getJSONObject(0));
                            for (int i = 0; i < completeData.length(); i++) {
                                Log.i(ct, "JSON Array responses: " + completeData.get(i));
                                JSONObject jsonObj = completeData.getJSONObject(i);

                                Category category = new Category();
                                category.setJSONParams(jsonObj);
                                mainCategories.add(category);

                            }
                            categoryListAdapter.notifyDataSetChanged();
                        } catch (final Exception e) {
                            thisTempProgress.hide();
                            e.printStackTrace();
                            // LENGTH_INDEFINITE keeps the snackbar until Retry is pressed or it is
                            // otherwise dismissed.
                            Snackbar.make(snackbarCoordinatorLayout, "Sorry! Please try again", Snackbar.LENGTH_INDEFINITE)
                                    .setAction("Retry", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            startLoadingonCreate();
                                        }
                                    }).show();

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                thisTempProgress.hide();
                Log.e(ct, "Error occured: " + error.toString());
                VolleyLog.d("LOCATION_CHECK", "Error: " + error.getMessage());
                Snackbar.make(snackbarCoordinatorLayout, "Sorry! Please check your internet connection and try again.", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Retry", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                startLoadingonCreate();
                            }
                        }).show();
            }
        });

        // 60-second timeout with zero retries and a backoff multiplier of 1.0, so a slow server
        // produces one error callback after one minute.
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1.0f);
        jsObjRequest.setRetryPolicy(policy);
        VolleyApplication.getInstance().getRequestQueue().add(jsObjRequest);


    }

    /**
     * Opens the item screen for the tapped category. The arguments carry the category's id, name
     * and description, plus the closed flag and string read from shared preferences under
     * "restClosedOpen" and "restCloseString", not the values the adapter passed in.
     */
    @Override
    public void onItemClick(Category category, Boolean getRestStatus, String getRestString) {
        Fragment fragment = Frag_1OrderOnline.newInstance(getRestStatus,getRestString);
        Bundle arguments = new Bundle();
        String restString = sp.getData("restCloseString");
        Boolean restClosedOpen = sp.getBoolean("restClosedOpen");
        arguments.putString("catgoryId", category.cat_id);
        arguments.putString("catgoryName", category.cat_name);
        arguments.putString("catgoryDesc", category.cat_descp);
        arguments.putBoolean("RestOpenorNot",restClosedOpen);
        arguments.putString("RestString",restString);
        fragment.setArguments(arguments);
        replaceFragment(fragment);

    }

    /**
     * Puts the given fragment in content_frame and adds the change to the back stack, so Back
     * returns to this list; a null fragment is ignored.
     */
    public void replaceFragment(Fragment fragment) {
        if (fragment != null) {

            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            // Replace whatever is in the fragment_container view with this fragment,
            // and add the transaction to the back stack
            ft.replace(R.id.content_frame, fragment);

            ft.addToBackStack(null);
            // Commit the transaction

            ft.commit();
        }
    }


}
