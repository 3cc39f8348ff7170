/*
 * Shows one menu category's dishes fetched over HTTP, lets the user switch category, builds a cart
 * from chosen dishes and hands that cart to the cart or checkout screens. fetchMenu sends a Volley
 * JSON request, parses each entry into a MenuItem in mainMenuItems and binds the list to the
 * ListView through CustomDishAdapter, which is handed this fragment. addSingleItem and
 * getandSetwithExtras change the cart in getandSetItems, store it in the Singleton through
 * makeMeGlobal and recompute the bar's total and item count through setButtonPrice. onViewCreated
 * restores a non-empty cart from the Singleton, fills the discount banner from shared preferences
 * and wires the checkout buttons, which stop when restString is "Closed". Each navigation replaces
 * the content_frame container and adds the transaction to the back stack.
 */
package com.velnovia.app.order;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velnovia.app.AppConstant;
import com.velnovia.app.R;
import com.velnovia.app.Singleton;
import com.velnovia.app.VolleyApplication;
import com.velnovia.app.adapter.CustomDishAdapter;
import com.velnovia.app.fragment.ContactInfoFragment;
import com.velnovia.app.model.Category;
import com.velnovia.app.model.ExtraItems;
import com.velnovia.app.model.MenuItem;
import com.velnovia.app.utils.Constants;
import com.velnovia.app.utils.CustomSharedPrefrence;
import com.google.android.material.snackbar.Snackbar;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Frag_1OrderOnline extends Fragment {
    /**
     * Argument keys; the open flag is stored under RESOPENFLAG, while the restaurant string is put
     * under the literal "RestString" rather than RESTOPENSTRING.
     */
    public static String RESTOPENSTRING = "RestStringMain";
    public static String RESOPENFLAG = "RestOpenorNot";
    CustomDishAdapter adapter;
    ListView theseitems;
    AppConstant base;
    Spinner thisCategory;
    TextView orderTotalPricebtn,checkoutbtn;
    ViewGroup.MarginLayoutParams params;
    TextView categoryView, catDescp;
    TextView tv_header,tv_itemCount;
    ImageView iv_back,iv_appName;
    RelativeLayout checkOutContainer;
    RelativeLayout orderBtnContainer,discRL,colRL;
    RelativeLayout notificationTextArea;
    CustomSharedPrefrence sp;
    Toolbar toolbar,toolbar1;
    /**
     * Set in onCreateView, so getInstance returns the fragment whose view was created most
     * recently, or null before any has been.
     */
    private static Frag_1OrderOnline instance;
    CoordinatorLayout snackbarCoordinatorLayout;
    Fragment fragment = null;
    /**
     * Order total last computed by setButtonPrice; checkAllItemsFetched passes this value on, so
     * it is only current after a price refresh.
     */
    public double actualTotalPrice;
    /**
     * The cart. Each entry is either a plain dish counted by menu_occurence (extrabind 0) or a
     * dish with extras counted by count (extrabind 1).
     */
    ArrayList<MenuItem> getandSetItems = new ArrayList<>();
    Dialog alert;

    TextView dicForDelText,discMinOrderText;
    TextView dicForColText,colMinOrderText;
    LinearLayout  rl_allergy;



    /**
     * Puts only the open flag and restaurant string into the arguments; the category id, name and
     * description read in onCreateView must be added to the same Bundle, or the name lookup there
     * throws.
     */
    public static Frag_1OrderOnline newInstance(Boolean getRestBool, String getRestString1) {
        Frag_1OrderOnline fragmentDemo = new Frag_1OrderOnline();
        Bundle args = new Bundle();
        args.putBoolean(RESOPENFLAG,getRestBool);
        args.putString("RestString",getRestString1);
        fragmentDemo.setArguments(args);
        return fragmentDemo;
    }

    public String ct = "CT-1OrderOnline";

    /**
     * Shared-preference keys read by setButtonPrice and by the discount banner in onViewCreated.
     */
    public String MINORDERKEY = "MinOrder";

    public String DELMINORDERKEY = "DelMinOrder",DELDISCKEY="DelDiscount";
    public String COLMINORDERKEY = "ColMinOrder",COLDISCKEY="ColDiscount";

    /**
     * mainMenuItems backs the ListView; tempMenuItems gathers items through checkMenuParams and is
     * only read by searchcomItemfromList; mainCategories feeds the spinner and the id and
     * description lookups.
     */
    ArrayList<MenuItem> mainMenuItems;
    ArrayList<MenuItem> tempMenuItems;
    ArrayList<Category> mainCategories;
    public Button openCategory;
    /**
     * Stays empty unless the arguments hold a "RestString" value; a missing key makes getString
     * return null here, and the checkout click handlers then call equalsIgnoreCase on it.
     */
    String restString = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_order_online, container, false);
        // Published before any view lookups so getInstance works as soon as the view exists.
        instance = this;
        thisCategory = (Spinner) rootView.findViewById(R.id.thisCategory);
        openCategory = (Button) rootView.findViewById(R.id.openCategory);
        checkoutbtn = (TextView) rootView.findViewById(R.id.gotoDetails3211);
        checkOutContainer = (RelativeLayout) rootView.findViewById(R.id.checkOutContainer);
        orderBtnContainer = (RelativeLayout) rootView.findViewById(R.id.orderBtnContainer);



        theseitems = (ListView) rootView.findViewById(R.id.theseitems);

        orderTotalPricebtn = (TextView) rootView.findViewById(R.id.orderTotalPricebtn);
        tv_itemCount = (TextView) rootView.findViewById(R.id.tv_itemCount);


        categoryView = (TextView) rootView.findViewById(R.id.categoryView);

        snackbarCoordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.snackbar1);
        base = new AppConstant();
        sp = CustomSharedPrefrence.getInstance(getActivity());
        mainCategories = new ArrayList<>();
        mainMenuItems = new ArrayList<>();
        tempMenuItems = new ArrayList<>();

        catDescp = (TextView) rootView.findViewById(R.id.catDescp);
        // The toolbar lives in the hosting activity, so this fragment switches it to the main
        // toolbar, hides the page-level toolbar1 and sets its own header text.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        tv_header = toolbar.findViewById(R.id.tv_header);
        iv_appName = (ImageView) toolbar.findViewById(R.id.app_name);
        iv_appName.setVisibility(View.GONE);
        tv_header.setText("ORDER ONLINE");
        notificationTextArea = (RelativeLayout) rootView.findViewById(R.id.notificationTextArea);
        dicForDelText = (TextView) rootView.findViewById(R.id.dicForDelText);
        discMinOrderText = (TextView) rootView.findViewById(R.id.discMinOrderText);

        dicForColText = (TextView) rootView.findViewById(R.id.dicForColText);
        colMinOrderText = (TextView) rootView.findViewById(R.id.colMinOrderText);

        discRL = (RelativeLayout) rootView.findViewById(R.id.discRL);
        colRL = (RelativeLayout) rootView.findViewById(R.id.colRL);

        rl_allergy = rootView.findViewById(R.id.rl_allergy);


        //For that pagelevel Toolbar
        toolbar1 = (Toolbar) getActivity().findViewById(R.id.toolbar1);
        toolbar.setVisibility ( View.VISIBLE );
        toolbar1.setVisibility ( View.GONE );

        iv_back = (ImageView) toolbar.findViewById(R.id.iv_back);
        iv_back.setVisibility(View.GONE);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        tv_itemCount.setText("0");

        params = (ViewGroup.MarginLayoutParams) orderTotalPricebtn.getLayoutParams();

        // Without arguments all three stay null, and the title code below throws on categoryName.
        String categoryId = null, categoryName = null, categoryDesc = null;
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            categoryId = getArguments().getString("catgoryId");
            categoryName = getArguments().getString("catgoryName");
            categoryDesc = getArguments().getString("catgoryDesc");
            restString = getArguments().getString("RestString");
        }

        // Keeps the first character as it is and lowercases the rest before
        // Constants.capitalizeStrings, e.g. "STARTERS" becomes "S" + "tarters" = "Starters". An
        // empty name throws from charAt(0).
        String restTitle = categoryName.substring(1, categoryName.length()).toLowerCase();
        char firstChar = categoryName.charAt(0);
        String fullName = firstChar + restTitle;
        String title = Constants.capitalizeStrings(fullName);

        categoryView.setText(title);
        catDescp.setText(categoryDesc);

        // Loads the dishes of the category named in the arguments straight away; the spinner
        // listener later reloads for other categories.
        fetchMenu(categoryId);
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        // Focus is requested first so the root view receives key events; only the back key's
        // ACTION_DOWN is consumed, and ACTION_UP and other keys fall through.
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Saves the cart to the Singleton before popping, so onViewCreated can
                        // restore it the next time this screen is built.
                        makeMeGlobal();
                        getFragmentManager().popBackStack();
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        });


        rl_allergy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allergyDialog();
            }
        });
        
        
        return rootView;

    }


    /**
     * Stores the dialog in the shared alert field so the clickable span built by customTextView
     * can dismiss it; showNewCloseMessage reuses the same field.
     */
    public void allergyDialog() {
        alert = new Dialog(getActivity());
        alert.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        alert.setContentView(R.layout.allergy_dailog);
        TextView tv_desc = (TextView) alert.findViewById(R.id.tv_desc);
        ImageView imgBtn_close = (ImageView) alert.findViewById(R.id.imgBtn_close);
        // Must run after setContentView, because tv_desc is looked up inside the dialog's layout.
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
     * Builds the allergy notice so only the "Contact Us" words react to taps and open the contact
     * screen.
     */
    private void customTextView(TextView view) {
        SpannableStringBuilder spanTxt = new SpannableStringBuilder(
                "If you have a food allergy or intolerence (or someone you're ordering for has),Please ");
        spanTxt.append("Contact Us");
        // The span runs from length minus the ten characters of "Contact Us" up to length, taken
        // before " now" is appended. For a prefix of L characters that is [L, L+10), so the later
        // text stays outside the link. updateDrawState keeps the default link styling.
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                ContactInfoFragment contactInfoFragment = new ContactInfoFragment();
                replaceFragment(contactInfoFragment);
                alert.dismiss();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
            }
        }, spanTxt.length() - "Contact Us".length(), spanTxt.length(), 0);
        // Appended after setSpan, so the span's indices still point at "Contact Us" only.
        spanTxt.append(" now");
        // A ClickableSpan receives taps only when the TextView has LinkMovementMethod.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(spanTxt);

    }

    /**
     * A null fragment is ignored; otherwise it replaces content_frame and is added to the back
     * stack, so the back key returns to this screen.
     */
    public void replaceFragment(Fragment fragment1) {
        if (fragment1 != null) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction1 = fragmentManager.beginTransaction();
            fragmentTransaction1.replace(R.id.content_frame, fragment1);
            fragmentTransaction1.addToBackStack(null);
            fragmentTransaction1.commit();
        }
    }


    /**
     * Runs after onCreateView, so every view field used here is already bound.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i(ct, "Button is visible or not: " + checkOutContainer.getVisibility());
        Log.d("SingleTon", "-Before test: " + Singleton.getInstance().getTestVar());
        Singleton.getInstance().setTestVar("Inside World");
        Log.d("SingleTon", "--After test: " + Singleton.getInstance().getTestVar());
        // Takes the Singleton's saved list only when it is non-empty, so an empty saved cart never
        // replaces the field's own list.
        if (Singleton.getInstance().getSavedItems().size() > 0) {
            getandSetItems = Singleton.getInstance().getSavedItems();
        }

        // With an empty cart the checkout bar is hidden; otherwise it is shown and the price and
        // count are recomputed from the restored items.
        if (getandSetItems.isEmpty() && getandSetItems.size() <= 0) {
            Log.i(ct, "There is nothing in getandSetItems!");
            if (checkOutContainer != null) {
                checkOutContainer.setVisibility(View.GONE);
            }

        } else {
            Log.i(ct, "There are: " + getandSetItems.size() + " in the list!");
            checkOutContainer.setVisibility(View.VISIBLE);
            refreshButtonPrice();
        }

        // Each value is parsed with Double.parseDouble below, so each preference must hold a
        // number; a null value or non-numeric text throws.
        String delMinOrder = sp.getData(DELMINORDERKEY);
        String delDiscount = sp.getData(DELDISCKEY);

        String colMinOrder = sp.getData(COLMINORDERKEY);
        String colDiscount = sp.getData(COLDISCKEY);



        // The banner area is shown only when at least one service has both a discount and a
        // minimum order above zero; otherwise notificationTextArea is hidden and discRL and colRL
        // keep their state.
        if(((Double.parseDouble(delDiscount)>0)&&(Double.parseDouble(delMinOrder)>0))||((Double.parseDouble(colDiscount)>0)&&(Double.parseDouble(colMinOrder)>0))
        ){

            // Both the "both positive" and the "either positive" branches show the row, so it is
            // hidden only when neither value is above zero. Example: delDiscount "10" with
            // delMinOrder "0" still shows "10%" and "£0".
            if(Double.parseDouble(delDiscount)>0 && Double.parseDouble(delMinOrder)>0){
                discRL.setVisibility(View.VISIBLE);
                dicForDelText.setText(delDiscount+"%");
                discMinOrderText.setText("\u00A3"+delMinOrder);

            }else if(Double.parseDouble(delDiscount)>0 || Double.parseDouble(delMinOrder)>0){
                discRL.setVisibility(View.VISIBLE);
                dicForDelText.setText(delDiscount+"%");
                discMinOrderText.setText("\u00A3"+delMinOrder);

            }else if(Double.parseDouble(delDiscount)<=0 || Double.parseDouble(delMinOrder)<=0){
              discRL.setVisibility(View.GONE);
            }




            // The collection row uses the same three cases as delivery, e.g. colDiscount "5" and
            // colMinOrder "15" show "5%" and "£15".
            if(Double.parseDouble(colDiscount)>0 && Double.parseDouble(colMinOrder)>0){
                colRL.setVisibility(View.VISIBLE);
                dicForColText.setText(colDiscount+"%");
                colMinOrderText.setText("\u00A3"+colMinOrder);

            }else if(Double.parseDouble(colDiscount)>0 || Double.parseDouble(colMinOrder)>0){
                colRL.setVisibility(View.VISIBLE);
                dicForColText.setText(colDiscount+"%");
                colMinOrderText.setText("\u00A3"+colMinOrder);

            }else if(Double.parseDouble(colDiscount)<=0 || Double.parseDouble(colMinOrder)<=0){
                colRL.setVisibility(View.GONE);
            }
        }else{
            notificationTextArea.setVisibility(View.GONE);
        }

        // Registered here on each view creation and unregistered in onDestroy; the receiver only
        // logs the "message" extra of "cart-Fragment" broadcasts.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter("cart-Fragment"));

        // Fills the price bar from the restored cart; setButtonPrice reads MINORDERKEY first,
        // which must hold an integer string.
        startLoadingonCreate();
        // Selecting a category looks up its id and description in mainCategories by the displayed
        // name and reuses the title formatting from onCreateView.
        thisCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d(ct, "Item Clicked: " + parent.getItemAtPosition(position));
                String thisName = String.valueOf(parent.getItemAtPosition(position));
                Log.i(ct, "thisName: " + thisName);
                Log.d(ct, "Fetched ID in thisCat is: " + searchCatIDfromList(thisName));
                // charAt(0) requires a non-empty category name.
                String restTitle = thisName.substring(1, thisName.length()).toLowerCase();
                char firstChar = thisName.charAt(0);
                String fullName = firstChar + restTitle;
                String title = Constants.capitalizeStrings(fullName);

                categoryView.setText(title);
                catDescp.setText(fetchDescp(thisName));
                // Picking a category empties the displayed menu list, then fetches that category's
                // menu.
                mainMenuItems.clear();
                fetchMenu(searchCatIDfromList(thisName));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // A true flag leads to checking restString: "Closed" shows the shared close dialog, and
        // "Break" is only logged.
        if (getArguments() != null) {
            Boolean result = getArguments().getBoolean(RESOPENFLAG);
            Log.e(ct, "getResult in Frag1: " + result);
            Log.e(ct, "restString in Frag1: " + restString);
            if (result) {
                Log.i(ct, "Restaurant is Closed!");
                if (restString != null) {

                    if (restString.equals("Break")) {
                        Log.e(ct, "Restaurant has Break!");
                    } else if (restString.equals ( "Closed" )) {
                        Log.e(ct, "Restaurant is Closed!");
                        Constants.showNewCloseMessage(getActivity());
                    }
                } else {
                    Log.e(ct, "RestString is NULL");
                }
            } else {
                Log.e(ct, "Restaurant is Open!");
            }
        } else {
            Log.e(ct, "Arguments are null!");
        }


        // Opens the cart screen with the current cart list and a true flag, unless the restaurant
        // string is "Closed"; an empty cart does nothing but log.
        orderBtnContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (restString.equalsIgnoreCase("Closed")) {
                    Log.e(ct, "Restaurant is closed! Cannot Checkout!");
                    Constants.showNewCloseMessage(getActivity());
                } else {
                    // Lists each cart entry's name, price and occurrence count in the log before
                    // navigating.
                    if (!getandSetItems.isEmpty()) {
                        Log.i(ct, "Size of getandSetItems" + getandSetItems.size());
                        for (int i = 0; i < getandSetItems.size(); i++) {
                            Log.d(ct, "Items added to List: " + getandSetItems.get(i).menu_name +" Price is: "+getandSetItems.get(i).menu_price + "Quantity"+getandSetItems.get(i).menu_occurence);

                        }

                        fragment = Frag_7Cart.newInstance(getandSetItems, true);
                        if (fragment != null)
                            replaceFragment(fragment);

                    } else {
                        Log.d(ct, "List is Empty.. Try again!");
                    }
                }

            }
        });


        // Same closed check as the order button, but it proceeds to checkAllItemsFetched, which
        // opens the delivery details screen.
        checkoutbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checkout is refused when the restaurant string equals "Closed" ignoring case.
                // restString must be non-null here, or equalsIgnoreCase throws.
                if (restString.equalsIgnoreCase("Closed")) {
                    Log.e(ct, "Restaurant is closed! Cannot Checkout!");
                    Constants.showNewCloseMessage(getActivity());
                } else {
                    checkAllItemsFetched();
                }
            }
        });


    }

    /**
     * Stores the cart in the Singleton only when it has entries, so an empty list never overwrites
     * a saved cart.
     */
    public void makeMeGlobal() {
        Log.d("SingleTon", "I'm making you Global");
        Log.i("SingleTon", "->Size of SingletonList is: " + Singleton.getInstance().getSavedItems().size());
        if (getandSetItems.size() == 0) {
            Log.d("SingleTon", "Size is Zero.");
        } else {
            Singleton.getInstance().setSavedItems(getandSetItems);


            Log.d("SingleTon", "Size." + getandSetItems.size());
        }
        Log.i("SingleTon", "->Size of SingletonList After is: " + Singleton.getInstance().getSavedItems().size());

    }

    /**
     * Feeds the extras through a TreeSet whose comparator reports equality only for exitem_id
     * values that match ignoring case. An extra that the set judges equal to one already held is
     * not added, and the result is a new list.
     */
    public ArrayList<ExtraItems> removeDuplicates(ArrayList<ExtraItems> originalItemsList) {

        Set<ExtraItems> uniqueExtras = new TreeSet<ExtraItems>(new Comparator<ExtraItems>() {
            @Override
            public int compare(ExtraItems o1, ExtraItems o2) {
                if (o1.exitem_id.equalsIgnoreCase(o2.exitem_id))
                    return 0;
                return 1;
            }
        });

        uniqueExtras.addAll(originalItemsList);

        return new ArrayList<ExtraItems>(uniqueExtras);
    }

    /**
     * Builds the closed-restaurant dialog in this fragment; the click handlers above call
     * Constants.showNewCloseMessage instead. The close icon dismisses it.
     */
    public void showNewCloseMessage() {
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
     * Only logs the "message" extra and leaves the cart and views unchanged.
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
     * Uses the same LocalBroadcastManager instance as the registration in onViewCreated.
     */
    @Override
    public void onDestroy() {
        // Unregister since the fragment is being destroyed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    public void startLoadingonCreate() {
        refreshButtonPrice();
    }

    /**
     * Empties the cart together with the category and menu lists; tempMenuItems is null-checked,
     * the others are used directly.
     */
    public void clearEverything() {
        Log.i(ct, "Cleaning everything!");
        if (tempMenuItems != null) {
            tempMenuItems.clear();
        }

        mainCategories.clear();
        mainMenuItems.clear();
        getandSetItems.clear();
    }


    /**
     * Adds one plain dish to the cart, or bumps its count when the same menu_id (ignoring case) is
     * already there.
     */
    public void addSingleItem(MenuItem fromAdapter) {
        Log.i("getsetItem", fromAdapter.menu_name);
        if (checkMainItem(fromAdapter)) {

            for (int i = 0; i < getandSetItems.size(); i++) {
                if (getandSetItems.get(i).menu_id.equalsIgnoreCase(fromAdapter.menu_id)) {
                    Log.i("getsetItem", "setmainitem-" + getandSetItems.get(i).menu_id);
                    // Every matching entry is incremented, e.g. a dish already at menu_occurence 2
                    // becomes 3.
                    getandSetItems.get(i).menu_occurence = getandSetItems.get(i).menu_occurence + 1;
                    Log.i("getsetItem", "setvalue-" + getandSetItems.get(i).menu_occurence);
                }
            }
        } else {
            Log.i("getsetItem", "setmainitem-" + fromAdapter.menu_id);
            Log.i("getsetItem", "men_accurence-" + fromAdapter.menu_occurence);

            // The object from the adapter goes in as it is, so later changes to its fields show up
            // in the cart entry too.
            getandSetItems.add(fromAdapter);
        }

        // Saves the cart, shows the checkout bar and recomputes the total after each addition.
        makeMeGlobal();
        orderTotalPricebtn.setVisibility(View.VISIBLE);
        checkOutContainer.setVisibility(View.VISIBLE);
        refreshButtonPrice();
    }

    /**
     * True when any cart entry has the same menu_id ignoring case; extras are not compared.
     */
    public boolean checkMainItem(MenuItem getCheckingItem) {
        for (int i = 0; i < getandSetItems.size(); i++) {
            if (getandSetItems.get(i).menu_id.equalsIgnoreCase(getCheckingItem.menu_id)) {
                Log.i("getsetItem", "gotmainitem-" + getandSetItems.get(i).menu_id);

                return true;
            }
        }

        return false;
    }

    /**
     * True only if some cart entry has the same menu_id and an extras list of the same size whose
     * exitem_id values match the given list position by position.
     */
    public boolean checkThisItem(MenuItem getCheckingItem, ArrayList<ExtraItems> extras) {
        for (int i = 0; i < getandSetItems.size(); i++) {
            if (getandSetItems.get(i).menu_id.equalsIgnoreCase(getCheckingItem.menu_id)) {
                Log.i("getsetItem", "MaingotId");
                Log.i("getsetItem", "ExtraAttached" + getandSetItems.get(i).selectedExtrasAttached.size());
                Boolean dolistHaveSameParams = null;

                // Lists of different sizes never match, so a dish with two extras and one with
                // three make separate entries.
                if (getandSetItems.get(i).selectedExtrasAttached.size() == extras.size()) {
                    int v = 0;
                    dolistHaveSameParams = true;
                    // The index v advances only on a match; after a mismatch the flag stays false,
                    // and later elements are compared against that same position.
                    for (ExtraItems eai : getandSetItems.get(i).selectedExtrasAttached) {

                        Log.e("index ", v + "");
                        Log.e("id  ", extras.get(v).exitem_id);
                        Log.e("id  ", eai.exitem_id);
                        if (!extras.get(v).exitem_id.equals(eai.exitem_id)) {
                            dolistHaveSameParams = false;
                        } else {

                            v++;
                        }

                    }
                    // Returns on the first entry that matches; otherwise the scan carries on to
                    // later entries with the same id.
                    if (dolistHaveSameParams) {
                        return true;
                    }
                }

            }
        }


        return false;
    }

    /**
     * Adds a dish with chosen extras, either raising the count of an identical entry or appending
     * a new entry with its own copy of the extras.
     */
    public void getandSetwithExtras(MenuItem fromAdapter, ArrayList<ExtraItems> fromExtraAdapter, int getQuantitySelected) {
        // Copying before any change keeps the adapter's MenuItem out of the cart when a new entry
        // is created.
        MenuItem adapterMenuItem = new MenuItem(fromAdapter);
        Log.i("getsetItem", fromAdapter.menu_id);
        if (fromAdapter != null) {

            // checkThisItem only decides whether a match exists; the loop below repeats the
            // comparison to find which entries to update.
            if (checkThisItem(adapterMenuItem, fromExtraAdapter)) {
                Log.i("getsetItem", "contain-" + adapterMenuItem.menu_id);

                for (int i = 0; i < getandSetItems.size(); i++) {
                    if ((getandSetItems.get(i).menu_id.equalsIgnoreCase(adapterMenuItem.menu_id))) {

                        // refreshButtonPrice below runs for each entry with this id and an equal
                        // extras size, whether or not its extras match.
                        if (getandSetItems.get(i).selectedExtrasAttached.size() == fromExtraAdapter.size()) {

                            int v = 0;
                            Boolean dolistHaveSameParams = true;
                            for (ExtraItems eai : getandSetItems.get(i).selectedExtrasAttached) {

                                Log.e("index ", v + "");
                                Log.e("id  ", fromExtraAdapter.get(v).exitem_id);
                                Log.e("id  ", eai.exitem_id);
                                if (!fromExtraAdapter.get(v).exitem_id.equals(eai.exitem_id)) {
                                    dolistHaveSameParams = false;
                                } else {

                                    v++;
                                }
                            }


                            if (dolistHaveSameParams) {
                                // A quantity above 1 is added as it is; 1, 0 or a negative
                                // quantity adds 1. Example: count 2 with quantity 3 becomes 5.
                                if (getQuantitySelected > 1) {
                                    getandSetItems.get(i).count = getandSetItems.get(i).count + getQuantitySelected;
                                } else {
                                    getandSetItems.get(i).count = getandSetItems.get(i).count + 1;
                                }
                            }

                            refreshButtonPrice();
                        }
                    }
                }
            } else {

                //Changes for Extras
                Log.d("InsideAcfExt", "Sub Extra's Size: " + fromAdapter.selectedExtrasAttached.size());
                // extrabind 1 makes setButtonPrice price this entry as base price plus extras
                // times count.
                adapterMenuItem.setExtrabind(1);
                adapterMenuItem.setHasSubExtras(true);
                // A fresh list, so clearing fromExtraAdapter at the end leaves this entry's extras
                // intact.
                adapterMenuItem.selectedExtrasAttached = new ArrayList<>(fromExtraAdapter);
                // A new entry takes its count from the dish passed in, not from
                // getQuantitySelected.
                adapterMenuItem.setCount(fromAdapter.getCount());
                Calendar cal = Calendar.getInstance();
                // The id is the 12-hour clock time as hhmmss, e.g. 14:05:09 gives "020509"; two
                // entries added within the same second get the same value.
                SimpleDateFormat dateFormat = new SimpleDateFormat("hhmmss");
                adapterMenuItem.withExtraID = dateFormat.format(cal.getTime());
                getandSetItems.add(adapterMenuItem);

                makeMeGlobal();
                orderTotalPricebtn.setVisibility(View.VISIBLE);
                checkOutContainer.setVisibility(View.VISIBLE);
                refreshButtonPrice();
            }

            // Runs after either branch, so the caller's extras list is always empty after a call
            // that reaches it.
            fromExtraAdapter.clear();
        } else {
            Log.e("InsideActExt", "MenuItem and ExtraItem seems to be Null");
        }

    }


    public void refreshButtonPrice() {
        setButtonPrice();
    }


    /**
     * Recomputes the cart total and item count and shows them on the checkout bar; an empty cart
     * leaves both as they were.
     */
    public void setButtonPrice() {

        // Integer.valueOf needs a whole-number string; "10.5" or a null value throws before any
        // price is computed.
        String minOrder = sp.getData(MINORDERKEY);
        double setMinOrder = Integer.valueOf(minOrder);

        DecimalFormat numberFormat = new DecimalFormat("#0.00");

        if (!getandSetItems.isEmpty()) {
            Log.e(ct, "Size of getandSetItems" + getandSetItems.size());
            double actualTotalPrice = 0.0;
            int totalQuantity = 0;

            for (int i = 0; i < getandSetItems.size(); i++) {
                // Entries with extrabind other than 0 or 1 add nothing to the total or count.
                if (getandSetItems.get(i).extrabind == 1) {
                    Log.e(ct, "Multiple getandSetItems" + getandSetItems.size());
                    double extrasPrice = 0;
                    Log.d("PaymentTAG", "Yes it has extras");
                    // Writes the filtered list back into the entry, so the cart's extras change as
                    // a side effect of pricing.
                    getandSetItems.get(i).selectedExtrasAttached = removeDuplicates(getandSetItems.get(i).selectedExtrasAttached);

                    for (int j = 0; j < getandSetItems.get(i).selectedExtrasAttached.size(); j++) {
                        extrasPrice += Double.parseDouble(getandSetItems.get(i).selectedExtrasAttached.get(j).exitem_price);
                    }
                    Log.e(ct, "Price calcualted from extras is: " + extrasPrice);
                    // Example: menu_price "5.00" with extras "0.50" and "1.00" and count 2 adds
                    // (5.00 + 1.50) × 2 = 13.00 and 2 to the quantity.
                    actualTotalPrice += (Double.parseDouble(getandSetItems.get(i).menu_price) + extrasPrice) * getandSetItems.get(i).count;
                    totalQuantity += getandSetItems.get(i).count;
                    Log.i("PaymentTAG", "Price Calculated is: " + actualTotalPrice);
                } else if (getandSetItems.get(i).extrabind == 0) {
                    Log.e(ct, "Single getandSetItems" + getandSetItems.size());
                    // A plain entry with occurrence 0 is set to 1 in the cart itself, so it counts
                    // as one dish from now on.
                    if (getandSetItems.get(i).menu_occurence == 0) {
                        getandSetItems.get(i).menu_occurence = 1;
                    }
                    // Example: "3.20" at occurrence 1 adds 3.20; together with the 13.00 above the
                    // bar shows "£16.20" and a count of 3.
                    actualTotalPrice += Double.parseDouble(getandSetItems.get(i).menu_price) * getandSetItems.get(i).menu_occurence;
                    totalQuantity += getandSetItems.get(i).menu_occurence;

                }
            }


            // The "#0.00" pattern always shows two decimals and at least one integer digit, e.g.
            // 0.5 shows as "0.50".
            orderTotalPricebtn.setText("£" + numberFormat.format(actualTotalPrice));
            tv_itemCount.setVisibility(View.VISIBLE);
            tv_itemCount.setText(String.valueOf(totalQuantity));
            // The local total shadows the field, so it is copied out explicitly for
            // checkAllItemsFetched.
            this.actualTotalPrice = actualTotalPrice;

        } else {
            Log.d(ct, "List is Empty.. Try again!");
        }

    }

    /**
     * Opens the delivery details screen with the cart, the last computed total and the restaurant
     * string; an empty cart does nothing but log.
     */
    public void checkAllItemsFetched() {

        if (!getandSetItems.isEmpty()) {
            Log.i("CheckingSender", "Size of getandSetItems" + getandSetItems.size());

            for (int i = 0; i < getandSetItems.size(); i++) {

                Log.i("CheckingSender", "Extra ID Size: " + getandSetItems.get(i).selectedExtrasAttached.size());
            }

            fragment = Frag_2DeliveryOrderOnline.newInstance(getandSetItems, actualTotalPrice, restString);
            if (fragment != null) {
                // The category list is emptied before leaving, so it has to be filled again when
                // this screen is shown next.
                mainCategories.clear();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction1 = fragmentManager.beginTransaction();
                fragmentTransaction1.replace(R.id.content_frame, fragment);
                fragmentTransaction1.addToBackStack(null);
                fragmentTransaction1.commit();
            }
        } else {
            Log.d(ct, "List is Empty.. Try again!");
        }
    }

    /**
     * Appends one category; populateCatDropdown then turns mainCategories into the spinner
     * entries.
     */
    public void addtoList(Category tempCat) {
        mainCategories.add(tempCat);
    }

    /**
     * Logs the id and name of each category for inspection and changes nothing.
     */
    public void checkCatParams() {
        if (mainCategories != null) {
            Log.i(ct, "Length of mainCatgories is: " + mainCategories.size());
            for (int i = 0; i < mainCategories.size(); i++) {
                Log.d(ct, "CatID is: " + mainCategories.get(i).cat_id);
                Log.d(ct, "CatName is: " + mainCategories.get(i).cat_name);

            }
        } else {
            Log.d(ct, "Categories are null!");
        }
    }

    /**
     * Spinner positions follow mainCategories order, and a selection is turned back into an id by
     * name through searchCatIDfromList.
     */
    public void populateCatDropdown() {
        String[] items = new String[mainCategories.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = mainCategories.get(i).cat_name;
        }

        //create an adapter to describe how the items are displayed, adapters are used in several places in android.
        //There are multiple variations of this, but this is the basic variant.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, items);

        //set the spinners adapter to the previously created one.
        thisCategory.setAdapter(adapter);
        thisCategory.animate();


        // The openCategory button opens the spinner's dropdown by simulating a click on it.
        openCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thisCategory.performClick();
            }
        });
    }

    /**
     * Returns the cat_id of the last category whose name matches, or null when none does; a null
     * id then becomes part of fetchMenu's URL.
     */
    public String searchCatIDfromList(String name) {
        String getID = null;
        for (int i = 0; i < mainCategories.size(); i++) {
            if (name == mainCategories.get(i).cat_name) {
                getID = mainCategories.get(i).cat_id;

                Log.d(ct, "ID of that Cat is: " + getID);
            }
        }
        return getID;
    }

    /**
     * Same lookup as searchCatIDfromList but returns cat_descp, or null when no category matches.
     */
    public String fetchDescp(String name) {
        String descp = null;
        for (int i = 0; i < mainCategories.size(); i++) {
            if (name == mainCategories.get(i).cat_name) {
                descp = mainCategories.get(i).cat_descp;

                Log.d(ct, "ID of that Cat is: " + descp);
            }
        }
        return descp;
    }


    /**
     * Returns the last matching item from tempMenuItems, or a new empty MenuItem rather than null
     * when none matches.
     */
    public MenuItem searchcomItemfromList(String name) {
        MenuItem tempMenu = new MenuItem();
        for (int i = 0; i < tempMenuItems.size(); i++) {
            if (name == tempMenuItems.get(i).menu_name) {
                tempMenu = tempMenuItems.get(i);
            }
        }
        return tempMenu;
    }


    /**
     * Each call shows a non-cancelable progress dialog and queues one request; the dialog is
     * hidden on success, on a JSON error and on a network error.
     */
    public void fetchMenu(String catID) {
        // The category id is appended directly to the menu path.
        String url = AppConstant.base_URL + base.menu + catID;
        ProgressDialog pDialog = new ProgressDialog(getActivity());
        pDialog.setTitle("Fetching Menu");
        pDialog.setMessage("Please Wait..");
        pDialog.setCancelable(false);
        pDialog.show();

        JsonObjectRequest menuRequest = new JsonObjectRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(ct, response.toString());
                        Log.i("Url", "hello" + response);

                        try {
                            pDialog.hide();

                            // A response without "Message" or "menu" throws JSONException and
                            // lands in the catch block below.
                            String message = response.getString("Message");
                            Log.d(ct, "Message is: " + message);

                            JSONArray jsonArray = response.getJSONArray("menu");

                            if (jsonArray != null && jsonArray.length() > 0) {
                                Log.i(ct, "Size of this Array is: " + jsonArray.length());
                                // checkMenuParams runs once per parsed item, so the adapter is
                                // rebuilt after each addition and tempMenuItems receives the whole
                                // current list each time.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject menuJson = (JSONObject) jsonArray.get(i);
                                    Log.i(ct, "Single Item is: " + menuJson);
                                    MenuItem tempMenu = new MenuItem();
                                    tempMenu.setJSONParams(menuJson);
                                    addMenutoList(tempMenu);
                                    checkMenuParams();
                                }
                            } else {
                                Log.e(ct, "Array is either Null or Empty");
                            }

                        } catch (JSONException e) {
                            // Items parsed before the failing entry stay in mainMenuItems, and the
                            // snackbar stays until dismissed.
                            Log.e(ct, "Error occured: in menu fetch " + e.toString());
                            pDialog.hide();
                            e.printStackTrace();
                            Snackbar snackbar = Snackbar.make(snackbarCoordinatorLayout, "Sorry! There are no items in this Category", Snackbar.LENGTH_INDEFINITE);
                            snackbar.show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.hide();
                Log.e(ct, "Error occured: " + error.toString());
                VolleyLog.d(ct, "Error: " + error.getMessage());

                // A network error also empties the category list; Retry recomputes the price bar
                // and requests the same category again.
                mainCategories.clear();
                Snackbar snackbar = Snackbar.make(snackbarCoordinatorLayout, "Sorry! Please check your Internet Connection and try again", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Retry", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                startLoadingonCreate();
                                fetchMenu(catID);
                            }
                        });
                snackbar.show();


            }
        });

        // Volley's DefaultRetryPolicy arguments are the timeout in milliseconds, the number of
        // retries and the backoff multiplier: a 60 s timeout with no retry.
        menuRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1f));
        // The request goes on the application-wide queue, and its listeners run on the main
        // thread, so they may touch views directly.
        VolleyApplication.getInstance().getRequestQueue().add(menuRequest);


    }


    /**
     * Appends one parsed dish to the list the ListView shows.
     */
    public void addMenutoList(MenuItem tempcat) {
        mainMenuItems.add(tempcat);
    }

    /**
     * Logs each dish, copies the dishes into tempMenuItems and rebinds the list.
     */
    public void checkMenuParams() {
        if (mainMenuItems != null) {
            Log.i(ct, "Length of mainMenuItems is: " + mainCategories.size());
            for (int i = 0; i < mainMenuItems.size(); i++) {
                Log.d(ct, "ID is: " + mainMenuItems.get(i).menu_id);
                Log.d(ct, "Name is: " + mainMenuItems.get(i).menu_name);
                Log.d(ct, "Price is: " + mainMenuItems.get(i).menu_price);
                Log.d(ct, "Descp is: " + mainMenuItems.get(i).menu_descp);
                // Items are added again on every call, so tempMenuItems is never deduplicated or
                // cleared here.
                tempMenuItems.add(mainMenuItems.get(i));
            }
            populateListMenu();
        } else {
            Log.d(ct, "MenuItems are null!");
        }
    }

    /**
     * A new adapter is created on every call and given this fragment as well as mainMenuItems.
     */
    public void populateListMenu() {
        adapter = new CustomDishAdapter(getActivity(), this, mainMenuItems);
        theseitems.setAdapter(adapter);
    }

    /**
     * Can return a fragment whose view has been destroyed, or null if no view has been created
     * yet.
     */
    public static Frag_1OrderOnline getInstance() {
        return instance;
    }

}
