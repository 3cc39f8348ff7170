/*
 * Shows a restaurant's opening hours, the postal codes it delivers to with minimum order and
 * delivery charge, and its address, phone numbers and email, all fetched from two JSON endpoints.
 * onCreateView inflates the layout and has setToolbar bind the views. It then calls
 * startLoadingonCreate, which starts both Volley requests together, each behind its own progress
 * dialog. Each success handler parses its data into model objects, stores them in mainRestTimings
 * or mainPostalCodes, and rebuilds timingtable or postalTable. A request error, or any exception
 * while parsing or building rows, shows an indefinite Snackbar whose Retry starts both requests
 * again.
 */
package com.velnovia.app.fragment;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velnovia.app.AppConstant;
import com.velnovia.app.R;
import com.velnovia.app.VolleyApplication;
import com.velnovia.app.activity.MainHomeAct;
import com.velnovia.app.model.PostalCode;
import com.velnovia.app.model.RestTimings;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactInfoFragment extends Fragment {

    /**
     * Log tag used by the response handlers and the table-building checks.
     */
    public String ct = "ContactInfoAct";
    Toolbar toolbar, toolbar1;
    View rootView;
    CoordinatorLayout snackbarCoordinatorLayout;
    RelativeLayout rl_table;
    TableLayout timingtable,postalTable;

    TextView completeAddr,telephoneAddr,altTelephoneAddr,lblEmail,emailAddr;
    TextView tv_header;
    /**
     * Replaced by a new list on every timings response and read by populateTable, so it holds only
     * the most recent load.
     */
    ArrayList<RestTimings> mainRestTimings;
    /**
     * Replaced by a new list on every address response and read by populatePostalCodes.
     */
    ArrayList<PostalCode> mainPostalCodes;

    ImageView iv_app_ic,iv_back;
    /**
     * Supplies base_URL, restaurantID and getUserInfo, which both request URLs are built from.
     */
    AppConstant base =new AppConstant();


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_contact_info, container, false);
        // Must run before loading starts, because the response and error handlers write to the
        // text views, tables and snackbar layout bound here.
        setToolbar();
       startLoadingonCreate();
        return rootView;
    }

    /**
     * Binds this fragment's content views as well as the toolbar views, then puts the host
     * activity's toolbars into the state this screen uses.
     */
    private void setToolbar() {
        rl_table = rootView.findViewById(R.id.rl_table);
        timingtable = rootView.findViewById(R.id.timingtable);
        postalTable = rootView.findViewById(R.id.postalTable);
        completeAddr = rootView.findViewById(R.id.completeAddr);
        telephoneAddr = rootView.findViewById(R.id.telephoneAddr);
        altTelephoneAddr = rootView.findViewById(R.id.altTelephoneAddr);
        lblEmail = rootView.findViewById(R.id.lblEmail);
        emailAddr = rootView.findViewById(R.id.emailAddr);
        snackbarCoordinatorLayout = rootView.findViewById(R.id.snackbar6);
        // The toolbars belong to the activity's layout rather than rootView, so they are looked up
        // through getActivity().
        toolbar = getActivity().findViewById(R.id.toolbar);
        tv_header = toolbar.findViewById(R.id.tv_header);
        tv_header.setText("CONTACT INFO");
        iv_app_ic=toolbar.findViewById(R.id.app_name);
        iv_app_ic.setVisibility(View.GONE);
        iv_back=toolbar.findViewById(R.id.iv_back);
        iv_back.setVisibility(View.GONE);

        toolbar1 = getActivity().findViewById(R.id.toolbar1);
        toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        toolbar1.setVisibility(View.GONE);
        toolbar.setTitle("");
        toolbar1.setTitle("");
        // navigationView is a static field on MainHomeAct and is hidden while this screen is set
        // up.
        MainHomeAct.navigationView.setVisibility(View.GONE);
        // Pops the back stack when the back icon is tapped, but the icon was set to GONE just
        // above, so a tap first needs it made visible.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });

    }


    /**
     * Both requests are queued at once without waiting on each other, so their responses can
     * arrive in either order. The two tables do not depend on each other. Retry from either
     * failure comes back here, which fetches both again and opens two dialogs.
     */
    public void startLoadingonCreate(){
        getTimings();
        getAddress();

    }

    public void  getTimings(){
        // The URL is base_URL + "get_opening_closing_timing/" + restaurantID. With a null request
        // body, this JsonObjectRequest constructor sends a GET.
        String url = base.base_URL + "get_opening_closing_timing/" + base.restaurantID;
        Log.v("URL",url);

        // The dialog is not cancelable, so it stays up until one of the callbacks below hides it.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("Loading");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setCancelable(false);
        progressDialog.show();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i(ct, "Response is: " + response.toString());
                        try {
                            // The dialog is hidden first, so it goes away whether the parsing
                            // below succeeds or throws.
                            progressDialog.hide();
                            // getString throws a JSONException when "code" or "message" is absent.
                            // That lands in the catch and shows the Retry snackbar even if "data"
                            // is fine.
                            Log.e("Code is: ",response.getString("code")+" Message is: "+response.getString("message"));
                            JSONArray allTimings = response.getJSONArray("data");
                            // A new list on each response means a Retry replaces the earlier
                            // timings rather than adding to them.
                            mainRestTimings = new ArrayList<>();
                            for (int i=0 ;i<allTimings.length();i++) {

                                // The cast throws if an element of "data" is not a JSON object,
                                // which also ends in the catch.
                                JSONObject allTiming = (JSONObject) allTimings.get(i);
                                Log.d("All Timings are: ", String.valueOf(allTiming));
                                RestTimings restTiming = new RestTimings();
                                // The RestTimings model takes its values from the element;
                                // populateTable later reads day_id, opening_time and closing_time
                                // from it.
                                restTiming.setJSONParams(allTiming);
                                addTimingstoList(restTiming);
                            }
                            // populateTable runs from here inside the try, so an exception while
                            // building rows is also caught below and shown as a connection
                            // problem.
                            checkContents();
                        } catch (Exception e) {
                            progressDialog.hide();
                            // This catch covers missing keys, wrong types and table-building
                            // failures alike, and all of them get the same connection message.
                            e.printStackTrace();

                            Snackbar snackbar = Snackbar
                                    .make(snackbarCoordinatorLayout, "Sorry! Please check your internet connection and try again.", Snackbar.LENGTH_INDEFINITE)
                                    .setAction("Retry", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Reloads both timings and address, not only the
                                            // request that failed.
                                            startLoadingonCreate();
                                        }
                                    });

                            snackbar.show();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.hide();
                Log.e("Error occured: ",error.toString());
                VolleyLog.d("LOCATION_CHECK", "Error: " + error.getMessage());

                Snackbar snackbar = Snackbar
                        .make(snackbarCoordinatorLayout, "Sorry! Please check your internet connection and try again.", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Retry", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                startLoadingonCreate();
                            }
                        });

                snackbar.show();
            }
        });

        // 60 second timeout, no automatic retries
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        VolleyApplication.getInstance().getRequestQueue().add(jsonObjReq);
    }

    /**
     * The URL is base_URL + getUserInfo + restaurantID. The reply's "data" object is expected to
     * hold a "postal_code" array and an "rst_info" array.
     */
    public void getAddress(){
        String url = base.base_URL + base.getUserInfo + base.restaurantID;
        Log.v("URL",url);

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("Loading");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setCancelable(false);
        progressDialog.show();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i(ct, "Response is: " + response.toString());
                        try {
                            progressDialog.hide();

                            Log.e("AddressServiceCall","Code is: "+response.getString("code")+" Message is: "+response.getString("message"));

                            // Here "data" must be an object, unlike the array that getTimings
                            // reads, or getJSONObject throws into the catch.
                            JSONObject allData = response.getJSONObject("data");
                            Log.i("AddressServiceCall","Complete Data is: "+ allData);

                            JSONArray allpostalCodes = allData.getJSONArray("postal_code");
                                // A fresh list per response, so a Retry replaces the earlier
                                // postal codes.
                                mainPostalCodes = new ArrayList<>();
                                for (int i = 0; i<allpostalCodes.length();i++){
                                    JSONObject allPoscode = (JSONObject) allpostalCodes.get(i);
                                    Log.d("AddressServiceCall","All Postal Codes are: "+ allPoscode);

                                    PostalCode postalCode = new PostalCode();
                                    postalCode.setJSONParams(allPoscode);
                                    addPCtoList(postalCode);

                                }
                                // The postal table is rebuilt before "rst_info" is read. If that
                                // array is missing or malformed, the new postal rows stay on
                                // screen while the Retry snackbar appears.
                                checkPCContents();

                                JSONArray allAddress = allData.getJSONArray("rst_info");
                                // Every entry writes to the same four views, so with several
                                // entries the last one's values are shown. With an empty array the
                                // views keep whatever they held.
                                for (int i =0;i<allAddress.length();i++){
                                    JSONObject locationInfo = (JSONObject) allAddress.get(i);

                                    Log.d("AddressServiceCall","Complete Rest Info is: "+ locationInfo);

                                    // Each getString throws if its key is absent, which abandons
                                    // the remaining fields and shows the Retry snackbar.
                                    String telephone = locationInfo.getString("rest_contactno");
                                    String fulladdr = locationInfo.getString("rest_address");
                                    String email = locationInfo.getString("rest_email");
                                    String altTelephone = locationInfo.getString("alter_contactno");

                                    // An empty email hides both the label and the value. The else
                                    // branch makes them visible again, so a later load with an
                                    // email undoes an earlier hide.
                                    if(email.equals("")){
                                        lblEmail.setVisibility(View.GONE);
                                        emailAddr.setVisibility(View.GONE);
                                    }
                                    else {
                                        lblEmail.setVisibility(View.VISIBLE);
                                        emailAddr.setVisibility(View.VISIBLE);
                                    }

                                    // Only the value view is toggled for the alternate number; no
                                    // separate label is handled here.
                                    if(altTelephone.equals("")){
                                        altTelephoneAddr.setVisibility(View.GONE);
                                    }
                                    else {
                                        altTelephoneAddr.setVisibility(View.VISIBLE);
                                    }

                                    // Texts are set even for hidden views, so a hidden view simply
                                    // holds an empty string.
                                    completeAddr.setText(fulladdr);
                                    telephoneAddr.setText(telephone);
                                    altTelephoneAddr.setText(altTelephone);
                                    emailAddr.setText(email);


                            }

                        } catch (Exception e) {
                            progressDialog.hide();
                            e.printStackTrace();

                            Snackbar snackbar = Snackbar
                                    .make(snackbarCoordinatorLayout, "Sorry! Please check your internet connection and try again.", Snackbar.LENGTH_INDEFINITE)
                                    .setAction("Retry", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            startLoadingonCreate();
                                        }
                                    });

                            snackbar.show();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.hide();
                Log.e("AddressServiceCall","Error occured: " + error.toString());
                VolleyLog.d("LOCATION_CHECK", "Error: " + error.getMessage());

                Snackbar snackbar = Snackbar
                        .make(snackbarCoordinatorLayout, "Sorry! Please check your internet connection and try again.", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Retry", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                startLoadingonCreate();
                            }
                        });

                snackbar.show();
            }
        });

        // 60 second timeout, no automatic retries
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        VolleyApplication.getInstance().getRequestQueue().add(jsonObjReq);
    }

    /**
     * Requires mainPostalCodes... rather, requires mainRestTimings to have been created in the
     * timings handler first; calling this before then throws a NullPointerException.
     */
    public void addTimingstoList(RestTimings restTiming){
        mainRestTimings.add(restTiming);
    }

    /**
     * Requires mainPostalCodes to have been created in the address handler first; otherwise add
     * throws a NullPointerException.
     */
    public void addPCtoList(PostalCode postalCode){
        mainPostalCodes.add(postalCode);
    }

    /**
     * When reached from getTimings, the list was created just before, so the populate branch is
     * taken. The null branch only logs.
     */
    public void checkContents(){
        if (mainRestTimings!=null){
            Log.i(ct, "Size of Array is: " +mainRestTimings.size());
        populateTable();
        }
        else {
            Log.d(ct,"List is Empty");
        }
    }

    /**
     * Like checkContents, but for the postal codes. From getAddress the list is always non-null
     * here.
     */
    public void checkPCContents(){
        if (mainPostalCodes!=null){
            Log.i(ct, "Size of Array is: " +mainPostalCodes.size());
            populatePostalCodes();
        }
        else {
            Log.d(ct,"List is Empty");
        }
    }


    /**
     * Builds a bold header row and one row per postal code in postalTable, in place of the rows of
     * an earlier load. Header and data cells use the same margins (20 for the first column, 90 for
     * the others) so the columns line up.
     */
    public void populatePostalCodes() {
        int size = mainPostalCodes.size();

        TableRow tableRow = new TableRow(getActivity());
        TableRow.LayoutParams lp1 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        tableRow.setLayoutParams(lp1);

        TextView poscod = new TextView(getActivity());
        TextView minord = new TextView(getActivity());
        TextView deliverchrg = new TextView(getActivity());

        // The header cells are bold and coloured to set them apart from the plain 14sp data rows
        // below.
        poscod.setText("Postal Code");
        poscod.setTypeface(null, Typeface.BOLD);
        poscod.setTextColor(Color.parseColor("#BE0000"));

        minord.setText("Min Order");
        minord.setTypeface(null, Typeface.BOLD);
        minord.setTextColor(Color.parseColor("#BE0000"));

        deliverchrg.setText("Delivery Charges");
        deliverchrg.setTypeface(null, Typeface.BOLD);
        deliverchrg.setTextColor(Color.parseColor("#BE0000"));


        TableRow.LayoutParams p1 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        p1.setMargins(20, 0, 0, 0);
        poscod.setLayoutParams(p1);

        TableRow.LayoutParams p2 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        p2.setMargins(90, 0, 0, 0);
        minord.setLayoutParams(p2);

        TableRow.LayoutParams p3 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        p3.setMargins(90, 0, 0, 0);
        deliverchrg.setLayoutParams(p3);

        tableRow.addView(poscod);
        tableRow.addView(minord);
        tableRow.addView(deliverchrg);
        postalTable.removeAllViews();
        postalTable.addView(tableRow);

        // Data rows follow the header in the order the server returned the codes. With an empty
        // list only the header row remains.
        for (int j = 0; j < size; j++) {

            TableRow tr = new TableRow(getActivity());
            TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
            tr.setLayoutParams(lp);

            TextView poscode = new TextView(getActivity());
            TextView minorder = new TextView(getActivity());
            TextView deliverycharges = new TextView(getActivity());

            poscode.setText(mainPostalCodes.get(j).poscod_code);
            poscode.setTextSize(14);

            // The pound sign and a space are prefixed to the raw value, so a minimum order of 10
            // shows as "£ 10". The delivery charge below uses the same format.
            minorder.setText("\u00a3 "+mainPostalCodes.get(j).poscod_minimumorder);
            minorder.setTextSize(14);

            deliverycharges.setText("\u00a3 "+mainPostalCodes.get(j).poscod_deliverycharges);
            deliverycharges.setTextSize(14);


            TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
            params.setMargins(20, 0, 0, 0);

            poscode.setLayoutParams(params);

            TableRow.LayoutParams params1 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
            params1.setMargins(90, 0, 0, 0);
            minorder.setLayoutParams(params1);

            TableRow.LayoutParams params2 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
            params2.setMargins(90, 0, 0, 0);
            deliverycharges.setLayoutParams(params2);

            tr.addView(poscode);
            tr.addView(minorder);
            tr.addView(deliverycharges);
            postalTable.addView(tr);

        }

    }


    /**
     * Adds one row per timing, holding the day name and "opening - closing", and follows each row
     * with a divider. N timings therefore give 2N children, for example 14 for a full week of 7.
     * An empty list adds nothing, and because clearing happens only at j == 0, rows from an
     * earlier load then stay.
     */
    public void populateTable() {
            int size = mainRestTimings.size();

            for (int j = 0; j < size; j++) {
                TableRow tr = new TableRow(getActivity());
                TableRow.LayoutParams lp1 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                tr.setLayoutParams(lp1);
                tr.setPadding(5, 10, 5, 10);

                TextView date = new TextView(getActivity());
                TextView time = new TextView(getActivity());

                // Integer.valueOf turns day_id into the number getDayName expects. If the
                // conversion fails it throws into getTimings' catch, which shows Retry.
                date.setText(getDayName(Integer.valueOf(mainRestTimings.get(j).day_id)));
                // For example, opening "10:00" and closing "22:00" give "10:00 - 22:00", shown as
                // received without any formatting.
                String openingClosingTime = mainRestTimings.get(j).opening_time + " - " + mainRestTimings.get(j).closing_time;

                date.setTextSize(14);

                time.setText(openingClosingTime);
                time.setTextSize(14);

                // The asset path is R.string.fonts formatted with the montserrat_regular name. A
                // missing asset makes createFromAsset throw, which aborts the table and shows
                // Retry.
                Typeface customFont = Typeface.createFromAsset(getActivity().getAssets(), String.format(getString(R.string.fonts), getString(R.string.montserrat_regular)));
                time.setTypeface(customFont);
                date.setTypeface(customFont);


                TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 5, 0, 5);
                date.setLayoutParams(params);

                TableRow.LayoutParams params1 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                // The 200 left margin pushes the time column clear of the day names.
                params1.setMargins(200, 5, 0, 5);
                time.setLayoutParams(params1);

                View divider = new View(getActivity());
                // Height 1 makes the divider a one-pixel line across the table width.
                divider.setLayoutParams(new TableRow.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, 1));
                divider.setBackgroundColor(getResources().getColor(R.color.text_color));

                tr.addView(date);
                tr.addView(time);

                // If timingtable was not found in the layout, rows are built but never shown.
                if (timingtable != null) {
                    // Before the first row, the rows of an earlier load (a Retry loads again) go.
                    int childCount = j == 0 ? timingtable.getChildCount() : 0;
                    // The child at index 0 is removed childCount times because the remaining
                    // children shift down after each removal, which empties the table.
                    for (int i = 0; i < childCount; i++) {
                        timingtable.removeView(timingtable.getChildAt(0));
                    }
                    // Each row goes in before its divider, so a divider also follows the last row.
                    timingtable.addView(tr, new TableLayout.LayoutParams((TableLayout.LayoutParams.MATCH_PARENT), (TableLayout.LayoutParams.WRAP_CONTENT)));
                    timingtable.addView(divider);

                }


            }

        }




    /**
     * Maps 1 to Monday through 7 to Sunday, so 3 gives "Wednesday". Any other number, such as 0 or
     * 8, returns null.
     */
    public String getDayName(int daynumber){

        String dayname=null;

        if(daynumber == 1)
        {
            dayname = "Monday";
        }
        else if(daynumber == 2)
        {
            dayname = "Tuesday";
        }
        else if(daynumber == 3)
        {
            dayname = "Wednesday";
        }
        else if(daynumber == 4)
        {
            dayname = "Thursday";
        }
        else if(daynumber == 5)
        {
            dayname = "Friday";
        }
        else if(daynumber == 6)
        {
            dayname = "Saturday";
        }
        else if(daynumber == 7)
        {
            dayname = "Sunday";
        }

        return dayname;
    }


}
