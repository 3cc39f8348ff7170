/*
 * Shows the signed-in user's account screen with two tabs: a paged list of past orders and a
 * profile view held in a nested frame. Each resume sets the page counter back to 1, empties the
 * order list it shares with the adapter and fetches page 1. The adapter's load-more callback then
 * appends a null placeholder row, raises the counter and fetches the next page while pages remain.
 * The history and order-detail requests block touches on the window until Volley calls back.
 * Tapping an order opens its details; reorder asks for confirmation, fetches the order's items and
 * opens the cart with them.
 */
package com.velnovia.app.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.velnovia.app.AppConstant;
import com.velnovia.app.R;
import com.velnovia.app.Singleton;
import com.velnovia.app.VolleyApplication;
import com.velnovia.app.adapter.PreviousOrderAdapter;
import com.velnovia.app.interfc.OnLoadMoreListener;
import com.velnovia.app.interfc.ViewItemDetailsListerener;
import com.velnovia.app.model.ExtraItems;
import com.velnovia.app.model.MenuItem;
import com.velnovia.app.model.OrderHistory;
import com.velnovia.app.order.Frag_7Cart;
import com.velnovia.app.utils.Constants;
import com.velnovia.app.utils.CustomSharedPrefrence;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles the two tab clicks itself and the row callbacks of ViewItemDetailsListerener, for which
 * initializeIds hands this instance to the adapter.
 */
public class MyAccountFragment extends Fragment implements View.OnClickListener, ViewItemDetailsListerener {

    View rootView;
    CustomSharedPrefrence sp;
    Toolbar toolbar;
    Fragment fragment = null;
    FragmentManager fragmentManager;
    /**
     * Static, so every instance of this class shares the toolbar views found by the latest
     * initializeIds; both are looked up twice there with the same ids.
     */
    public static TextView tv_header;
    public static ImageView iv_appName;
    /**
     * Read from the Singleton in onCreateView; onReorderItemClick compares it with "Closed" when
     * the user asks to reorder.
     */
    public String restString;
    LinearLayout ll_order, ll_profile;
    ImageView iv_profile, iv_order;
    TextView tv_profile, tv_order, tv_contact_size;
    FrameLayout frameLayout;
    CircularProgressBar circularProgressBar;
    String email;
    RecyclerView mRVList;
    PreviousOrderAdapter previousOrderAdapter;
    ProgressDialog progressDialog;
    /**
     * Total pages from the last successful history response; it stays 0 until one arrives, so a
     * load-more before then finds no more pages.
     */
    private int page_count;
    /**
     * count is the 1-based page last requested and is sent as the page parameter; when a later
     * page fails it steps back by one, so the next load-more asks for the same page again.
     * total_item_count holds the server's total from the latest response.
     */
    int count = 1, total_item_count = 0;
    public ArrayList<MenuItem> theseItemsList = new ArrayList<MenuItem>();
    /**
     * Backing list shared with the adapter. A null entry at its end stands for the loading row
     * shown during a page fetch, and every removal of that row takes the last element.
     */
    ArrayList<OrderHistory> orderHistoryList = new ArrayList<OrderHistory>();
    Handler mHandler;
    /**
     * The activity captured in initializeIds. The response callbacks clear the touch-blocking flag
     * through it because they can run after the fragment has left its activity, when getActivity()
     * would return null.
     */
    Activity mContext;
    public String ct = "CT-1OrderOnline";
    AppConstant base = new AppConstant();
    Constants constants;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the view to container.
        rootView = inflater.inflate(R.layout.my_account_fragment, container, false);
        // getParams reads login_id from these preferences each time a history request is built.
        sp = CustomSharedPrefrence.getInstance(getActivity());
        restString = Singleton.getInstance().getRestString();
        Log.i("getStringOPEN", restString);
        // initializeIds builds the adapter here; the first history fetch is left to onResume,
        // which runs after this.
        initializeIds();
        return rootView;
    }

    private void initializeIds() {
        progressDialog = new ProgressDialog(getActivity());
        // The toolbar belongs to the hosting activity, not to this layout, so it is found through
        // getActivity().
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        tv_header = (TextView) toolbar.findViewById(R.id.tv_header);
        iv_appName = (ImageView) toolbar.findViewById(R.id.app_name);
        frameLayout = (FrameLayout) rootView.findViewById(R.id.content_order_frame);

        ll_order = (LinearLayout) rootView.findViewById(R.id.ll_order);
        ll_profile = (LinearLayout) rootView.findViewById(R.id.ll_profile);

        iv_profile = (ImageView) rootView.findViewById(R.id.iv_profile);
        iv_order = (ImageView) rootView.findViewById(R.id.iv_order);

        tv_order = (TextView) rootView.findViewById(R.id.tv_order);
        tv_profile = (TextView) rootView.findViewById(R.id.tv_profile);

        ll_profile.setOnClickListener(this);
        ll_order.setOnClickListener(this);
        tv_header = (TextView) toolbar.findViewById(R.id.tv_header);
        iv_appName = (ImageView) toolbar.findViewById(R.id.app_name);

        // The title text takes the place of the app-name image while this screen is shown.
        iv_appName.setVisibility(View.GONE);
        tv_header.setText("MY ACCOUNT");

        mRVList = (RecyclerView) rootView.findViewById(R.id.rv_order);
        mContext = getActivity();
        mHandler = new Handler();

        mRVList.setHasFixedSize(true);
        // A span of 1 lays the orders out as a single column.
        mRVList.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        // The adapter is given orderHistoryList itself, so rows change by adding to or clearing
        // that list and then calling a notify method.
        previousOrderAdapter = new PreviousOrderAdapter(mRVList, mContext, orderHistoryList, this, circularProgressBar);
        mRVList.setAdapter(previousOrderAdapter);

        // Registers the load-more callback once per view creation.
        setData();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is marked not loaded, the counter goes back to page 1 and the list is
        // emptied. Every resume therefore reloads from the first page, including on return from
        // order details or the cart.
        previousOrderAdapter.setNotLoaded();
        count=1;
        orderHistoryList.clear();
        getPreviousOrder();

    }


    private void setData() {
        try {
            // The catch only covers a NullPointerException raised while registering; the callback
            // body runs later, outside this try.
            previousOrderAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    //add progress item
                    orderHistoryList.add(null);
                    mHandler = new Handler();
                    // The placeholder is added at once, but the adapter is told about it on a
                    // later main-thread pass posted through a fresh Handler.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            previousOrderAdapter.notifyDataSetChanged();
                        }
                    });


                    //increment paging counter
                    count += 1;
                    //load more items as per paging counter
                    if (page_count >= count) {
                        // Example: a total of 45 gives page_count 3. After page 1, count becomes 2
                        // and 3 >= 2 fetches page 2. After page 3, count becomes 4 and the else
                        // branch runs.
                        getPreviousOrder();

                    } else {
                        // no more pages
                        mHandler = new Handler();
                        // With no pages left, the posted pass removes the placeholder; count stays
                        // past the last page until onResume resets it.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                //remove progress item
                                orderHistoryList.remove(orderHistoryList.size() - 1);
                                previousOrderAdapter.notifyDataSetChanged();
                            }
                        });
                        previousOrderAdapter.setNotLoaded();
                    }


                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches page count of the order history and appends its rows to orderHistoryList. Window
     * touches are blocked before sending and re-enabled in each callback. The blocking dialog
     * appears only for page 1; later pages show the placeholder row added by load-more. A failure
     * on a later page undoes the counter step and drops the placeholder, so load-more can retry
     * the same page.
     */
    private void getPreviousOrder() {
        if (Constants.isConnectingToInternet(getActivity())) {
            // FLAG_NOT_TOUCHABLE makes the window ignore touches, so no tab, row or scroll can
            // start another request until a callback clears it.
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            try {
                if (count == 1) {
                    progressDialog.setMessage("Please wait...");
                    progressDialog.show();
                    progressDialog.setCancelable(false);
                }

                // A form POST whose body comes from getParams below.
                StringRequest postRequest = new StringRequest(Request.Method.POST, AppConstant.base_URL + AppConstant.OrderHistory,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.i("Saffron", response.toString());
                                try {
                                    mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                    progressDialog.dismiss();
                                    // Back has left this screen: the window is usable again,
                                    // and the list reloads when the screen shows again.
                                    if (!isAdded()) {
                                        return;
                                    }
                                    JSONObject mainObj = new JSONObject(response);
                                    String status = mainObj.getString("status");
                                    // Any status other than "1" shows the no-data message and
                                    // leaves the list as it is.
                                    if (status.equals("1")) {

                                        total_item_count = mainObj.getInt("total");
                                        // total / 20 is integer division, so Math.ceil gets an
                                        // already truncated value; the remainder check below adds
                                        // the partial page. Example: 45 gives 45 / 20 = 2 with
                                        // remainder 5 > 0, so 3 pages; 40 gives 2; 0 gives 0.
                                        page_count = (int) Math.ceil(total_item_count / 20);
                                        if (total_item_count % 20 > 0) {
                                            page_count++;
                                        }
                                        JSONArray ordersArray = mainObj.getJSONArray("data");
                                        // An empty data array adds no rows and makes no setLoaded
                                        // call.
                                        if (ordersArray.length() > 0) {
                                            // Pages after the first arrive behind the null
                                            // placeholder added by load-more. It is the last
                                            // element, so it is removed before the new rows go in.
                                            if (count > 1) {

                                                //remove progress item
                                                orderHistoryList.remove(orderHistoryList.size() - 1);
                                                previousOrderAdapter.notifyDataSetChanged();
                                            }
                                            for (int i = 0; i < ordersArray.length(); i++) {
                                                JSONObject jsonObject = ordersArray.getJSONObject(i);
                                                OrderHistory ordHist = new OrderHistory();
                                                // Even indices get "1" and odd ones "0", counted
                                                // from the first row of this page, not across the
                                                // whole list.
                                                if (i % 2 == 0) {
                                                    ordHist.setRowPosition("1");
                                                } else {
                                                    ordHist.setRowPosition("0");
                                                }
                                                ordHist.setDate(jsonObject.getString("order_date"));
                                                ordHist.setOrderNumber(jsonObject.getString("order_id"));
                                                ordHist.setTotalPrice(jsonObject.getString("total_price"));
                                                orderHistoryList.add(ordHist);

                                                // A notify is posted for every row added. The posted
                                                // passes run after this callback returns, so the
                                                // adapter sees the whole page.
                                                mHandler = new Handler();
                                                mHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        previousOrderAdapter.notifyDataSetChanged();
                                                    }
                                                });

                                            }
                                            //add loaded data
                                            previousOrderAdapter.setLoaded();
                                        }
                                    } else {
                                        Constants.showClosedMessage(getResources().getString(R.string.no_data), getActivity());
                                    }
                                } catch (Exception ex) {
                                    // A JSON error or missing key ends here. On a later page the
                                    // rollback runs. Example: page 3 fails, count goes from 3 to
                                    // 2, the placeholder is removed, and the next load-more raises
                                    // count to 3 again.
                                    mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                    progressDialog.dismiss();
                                    ex.printStackTrace();
                                    Constants.showClosedMessage(getResources().getString(R.string.server_error), getActivity());
                                    if (count > 1) {
                                        count = count - 1;
                                        mHandler = new Handler();
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                orderHistoryList.remove(orderHistoryList.size() - 1);
                                                previousOrderAdapter.notifyDataSetChanged();
                                                previousOrderAdapter.setLoaded();
                                            }
                                        });
                                    }
                                }

                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Network failures and HTTP error replies land here. The window is
                                // freed before the isAdded check, then the same rollback as in the
                                // parse path runs.
                                progressDialog.dismiss();
                                error.getStackTrace();
                                mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                if (!isAdded()) {
                                    return;
                                }
                                Constants.showClosedMessage(getResources().getString(R.string.server_error), getActivity());
                                if (count > 1) {
                                    count = count - 1;
                                    mHandler = new Handler();
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            orderHistoryList.remove(orderHistoryList.size() - 1);
                                            previousOrderAdapter.notifyDataSetChanged();
                                            previousOrderAdapter.setLoaded();
                                        }
                                    });
                                }

                            }

                        }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();

                        // The email comes from the stored login_id; the server returns the page
                        // named by count.
                        params.put("emailID", sp.getData("login_id"));
                        params.put("restaurantID", AppConstant.restaurantID);
                        params.put("page", String.valueOf(count));
                        return params;
                    }
                };

                // Timeout of 50000 ms with zero retries, so a timed-out request fails once and is
                // not sent again.
                postRequest.setRetryPolicy(new DefaultRetryPolicy(
                        50000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


                // Queued on the app-wide Volley queue, which delivers callbacks on the main
                // thread. That is why they can touch views and orderHistoryList directly.
                VolleyApplication.getInstance().getRequestQueue().add(postRequest);

            } catch (Exception ex) {
                ex.printStackTrace();
                progressDialog.dismiss();
            }
        } else {
            // Offline: no request is made and the window is freed. On a later page the counter and
            // placeholder are rolled back as in the failure callbacks.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            progressDialog.dismiss();
            Constants.showClosedMessage(getResources().getString(R.string.no_internet), getActivity());
            if (count > 1) {
                count = count - 1;
                mHandler = new Handler();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        orderHistoryList.remove(orderHistoryList.size() - 1);
                        previousOrderAdapter.notifyDataSetChanged();
                        previousOrderAdapter.setLoaded();
                    }
                });
            }
        }
    }


    /**
     * Opens one order's details in the activity's content_frame, replacing this whole fragment
     * with a back-stack entry. Back returns here, and onResume then reloads page 1.
     */
    @Override
    public void onItemClick(String orderId, String date) {
        frameLayout.setVisibility(View.VISIBLE);
        fragment = new ViewOrderDetailsFragment();
        Bundle b = new Bundle();
        b.putString("orderID", orderId);
        b.putString("orderDate", date);
        fragment.setArguments(b);
        if (fragment != null) {
            fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.content_frame, fragment);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    @Override
    public void onReorderItemClick(String orderId) {
        // Reorder is refused when the stored status equals "Closed", ignoring case. A non-empty
        // cart gets a warning with exist = 1: the loaded order replaces that cart.
        if (restString.equalsIgnoreCase("Closed")) {
            Constants.showNewCloseMessage(getActivity());
        } else {
            if (Singleton.getInstance().getSavedItems().size() > 0) {
                showAlert(getActivity(), "Remove existing cart items and reorder this order?", 1, orderId);
            } else {
                showAlert(getActivity(), "Are you sure you want to reorder?", 0, orderId);
            }

        }
    }


    /**
     * Fetches one past order, turns each order_extras entry into a MenuItem and opens the cart
     * fragment with that list. It is reached from the OK button of showAlert.
     */
    private void viewOrderDetails(final String orderID) {

        if (Constants.isConnectingToInternet(getActivity())) {

            try {
                // A fresh dialog is assigned to the shared field, which the history callbacks also
                // dismiss.
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Please wait...");
                progressDialog.show();
                progressDialog.setCancelable(false);
                // Touches stay blocked until one of the callbacks below clears the flag.
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                StringRequest postRequest = new StringRequest(Request.Method.POST, AppConstant.base_URL + AppConstant.orderDetails,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.i("Saffron", response.toString());
                                try {
                                    progressDialog.dismiss();
                                    mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                    if (!isAdded()) {
                                        return;
                                    }
                                    JSONObject mainObj = new JSONObject(response);
                                    // Unlike the history reply, status is read as an int here; a
                                    // non-numeric status throws and lands in the catch below.
                                    if (mainObj.getInt("status") == 1) {
                                        JSONObject orderObj = mainObj.getJSONObject("order_data");
                                        JSONArray orderArray = orderObj.getJSONArray("order");
                                        for (int i = 0; i < orderArray.length(); i++) {
                                            JSONObject jsonObject = orderArray.getJSONObject(i);
                                        }
                                        JSONArray orderExtrasArray = orderObj.getJSONArray("order_extras");
                                        ArrayList<MenuItem> itemsList = new ArrayList<>();
                                        for (int i = 0; i < orderExtrasArray.length(); i++) {
                                            JSONObject jsonObject = orderExtrasArray.getJSONObject(i);
                                            // getString throws when a key is missing, so one
                                            // malformed entry aborts the whole reorder through the
                                            // catch.
                                            String dishid = jsonObject.getString("dishid");
                                            String menuPrice = jsonObject.getString("menu_price");
                                            String dish = jsonObject.getString("dish");
                                            String subExtra = jsonObject.getString("sub_extra");
                                            // quantity must parse as an int; anything else throws
                                            // NumberFormatException, which is also caught below.
                                            String quantity = jsonObject.getString("quantity");
                                            MenuItem mItem;
                                            // An entry with combined_extra becomes a MenuItem
                                            // flagged true with its ExtraItems list and 1.
                                            // Otherwise it is flagged false with the raw sub_extra
                                            // string and 0.
                                            if (jsonObject.has("combined_extra")) {
                                                // If combined_extra is present but not an array,
                                                // optJSONArray gives null and the length call throws
                                                // into the catch.
                                                JSONArray comboArray = jsonObject.optJSONArray("combined_extra");
                                                ArrayList<ExtraItems> extraItemsList = new ArrayList<>();
                                                for (int k = 0; k < comboArray.length(); k++) {
                                                    JSONObject comboObject = comboArray.getJSONObject(k);
                                                    ExtraItems extraItem = new ExtraItems();
                                                    extraItem.setJSONParams(comboObject);
                                                    extraItemsList.add(extraItem);
                                                }
                                                mItem = new MenuItem(dishid, dish, menuPrice, true, extraItemsList, 1, Integer.parseInt(quantity));
                                                mItem.menu_occurence = Integer.parseInt(quantity); // Setting individual menu items occurrence count in this cart
                                                itemsList.add(mItem);
                                                Log.e("@@@@", "####" + itemsList.size());

                                            } else {
                                                mItem = new MenuItem(dishid, dish, menuPrice, false, subExtra, 0, Integer.parseInt(quantity));
                                                mItem.menu_occurence = Integer.parseInt(quantity);
                                                itemsList.add(mItem);
                                            }
                                            // A missing menu_workingstatus gives an empty string
                                            // rather than an error.
                                            mItem.setMenu_workingstatus(jsonObject.optString("menu_workingstatus", ""));
                                        }
                                        // The order has loaded: only now does it replace the saved cart.
                                        Singleton.getInstance().clearData();
                                        fragment = Frag_7Cart.newInstance(itemsList, true);
                                        if (fragment != null) {
                                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                            FragmentTransaction ft = fragmentManager.beginTransaction();
                                            // The cart goes into the activity's content_frame with
                                            // a back-stack entry, so back returns to this screen.
                                            ft.replace(R.id.content_frame, fragment);
                                            ft.addToBackStack(null);
                                            ft.commit();
                                        }

                                    } else {
                                        // For a status other than 1 the server's own message text
                                        // is shown; message must be present, or getString throws
                                        // into the catch.
                                        Constants.showClosedMessage(mainObj.getString("message"), getActivity());
                                    }

                                } catch (Exception ex) {
                                    // Any parse error ends here: the dialog is dismissed,
                                    // touches are re-enabled and the server error is shown.
                                    progressDialog.dismiss();
                                    Log.i("Saffron", "error----" + ex.getMessage());
                                    mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                    ex.printStackTrace();
                                    Constants.showClosedMessage(getResources().getString(R.string.server_error), getActivity());
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.i("Saffron", "error----" + error.getMessage());
                                progressDialog.dismiss();
                                mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                if (!isAdded()) {
                                    return;
                                }
                                if (error.networkResponse == null) {
                                    if (error.getClass().equals(TimeoutError.class)) {
                                    }
                                }
                                // Every error reaching this point, timeout or not, shows the same
                                // server-error message.
                                Constants.showClosedMessage(getResources().getString(R.string.server_error), getActivity());
                            }
                        }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        // The only parameter is the order id passed in from the tapped row.
                        params.put("OrderID", orderID);

                        return params;
                    }
                };

                // Same policy as the history request: a 50000 ms timeout and no resend.
                postRequest.setRetryPolicy(new DefaultRetryPolicy(
                        50000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                VolleyApplication.getInstance().getRequestQueue().add(postRequest);

            } catch (Exception ex) {
                ex.printStackTrace();
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                progressDialog.dismiss();
            }
        } else {
            // Offline: no dialog or touch block was set, so only the message is shown.
            Constants.showClosedMessage(getResources().getString(R.string.no_internet), getActivity());
        }
    }

    /**
     * exist = 1 (a saved cart, which the loaded order replaces) and exist = 0 both load the order;
     * other values do nothing. Cancel only closes the dialog.
     */
    public void showAlert(Activity activity, String message, final int exist,
                          final String orderId) {
        // The dialog ignores back and outside touches; only OK or Cancel close it.
        new AlertDialog.Builder(activity).setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog,
                                        final int id) {
                        if (exist == 1) {
                            // The saved cart is replaced only once the order has loaded, so a
                            // failed fetch or parse keeps it.
                            viewOrderDetails(orderId);
                        } else if (exist == 0) {
                            viewOrderDetails(orderId);
                        }
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    public void onClick(View v) {
        // Only the two tab layouts get this listener; any other id matches neither case and does
        // nothing.
        switch (v.getId()) {
            case R.id.ll_order:
                // Order tab: the list is shown, the nested profile frame is hidden, and the tab
                // colors and icons swap so this tab looks selected. The profile fragment stays in
                // its frame, only hidden.
                mRVList.setVisibility(View.VISIBLE);
                frameLayout.setVisibility(View.GONE);
                ll_order.setBackgroundColor(getResources().getColor(R.color.stripeGrayLight));
                iv_order.setBackground(getResources().getDrawable(R.drawable.orders_icon_white));
                tv_order.setTextColor(getResources().getColor(R.color.white));
                ll_profile.setBackgroundColor(getResources().getColor(R.color.white));
                iv_profile.setBackground(getResources().getDrawable(R.drawable.profile_icon_gray));
                tv_profile.setTextColor(getResources().getColor(R.color.dark_grey_text));

                break;

            case R.id.ll_profile:
                // Profile tab: the reverse of the order tab. Every tap puts a new
                // MyProfileFragment into the nested frame.
                mRVList.setVisibility(View.GONE);
                frameLayout.setVisibility(View.VISIBLE);
                ll_order.setBackgroundColor(getResources().getColor(R.color.white));
                iv_order.setBackground(getResources().getDrawable(R.drawable.orders_icon_gray));

                tv_order.setTextColor(getResources().getColor(R.color.dark_grey_text));
                ll_profile.setBackgroundColor(getResources().getColor(R.color.stripeGrayLight));
                iv_profile.setBackground(getResources().getDrawable(R.drawable.profile_icon_white));
                tv_profile.setTextColor(getResources().getColor(R.color.white));
                fragment = new MyProfileFragment();
                replaceFragment(fragment);
                break;
        }
    }

    /**
     * Puts the fragment into content_order_frame, a frame inside this fragment's own layout,
     * through the activity's fragment manager with a back-stack entry, so back removes the profile
     * view. A null fragment does nothing.
     */
    public void replaceFragment(Fragment fragment) {
        if (fragment != null) {
            fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.content_order_frame, fragment);
            ft.addToBackStack(null);
            ft.commit();

        }
    }
}
