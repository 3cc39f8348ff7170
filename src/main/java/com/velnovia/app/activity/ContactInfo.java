/*
 * Shows a restaurant's contact page. On creation it sends two Volley GET requests to the same
 * user-info URL: one parses opening times, the other parses postal-code delivery rows plus the
 * address, phone numbers and e-mail. Each response handler empties and refills its own list field,
 * then a check method passes the list to a populate method that clears and rebuilds a TableLayout
 * row by row. Each request shows its own non-cancelable progress dialog. Any network or parse
 * failure hides that dialog and shows an indefinite Snackbar whose Retry action reruns both
 * requests through startLoadingonCreate.
 */
package com.velnovia.app.activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velnovia.app.AppConstant;
import com.velnovia.app.R;
import com.velnovia.app.VolleyApplication;
import com.velnovia.app.model.PostalCode;
import com.velnovia.app.model.RestTimings;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactInfo extends AppCompatActivity {
    /**
     * Log tag used by the response handlers and the list checks.
     */
    public String ct = "ContactInfoAct";
    TableLayout timingtable,postalTable;
    TextView completeAddr,telephoneAddr,altTelephoneAddr,emailAddr;
    /**
     * Used to read getUserInfo when both request URLs are built; base_URL and restaurantID are
     * read from the class directly.
     */
    AppConstant base = new AppConstant();
    /**
     * Timing entries from the latest getTimings response, read by populateTable; cleared before
     * each refill so a retry does not append to the old entries.
     */
    ArrayList<RestTimings> mainRestTimings = new ArrayList<>();
    /**
     * Postal-code entries from the latest getAddress response, cleared and refilled the same way
     * and read by populatePostalCodes.
     */
    ArrayList<PostalCode> mainPostalCodes = new ArrayList<>();
    /**
     * Anchor for every retry Snackbar; it is looked up in onCreate before any request is sent, so
     * it exists by the time a failure is reported.
     */
    CoordinatorLayout snackbarCoordinatorLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requests a full-screen window before the content view is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_info);
        Toolbar toolbar = (Toolbar) findViewById(R.id.contact_toolbar);
        toolbar.setTitle("Contact Info");
        // The title is set on the toolbar, but the next line turns off the action bar's own title
        // display.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbar_title2 = (TextView)toolbar.findViewById(R.id.toolbar_title2);

        // All views are looked up before loading starts because the response handlers write into
        // them.
        timingtable = (TableLayout)findViewById(R.id.timingtable);
        postalTable = (TableLayout)findViewById(R.id.postalTable);
        completeAddr = (TextView)findViewById(R.id.completeAddr);
        telephoneAddr = (TextView)findViewById(R.id.telephoneAddr);
        altTelephoneAddr = (TextView)findViewById(R.id.altTelephoneAddr);
        emailAddr = (TextView)findViewById(R.id.emailAddr);
        snackbarCoordinatorLayout = (CoordinatorLayout)findViewById(R.id.snackbar6);

        // Starts both network loads; nothing else fills the screen.
        startLoadingonCreate();

    }

    /**
     * Enqueues both requests one after the other; they are independent and may finish in either
     * order. Every Retry action calls this, so a failure in one section reloads both.
     */
    public void startLoadingonCreate(){
        getTimings();
        getAddress();
    }

    /**
     * Fetches the user-info JSON and turns data.timing into RestTimings entries. The response
     * needs code and message strings and a data object holding a timing array; a missing key
     * throws, and the catch turns that into the retry Snackbar.
     */
    public void getTimings(){


        // The URL is base_URL + getUserInfo + restaurantID, the same one getAddress requests.
        String fullURL = AppConstant.base_URL + base.getUserInfo + AppConstant.restaurantID;
        Log.v("URL", fullURL);


        // Each call creates a new dialog captured by its own listeners, so a retry shows fresh
        // dialogs rather than reusing the old ones.
        final ProgressDialog thisTempProgress = new ProgressDialog(ContactInfo.this);
        thisTempProgress.setTitle("Loading");
        thisTempProgress.setMessage("Please Wait..");
        thisTempProgress.setCancelable(false);
        thisTempProgress.show();

        // With a null body, Volley's JsonObjectRequest sends a GET.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(fullURL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(ct,("Response is: "+ response.toString()));
                try{
                    thisTempProgress.hide();
                    String messageType = response.getString("code");
                    String statusMessage = response.getString("message");
                    Log.e("Code is: ",messageType+" Message is: "+statusMessage);
                    // Only the timing array is read here; getAddress reads other parts of the same
                    // data object.
                    JSONArray data = response.getJSONObject("data").getJSONArray("timing");
                    // Cleared right before the refill, so only this response's entries remain.
                    mainRestTimings.clear();
                    for(int i = 0; i < data.length(); i++) {
                        JSONObject timingObj = (JSONObject) data.get(i);

                        Log.d("All Timings are: ", String.valueOf(timingObj));

                        RestTimings restTiming = new RestTimings();
                        // Each array element is passed to RestTimings to read its own fields; an
                        // exception there stops the loop and reaches the catch below.
                        restTiming.setJSONParams(timingObj);
                        addTimingstoList(restTiming);

                    }
                    // Builds the table inside the same try, so an exception from populateTable,
                    // such as one thrown while converting day_id, also ends in the retry Snackbar.
                    checkContents();


                }catch (Exception ex){
                    thisTempProgress.hide();
                    ex.printStackTrace();

                    // Parse failures get the same connection message and Retry action as network
                    // errors.
                    Snackbar.make(snackbarCoordinatorLayout, "Sorry! Please check your internet connection and try again.", Snackbar.LENGTH_INDEFINITE)
                            .setAction("Retry", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    startLoadingonCreate();
                                }
                            })
                            .show();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures, including the 60-second timeout, arrive here instead of
                // onResponse.
                thisTempProgress.hide();
                Log.e("Error occured: ",error.toString());
                VolleyLog.d("LOCATION_CHECK", "Error: " + error.getMessage());
                Snackbar.make(snackbarCoordinatorLayout, "Sorry! Please check your internet connection and try again.", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Retry", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                startLoadingonCreate();
                            }
                        })
                        .show();

            }
        });

        // 60000 ms per attempt and 0 retries: one attempt that fails after a minute without a
        // reply.
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsObjRequest.setRetryPolicy(policy);

        // Enqueued on the app-wide queue; the listeners above run when the request completes.
        VolleyApplication.getInstance().getRequestQueue().add(jsObjRequest);
    }

    /**
     * Fetches the same endpoint as getTimings and fills the postal-code table and the contact text
     * views from data.postal_code and data.rst_info.
     */
    public void getAddress(){


        String fullURL = AppConstant.base_URL + base.getUserInfo + AppConstant.restaurantID;
        Log.v("URL", fullURL);


        final ProgressDialog thisTempProgress = new ProgressDialog(ContactInfo.this);
        thisTempProgress.setTitle("Loading");
        thisTempProgress.setMessage("Please Wait..");
        thisTempProgress.setCancelable(false);
        thisTempProgress.show();

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(fullURL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(ct,("Response is: "+ response.toString()));
                try{
                    thisTempProgress.hide();
                    String messageType = response.getString("code");
                    String statusMessage = response.getString("message");
                    Log.e("AddressServiceCall","Code is: "+messageType+" Message is: "+statusMessage);
                    JSONObject data = response.getJSONObject("data");
                    Log.i("AddressServiceCall", "Complete Data is: "+data);

                    JSONArray postalCodes = data.getJSONArray("postal_code");
                    mainPostalCodes.clear();
                    for(int i = 0; i < postalCodes.length(); i++) {
                        JSONObject postalCodeObj = (JSONObject) postalCodes.get(i);

                        Log.d("AddressServiceCall", "All Postal Codes are: " + postalCodeObj);

                        PostalCode postalCode = new PostalCode();
                        postalCode.setJSONParams(postalCodeObj);
                        addPCtoList(postalCode);

                    }
                    // The postal table is built before rst_info is parsed, so if rst_info is
                    // missing the table still shows while the catch reports an error.
                    checkPCContents();


                    JSONArray restInfo = data.getJSONArray("rst_info");
                    // Each entry overwrites all four text views, so with several rst_info objects
                    // only the last one stays visible; an empty array leaves the views unchanged.
                    for(int i = 0; i < restInfo.length(); i++) {
                        JSONObject restObj = (JSONObject) restInfo.get(i);

                        Log.d("AddressServiceCall", "Complete Rest Info is: " + restObj);
                        // getString throws when a key is absent, which sends control to the catch.
                        String telephone = restObj.getString("rest_contactno");
                        String complete_address = restObj.getString("rest_address");
                        String email_addr = restObj.getString("rest_email");
                        String alt_telephone = restObj.getString("alter_contactno");

                        completeAddr.setText(complete_address);
                        telephoneAddr.setText(telephone);
                        altTelephoneAddr.setText(alt_telephone);
                        emailAddr.setText(email_addr);



                    }



                }catch (Exception ex){
                    thisTempProgress.hide();
                    ex.printStackTrace();

                    Snackbar.make(snackbarCoordinatorLayout, "Sorry! Please check your internet connection and try again.", Snackbar.LENGTH_INDEFINITE)
                            .setAction("Retry", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    startLoadingonCreate();
                                }
                            })
                            .show();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                thisTempProgress.hide();
                Log.e("AddressServiceCall","Error occured: "+error.toString());
                VolleyLog.d("LOCATION_CHECK", "Error: " + error.getMessage());
                Snackbar.make(snackbarCoordinatorLayout, "Sorry! Please check your internet connection and try again.", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Retry", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                startLoadingonCreate();
                            }
                        })
                        .show();

            }
        });

        // Same single-attempt, 60-second policy as getTimings.
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsObjRequest.setRetryPolicy(policy);

        VolleyApplication.getInstance().getRequestQueue().add(jsObjRequest);
    }

    /**
     * Appends without checks; because the list is cleared first, duplicates can only come from the
     * response itself.
     */
    public void addTimingstoList(RestTimings restTiming){
        mainRestTimings.add(restTiming);
    }

    public void addPCtoList(PostalCode postalCode){
        mainPostalCodes.add(postalCode);
    }

    /**
     * Logs the list size and rebuilds the timing table; an empty list produces an empty table.
     */
    public void checkContents(){
        if(mainRestTimings != null){
            Log.i(ct,"Size of Array is: "+mainRestTimings.size());
            populateTable();
        }else{
            Log.d(ct,"List is Empty");
        }
    }

    /**
     * Logs the size and rebuilds the postal table; an empty list still gets the header row.
     */
    public void checkPCContents(){
        if(mainPostalCodes != null){
            Log.i(ct,"Size of Array is: "+mainPostalCodes.size());
            populatePostalCodes();
        }else{
            Log.d(ct,"List is Empty");
        }
    }

    /**
     * Clears postalTable and rebuilds it with one bold header row, then one row per PostalCode
     * holding the code, the minimum order and the delivery charge.
     */
    public void populatePostalCodes(){
        int objectLength = mainPostalCodes.size();
        final TableRow headRow = new TableRow(this);
        headRow.setLayoutParams(new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT));
        TextView headlabel_PostalCode = new TextView(this);
        TextView headlabel_minOrder = new TextView(this);
        TextView headlabel_delCharges = new TextView(this);

        headlabel_PostalCode.setText("Postal Code");
        headlabel_PostalCode.setTypeface(null, Typeface.BOLD);
        // Each header label uses the same fixed colour parsed from a hex string.
        headlabel_PostalCode.setTextColor(Color.parseColor("#BE0000"));
        headlabel_minOrder.setText("Min Order");
        headlabel_minOrder.setTypeface(null, Typeface.BOLD);
        headlabel_minOrder.setTextColor(Color.parseColor("#BE0000"));
        headlabel_delCharges.setText("Delivery Charges");
        headlabel_delCharges.setTypeface(null, Typeface.BOLD);
        headlabel_delCharges.setTextColor(Color.parseColor("#BE0000"));

        TableRow.LayoutParams head_postalParam = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT);
        // setMargins takes left, top, right and bottom in pixels: the first column is indented 20
        // and each later column sits 90 after the previous one.
        head_postalParam.setMargins(20, 0, 0, 0);
        headlabel_PostalCode.setLayoutParams(head_postalParam);

        TableRow.LayoutParams head_minorderParam = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT);
        head_minorderParam.setMargins(90, 0, 0, 0);
        headlabel_minOrder.setLayoutParams(head_minorderParam);

        TableRow.LayoutParams head_delChargesParam = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT);
        head_delChargesParam.setMargins(90, 0, 0, 0);
        headlabel_delCharges.setLayoutParams(head_delChargesParam);

        headRow.addView(headlabel_PostalCode);
        headRow.addView(headlabel_minOrder);
        headRow.addView(headlabel_delCharges);
        // Removing all rows before adding the header makes a retry rebuild the table instead of
        // stacking a second header and duplicate rows.
        postalTable.removeAllViews();
        postalTable.addView(headRow);


        // Populate table with data
        for(int i = 0; i < objectLength; i++) {

            TableRow row = new TableRow(this);
            row.setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT));
            TextView label_PostalCode = new TextView(this);
            TextView label_minOrder = new TextView(this);
            TextView label_delCharges = new TextView(this);

            String postalCode = mainPostalCodes.get(i).poscod_code;
            label_PostalCode.setText(postalCode);
            label_PostalCode.setTextSize(14);

            String minOrder = mainPostalCodes.get(i).poscod_minimumorder;
            // Puts the currency symbol and a space in front of the raw string; no number
            // formatting is applied, so "10" is shown as 10, not 10.00.
            label_minOrder.setText("\u00A3 " +minOrder);
            label_minOrder.setTextSize(14);

            String delCharges = mainPostalCodes.get(i).poscod_deliverycharges;
            label_delCharges.setText("\u00A3 " +delCharges);
            label_delCharges.setTextSize(14);

            TableRow.LayoutParams postalParam = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT);
            postalParam.setMargins(20,0,0,0);
            label_PostalCode.setLayoutParams(postalParam);

            TableRow.LayoutParams minorderParam = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT);
            minorderParam.setMargins(90,0,0,0);
            label_minOrder.setLayoutParams(minorderParam);

            TableRow.LayoutParams delChargesParam = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT);
            delChargesParam.setMargins(90,0,0,0);
            label_delCharges.setLayoutParams(delChargesParam);

            row.addView(label_PostalCode);
            row.addView(label_minOrder);
            row.addView(label_delCharges);
            postalTable.addView(row);



        }
    }


    /**
     * Rebuilds timingtable with one row per RestTimings entry: the day name from day_id, then
     * "opening - closing".
     */
    public void populateTable(){
        int objectLength = mainRestTimings.size();
        // A Retry loads again: the rows of the earlier load go first.
        if(timingtable != null){
            timingtable.removeAllViews();
        }

        // Populate table with data
        for(int i = 0; i < objectLength; i++) {

            TableRow row = new TableRow(this);
            row.setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT));
            TextView label_day = new TextView(this);
            TextView label_time = new TextView(this);

            // getDayName maps 1 to Monday through 7 to Sunday; if day_id cannot be converted,
            // Integer.valueOf throws, and the exception travels back to the catch in getTimings.
            label_day.setText(getDayName(Integer.valueOf(mainRestTimings.get(i).day_id)));


            // Times are joined as stored, so "11:00" and "22:00" become "11:00 - 22:00".
            String time = mainRestTimings.get(i).opening_time+" - "+mainRestTimings.get(i).closing_time;
            label_day.setTextSize(14);
            label_time.setText(time);
            label_time.setTextSize(14);

            TableRow.LayoutParams dayParam = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT);
            dayParam.setMargins(40,0,0,0);
            label_day.setLayoutParams(dayParam);

            TableRow.LayoutParams timeParam = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT);
            // The time column starts 180 pixels after the day column, while the day itself is
            // indented 40.
            timeParam.setMargins(180,0,0,0);
            label_time.setLayoutParams(timeParam);

            row.addView(label_day);
            row.addView(label_time);

            // Without the table view the rows are still built but never attached.
            if(timingtable != null){
                timingtable.addView(row,new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.MATCH_PARENT,
                        TableLayout.LayoutParams.WRAP_CONTENT));
            }



        }
    }

    /**
     * Converts a weekday number that starts at 1 for Monday; any other value, such as 0 or 8,
     * returns null.
     */
    public String getDayName(int dayNumber)
    {
        String day = null;
        if (dayNumber == 1)
            day = "Monday";
        else if (dayNumber == 2)
            day = "Tuesday";
        else if (dayNumber == 3)
            day = "Wednesday";
        else if (dayNumber == 4)
            day = "Thursday";
        else if (dayNumber == 5)
            day = "Friday";
        else if (dayNumber == 6)
            day = "Saturday";
        else if (dayNumber == 7)
            day = "Sunday";
        return day;
    }



}
