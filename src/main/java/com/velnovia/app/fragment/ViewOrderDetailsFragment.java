/*
 * Shows the dishes and total of one past order and lets the user order it again. onCreateView
 * reads the order ID and date from the arguments, binds the toolbar and list views, and posts the
 * ID to the order-details endpoint through viewOrderDetail, which fills theseItemsList and the
 * list adapter. Tapping reorder checks the restaurant status string, then asks for confirmation
 * through showAlert. OK calls viewOrderDetails, which posts the same request again, builds cart
 * items with their extras, clears the Singleton's saved data and opens Frag_7Cart. Both requests
 * block touches on the host window until a response, an error or an exception arrives.
 */
package com.velnovia.app.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.velnovia.app.AppConstant;
import com.velnovia.app.R;
import com.velnovia.app.Singleton;
import com.velnovia.app.VolleyApplication;
import com.velnovia.app.adapter.ViewOrderHistoryAdapter;
import com.velnovia.app.model.ExtraItems;
import com.velnovia.app.model.MenuItem;
import com.velnovia.app.order.Frag_7Cart;
import com.velnovia.app.utils.Constants;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Expects the host activity to hold a toolbar with tv_header and app_name views and a
 * content_frame container, since initializeIds and viewOrderDetails look these up on the activity
 * rather than on rootView.
 */
public class ViewOrderDetailsFragment extends Fragment {

    View rootView;
    /**
     * Both come from the fragment arguments and stay null when no arguments are given; orderID is
     * sent as the OrderID parameter and both fill the toolbar header.
     */
    String orderID, orderDate;
    Toolbar toolbar;
    TextView tv_header, tv_totalPrice, tv_re_order;
    ImageView iv_appName;
    ListView allitems;
    /**
     * Copied from the Singleton in each onCreateView; the click handler calls equalsIgnoreCase on
     * it, so it must be non-null by then, and only a case-insensitive match of "Closed" blocks
     * reordering.
     */
    public String restString;

    EditText et_name, et_phone, et_email, et_address, et_postcode;
    TextView tv_changePassword;
    LinearLayout ll_profile, ll_order;
    FragmentManager fragmentManager;
    /**
     * Replaced by each request; the listeners dismiss whatever dialog this field holds when they
     * run.
     */
    ProgressDialog progressDialog;
    Constants constants;

    /**
     * Holds the cart fragment built after a successful reorder load.
     */
    Fragment fragment = null;
    /**
     * Formats totals with at least one integer digit and exactly two decimals, e.g. 12.5 gives
     * "12.50", 0.5 gives "0.50" and 3 gives "3.00".
     */
    final DecimalFormat df = new DecimalFormat("#0.00");
    /**
     * Backs the order list adapter; viewOrderDetails builds its own local list of the same name
     * and never touches this one.
     */
    public ArrayList<MenuItem> theseItemsList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.view_order_history_details, container, false);
        getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Kept as an instance because showClosedMessage is also called through it in the success
        // listeners.
        constants = new Constants(getActivity());
        if (getArguments() != null) {
            orderID = getArguments().getString("orderID");
            orderDate = getArguments().getString("orderDate");
        }
        // The click handler compares this copy, so a status change in the Singleton is not seen
        // until the view is created again.
        restString = Singleton.getInstance().getRestString();
        Log.i("getStringOPEN", restString);
        // Must run before the listener is set and before any response arrives, because it assigns
        // tv_re_order, tv_totalPrice and allitems.
        initializeIds();
        // Loads the order at once; Volley delivers the response later on the main thread.
        viewOrderDetail(orderID);
        tv_re_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A closed restaurant only shows the close message and never reaches the
                // confirmation dialog.
                if (restString.equalsIgnoreCase("Closed")) {
                    Constants.showNewCloseMessage(getActivity());
                } else {
                    // A non-empty cart needs explicit consent, because the reorder replaces it
                    // once the order has loaded.
                    if (Singleton.getInstance().getSavedItems().size() > 0) {
                        showAlert(getActivity(), "Remove existing cart items and reorder this order?", 1, orderID);
                    } else {
                        showAlert(getActivity(), "Are you sure you want to reorder?", 0, orderID);
                    }
                }
            }
        });
        return rootView;
    }


    /**
     * The toolbar views come from the activity, not rootView, so this depends on the host layout.
     * For orderID "105" the header reads "Order No. 105" followed by three spaces and the date
     * string.
     */
    private void initializeIds() {
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        tv_header = (TextView) toolbar.findViewById(R.id.tv_header);
        iv_appName = (ImageView) toolbar.findViewById(R.id.app_name);
        iv_appName.setVisibility(View.GONE);
        tv_header.setText("Order No. " + orderID + "   " + orderDate);
        allitems = (ListView) rootView.findViewById(R.id.allitems);
        tv_totalPrice = (TextView) rootView.findViewById(R.id.tv_totalPrice);
        tv_re_order = (TextView) rootView.findViewById(R.id.tv_re_order);
    }


    /**
     * exist 1 (a saved cart, which the reorder replaces once the order has loaded) and exist 0
     * both reorder. Any other value makes OK only close the dialog.
     */
    public void showAlert(Activity activity, String msg, final int exist, final String orderId) {
        // setCancelable(false) stops Back and outside touches from dismissing the dialog, so the
        // user must pick OK or Cancel.
        new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // OK only starts the second request; nothing is cleared until its response
                        // parses, so a failed load leaves the saved cart as it was.
                        if (exist == 1) {
                            viewOrderDetails(orderId);
                        } else if (exist == 0) {
                            viewOrderDetails(orderId);
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel closes the dialog without any request.
                        dialog.dismiss();
                    }
                })
                .show();
    }



    //#####################################################   VIEW ORDER DETAILS  ###############################################################################
    private void viewOrderDetail(final String orderID) {
        // Without a connection no dialog or request is made and the no_internet message is shown
        // instead.
        if (Constants.isConnectingToInternet(getActivity())) {
            try {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Please wait...");
                progressDialog.show();
                progressDialog.setCancelable(false);
                // Captured in a final local so the callbacks can still clear the window flag after
                // the fragment is detached, when getActivity() would return null.
                final Activity activity = getActivity();
                // FLAG_NOT_TOUCHABLE stops the window from receiving touches while the request
                // runs; the success path, its catch, the error listener and the outer catch each
                // clear it again.
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                // POSTs to base_URL plus orderDetails, with OrderID as a form parameter supplied
                // by getParams below.
                StringRequest postRequest = new StringRequest(Request.Method.POST, AppConstant.base_URL + AppConstant.orderDetails,
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {
                                Log.i("Saffron", response.toString());
                                try {
                                    // The dialog and the touch flag are released before the
                                    // isAdded check, so the window is not left blocked after the
                                    // user has gone back.
                                    progressDialog.dismiss();
                                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                    // Back has left this screen: nothing to show the answer on.
                                    if (!isAdded()) {
                                        return;
                                    }
                                    JSONObject jsonObject = new JSONObject(response);
                                    // Status 1 means success and any other value shows the
                                    // server's message field; a missing key or a non-JSON body
                                    // throws and is handled by the catch below.
                                    if (jsonObject.getInt("status") == 1) {
                                        JSONObject orderData = jsonObject.getJSONObject("order_data");
                                        JSONArray orderArray = orderData.getJSONArray("order");
                                        // Each entry overwrites the total text, so with several
                                        // entries the last total_price is shown and an empty array
                                        // leaves the text unchanged. A total_price of "18.5" shows
                                        // as the currency sign followed by "18.50".
                                        for (int i = 0; i < orderArray.length(); i++) {
                                            JSONObject orderObject = orderArray.getJSONObject(i);
                                            // A non-numeric total throws NumberFormatException,
                                            // which ends this response in the catch before the
                                            // list is rebuilt.
                                            double priceTotal = Double.parseDouble(orderObject.getString("total_price"));
                                            tv_totalPrice.setText("" + "\u00A3" + df.format(priceTotal));
                                        }

                                        JSONArray orderExtrasArray = orderData.getJSONArray("order_extras");
                                        // the view is recreated when coming back, so start from an empty list
                                        theseItemsList.clear();
                                        for (int j = 0; j < orderExtrasArray.length(); j++) {
                                            JSONObject extraObject = orderExtrasArray.getJSONObject(j);
                                            String dishID = extraObject.getString("dishid");
                                            String menuPrice = extraObject.getString("price");
                                            String menuDish = extraObject.getString("dish");
                                            String menuExtra = extraObject.getString("sub_extra");
                                            String menuCount = extraObject.getString("quantity");
                                            MenuItem menu_item;
                                            // A non-empty sub_extra marks the item as having
                                            // extras (true and 1), an empty one gives false and 0.
                                            // A quantity that does not parse as an int sends the
                                            // whole response to the catch before the adapter is
                                            // set.
                                            if (!menuExtra.equalsIgnoreCase("")) {
                                                menu_item = new MenuItem(dishID, menuDish, menuPrice, true, menuExtra, 1, Integer.parseInt(menuCount));
                                            } else {
                                                menu_item = new MenuItem(dishID, menuDish, menuPrice, false, menuExtra, 0, Integer.parseInt(menuCount));
                                            }
                                            theseItemsList.add(menu_item);
                                            // menu_workingstatus is optional, and optString yields
                                            // an empty string when the key is absent.
                                            menu_item.setMenu_workingstatus(extraObject.optString("menu_workingstatus", ""));

                                        }
                                        // A new adapter is built over the field list on every
                                        // successful response.
                                        ViewOrderHistoryAdapter itemsAdapter = new ViewOrderHistoryAdapter(getActivity(), theseItemsList);
                                        allitems.setAdapter(itemsAdapter);
                                    } else {
                                        constants.showClosedMessage(jsonObject.getString("message"), getActivity());
                                    }
                                } catch (Exception er) {
                                    progressDialog.dismiss();
                                    Log.i("Saffron", "error----" + er.getMessage());
                                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                    er.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError err) {
                                Log.i("Saffron", "error----" + err.getMessage());
                                progressDialog.dismiss();
                                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                if (!isAdded()) {
                                    return;
                                }
                                NetworkResponse networkResponse = err.networkResponse;
                                if (networkResponse == null) {
                                    if (err.getClass().equals(TimeoutError.class)) {
                                    }
                                }
                                // Every error ends with the same no_response message, whatever its
                                // cause.
                                Constants.showClosedMessage(getResources().getString(R.string.no_response), getActivity());
                            }

                        }
                ) {


                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("OrderID", orderID);
                        return params;
                    }

                };
                // A 50000 ms timeout with 0 retries: the request is sent once and fails after
                // about 50 seconds without a reply.
                postRequest.setRetryPolicy
                        (new DefaultRetryPolicy(50000,
                                0,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // The app-wide queue runs the request off the main thread.
                VolleyApplication.getInstance().getRequestQueue().add(postRequest);
            } catch (Exception er) {
                // Releases the flag and the dialog if building or queuing the request throws.
                er.printStackTrace();
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                progressDialog.dismiss();
            }
        } else {
            // Offline path: only the no_internet message is shown.
            Constants.showClosedMessage(getResources().getString(R.string.no_internet), getActivity());
        }
    }


    /**
     * Reorder request: it uses the same endpoint and parameter as viewOrderDetail, but reads
     * menu_price instead of price, keeps combined extras and hands the items to the cart instead
     * of the list.
     */
    private void viewOrderDetails(final String orderID) {
        if (Constants.isConnectingToInternet(getActivity())) {
            try {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Please wait...");
                progressDialog.show();
                progressDialog.setCancelable(false);
                final Activity activity = getActivity();
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                StringRequest postRequest = new StringRequest(Request.Method.POST, AppConstant.base_URL + AppConstant.orderDetails,
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {
                                Log.i("Saffron", response.toString());
                                try {
                                    progressDialog.dismiss();
                                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                    // Back has left this screen: nothing to show the answer on.
                                    if (!isAdded()) {
                                        return;
                                    }
                                    JSONObject jsonObject = new JSONObject(response);
                                    if (jsonObject.getInt("status") == 1) {
                                        JSONObject orderData = jsonObject.getJSONObject("order_data");
                                        JSONArray orderArray = orderData.getJSONArray("order");
                                        for (int i = 0; i < orderArray.length(); i++) {
                                            orderArray.getJSONObject(i);
                                        }

                                        JSONArray orderExtrasArray = orderData.getJSONArray("order_extras");
                                        // A fresh local list, separate from the field, becomes the
                                        // cart's items.
                                        ArrayList<MenuItem> theseItemsList = new ArrayList<>();
                                        for (int j = 0; j < orderExtrasArray.length(); j++) {
                                            JSONObject extraObject = orderExtrasArray.getJSONObject(j);
                                            String dishID = extraObject.getString("dishid");
                                            String menuPrice = extraObject.getString("menu_price");
                                            String menuDish = extraObject.getString("dish");
                                            String menuExtra = extraObject.getString("sub_extra");
                                            String menuCount = extraObject.getString("quantity");
                                            MenuItem menu_item;
                                            // Items with a combined_extra key get one ExtraItems
                                            // per array entry, each filled by setJSONParams, and
                                            // are flagged true with 1; if that key holds no array,
                                            // optJSONArray returns null and length() throws into
                                            // the catch. In both branches menu_occurence is set to
                                            // the parsed quantity, e.g. "3" gives 3.
                                            if (extraObject.has("combined_extra")) {
                                                JSONArray combinedArray = extraObject.optJSONArray("combined_extra");
                                                ArrayList<ExtraItems> extraItemArrayList = new ArrayList<>();
                                                for (int k = 0; k < combinedArray.length(); k++) {
                                                    JSONObject combinedObject = combinedArray.getJSONObject(k);
                                                    ExtraItems extraItem = new ExtraItems();
                                                    extraItem.setJSONParams(combinedObject);
                                                    extraItemArrayList.add(extraItem);
                                                }
                                                menu_item = new MenuItem(dishID, menuDish, menuPrice, true, extraItemArrayList, 1, Integer.parseInt(menuCount));
                                                menu_item.menu_occurence = Integer.parseInt(menuCount);
                                                theseItemsList.add(menu_item);
                                                Log.e("@@@@", "####" + theseItemsList.size());

                                            } else {
                                                // Items without combined_extra keep the sub_extra
                                                // string and are flagged false with 0.
                                                menu_item = new MenuItem(dishID, menuDish, menuPrice, false, menuExtra, 0, Integer.parseInt(menuCount));
                                                menu_item.menu_occurence = Integer.parseInt(menuCount);
                                                theseItemsList.add(menu_item);
                                            }
                                            menu_item.setMenu_workingstatus(extraObject.optString("menu_workingstatus", ""));
                                        }

                                        // The order has loaded: only now does it replace the
                                        // saved cart. The second argument is true on this path.
                                        Singleton.getInstance().clearData();
                                        // The cart replaces this screen in content_frame, and the
                                        // transaction goes on the back stack, so Back returns here
                                        // with a freshly created view that loads the order again.
                                        fragment = Frag_7Cart.newInstance(theseItemsList, true);
                                        if (fragment != null) {
                                            // getActivity() is non-null here because isAdded() was
                                            // checked above.
                                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                            transaction.replace(R.id.content_frame, fragment);
                                            transaction.addToBackStack(null);
                                            transaction.commit();
                                        }
                                    } else {
                                        // On a non-success status the saved cart is kept, since
                                        // clearData is only reached on status 1.
                                        constants.showClosedMessage(jsonObject.getString("message"), getActivity());
                                    }
                                } catch (Exception er) {
                                    // A parsing failure happens before clearData, so in that case
                                    // the saved cart is left as it was.
                                    progressDialog.dismiss();
                                    Log.i("Saffron", "error----" + er.getMessage());
                                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                    er.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError err) {
                                Log.i("Saffron", "error----" + err.getMessage());
                                // The error path releases the UI as in viewOrderDetail and leaves
                                // the saved cart untouched.
                                progressDialog.dismiss();
                                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                if (!isAdded()) {
                                    return;
                                }
                                NetworkResponse networkResponse = err.networkResponse;
                                if (networkResponse == null) {
                                    if (err.getClass().equals(TimeoutError.class)) {
                                    }
                                }
                                Constants.showClosedMessage(getResources().getString(R.string.no_response), getActivity());
                            }

                        }
                ) {


                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("OrderID", orderID);
                        return params;
                    }

                };
                // Same single-attempt policy as the first request, so a slow server is not sent a
                // duplicate reorder load.
                postRequest.setRetryPolicy
                        (new DefaultRetryPolicy(50000,
                                0,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                VolleyApplication.getInstance().getRequestQueue().add(postRequest);
            } catch (Exception er) {
                er.printStackTrace();
                // Releases the flag and the dialog if building or queuing the reorder request
                // throws.
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                progressDialog.dismiss();
            }
        } else {
            // Offline, the dialog's OK has no effect beyond this message, and the cart stays as it
            // was.
            Constants.showClosedMessage(getResources().getString(R.string.no_internet), getActivity());
        }

    }

}
