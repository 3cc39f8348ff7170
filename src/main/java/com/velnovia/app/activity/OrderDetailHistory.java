/*
 * Shows the items and total of one past order and lets the user load that order into the cart
 * again. onCreate takes the order id from the intent, binds three views and calls viewOrderDetail,
 * which posts the id to the order-details endpoint and fills the list through
 * ViewOrderHistoryAdapter. Tapping the reorder text opens showAlert, and its OK button calls
 * viewOrderDetails. That method fetches the same endpoint again and builds a new item list from
 * menu_price and the combined_extra arrays. It then calls clearData on the shared Singleton and
 * puts a Frag_7Cart fragment into content_frame. Each request shows a progress dialog and blocks
 * touches until a response, an error or an exception clears both.
 */
package com.velnovia.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderDetailHistory extends AppCompatActivity {
    Toolbar toolbar;
    Fragment fragment = null;
    FragmentManager fragmentManager;
    ListView allitems;
    LinearLayout ll_order, ll_profile;
    ImageView iv_appName;
    TextView tv_header, tv_changePassword, tv_totalPrice, tv_re_order;
    EditText et_name, et_address, et_postcode, et_phone, et_email;
    ProgressDialog progressDialog;
    /**
     * orderID stays null when the intent has no orderID extra, and it is passed on unchanged.
     */
    String orderID, orderDate;
    Constants constants;
    /**
     * Only viewOrderDetail appends to this list, and nothing clears it, so each successful load
     * adds to what is already there.
     */
    public ArrayList<MenuItem> theseItemsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_order_history_details);
        constants = new Constants(this);
        // The date is read only when an order id is present.
        if (getIntent().getStringExtra("orderID") != null) {
            orderID = getIntent().getStringExtra("orderID");
            orderDate = getIntent().getStringExtra("orderDate");
        }
        initializeIds();
        // Runs even when no id was found, so the request may carry a null OrderID.
        viewOrderDetail(orderID);
        tv_re_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both messages lead to the same reorder. The flag only records whether the shared
                // Singleton held saved items when the button was tapped.
                if (Singleton.getInstance().getSavedItems().size() > 0) {
                    showAlert(OrderDetailHistory.this, "Remove existing cart items and reorder this order?", 1, orderID);
                } else {
                    showAlert(OrderDetailHistory.this, "Are you sure you want to reorder?", 0, orderID);
                }
            }
        });
    }

    /**
     * Non-cancelable, so the user must choose OK or Cancel. On OK, exist 1 (a saved cart, which the
     * reorder replaces once the order has loaded) and exist 0 both reorder. Any other value makes
     * OK do nothing.
     */
    public void showAlert(Activity activity, String message, final int exist, final String orderId) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (exist == 1) {
                            // The cart is replaced only once the order has loaded. It stays as it
                            // was if the reorder request fails, returns a status other than 1, or
                            // the device is offline.
                            viewOrderDetails(orderId);
                        } else if (exist == 0) {
                            viewOrderDetails(orderId);
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }


    private void initializeIds() {
        allitems = (ListView) findViewById(R.id.allitems);
        tv_totalPrice = (TextView) findViewById(R.id.tv_totalPrice);
        tv_re_order = (TextView) findViewById(R.id.tv_re_order);
    }

    /* Loads the order's items and total price into the list */
    private void viewOrderDetail(final String orderID) {
        // When offline, nothing is sent and the no_internet message is shown instead.
        if (constants.isConnectingToInternet(OrderDetailHistory.this)) {
            try {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Please wait...");
                progressDialog.show();
                // Made non-cancelable only after show(), so the dialog is blocking from the first
                // frame of the request on.
                progressDialog.setCancelable(false);
                // While the request runs, FLAG_NOT_TOUCHABLE makes the window ignore touches.
                // Every exit path below clears it: success, the parse catch, the error listener
                // and the outer catch. If any of them skipped this, the screen would stay frozen.
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                // Sent as a form POST to base_URL plus orderDetails. The body is built by the
                // getParams override further down.
                StringRequest myRequest = new StringRequest(Request.Method.POST, AppConstant.base_URL + AppConstant.orderDetails,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

                                Log.i("Saffron", response.toString());
                                try {

                                    // The dialog and touch block are removed before any parsing,
                                    // so a response that fails to parse still leaves the screen
                                    // usable.
                                    progressDialog.dismiss();
                                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                    JSONObject jObj = new JSONObject(response);
                                    // Only status 1 counts as success. Any other value shows the
                                    // server's message text, and the list stays empty.
                                    if (jObj.getInt("status") == 1) {
                                        JSONObject jObjResponse = jObj.getJSONObject("order_data");
                                        JSONArray jsonArray = jObjResponse.getJSONArray("order");
                                        // The total is overwritten on each pass, so the last entry
                                        // wins. For example, entries of 12.50 then 8.00 leave
                                        // £8.00 on screen. An empty array leaves the text as it
                                        // was.
                                        for (int k = 0; k < jsonArray.length(); k++) {
                                            JSONObject orderObject = jsonArray.getJSONObject(k);
                                            tv_totalPrice.setText("\u00a3" + orderObject.getString("total_price"));
                                        }
                                        JSONArray extrasArray = jObjResponse.getJSONArray("order_extras");
                                        for (int i = 0; i < extrasArray.length(); i++) {
                                            JSONObject extraObject = extrasArray.getJSONObject(i);
                                            String menuId = extraObject.getString("dishid");
                                            String price = extraObject.getString("price");
                                            String dishname = extraObject.getString("dish");
                                            String combined_extra = extraObject.getString("sub_extra");
                                            String occurence = extraObject.getString("quantity");
                                            MenuItem item;
                                            // A non-empty sub_extra string marks the item as
                                            // having extras (true, 1). An empty string gives false
                                            // and 0. A non-numeric quantity makes parseInt throw
                                            // into the catch below, which leaves earlier items in
                                            // the list but sets no adapter.
                                            if (!combined_extra.equalsIgnoreCase("")) {
                                                item = new MenuItem(menuId, dishname, price, true, combined_extra, 1, Integer.parseInt(occurence));

                                            } else {
                                                item = new MenuItem(menuId, dishname, price, false, combined_extra, 0, Integer.parseInt(occurence));

                                            }
                                            // The item is added before its working status is set.
                                            // It is the same object, so the status still reaches
                                            // the list.
                                            theseItemsList.add(item);
                                            // optString falls back to an empty string when the key
                                            // is absent, so a missing status does not abort the
                                            // loop.
                                            item.setMenu_workingstatus(extraObject.optString("menu_workingstatus", ""));
                                        }
                                        // The adapter is attached only after every entry has
                                        // parsed. Any exception above leaves the list view without
                                        // items.
                                        ViewOrderHistoryAdapter orderHistoryAdapter = new ViewOrderHistoryAdapter(OrderDetailHistory.this, theseItemsList);
                                        allitems.setAdapter(orderHistoryAdapter);
                                    } else {
                                        constants.showClosedMessage(jObj.getString("message"), OrderDetailHistory.this);
                                    }
                                } catch (Exception e) {
                                    progressDialog.dismiss();

                                    Log.i("Saffron", "error----" + e.getMessage());
                                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("Saffron", "error----" + error.getMessage());
                        progressDialog.dismiss();
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                        String msg = "";
                        NetworkResponse response = error.networkResponse;

                        // The timeout note is added only when there is no HTTP response at all. A
                        // server reply with an error code shows just the no_response text.
                        if (response == null) {
                            msg = (error.getClass().equals(TimeoutError.class)) ? "\n Request Timed Out Error" : msg;
                        }
                        constants.showClosedMessage(getResources().getString(R.string.no_response) + msg, OrderDetailHistory.this);
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        // OrderID is the only form field sent.
                        params.put("OrderID", orderID);

                        return params;
                    }
                };

                // 50000 ms timeout with 0 retries, so each tap makes exactly one attempt.
                myRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                VolleyApplication.getInstance().getRequestQueue().add(myRequest);
            } catch (Exception e) {
                e.printStackTrace();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                progressDialog.dismiss();
            }
        } else {
            constants.showClosedMessage(getResources().getString(R.string.no_internet), OrderDetailHistory.this);
        }
    }

    /* Loads the order's items again and opens them in the cart for reordering */
    private void viewOrderDetails(final String orderID) {
        // Same guard, dialog and touch block as viewOrderDetail, so the cart is never touched when
        // offline.
        if (constants.isConnectingToInternet(OrderDetailHistory.this)) {
            try {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Please wait...");
                progressDialog.show();
                progressDialog.setCancelable(false);
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                StringRequest myRequest = new StringRequest(Request.Method.POST, AppConstant.base_URL + AppConstant.orderDetails,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

                                Log.i("Saffron", response.toString());
                                try {

                                    progressDialog.dismiss();
                                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                    JSONObject jObj = new JSONObject(response);
                                    // On any status other than 1, the server message is shown and
                                    // the saved cart is left as it was.
                                    if (jObj.getInt("status") == 1) {
                                        JSONObject jObjResponse = jObj.getJSONObject("order_data");
                                        JSONArray jsonArray = jObjResponse.getJSONArray("order");
                                        for (int k = 0; k < jsonArray.length(); k++) {
                                            JSONObject orderObject = jsonArray.getJSONObject(k);
                                        }
                                        JSONArray extrasArray = jObjResponse.getJSONArray("order_extras");
                                        // A fresh list, unlike theseItemsList, so repeated
                                        // reorders do not pile up items.
                                        ArrayList<MenuItem> menuItemArrayList = new ArrayList<>();
                                        for (int i = 0; i < extrasArray.length(); i++) {
                                            JSONObject extraObject = extrasArray.getJSONObject(i);
                                            String menuId = extraObject.getString("dishid");
                                            // Takes menu_price rather than the price field that
                                            // the history list displays.
                                            String menuPrice = extraObject.getString("menu_price");
                                            String dishname = extraObject.getString("dish");
                                            String combined_extra = extraObject.getString("sub_extra");
                                            String occurence = extraObject.getString("quantity");
                                            MenuItem item;
                                            // Extras come from the combined_extra array when that
                                            // key exists, not from the sub_extra string. If the
                                            // key holds something other than an array,
                                            // optJSONArray returns null and length() throws, which
                                            // sends control to the server_error message below.
                                            if(extraObject.has("combined_extra")){
                                                JSONArray topArray = extraObject.optJSONArray("combined_extra");
                                                ArrayList<ExtraItems> extraItems = new ArrayList<>();
                                                for (int j = 0; j < topArray.length(); j++) {
                                                    JSONObject jObjTemp = topArray.getJSONObject(j);
                                                    ExtraItems extraItem = new ExtraItems();
                                                    // Each array element fills its own ExtraItems
                                                    // through setJSONParams.
                                                    extraItem.setJSONParams(jObjTemp);
                                                    extraItems.add(extraItem);
                                                }
                                                item = new MenuItem(menuId, dishname, menuPrice, true, extraItems, 1, Integer.parseInt(occurence));
                                                // The quantity is set on the field directly as well
                                                // as through the constructor.
                                                item.menu_occurence = Integer.parseInt(occurence);

                                                menuItemArrayList.add(item);
                                                Log.e("@@@@","####"+menuItemArrayList.size());
                                            } else {
                                                item = new MenuItem(menuId, dishname, menuPrice, false, combined_extra, 0, Integer.parseInt(occurence));
                                                item.menu_occurence = Integer.parseInt(occurence);
                                                menuItemArrayList.add(item);
                                            }

                                            // As in the history list, the status is set after
                                            // adding, on the same object.
                                            item.setMenu_workingstatus(extraObject.optString("menu_workingstatus", ""));
                                        }
                                        // The order has loaded: only now does it replace the saved
                                        // cart. The cart replaces whatever is in content_frame and
                                        // is not added to the back stack.
                                        Singleton.getInstance().clearData();
                                        // Receives the full parsed list. The true flag is passed
                                        // through to the cart fragment.
                                        fragment = Frag_7Cart.newInstance(menuItemArrayList, true);
                                        if (fragment != null) {
                                            // Uses the support fragment manager, so content_frame
                                            // must be in this activity's layout for the replace to
                                            // succeed.
                                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                            transaction.replace(R.id.content_frame, fragment);
                                            transaction.commit();
                                        }

                                    } else {
                                        constants.showClosedMessage(jObj.getString("message"), OrderDetailHistory.this);
                                    }
                                } catch (Exception e) {
                                    progressDialog.dismiss();

                                    Log.i("Saffron", "error----" + e.getMessage());
                                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                    e.printStackTrace();
                                    // Unlike viewOrderDetail, a parse failure here shows the
                                    // server_error message, so the user knows the reorder did not
                                    // go through.
                                    constants.showClosedMessage(getResources().getString(R.string.server_error), OrderDetailHistory.this);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("Saffron", "error----" + error.getMessage());
                        progressDialog.dismiss();
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                        String msg = "";
                        NetworkResponse response = error.networkResponse;

                        if (response == null) {
                            msg = (error.getClass().equals(TimeoutError.class)) ? "\n Request Timed Out Error" : msg;
                        }
                        constants.showClosedMessage(getResources().getString(R.string.no_response) + msg, OrderDetailHistory.this);
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("OrderID", orderID);

                        return params;
                    }
                };

                // One attempt with a 50000 ms timeout, the same as the first request.
                myRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                VolleyApplication.getInstance().getRequestQueue().add(myRequest);
            } catch (Exception e) {
                e.printStackTrace();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                progressDialog.dismiss();
            }
        } else {
            constants.showClosedMessage(getResources().getString(R.string.no_internet), OrderDetailHistory.this);
        }
    }
}
