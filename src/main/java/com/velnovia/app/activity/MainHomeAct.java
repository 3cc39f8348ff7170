/*
 * Builds the main screen: a toolbar with an end-side navigation drawer that swaps fragments in one
 * content frame, plus a startup request for the restaurant's settings and opening hours. On
 * creation it sets up the drawer, shows HomeFragment, and sends one Volley request. The response
 * stores settings in shared preferences, colours the toolbar, shows or hides table booking, and
 * fills completeTimes. checkRestClosure then matches today's weekday against those timings and
 * sets restClosedOpen and restCloseString, which the order screen receives when its drawer item is
 * picked. Back presses close the drawer, pop fragments, or exit from the first menu item after a
 * second press, and while resumed the activity shows local "notification" broadcasts as dialogs.
 */
package com.velnovia.app.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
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
import com.velnovia.app.fragment.BookTableFragment;
import com.velnovia.app.fragment.ContactInfoFragment;
import com.velnovia.app.fragment.HomeFragment;
import com.velnovia.app.fragment.MyAccountFragment;
import com.velnovia.app.fragment.OrderCategoryList;
import com.velnovia.app.model.RestTimings;
import com.velnovia.app.utils.Constants;
import com.velnovia.app.utils.CustomSharedPrefrence;
import com.velnovia.app.utils.CustomTypefaceSpan;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own drawer listener, so every drawer tap reaches onNavigationItemSelected.
 * Its state lives in instance fields that the Volley callbacks, the timing checks and the
 * navigation handler all read and write; Volley delivers its callbacks on the main thread, so
 * these never run at the same time.
 */
public class MainHomeAct extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    LinearLayout bookLayout;
    /**
     * Uses the simple name of the runtime class, so a subclass would log under its own name.
     */
    public String TAG = this.getClass().getSimpleName();
    /**
     * Only onBackPressed reads this: a value of 1 makes back show a fresh HomeFragment, and any
     * other value pops the back stack instead. Being static, it is shared by every instance of the
     * activity.
     */
    public static int backPress;
    Toolbar toolbar;
    ActionBarDrawerToggle mDrawerToggle;
    FragmentManager fragmentManager;
    DrawerLayout drawerLayout;
    Button orderonline, contactinfo, bookatable;
    MenuItem bookTableItem;
    CustomSharedPrefrence sp;

    /**
     * Static so other classes can reach the drawer through MainHomeAct.navigationView;
     * setupToolbar assigns it, so the most recently created instance overwrites it.
     */
    public static NavigationView navigationView;

    ProgressDialog thisTempProgress;

    /**
     * Captured once in onCreate, so every closure check measures "now" at the moment the activity
     * was created, not when the response or a Retry arrives.
     */
    Calendar myCalendar;

    AppConstant base = new AppConstant();

    /**
     * All timing entries from the server, in response order. Each load of the restaurant's
     * details clears the list before appending its entries.
     */
    ArrayList<RestTimings> completeTimes = new ArrayList<RestTimings>();

    /**
     * Holds the fragment most recently created by drawer navigation or back handling; each
     * selection replaces it with a new instance.
     */
    Fragment fragment = null;

    public String ct = "CT-MainHomeAct";
    public String timing = "CheckTimes";

    /**
     * addToSP writes the server values under these preference keys, and onCreate reads the
     * table-booking flag back through TABLEBOOKKEY.
     */
    public String LATKEY = "Latitude";
    public String LONKEY = "Longitude";
    public String MINORDERKEY = "MinOrder";
    public String DELMINORDERKEY = "DelMinOrder";
    public String DELDISCKEY = "DelDiscount";
    public String COLMINORDERKEY = "ColMinOrder";
    public String COLDISCKEY = "ColDiscount";
    public String RESTNAMEKEY = "RestName";
    public String RESTEMAILKEY = "RestEmail";
    public String TABLEBOOKKEY = "BookFlag";
    public String RADKEY = "Radius";
    public String BUSINESSKEY = "BusinessEmail";

    /**
     * Starts at "2" and is replaced by the server's table_booking value; the response handler
     * hides booking only when it equals "0".
     */
    public String isTBallowed = "2";

    ImageView menu_icon;

    /**
     * Filled in onCreate from Firebase and inserted as a path segment of the user-info URL.
     */
    String token = "";

    int hour = -1;
    int min = -1;

    /**
     * After a successful check this is "Open", "Break" or "Closed"; it stays null until one of the
     * checks decides a state.
     */
    public String restCloseString;

    CoordinatorLayout snackbarCoordinatorLayout;

    /**
     * True for both "Closed" and "Break", false only for "Open", and null until a check assigns
     * it.
     */
    public Boolean restClosedOpen;

    /**
     * Static, and set to 3 when the order screen is opened from the drawer.
     */
    static int fragmentPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout has to be inflated first, because setupToolbar and the findViewById calls
        // below look up views in it.
        setContentView(R.layout.activity_mainhome);

        // Computes the Base64 signing-certificate digest and only logs it; nothing else uses the
        // returned key.
        String key = printHashKey(MainHomeAct.this);
        Log.e("@@@@@", "#####" + key);
        sp = CustomSharedPrefrence.getInstance(MainHomeAct.this);
        // setupToolbar must run before startLoadingonCreate. The response handler uses toolbar and
        // bookTableItem, and setupToolbar is what assigns them.
        setupToolbar();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);

        }

        // getToken can return null when no token has been generated yet; string concatenation in
        // getInfoForSaving then writes the text "null" into the URL.
        token = FirebaseInstanceId.getInstance().getToken();

        bookLayout = (LinearLayout) findViewById(R.id.book);
        orderonline = findViewById(R.id.orderonline);
        contactinfo = findViewById(R.id.contactinfo);
        bookatable = findViewById(R.id.bookatable);

        myCalendar = Calendar.getInstance();

        // Both response listeners anchor their Retry snackbar to this layout, so it must be found
        // before startLoadingonCreate sends the request.
        snackbarCoordinatorLayout = findViewById(R.id.snackbar5);

        startLoadingonCreate();


        // These calls log the Singleton's test value before and after setting it, showing whether
        // an earlier screen already set it.
        Log.d("SingleTon", "-Before test: " + Singleton.getInstance().getTestVar());
        Singleton.getInstance().setTestVar("Go World");
        Log.d("SingleTon", "--After test: " + Singleton.getInstance().getTestVar());

        sp.getData(TABLEBOOKKEY);

    }

    //Get Current date
    public String getCurrentDate() {
        // Formats the current instant in the device's default time zone as year-month-day with a
        // zero-padded month and day, and also prints it to standard output.
        Date date = new Date();
        String strDateFormat = "yyyy-MM-dd"; // Date format
        SimpleDateFormat sdf = new SimpleDateFormat(strDateFormat); // Date format
        String formattedDate = sdf.format(date); // Date formatting
        System.out.println(formattedDate);
        return formattedDate;
    }

    //Get the date two days from now
    public String getCloseDate() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd"); //Date format
        Calendar cal = Calendar.getInstance(); // Create Calendar Instance
        // Calendar.add rolls over month and year ends, so on the 30th of a 30-day month this gives
        // the 2nd of the next month.
        cal.add(Calendar.DATE, 2); // Add 2 days to current date
        System.out.println(dateFormat.format(cal.getTime())); //Date formatting
        return dateFormat.format(cal.getTime());
    }

    //Methods
    public void startLoadingonCreate() {

        Log.e(TAG, "Getting information of user");

        getInfoForSaving();

    }

    /**
     * Writes all twelve values as strings under the key fields, in parameter order, and validates
     * nothing itself; the response handler checks seven of them for emptiness before calling this.
     */
    public void addToSP(String lat, String lon, String minOrderVal, String del_minOrder,
            String del_discount, String coll_minOrder, String collect_disc, String restName,
            String restEmail, String tableBooking, String radius, String businessEmail) {

        Log.i(ct, "Adding to SP");
        sp.saveData(LATKEY, lat);
        sp.saveData(LONKEY, lon);
        sp.saveData(MINORDERKEY, minOrderVal);
        sp.saveData(DELMINORDERKEY, del_minOrder);
        sp.saveData(DELDISCKEY, del_discount);
        sp.saveData(COLMINORDERKEY, coll_minOrder);
        sp.saveData(COLDISCKEY, collect_disc);
        sp.saveData(RESTNAMEKEY, restName);
        sp.saveData(RESTEMAILKEY, restEmail);
        sp.saveData(TABLEBOOKKEY, tableBooking);
        sp.saveData(RADKEY, radius);
        sp.saveData(BUSINESSKEY, businessEmail);

        Log.i(ct, "Adding to SP Completed!");
    }

    public void getInfoForSaving() {

        // Joins the base URL, the user-info path, the restaurant id, the literal platform
        // "android", the push token and the stored customID, with the last three separated by
        // slashes.
        String main_url =
                AppConstant.base_URL + this.base.getUserInfo + AppConstant.restaurantID + "/"
                        + "android" + "/" + token + "/" + sp.getData("customID");
        // A local dialog, captured by both listeners; it cannot be cancelled, so it stays up until
        // a response or an error hides it.
        final ProgressDialog thisTempProgress = new ProgressDialog(MainHomeAct.this);

        thisTempProgress.setTitle("Loading");
        thisTempProgress.setMessage("Please Wait..");
        thisTempProgress.setCancelable(false);
        thisTempProgress.show();

        // With a null request body this JsonObjectRequest constructor issues a GET, and both
        // listeners are called on the main thread, so they can touch views directly.
        JsonObjectRequest jsonReq = new JsonObjectRequest(main_url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(ct, "Response is: " + response.toString());

                if (response != null) {
                    try {
                        // Hiding here and again in the catch covers every exit from this block.
                        thisTempProgress.hide();
                        Log.e("LatLongAPICall", "Code is1: " + response.getString("code")
                                + " Message is: " + response.getString("message"));

                        // A missing "data", "rst_info", "timing" or field key throws
                        // JSONException, which lands in the catch and shows the Retry snackbar;
                        // anything already saved to preferences by then stays saved.
                        JSONObject jo = response.getJSONObject("data");

                        Log.i("LatLongAPICall", "Complete Data is: " + jo);

                        JSONArray restInfo = jo.getJSONArray("rst_info");

                        // Each entry writes the same preference keys, so when the array has
                        // several entries the last complete one wins.
                        for (int i = 0; i < restInfo.length(); i++) {
                            JSONObject o = (JSONObject) restInfo.get(i);

                            Log.d("LatLongAPICall", "Complete Rest Info is: " + o);

                            String lat = o.getString("lat");
                            String longitude = o.getString("log");
                            String min_orderval = o.getString("m_order_value");

                            String delivery_minOrder = o.getString("d_m_order");
                            String delivery_disc = o.getString("d_discount");
                            String collect_minOrder = o.getString("c_m_order");
                            String collect_disc = o.getString("c_discount");
                            String restName = o.getString("rest_name");
                            String restEmail = o.getString("rest_email");
                            String radius = o.getString("radius");
                            String businessEmail = o.getString("business_email");

                            // The colour is saved before the completeness check below.
                            // Color.parseColor accepts forms such as "#FF5722" and throws
                            // IllegalArgumentException for an unknown string, which also ends in
                            // the catch.
                            sp.saveData("header_color", o.getString("nav_color"));

                            toolbar.setBackgroundColor(
                                    Color.parseColor(o.getString("nav_color")));

                            Log.i(ct, "Radius value is: " + radius);

                            String tableBookingFlag = o.getString("table_booking");

                            // A "0" hides both the booking layout and the drawer item; any other
                            // value, including "1" or an empty string, shows both.
                            isTBallowed = tableBookingFlag;

                            if (isTBallowed.equals("0")) {
                                bookLayout.setVisibility(View.GONE);
                                bookTableItem.setVisible(false);
                            } else {
                                bookLayout.setVisibility(View.VISIBLE);
                                bookTableItem.setVisible(true);
                            }

                            Log.i(ct, "Lat is: " + lat);
                            Log.i(ct, "longitude is: " + longitude);
                            Log.i(ct, "min_orderval is: " + min_orderval);
                            Log.i(ct, "discount_minOrder is: " + delivery_minOrder);
                            Log.i(ct, "discount_disc is: " + delivery_disc);
                            Log.i(ct, "collect_minOrder is: " + collect_minOrder);
                            Log.i(ct, "collect_disc is: " + collect_disc);
                            Log.i(ct, "tablebooking_flag is: " + tableBookingFlag);

                            // Only these seven fields must be non-empty. The name, emails, radius
                            // and booking flag may be empty and are still saved. For example, an
                            // entry whose lat is "" saves nothing and only logs an error.
                            if (!lat.equals("") && !longitude.equals("") && !min_orderval.equals("") &&
                                    !delivery_minOrder.equals("") && !delivery_disc.equals("") &&
                                    !collect_minOrder.equals("") && !collect_disc.equals("")) {
                                addToSP(lat, longitude, min_orderval, delivery_minOrder, delivery_disc,
                                        collect_minOrder, collect_disc, restName, restEmail, tableBookingFlag,
                                        radius, businessEmail);
                            } else {
                                Log.e(ct, "Result fetched is incomplete!");
                            }

                        }

                        // Clearing before appending stops a Retry from doubling the list. The
                        // clear runs only after the rst_info loop finishes, so if that loop
                        // throws, the previous timings stay in place.
                        JSONArray timings = jo.getJSONArray("timing");
                        completeTimes.clear();

                        for (int i = 0; i < timings.length(); i++) {
                            JSONObject o = (JSONObject) timings.get(i);

                            Log.d("CloseTimeCheck",
                                    "Timing is: " + o.toString());

                            RestTimings thisTiming = new RestTimings();

                            thisTiming.setJSONforCheck(o);

                            // Entries are appended in server order, and checkRestClosure later
                            // relies on that order when it picks the first and second slot of a
                            // day.
                            addtoTimingList(thisTiming);
                        }

                        // Passes the field itself, so the check reads the list that was just
                        // rebuilt.
                        checkAllTimings(completeTimes);


                    } catch (Exception e) {
                        thisTempProgress.hide();
                        e.printStackTrace();

                        Snackbar snackbar = Snackbar
                                .make(snackbarCoordinatorLayout,
                                        "Sorry! Please check your internet connection and try again.",
                                        Snackbar.LENGTH_INDEFINITE)
                                .setAction("Retry", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        // Retry repeats the whole load: a new dialog, a new
                                        // request, and a fresh rebuild of completeTimes.
                                        startLoadingonCreate();

                                    }
                                });

                        snackbar.show();
                    }
                } else {
                    // Shows the no_response string through the shared Constants helper instead of
                    // a snackbar, so this path offers no Retry.
                    Constants.showClosedMessage(
                            getResources().getString(R.string.no_response),
                            MainHomeAct.this);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts, missing connectivity and HTTP error statuses all arrive here; nothing
                // is saved and the timing state keeps its earlier values.
                thisTempProgress.hide();
                Log.e("LatLongAPICall", "Error occured: " + error.toString());
                VolleyLog.d("LOCATION_CHECK", "Error: " + error.getMessage());
                Snackbar snackbar = Snackbar
                        .make(snackbarCoordinatorLayout,
                                "Sorry! Please check your internet connection and try again.",
                                Snackbar.LENGTH_INDEFINITE)

                        .setAction("Retry", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {


                                startLoadingonCreate();

                            }
                        });

                snackbar.show();
            }
        });

        // A 60 000 ms timeout with zero retries means exactly one attempt; with no retries the
        // backoff multiplier never takes effect.
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(
                60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Uses the application-wide request queue, so the request is not tied to this activity's
        // lifecycle.
        VolleyApplication.getInstance().getRequestQueue().add(jsonReq);
    }

    /**
     * Appends in call order and logs the new size after each addition.
     */
    public void addtoTimingList(RestTimings thisTime) {
        completeTimes.add(thisTime);
        Log.d(ct, "Size of CompleteTimes is: " + completeTimes.size());
    }

    public void checkAllTimings(ArrayList<RestTimings> arrayList) {
        Log.i(timing, "Checking Times Array!");
        // With an empty list no check runs, so restClosedOpen keeps its previous value, which is
        // null on a first load.
        if (!arrayList.isEmpty()) {
            Log.i(timing, "Length of completeTimings is: " + completeTimes.size());

            for (int i = 0; i < arrayList.size(); i++) {
                Log.d(timing, "ID is: " + arrayList.get(i).day_id);
                Log.d(timing, "Opening Time is: " + arrayList.get(i).opening_time);
                Log.d(timing, "Closing Time is: " + arrayList.get(i).closing_time);
            }

            checkRestClosure();

        }
    }

    /**
     * Decides the open state for the weekday of myCalendar from at most the first two matching
     * timing entries, and writes restClosedOpen and restCloseString.
     */
    public void checkRestClosure() {

        //Current information of the day
        int yearNow = myCalendar.get(Calendar.YEAR);
        int monthNow = myCalendar.get(Calendar.MONTH); //Months are indexed at 0
        int dayNow = myCalendar.get(Calendar.DAY_OF_MONTH);
        int hourNow = myCalendar.get(Calendar.HOUR_OF_DAY);
        int minNow = myCalendar.get(Calendar.MINUTE);

        // Used only for logging. Calendar.MONTH is zero-based, so a March date shows its month as
        // 2.
        String today = "" + hourNow + ":" + minNow + " " + dayNow + "-" + monthNow + "-" +
                yearNow;

        Log.i("ThisNewCheck", "Normal Calendar shows: " + myCalendar.getTime());
        Log.d("ThisNewCheck", "Today's Date is: " + today);

        String formattedDate = new SimpleDateFormat("EEEE yyyy-MMM-dd HH:mm:ss").format(myCalendar.getTime());
        String postDateTim = new SimpleDateFormat("HH:mm:ss").format(myCalendar.getTime());

        SimpleDateFormat dateTimeOnly = new SimpleDateFormat("yyyy-MM-dd");
        String formatedDateOnly = dateTimeOnly.format(myCalendar.getTime());
        SimpleDateFormat getOnlyDay = new SimpleDateFormat("EEEE");
        // The full weekday name in the device's default locale, for example "Monday" in English.
        // getAllMatchingRestTimes compares it exactly with day_id, so the server's day names must
        // match that language and capitalisation.
        String onlyDay = getOnlyDay.format(myCalendar.getTime());

        Log.i("ThisNewCheck", "Formatted date is:" + formattedDate);

        Log.i("ThisNewCheck", "Formatted Time is:" + postDateTim);

        Log.d("ThisNewCheck", "formatedDateOnly is: " + formatedDateOnly);
        Log.d("ThisNewCheck", "Only Day is: " + onlyDay);

        //Check the day, and fetch an array of all dates with the matching 'today'
        ArrayList<RestTimings> getmatchingDates = getAllMatchingRestTimes(onlyDay);

        // No entry for today drops to the final else, which sets "Closed".
        if (!getmatchingDates.isEmpty()) {

            Log.i("ThisNewCheck", "Size of fetched contents is: "+getmatchingDates.size());
            // formatTime reads 12-hour server times such as "07:30 PM"; sdf gives the 24-hour form
            // used for comparison, for example "19:30:00".
            SimpleDateFormat formatTime = new SimpleDateFormat("hh:mm a");
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            // With two or more matches only the first two are used and any later ones are ignored;
            // exactly one match takes the single-slot branch.
            if (getmatchingDates.size() > 1) {

                Log.e("ThisNewCheck", "For 0");
                Log.d("ThisNewCheck", "->Getting DayID: " + getmatchingDates.get(0).day_id);
                Log.i("ThisNewCheck", "-->Getting Opening: " + getmatchingDates.get(0).opening_time);
                Log.i("ThisNewCheck", "-->Getting Closing: " + getmatchingDates.get(0).closing_time);
                Log.i("ThisNewCheck", "------------------------------------------------");


                Log.e("ThisNewCheck", "For 1");
                Log.d("ThisNewCheck", "->Getting DayID: " + getmatchingDates.get(1).day_id);
                Log.i("ThisNewCheck", "-->Getting Opening: " + getmatchingDates.get(1).opening_time);
                Log.i("ThisNewCheck", "-->Getting Closing: " + getmatchingDates.get(1).closing_time);


                //Fetch opening and closing of both time slots
                String opening1 = getmatchingDates.get(0).opening_time;
                String closing1 = getmatchingDates.get(0).closing_time;

                String opening2 = getmatchingDates.get(1).opening_time;
                String closing2 = getmatchingDates.get(1).closing_time;

                Log.d("TimeGage", "Value of opening1: " + opening1);
                Log.d("TimeGage", "Value of closing1: " + closing1);
                Log.d("TimeGage", "Value of opening2: " + opening2);
                Log.d("TimeGage", "Value of closing2: " + closing2);


                Date postDateOp1 = null;
                Date postDateCl1 = null;
                Date postDateOp2 = null;
                Date postDateCl2 = null;

                // A ParseException on any parse skips the ones after it, leaving those dates null,
                // so the null check sends the case to the retry branch.
                try {
                    postDateOp1 = formatTime.parse(opening1);
                    postDateCl1 = formatTime.parse(closing1);
                    postDateOp2 = formatTime.parse(opening2);
                    postDateCl2 = formatTime.parse(closing2);

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (postDateOp1 != null && postDateCl1 != null && postDateOp2 != null && postDateCl2 != null) {

                    Log.e(ct, "Not Null Vars");

                    // Times parsed from "hh:mm a" carry no date and fall on the same base day.
                    // Reformatting them and "now" to HH:mm:ss and parsing them again puts all five
                    // on that day, so compareTo compares time of day only.
                    String formattedPostDateOp1 = sdf.format(postDateOp1);
                    String formattedPostDateCl1 = sdf.format(postDateCl1);
                    String formattedPostDateOp2 = sdf.format(postDateOp2);
                    String formattedPostDateCl2 = sdf.format(postDateCl2);
                    String formattedToday = postDateTim;

                    //Setting up date formats properly and checking rest closure status
                    try {
                        Date setPostDateOp1= sdf.parse(formattedPostDateOp1);
                        Date setPostDateCl1= sdf.parse(formattedPostDateCl1);
                        Date setPostDateOp2= sdf.parse(formattedPostDateOp2);
                        Date setPostDateCl2= sdf.parse(formattedPostDateCl2);
                        Date setToday = sdf.parse(formattedToday);

                        // With slots 12:00 PM–03:00 PM and 06:00 PM–11:00 PM: at 13:30 the first
                        // test matches and gives "Break", at 19:00 the second gives "Open", at
                        // 16:00 the third gives "Closed", and at 10:00 or 23:30 the else gives
                        // "Closed". The tests are strict, so at exactly 18:00:00 none matches and
                        // the result is "Closed".
                        if(setPostDateOp1.compareTo(setToday) < 0 && setPostDateCl1.compareTo(setToday) > 0){
                            //CLOSED
                            Log.d("ThisNewCheck", "Restaurant is Clsoed!");
                            Log.i("ThisNewCheck", "It is break");
                            restClosedOpen = true;
                            restCloseString = "Break";
                        }else if(setPostDateOp2.compareTo(setToday) < 0 && setPostDateCl2.compareTo(setToday) > 0){
                            //OPEN
                            Log.d("ThisNewCheck", "Restaurant is Open!");
                            restClosedOpen = false;
                            restCloseString = "Open";
                        }else if(setPostDateCl1.compareTo(setToday) < 0 && setPostDateOp2.compareTo(setToday) > 0){
                            //CLOSED
                            Log.d("ThisNewCheck", "Restaurant is Clsoed!");
                            Log.i("ThisNewCheck", "It is closed");
                            restClosedOpen = true;
                            restCloseString = "Closed";
                        }else{
                            //CLOSED
                            Log.d("ThisNewCheck", "Restaurant is Clsoed!");
                            Log.i("ThisNewCheck", "It is closed");
                            restClosedOpen = true;
                            restCloseString = "Closed";
                        }

                        // Only this branch stores the result in preferences; the other branches of
                        // the method update only the two fields.
                        sp.saveBoolean("restClosedOpen", restClosedOpen);
                        sp.saveData("restCloseString", restCloseString);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }


                    Log.d("ThisNewCheck", "Formatted postDateOp1 are: " + formattedPostDateOp1);
                    Log.d("ThisNewCheck", "Formatted postDateCl1 are: " + formattedPostDateCl1);
                    Log.d("ThisNewCheck", "Formatted postDateOp2 are: " + formattedPostDateOp2);
                    Log.d("ThisNewCheck", "Formatted postDateCl2 are: " + formattedPostDateCl2);
                    Log.d("ThisNewCheck", "Formatted Today are: " + postDateTim);

                } else if (postDateOp1 != null && postDateCl1 != null && postDateOp2 != null && postDateCl2 != null) {
                    Log.e("ThisNewCheck", "Date format in this is Different from Supported Android");

                } else {

                    // At least one of the four times failed to parse with the default-locale AM/PM
                    // markers.
                    Log.e("ThisNewCheck", "Date is not SET");

                    Log.e(ct, "Null Vars");

                    //Replace AM and PM with a.m. and p.m.

                    String opening1Replace = opening1.replace("AM", "a.m.").replace("PM", "p.m.");
                    String closing1Replace = closing1.replace("AM", "a.m.").replace("PM", "p.m.");
                    String opening2Replace = opening2.replace("AM", "a.m.").replace("PM", "p.m.");
                    String closing2Replace = closing2.replace("AM", "a.m.").replace("PM", "p.m.");


                    Log.d("TimeGage", "Value of opening1: " + opening1Replace);
                    Log.d("TimeGage", "Value of closing1: " + closing1Replace);
                    Log.d("TimeGage", "Value of opening2: " + opening2Replace);
                    Log.d("TimeGage", "Value of closing2: " + closing2Replace);

                    // Reset so that a time parsed in the first attempt cannot count if this second
                    // attempt fails partway.
                    postDateOp1 = null;
                    postDateCl1 = null;
                    postDateOp2 = null;
                    postDateCl2 = null;

                    try {
                        postDateOp1 = formatTime.parse(opening1Replace);
                        postDateCl1 = formatTime.parse(closing1Replace);
                        postDateOp2 = formatTime.parse(opening2Replace);
                        postDateCl2 = formatTime.parse(closing2Replace);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // If the retry also fails, neither field changes and the earlier state
                    // remains.
                    if (postDateOp1 != null && postDateCl1 != null && postDateOp2 != null && postDateCl2 != null) {

                        String formattedPostDateOp1 = sdf.format(postDateOp1);
                        String formattedPostDateCl1 = sdf.format(postDateCl1);
                        String formattedPostDateOp2 = sdf.format(postDateOp2);
                        String formattedPostDateCl2 = sdf.format(postDateCl2);
                        String formattedToday = postDateTim;

                        //Setting up date formats properly
                        try {
                            Date setPostDateOp1= sdf.parse(formattedPostDateOp1);
                            Date setPostDateCl1= sdf.parse(formattedPostDateCl1);
                            Date setPostDateOp2= sdf.parse(formattedPostDateOp2);
                            Date setPostDateCl2= sdf.parse(formattedPostDateCl2);
                            Date setToday = sdf.parse(formattedToday);


                            // Same order of tests and same outcomes as the first path, applied to
                            // the re-parsed times.
                            if(setPostDateOp1.compareTo(setToday) < 0
                                    && setPostDateCl1.compareTo(setToday) > 0){
                                //BREAK
                                Log.d("ThisNewCheck", "Restaurant is Clsoed!");
                                Log.i("ThisNewCheck", "It is break");
                                restClosedOpen = true;
                                restCloseString = "Break";
                            }else if(setPostDateOp2.compareTo(setToday) < 0
                                    && setPostDateCl2.compareTo(setToday) > 0){
                                //OPEN
                                Log.d("ThisNewCheck", "Restaurant is Open!");
                                restClosedOpen = false;
                                restCloseString = "Open";
                            }else if(setPostDateCl1.compareTo(setToday) < 0 && setPostDateOp2.compareTo(setToday) > 0){
                                //CLOSED
                                Log.d("ThisNewCheck", "Restaurant is Clsoed!");
                                Log.i("ThisNewCheck", "It is closed");
                                restClosedOpen = true;
                                restCloseString = "Closed";
                            }else{
                                //CLOSED
                                Log.d("ThisNewCheck", "Restaurant is Clsoed!");
                                Log.i("ThisNewCheck", "It is closed");
                                restClosedOpen = true;
                                restCloseString = "Closed";
                            }

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        Log.d("ThisNewCheck", "Formatted postDateOp1 are: " + formattedPostDateOp1);
                        Log.d("ThisNewCheck", "Formatted postDateCl1 are: " + formattedPostDateCl1);
                        Log.d("ThisNewCheck", "Formatted postDateOp2 are: " + formattedPostDateOp2);
                        Log.d("ThisNewCheck", "Formatted postDateCl2 are: " + formattedPostDateCl2);
                        Log.d("ThisNewCheck", "Formatted Today are: " + postDateTim);

                    }
                }



            } else {
                Log.e(ct, "Operating Single Variables");

                // With a single match, that entry's opening and closing times alone decide the
                // state.
                String opening = getmatchingDates.get(0).opening_time;

                String closing = getmatchingDates.get(0).closing_time;

                Log.d("TimeGage", "Value of opening1: " + opening);
                Log.d("TimeGage", "Value of closing1: " + closing);


                Date postDateOp = null;
                Date postDateCl = null;

                // A failure here leaves one or both dates null, which leads to the a.m./p.m. retry
                // below.
                try {
                    postDateOp = formatTime.parse(opening);
                    postDateCl = formatTime.parse(closing);

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (postDateOp != null && postDateCl != null) {

                    Log.e(ct, "Single Not Variables");

                    //Converting Morning and Evening to Normal 24 Hour Format

                    String formattedPostDateOp = sdf.format(postDateOp);
                    // The same reformat-and-reparse step as in the two-slot path, so the
                    // comparison looks at time of day only.
                    String formattedPostDateCl = sdf.format(postDateCl);
                    String formattedToday = postDateTim;

                    try {
                        Date setPostDateOp= sdf.parse(formattedPostDateOp);
                        Date setPostDateCl= sdf.parse(formattedPostDateCl);
                        Date setToday = sdf.parse(formattedToday);

                        // With a slot of 11:00 AM–10:00 PM: at 09:00 both times are later than
                        // now, giving "Break"; at 14:00 opening is earlier and closing later,
                        // giving "Open"; at 23:00 both are earlier, giving "Closed".
                        if(setPostDateCl.compareTo(setToday) < 0 && setPostDateOp.compareTo(setToday) < 0){
                            //CLOSED
                            Log.d("ThisNewCheck", "Restaurant is Clsoed!");
                            Log.i("ThisNewCheck", "It is closed");
                            restClosedOpen = true;
                            restCloseString = "Closed";
                        }else if(setPostDateCl.compareTo(setToday) > 0 && setPostDateOp.compareTo(setToday) > 0){
                            //BREAK: But it will be closed
                            Log.d("ThisNewCheck", "Restaurant is Clsoed!");
                            Log.i("ThisNewCheck", "It is break");
                            restClosedOpen = true;
                            restCloseString = "Break";
                        }else if(setPostDateCl.compareTo(setToday) > 0 && setPostDateOp.compareTo(setToday) < 0){
                            //OPEN
                            Log.d("ThisNewCheck", "Restaurant is Open!");
                            restClosedOpen = false;
                            restCloseString = "Open";
                        }else{
                            // Reached when the opening is later than now and the closing earlier,
                            // for example a slot of 06:00 PM–02:00 AM checked at 10:00, or when
                            // now equals either time. The state is only logged and left as it was.
                            Log.e("ThisNewCheck", "Error!");
                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }


                }else if(postDateOp == null || postDateCl == null){

                    Log.e("ThisNewCheck", "Date is not SET");

                    Log.e(ct, "Single NULL Variables");

                    //Replace AM and PM with a.m. and p.m.

                    String openingReplace = opening.replace("AM", "a.m.").replace("PM", "p.m.");
                    String closingReplace = closing.replace("AM", "a.m.").replace("PM", "p.m.");

                    postDateOp = null;
                    postDateCl = null;

                    try {
                        postDateOp = formatTime.parse(openingReplace);
                        postDateCl = formatTime.parse(closingReplace);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // If the retry parse also fails, the state is left unchanged.
                    if (postDateOp != null && postDateCl != null) {

                        String formattedPostDateOp = sdf.format(postDateOp);
                        String formattedPostDateCl = sdf.format(postDateCl);
                        String formattedToday = postDateTim;

                        //Setting up date formats properly
                        try {
                            Date setPostDateOp= sdf.parse(formattedPostDateOp);
                            Date setPostDateCl= sdf.parse(formattedPostDateCl);
                            Date setToday = sdf.parse(formattedToday);

                            // The same three outcomes as the first single-slot comparison, now on
                            // the re-parsed times.
                            if(setPostDateCl.compareTo(setToday) < 0 && setPostDateOp.compareTo(setToday) < 0){
                                //CLOSED
                                Log.d("ThisNewCheck", "Restaurant is Clsoed!");
                                Log.i("ThisNewCheck", "It is closed");
                                restClosedOpen = true;
                                restCloseString = "Closed";
                            }else if(setPostDateCl.compareTo(setToday) > 0 && setPostDateOp.compareTo(setToday) > 0){
                                //BREAK: But it will be closed
                                Log.d("ThisNewCheck", "Restaurant is Clsoed!");
                                Log.i("ThisNewCheck", "It is break");
                                restClosedOpen = true;
                                restCloseString = "Break";
                            }else if(setPostDateCl.compareTo(setToday) > 0 && setPostDateOp.compareTo(setToday) < 0){
                                //OPEN
                                Log.d("ThisNewCheck", "Restaurant is Open!");
                                restClosedOpen = false;
                                restCloseString = "Open";
                            }else{
                                Log.e("ThisNewCheck", "Error!");
                            }

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }


                    }
                }

            }

        }else{
            Log.e("ThisNewCheck", "There is no matching date.");

            Log.d("ThisNewCheck", "Restaurant is Clsoed!");
            Log.i("ThisNewCheck", "It is closed");
            // No timing entry carries today's weekday name, so the restaurant counts as closed.
            restClosedOpen = true;
            restCloseString = "Closed";

        }

    }

    /**
     * Turns today's timing entries into full date-times on today's date, then passes them to
     * displayAllTimes for a comparison against the current moment.
     */
    public void checkClosingtime() {

        //Current information of the day
        int yearNow = myCalendar.get(Calendar.YEAR);
        int monthNow = myCalendar.get(Calendar.MONTH); //Months are indexed at 0
        int dayNow = myCalendar.get(Calendar.DAY_OF_MONTH);
        int hourNow = myCalendar.get(Calendar.HOUR_OF_DAY);
        int minNow = myCalendar.get(Calendar.MINUTE);

        String today = "" + hourNow + ":" + minNow + " " + dayNow + "-" + monthNow + "-" +
                yearNow;

        Log.i(timing, "Normal Calendar shows: " + myCalendar.getTime());
        Log.d(timing, "Today's Date is: " + today);

        String formattedDate = new SimpleDateFormat("EEEE yyyy-MMM-dd HH:mm:ss").format(myCalendar.getTime());
        SimpleDateFormat dateTimeOnly = new SimpleDateFormat("yyyy-MM-dd");
        String formatedDateOnly = dateTimeOnly.format(myCalendar.getTime());
        SimpleDateFormat getOnlyDay = new SimpleDateFormat("EEEE");
        String onlyDay = getOnlyDay.format(myCalendar.getTime());

        Log.i(timing, "Formatted date is:" + formattedDate);

        Log.d(timing, "Only Day is: " + onlyDay);

        //Check the day, and fetch an array of all dates with the matching 'today'
        ArrayList<RestTimings> getmatchingDates = getAllMatchingRestTimes(onlyDay);

        if (!getmatchingDates.isEmpty()) {

            Log.i(timing, "Size of getmatchingdates is: " + getmatchingDates.size());

            // The pattern includes the date, so the parsed values fall on today's date rather than
            // on the base day of a bare time.
            SimpleDateFormat formatTime = new SimpleDateFormat("yyyy-MM-dd hh:mm a");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for (int i = 0; i < getmatchingDates.size(); i++) {
                // With today's date prefixed, an opening of "07:30 PM" becomes "<today> 07:30 PM"
                // and is reformatted below to "<today> 19:30:00".
                String concatOpening = formatedDateOnly + " " + getmatchingDates.get(i).opening_time;
                String concatClosing = formatedDateOnly + " " + getmatchingDates.get(i).closing_time;

                Log.i(timing, "->Formatted Date used is: " + formatedDateOnly);
                Log.d(timing, "-->Opening is: " + getmatchingDates.get(i).opening_time);
                Log.d(timing, "-->Closing is: " + getmatchingDates.get(i).closing_time);
                Log.i(timing, "=>ConcatOpening: " + concatOpening);
                Log.i(timing, "=>ConcatClosing: " + concatClosing);

                Date postDateOp = null;
                Date postDateCl = null;

                try {
                    postDateOp = formatTime.parse(concatOpening);
                    postDateCl = formatTime.parse(concatClosing);

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                String formattedPostDateOp = sdf.format(postDateOp);
                String formattedPostDateCl = sdf.format(postDateCl);

                Log.e(timing, "==>Changed CDate is: " + formattedPostDateOp);
                Log.e(timing, "==>Changed ODate is: " + formattedPostDateCl);

                // These setters change objects shared with completeTimes, so afterwards today's
                // entries there hold the 24-hour date-time form instead of the server's 12-hour
                // text.
                getmatchingDates.get(i).setOpening_time(formattedPostDateOp);
                getmatchingDates.get(i).setClosing_time(formattedPostDateCl);

            }

            displayAllTimes(getmatchingDates);

        } else {
            Log.d(timing, "Today doesn't exist in timing List!");
        }

    }

    /**
     * Compares the current moment with the closing date-time of a list entry and sets
     * restClosedOpen; restCloseString is not touched.
     */
    public void displayAllTimes(ArrayList<RestTimings> arrayList) {
        SimpleDateFormat dateTimeOnly = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formatedDateNow = dateTimeOnly.format(myCalendar.getTime());

        Log.i("DisplayTime", "Formatted Date Now is: " + formatedDateNow);

        Log.i(timing, "Checking Times Array!");
        if (!arrayList.isEmpty()) {
            Log.i(timing, "Length of completeTimings is: " + completeTimes.size());

            for (int i = 0; i < arrayList.size(); i++) {
                Log.d(timing, "ID is: " + arrayList.get(i).day_id);
                Log.d(timing, "Opening Time is: " + arrayList.get(i).opening_time);
                Log.d(timing, "Closing Time is: " + arrayList.get(i).closing_time);


                Date postDateOp1 = null;
                Date postDateOp2 = null;
                Date postDateCl1 = null;
                Date postDateCl2 = null;
                Date postDateNow = null;

                try {
                    // Reads the entries at index 1 and 2, so the list must hold at least three
                    // entries. get throws IndexOutOfBoundsException otherwise, which the
                    // ParseException handler does not catch.
                    postDateCl1 = dateTimeOnly.parse(arrayList.get(1).closing_time);
                    postDateCl2 = dateTimeOnly.parse(arrayList.get(2).closing_time);

                    postDateOp1 = dateTimeOnly.parse(arrayList.get(1).opening_time);
                    postDateOp2 = dateTimeOnly.parse(arrayList.get(2).opening_time);

                    postDateNow = dateTimeOnly.parse(formatedDateNow);

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (postDateCl1 != null && postDateCl2 != null && postDateNow != null
                        && postDateOp1 != null && postDateOp2 != null) {

                    Log.i(timing, "->OpeningTime One: " + postDateOp1);
                    Log.i(timing, "->ClosingTime One: " + postDateCl1);
                    Log.i(timing, "->OpeningTime Two: " + postDateOp2);
                    Log.i(timing, "->ClosingTime Two: " + postDateCl2);
                    Log.d(timing, "Time Comparison: " + postDateCl1.compareTo(postDateNow));

                    // A closing time later than now sets open (false) and an earlier one sets
                    // closed (true); an exactly equal time changes nothing. For example, a closing
                    // of 15:00:00 checked at 14:00:00 gives false.
                    if (postDateCl1.after(postDateNow)) {
                        Log.i(timing, "Timing is after today's date");
                        restClosedOpen = false;
                    } else {
                        Log.i(timing, "Timing is not after today's date!");
                        if (postDateCl1.before(postDateNow)) {
                            Log.i(timing, "Timing is before today's date!");
                            restClosedOpen = true;
                        } else {
                            Log.i(timing, "Timing is not before today's date!");
                        }
                    }

                } else {
                    Log.i(timing, "Dates are not Set!");

                }


            }


        }

    }

    /**
     * Returns, in list order, the entries whose day_id exactly equals dayName (case-sensitive).
     * The returned list holds the same objects as completeTimes, not copies, so changing an entry
     * through it changes completeTimes too.
     */
    public ArrayList<RestTimings> getAllMatchingRestTimes(String dayName) {
        // Builds a new list each call, so adding to or removing from the result leaves
        // completeTimes unchanged.
        ArrayList<RestTimings> matchingTimes = new ArrayList<RestTimings>();
        for (int i = 0; i < completeTimes.size(); i++) {
            if (completeTimes.get(i).day_id.equals(dayName)) {
                matchingTimes.add(completeTimes.get(i));
            }
        }
        return matchingTimes;
    }

    /**
     * For each signing signature it takes a "SHA" MessageDigest digest and Base64-encodes it,
     * keeping the last result. It returns "" if the package lookup or the digest fails.
     * Base64.DEFAULT ends the string with a line break.
     */
    public String printHashKey(Context pContext) {
        String key = "";
        try {
            PackageInfo info = pContext.getPackageManager()
                    .getPackageInfo(pContext.getPackageName(),
                            PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                key = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                Log.i(TAG, "printHashKey() Hash Key:" + key);
            }
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "printHashKey()", e);
        } catch (Exception e) {
            Log.e(TAG, "printHashKey()", e);
        }
        return key;
    }

    /**
     * Binds the toolbar, drawer and navigation view, and shows HomeFragment as the first screen.
     * It assigns toolbar and bookTableItem, which the response handler in getInfoForSaving uses, so it
     * must run before that request is sent.
     */
    private void setupToolbar() {
        // These ids must exist in activity_mainhome; findViewById would return null otherwise, and
        // the calls below would throw NullPointerException.
        toolbar = findViewById(R.id.toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        setSupportActionBar(toolbar);
        // Mirrors only the toolbar, which puts its navigation button on the right, the same side
        // as the END drawer in a left-to-right layout.
        ViewCompat.setLayoutDirection(toolbar, ViewCompat.LAYOUT_DIRECTION_RTL);
        View header = navigationView.getHeaderView(0);
        menu_icon = header.findViewById(R.id.iv_nav_drawer);
        // Kept so the response handler can hide or show the booking entry once the server flag
        // arrives.
        bookTableItem = navigationView.getMenu().findItem(R.id.item_bookTable);


        // Built without a toolbar argument, so the toggle's icon is shown through the action bar's
        // home button, and its taps reach onOptionsItemSelected as android.R.id.home.
        mDrawerToggle = new ActionBarDrawerToggle(MainHomeAct.this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        mDrawerToggle.getDrawerArrowDrawable().setColor(getResources().getColor(R.color.white));
        drawerLayout.addDrawerListener(mDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The icon in the drawer header closes the drawer from inside it.
        menu_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(GravityCompat.END);
            }
        });

        // The first HomeFragment goes onto the back stack as its only entry. onBackPressed pops
        // only while more than one entry exists, so the frame never ends up empty.
        fragment = new HomeFragment();
        replaceFragment(fragment);
        navigationView.setCheckedItem(R.id.item_home);
        Menu m = navigationView.getMenu();
        // Menu.getItem covers top-level items only, so items inside submenus keep the default
        // font.
        for (int i = 0; i < m.size(); i++) {
            MenuItem mi = m.getItem(i);
            applyFontToMenuItem(mi);
        }
    }

    private void applyFontToMenuItem(MenuItem mi) {
        // The font is loaded from assets on every call, using the path built from the fonts format
        // string and the font name resource. createFromAsset throws a RuntimeException if that
        // asset is missing.
        Typeface font = Typeface.createFromAsset(getAssets(), String.format(getString(R.string.fonts), getString(R.string.montserrat_bold)));
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        // The span covers the whole title, from 0 to its length.
        mNewTitle.setSpan(new CustomTypefaceSpan("", font), 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(mNewTitle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after any saved state is restored, so the toggle's icon matches whether the drawer
        // is open.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the toggle refresh its drawable for the new configuration, for example after
        // rotation.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handles the home button directly so that it opens and closes the drawer on the END side,
        // the side the rest of this class uses.
        if (item.getItemId() == android.R.id.home) {
            if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
                drawerLayout.closeDrawer(GravityCompat.END);
            } else {
                drawerLayout.openDrawer(GravityCompat.END);
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();


        // Every selection creates a new fragment instance and pushes it onto the back stack, so
        // picking the same item twice stacks two copies.
        if (id == R.id.item_contactInfo) {
            MainHomeAct.navigationView.setCheckedItem(R.id.item_contactInfo);

            fragment = new ContactInfoFragment();

            replaceFragment(fragment);

        } else if (id == R.id.item_home) {
            MainHomeAct.navigationView.setCheckedItem(R.id.item_home);

            fragment = new HomeFragment();

            replaceFragment(fragment);
        } else if (id == R.id.item_order_online) {
            MainHomeAct.navigationView.setCheckedItem(R.id.item_order_online);

            fragment = new OrderCategoryList();
            // Only the order-screen branch sets this static value.
            fragmentPos = 3;

            // The order screen receives the state last computed by checkRestClosure, both through
            // Singleton and through the arguments. If no check has run yet, restCloseString is
            // null and RestOpenorNot is false, as the order screen reads a missing key.
            Singleton.getInstance().setRestString(restCloseString);
            Bundle args = new Bundle();
            args.putBoolean("RestOpenorNot",restClosedOpen != null && restClosedOpen);
            args.putString("RestString",restCloseString);
            // Tells the order screen it was opened from the drawer.
            args.putString("comeFrom","nav_order");
            fragment.setArguments(args);
            replaceFragment(fragment);

        } else if (id == R.id.item_bookTable) {
            MainHomeAct.navigationView.setCheckedItem(R.id.item_bookTable);

            fragment = new BookTableFragment();

            replaceFragment(fragment);
        } else if (id == R.id.item_my_account) {
            MainHomeAct.navigationView.setCheckedItem(R.id.item_my_account);

            fragment = new MyAccountFragment();

            drawerLayout.closeDrawer(GravityCompat.END);
            // Uses the tagged replace so the account screen can later be found by the "My_account"
            // tag.
            replaceFragmentAccount(fragment);
        }

        // Runs for any selected id, including ones that match no branch, so the title always ends
        // up hidden.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        drawerLayout.closeDrawer(GravityCompat.END);
        // Returning true tells NavigationView to show the tapped item as selected.
        return true;
    }

    /**
     * A null fragment is ignored. commit is asynchronous, and the framework throws
     * IllegalStateException if it is called after the activity has saved its state.
     */
    public void replaceFragment(Fragment fragment) {
        if (fragment != null) {
            fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    public void replaceFragmentAccount(Fragment fragment) {
        if (fragment != null) {
            fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // findFragmentByTag("My_account") can locate this fragment after the transaction runs.
            fragmentTransaction.replace(R.id.content_frame, fragment, "My_account");
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    public void setHomeButtoninToolBar(boolean is) {
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(is);
        getSupportActionBar().setHomeButtonEnabled(is);
        // setDisplayOptions with one argument replaces the whole set of display flags with exactly
        // these three.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
                | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    public void showCredits() {

        androidx.appcompat.app.AlertDialog.Builder builder1 = new androidx.appcompat.app.AlertDialog.Builder(this);
        // A cancellable dialog whose only button dismisses it; nothing is saved or returned.
        builder1.setMessage("Powered by Example Menus!");
        builder1.setCancelable(true);
        builder1.setPositiveButton(
                "Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        androidx.appcompat.app.AlertDialog alert11 = builder1.create();
        alert11.show();

    }

    /**
     * Set by the first back press on the first menu item and cleared 2000 ms later by the posted
     * Runnable.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {

        // An open drawer takes the back press, and no other handling runs.
        if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);
            return;
        }

        navigationView.getCheckedItem();
        // The index reflects the last checked drawer item; popping the back stack does not update
        // it, so it can differ from the fragment on screen. It is -1 when no top-level item is
        // checked.
        int checkedIndex = checkNavigationMenuItem();

        // With the first menu item checked, a first press shows a toast and arms the flag, and a
        // second press within 2000 ms finishes the activity; after that time a press only shows
        // the toast again.
        if (checkedIndex == 0) {
            //First menu item is checked: press back twice to exit
            Log.i("MainActivity", "nothing on backstack, calling super");
            if (!doubleBackToExitPressedOnce) {
                this.doubleBackToExitPressedOnce = true;
                Toast.makeText(this, "Please click BACK again to exit.", Toast.LENGTH_SHORT).show();
                // A Handler created on the main thread posts the reset back to that thread after
                // 2000 ms.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            } else if (doubleBackToExitPressedOnce) {
                finish();
            }
        } else {

            // When backPress is 1, a new HomeFragment is pushed instead of popped, so the back
            // stack grows by one.
            if (backPress == 1) {
                Log.i("MainActivity", "HomeFragment");
                fragment = new HomeFragment();
                replaceFragment(fragment);
            } else {
                FragmentManager manager = getSupportFragmentManager();
                // Pops only while more than one entry exists, so the first HomeFragment stays on
                // the stack.
                if (manager.getBackStackEntryCount() > 1) {
                    Log.i("MainActivity", "popping backstack");
                    manager.popBackStack();
                }
            }
        }
    }

    /**
     * True only between onResume and onPause, the same window in which the receiver is registered.
     */
    private boolean isVisible;

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
        // Registers on every resume and pairs with the unregister in onPause, so "notification"
        // broadcasts produce dialogs only while the activity is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("notification"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // LocalBroadcastManager returns quietly when asked to remove a receiver it does not hold,
        // so repeating this in onStop and onDestroy has no further effect.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        isVisible = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        isVisible = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        isVisible = false;
    }

    /**
     * Listens for the local "notification" action and shows the intent's "title" and "message"
     * extras in a dialog with a single Ok button.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent intent) {

            try {

                // runOnUiThread runs the Runnable at once when already on the main thread, and
                // otherwise posts it there.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (intent != null) {
                            // A missing extra gives null here, and the dialog then shows without
                            // that title or message.
                            String title = intent.getStringExtra("title");
                            String message = intent.getStringExtra("message");

                            AlertDialog.Builder alertbox = new AlertDialog.Builder(MainHomeAct.this);
                            alertbox.setTitle(title);
                            alertbox.setMessage(message);
                            alertbox.setCancelable(true);
                            alertbox.setPositiveButton(
                                    "Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });

                            AlertDialog alert11 = alertbox.create();
                            alert11.show();

                            Log.e("", "" + String.valueOf(intent));

                        }
                    }
                });

            } catch (Exception e) {

                e.printStackTrace();

            }
        }
    };

    /**
     * Returns the position of the first checked top-level menu item, or -1 when none is checked;
     * onBackPressed treats 0 as the exit case.
     */
    private int checkNavigationMenuItem() {
        Menu menu = navigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            if (menuItem.isChecked()) {
                return i;
            }
        }
        return -1;
    }

}
