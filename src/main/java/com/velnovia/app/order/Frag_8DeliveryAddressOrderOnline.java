/*
 * Runs the delivery address step of an online order. The user either ticks the address saved in
 * shared preferences or types a postcode, and the postcode is checked with the restaurant's
 * server. If it passes, the saved address is used at once, or the street addresses for the typed
 * postcode are fetched and shown in a popup to pick from. Menu items, order type and total price
 * arrive in the fragment arguments and go on to Frag_3DetailsOrderOnline with the address list and
 * the chosen index. Fields carry state between the asynchronous steps: the list shared with the
 * popup adapter, the chosen index and the selected flag.
 */
package com.velnovia.app.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velnovia.app.AppConstant;
import com.velnovia.app.R;
import com.velnovia.app.VolleyApplication;
import com.velnovia.app.adapter.AddressItemAdapter;
import com.velnovia.app.model.AddressItem;
import com.velnovia.app.model.MenuItem;
import com.velnovia.app.utils.CustomSharedPrefrence;
import com.velnovia.app.view.CustomTextView;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the toolbar back arrow, the continue button and both tick images. The views
 * are found in onCreateView, so onClick and onResume rely on that having run first.
 */
public class Frag_8DeliveryAddressOrderOnline extends Fragment implements View.OnClickListener {
    public static Activity fa;

    View rootView;
    Toolbar toolbar;
    CoordinatorLayout snackbarCoordinatorLayout;
    TextView tv_header;
    ImageView iv_back;
    RelativeLayout rl_continue;
    EditText et_postal_code;
    ImageView iv_selected, iv_unselected;
    CustomTextView existing_addressTV;
    LinearLayout ll_existing_order;
    CustomSharedPrefrence sp;
    RadioButton rb_address;
    AddressItemAdapter adapterAddress;
    RecyclerView listView;

    private AlertDialog alertDialog;
    Fragment fragment = null;

    AppConstant base;
    /**
     * Index into allAddressesfromAPI of the popup row tapped last. It stays 0 until a tap, and
     * both navigation paths send it onward.
     */
    int addressPosition = 0;
    /**
     * Log tag used throughout this class.
     */
    public String ct = "CT-OrderOnline";
    /**
     * The popup adapter holds this same list object. It is cleared before every lookup and before
     * the saved-address check, so the saved-address path passes it on empty.
     */
    ArrayList<AddressItem> allAddressesfromAPI = new ArrayList<>();
    /**
     * True once a popup row has been tapped. It is reset to false before each new lookup, so OK in
     * a fresh popup only navigates after a new tap.
     */
    boolean selectedAddress;
    // Bundle
    String orderType = "";
    String fetchedTotalPrice = "";
    ArrayList<MenuItem> fetchedItems = new ArrayList<MenuItem>();
    /**
     * Tick state of the saved address. It is set to "selected", "unselected" or "Unselected" and
     * only read through equalsIgnoreCase, so the last two mean the same.
     */
    String existingAddressSelected = "unselected";
    String sendColTime = "", sendDelTime = "";
    /**
     * Holds the whole entered text, spaces included. The availability check is sent this value,
     * not the first word.
     */
    String postalcodeReal;

    public Frag_8DeliveryAddressOrderOnline() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_delivery_address, container, false);

        // Must be set before initializeIds, which reads the saved address from it.
        sp = CustomSharedPrefrence.getInstance(getActivity());
        initializeIds();
        base = new AppConstant();

        // Without arguments, the order fields keep their empty defaults.
        if (getArguments() != null) {
            fetchedItems = getArguments().getParcelableArrayList("fetchMenu");
            orderType = getArguments().getString("orderType");
            fetchedTotalPrice = getArguments().getString("fetchedTotalPrice");

            if (!fetchedItems.isEmpty()) {
                Log.d(ct, "Length of Fetched Contents is: " + fetchedItems.size());
            }
        }

        return rootView;
    }

    private void initializeIds() {
        snackbarCoordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.snackbar1);
        // The toolbar belongs to the host activity, not to this layout. Its back arrow is hidden
        // and its header cleared for this screen.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        tv_header = (TextView) toolbar.findViewById(R.id.tv_header);
        iv_back = (ImageView) toolbar.findViewById(R.id.iv_back);
        rl_continue = (RelativeLayout) rootView.findViewById(R.id.rl_continue);
        et_postal_code = (EditText) rootView.findViewById(R.id.et_postal_code);
        iv_selected = (ImageView) rootView.findViewById(R.id.rb_selected);
        iv_unselected = (ImageView) rootView.findViewById(R.id.rb_unselected);
        existing_addressTV = (CustomTextView) rootView.findViewById(R.id.existing_addressTV);
        ll_existing_order = (LinearLayout) rootView.findViewById(R.id.ll_existing_order);
        iv_back.setVisibility(View.GONE);
        tv_header.setText("");

        iv_back.setOnClickListener(this);
        rl_continue.setOnClickListener(this);
        iv_selected.setOnClickListener(this);
        iv_unselected.setOnClickListener(this);

        // The saved address is shown only when Address, Postcode and City are all non-empty, and
        // Address2 is optional. For example, "1 High St", "Flat 2", "Town", "AB1 2CD" gives "1
        // High St Flat 2, Town, AB1 2CD". Otherwise the row is hidden, so it cannot be ticked.
        if (sp.getData("Address") != null && !sp.getData("Address").equals("") && sp.getData("Postcode") != null && !sp.getData("Postcode").equals("") && sp.getData("City") != null && !sp.getData("City").equals("")) {
            if (sp.getData("Address2") != null && !sp.getData("Address2").equals("")) {
                existing_addressTV.setText(sp.getData("Address") + " " + sp.getData("Address2") + ", " + sp.getData("City") + ", " + sp.getData("Postcode"));
            } else {
                existing_addressTV.setText(sp.getData("Address") + ", " + sp.getData("City") + ", " + sp.getData("Postcode"));
            }
        } else {
            ll_existing_order.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Lets the cart fragment run its own back handling if it is still in the manager
                // under that tag, then pops this screen.
                Frag_7Cart myFragment = (Frag_7Cart) getFragmentManager().findFragmentByTag("CartFragment");
                if (myFragment != null) { // check if fragment currently added
                    myFragment.onBackPressed();
                }
                getFragmentManager().popBackStack();
                break;

            case R.id.rl_continue:
                String originalString = et_postal_code.getText().toString();
                postalcodeReal = originalString;
                Log.d("PostalCodeAPI", "Original is: " + originalString);

                // An empty field means the saved address is wanted. With the tick set, useExisting
                // 1 skips the address popup. Without it, a snackbar is shown and nothing is sent.
                if (originalString == null || originalString.equals("")) {
                    Log.i(ct, "Nothing inside!");
                    // Use the saved address if it is checked
                    allAddressesfromAPI.clear();
                    if (existingAddressSelected.equalsIgnoreCase("selected")) {
                        checkAvailabilityOnline(sp.getData("Postcode"), 1);
                    } else {
                        Snackbar.make(snackbarCoordinatorLayout, "Postal Code field is Empty!", Snackbar.LENGTH_LONG).show();
                    }
                    return;
                } else {
                    // Yes, something is in there
                    if (existingAddressSelected.equalsIgnoreCase("selected")) {
                        // When text is typed, the typed postcode takes over. Only the images
                        // switch to unticked; the string keeps its value until a tick is tapped or
                        // onResume runs.
                        iv_selected.setVisibility(View.GONE);
                        iv_unselected.setVisibility(View.VISIBLE);
                    }
                }

                // Close Keyboard
                try {
                    // getCurrentFocus can return null when no view has focus, and the catch
                    // absorbs that failure as well.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception ex1) {
                    // handle any exception, in case of getActivity() is null
                }

                // Only used for logging; nothing later reads firstWord.
                if (originalString.contains(" ")) {
                    String firstWord = originalString.substring(0, originalString.indexOf(" "));
                    Log.d("PostalCodeAPI", "Before Space is firstWord: " + firstWord);
                }

                // For "AB1 2CD" this yields "AB1". It is stored in originalString but only reaches
                // the null check below.
                int indexofspace = originalString.indexOf(" ");
                if (indexofspace != -1) {
                    String beforeSpace = originalString.substring(0, indexofspace);
                    Log.d("PostalCodeAPI", "Before Space is: " + beforeSpace);

                    originalString = beforeSpace;
                } else {
                    Log.e("PostalCodeAPI", "It doesn't containt a Space");
                }

                if (originalString != null) {
                    Log.d("PostalCodeAPI", "API Parsing-> It is not Null");

                    // Check availability and proceed
                    Log.d("@@@@@", ">>>>>" + postalcodeReal);
                    // The full text, such as "AB1 2CD", is sent with useExisting 0, so a
                    // successful check goes on to the address lookup.
                    checkAvailabilityOnline(postalcodeReal, 0);
                }
                break;

            case R.id.rb_selected:
                // Value is selected, Uncheck it
                existingAddressSelected = "Unselected";
                iv_unselected.setVisibility(View.VISIBLE);
                iv_selected.setVisibility(View.GONE);
                break;

            case R.id.rb_unselected:
                // Value is not selected, Check it
                existingAddressSelected = "selected";
                iv_selected.setVisibility(View.VISIBLE);
                iv_unselected.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Fetches the street addresses for a postcode with a GET request, since the body is null. It
     * opens the popup and fills the shared list. In this class it is called only after a
     * successful availability check.
     */
    public void checkPostalCode(final String postalCode) {
        String postcodeParam = "&postcode=";

        // The postcode is URI-encoded, so the space in "AB1 2CD" becomes %20.
        String url = AppConstant.postcodeLookupURL + "Search/ByPostCode/JSON?username=YOUR_USERNAME&key=YOUR_API_KEY" + postcodeParam + Uri.encode(postalCode);

        // The user cannot dismiss this dialog. The activity-null return, the end of onResponse
        // after the catch, and the error listener each hide it.
        final ProgressDialog thisTempProgress = new ProgressDialog(getActivity());
        thisTempProgress.setTitle("Fetching PostalCode Addresses");
        thisTempProgress.setMessage("Please Wait..");
        thisTempProgress.setCancelable(false);
        thisTempProgress.show();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("ResponseIS", response.toString());
                // The screen may have left its activity (a rotation, say) while the lookup ran.
                if (getActivity() == null) {
                    thisTempProgress.hide();
                    return;
                }
                allAddressesfromAPI.clear();

                try {
                    // If "Summaries" is missing, a JSONException is thrown and printed. The dialog
                    // is still hidden below, and the user sees no message.
                    JSONArray jsonArrayData = response.getJSONArray("Summaries");
                    if (jsonArrayData.length() < 1) {
                        // Data is empty
                        Toast.makeText(getActivity(), "Please Enter Valid Postal Code", Toast.LENGTH_LONG).show();
                    } else {
                        // Data arrived and fetched
                        // Show the address popup and populate list
                        showAddressPopup(postalCode);

                        // showAddressPopup above created adapterAddress over this same list,
                        // so it must run before the notify call. The rows are added while the
                        // dialog is already showing.
                        for (int eachAddress = 0; eachAddress < jsonArrayData.length(); eachAddress++) {
                            JSONObject postalAddress = jsonArrayData.getJSONObject(eachAddress);

                            AddressItem item = new AddressItem();
                            // The row index becomes the id ("0", "1", …). Every row carries the
                            // full searched postcode.
                            item.address_id = String.valueOf(eachAddress);
                            item.address_location = postalAddress.getString("StreetAddress");
                            item.address_place = postalAddress.getString("Place");
                            item.postalCode = postalCode;

                            allAddressesfromAPI.add(item);
                        }

                        // Notify adapter for changes
                        adapterAddress.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                thisTempProgress.hide();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("onErrorResponse", "Error: " + error.getMessage());
                thisTempProgress.hide();
            }
        });

        // Adding request to request queue
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleyApplication.getInstance().getRequestQueue().add(jsonObjReq);
    }

    /**
     * Builds and shows a dialog listing allAddressesfromAPI, with an OK button that either moves
     * to the details screen or just closes the dialog.
     */
    public void showAddressPopup(final String postalCode) {
        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View promptsView = li.inflate(R.layout.custom_popup_addresses, null);

        // Addresses Recycler View in POPUP
        listView = (RecyclerView) promptsView.findViewById(R.id.RecyclerAddress);
        // A new adapter is made for each popup and wraps the shared list, so rows added after this
        // call appear on the next notify. The adapter is also given this fragment.
        adapterAddress = new AddressItemAdapter(getActivity(), allAddressesfromAPI, this);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(llm);
        listView.setAdapter(adapterAddress);

        // Button inside PopUp
        TextView dialogButton = (TextView) promptsView.findViewById(R.id.dialogButtonOK);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK without a tapped row just closes the dialog. After a tap, Frag_3 gets the
                // whole list plus addressPosition to find the chosen row, along with the typed
                // field text.
                if (selectedAddress) {
                    // Navigate to Contact Info Page
                    fragment = Frag_3DetailsOrderOnline.newInstance(fetchedItems, orderType, sendDelTime, sendColTime, allAddressesfromAPI, et_postal_code.getText().toString(), addressPosition);
                    if (fragment != null) {
                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                        ft.replace(R.id.content_frame, fragment);
                        // Putting the transaction on the back stack lets back return here, where
                        // onResume clears the saved-address tick.
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                    alertDialog.dismiss();
                } else {
                    // Not selected any address
                    alertDialog.dismiss();
                }

            }
        });

        // set popup layout to alertdialog builder
        alertDialog = new AlertDialog.Builder(getContext()).
                setView(promptsView).
                setCancelable(false).
                create();

        // show it
        alertDialog.show();
        // The dialog is built non-cancelable and made cancelable after show, so the back key can
        // close it without a choice being made.
        alertDialog.setCancelable(true);
    }

    /**
     * Keeps a single choice. With three rows and pos 1, the flags become false, true, false,
     * addressPosition becomes 1 and selectedAddress becomes true. For a pos outside the list,
     * every flag is cleared, selectedAddress keeps its old value and addressPosition still takes
     * pos.
     */
    public void onItemClickedAddress(int pos) {
        Log.i("ItemAdressClicked", "---" + pos);

        addressPosition = pos;
        for (int g = 0; g < allAddressesfromAPI.size(); g++) {
            if (g == pos) {
                allAddressesfromAPI.get(g).item_checked = true;
                selectedAddress = allAddressesfromAPI.get(g).item_checked;
            } else {
                allAddressesfromAPI.get(g).item_checked = false;
            }
        }

        // Notify adapter
        adapterAddress.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume, including a return from the next screen, treats the saved address as
        // unticked, and the tick images show it so.
        existingAddressSelected = "unselected";
        iv_selected.setVisibility(View.GONE);
        iv_unselected.setVisibility(View.VISIBLE);
    }

    // For Checking the Location API
    public void checkAvailabilityOnline(final String postalCode, final int useExisting) {
        Log.d("@#@#@#@#", "PostalCode: " + postalCode);

        // The path segments are the restaurant id, the encoded postcode, then the cart total from
        // the arguments.
        String split_url = base.checkPostalCode + AppConstant.restaurantID + "/" + Uri.encode(postalCode) + "/" + fetchedTotalPrice;
        final String new_URL_split = AppConstant.base_URL + split_url;

        Log.i(ct, "URL for MAP API is: " + new_URL_split);

        final ProgressDialog thisTempProgress = new ProgressDialog(getActivity());
        thisTempProgress.setTitle("Checking Availability");
        thisTempProgress.setMessage("Please Wait..");
        thisTempProgress.setCancelable(false);
        thisTempProgress.show();

        // No retry policy is set here, so Volley's default applies, unlike the address lookup.
        JsonObjectRequest jsonObjectMap = new JsonObjectRequest(new_URL_split, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(ct, "Response is: " + response.toString());

                try {
                    // Hiding the dialog first means every branch runs without it. The catch block
                    // hides it again, which does no harm.
                    thisTempProgress.hide();
                    String statusCode = response.getString("code");
                    Log.e("LocationAPI", "Code is: " + statusCode);

                    // The status is compared as a string. Only "200" and "201" give feedback; any
                    // other code shows nothing.
                    if (statusCode.equals("200")) {
                        String message = response.getString("message");
                        String delivery_price = response.getString("price");

                        if (message.equalsIgnoreCase("Success")) {
                            // Delivery Fee Get from API for sending to COD Page
                            sp.saveData("delivery_price", delivery_price);

                            // Now check whether to use the saved address
                            if (useExisting == 0) {
                                // Cleared so that OK in the new popup cannot navigate with a row
                                // picked in an earlier lookup.
                                selectedAddress = false;

                                // Look up addresses for the entered postcode
                                checkPostalCode(postalCode);

                            } else {
                                // Use the saved address
                                fragment = Frag_3DetailsOrderOnline.newInstance(fetchedItems, orderType, sendDelTime, sendColTime, allAddressesfromAPI, et_postal_code.getText().toString(), addressPosition);
                                if (fragment != null) {
                                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                                    ft.replace(R.id.content_frame, fragment);
                                    ft.addToBackStack(null);
                                    ft.commit();
                                }
                            }
                        } else {
                            // Show the message from the server
                            Snackbar.make(snackbarCoordinatorLayout, message, Snackbar.LENGTH_LONG).show();
                        }
                    } else if (statusCode.equals("201")) {
                        Snackbar.make(snackbarCoordinatorLayout, "The postcode is not available for delivery!", Snackbar.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    thisTempProgress.hide();
                    ex.printStackTrace();

                    // Server didn't Return us proper response
                    Snackbar.make(snackbarCoordinatorLayout, "Sorry! Please try again", Snackbar.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Reached on network failures and HTTP error responses. The dialog is hidden and a
                // connection message is shown.
                thisTempProgress.hide();
                Log.e(ct, "Error occured: " + error.toString());

                VolleyLog.d("LOCATION_CHECK", "Error: " + error.getMessage());

                // We were unable to contact Server
                Snackbar.make(snackbarCoordinatorLayout, "Sorry! Please check your Internet Connection and try again", Snackbar.LENGTH_LONG).show();
            }
        });

        VolleyApplication.getInstance().getRequestQueue().add(jsonObjectMap);
    }
}
