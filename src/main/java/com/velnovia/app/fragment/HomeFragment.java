/*
 * Shows the home screen: it fetches one restaurant's settings and opening hours from the server,
 * saves the settings to shared preferences, colours and fills the layout from them, and decides
 * whether the restaurant is open, on a break or closed right now. Creating the view runs
 * initializeIds, which binds views and starts getInfoForSaving. Its Volley response rebuilds
 * completeTimes and calls checkAllTimings, which hands off to checkRestClosure. The decision is
 * kept in restClosedOpen and restCloseString, published through Singleton and passed on by the
 * order button, while isTBallowed from the same response decides what the table-booking button
 * does.
 */
package com.velnovia.app.fragment;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velnovia.app.AppConstant;
import com.velnovia.app.R;
import com.velnovia.app.Singleton;
import com.velnovia.app.VolleyApplication;
import com.velnovia.app.activity.MainHomeAct;
import com.velnovia.app.model.RestTimings;
import com.velnovia.app.utils.CustomSharedPrefrence;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends Fragment {


    /**
     * Status label set by checkRestClosure: "Open", "Break" or "Closed", and null until a decision
     * is made. It is passed to the order screen as "RestString" and stored in Singleton.
     */
    public String restCloseString;
    /**
     * True means not open (Break or Closed), false means Open, and null until checkRestClosure or
     * displayAllTimes assigns it. It is a Boolean rather than a boolean, so the null state exists
     * and must be handled before unboxing, as the order button does.
     */
    public Boolean restClosedOpen;
    int fragPos;
    View rootView;
    CoordinatorLayout snackbarCoordinatorLayout;
    Button orderonline, contactinfo, bookatable;
    LinearLayout ll_logo, relativeLayout2, relativeLayout3, bookLayout;
    Toolbar toolbar, toolbar1;
    TextView tv_header;
    ImageView iv_header, menu_icon, iv_back, iv_app_ic, iv_rest_food;
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle mDrawerToggle;
    /**
     * Captured once in initializeIds, and every time check reads this instant. A later Retry still
     * compares against the moment the view was created, not the current clock.
     */
    Calendar myCalendar;
    /**
     * Instance used only to read getUserInfo when building the request URL; base_URL and
     * restaurantID are read statically.
     */
    AppConstant base = new AppConstant();
    /**
     * Timings for every day from the last successful response. The list is cleared before each
     * refill so a Retry does not duplicate entries. getAllMatchingRestTimes returns these same
     * objects, so changes made through its list show up here too.
     */
    ArrayList<RestTimings> completeTimes = new ArrayList<>();
    /**
     * Last screen created by a button handler and handed to replaceFragment.
     */
    Fragment fragment = null;
    private static HomeFragment instance;
    CustomSharedPrefrence sp;
    /**
     * Log tags; ct also tags the preference-saving messages.
     */
    public String ct = "CT-MainHomeAct";
    public String timing = "CheckTimes";
    //SharedPreference's Keys
    public String LATKEY = "Latitude";
    public String LONKEY = "Longitude";
    public String MINORDERKEY = "MinOrder";
    public String DELMINORDERKEY = "DelMinOrder";
    public String DELDISCKEY = "DelDiscount";
    public String COLMINORDERKEY = "ColMinOrder";
    public String COLDISCKEY = "ColDiscount";
    public String RESTNAMEKEY = "RestName";
    public String RESTEMAILKEY = "RestEmail";
    /**
     * Stores the raw table_booking string from the server, the same value copied into isTBallowed.
     */
    public String TABLEBOOKKEY = "BookFlag";
    public String RADKEY = "Radius";
    public String BUSINESSKEY = "BusinessEmail";

    /**
     * Table-booking flag kept as the server's string. It starts as "2", which matches neither "1"
     * nor "0", so until a response arrives the book button only asks the user to refresh. The
     * response then overwrites it with table_booking.
     */
    public String isTBallowed = "2";


    /**
     * Evaluated per instance from the runtime class, so it reads "HomeFragment" here and a
     * subclass's own name in a subclass.
     */
    public String TAG = getClass().getSimpleName();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to container itself.
        // initializeIds must run after this assignment since it looks views up in rootView.
        rootView = inflater.inflate(R.layout.home_fragment, container, false);
        initializeIds();
        return rootView;
    }

    /**
     * This does more than bind views. It also switches the activity's toolbars, starts the network
     * load, marks Home in the drawer and resets MainHomeAct.backPress.
     */
    private void initializeIds() {
        ll_logo = (LinearLayout) rootView.findViewById(R.id.ll_logo);
        relativeLayout2 = (LinearLayout) rootView.findViewById(R.id.relativeLayout2);
        bookLayout = (LinearLayout) rootView.findViewById(R.id.book);
        orderonline = (Button) rootView.findViewById(R.id.orderonline);
        contactinfo = (Button) rootView.findViewById(R.id.contactinfo);
        bookatable = (Button) rootView.findViewById(R.id.bookatable);
        relativeLayout3 = (LinearLayout) rootView.findViewById(R.id.relativeLayout3);
        // imageView2 later receives the banner URL and imageView3 the logo URL from the response.
        iv_header = (ImageView) rootView.findViewById(R.id.imageView2);
        iv_rest_food = (ImageView) rootView.findViewById(R.id.imageView3);
        myCalendar = Calendar.getInstance();


        // The toolbars belong to the activity layout, so the fragment must be attached to its
        // activity here. Home shows the main toolbar and hides the second one.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar1 = (Toolbar) getActivity().findViewById(R.id.toolbar1);
        toolbar1.setVisibility(View.GONE);
        toolbar.setVisibility(View.VISIBLE);


        // Because the toolbar is the activity's, whatever a previous screen left in it stays until
        // reset here: empty header and title, no back arrow, app icon visible.
        tv_header = (TextView) toolbar.findViewById(R.id.tv_header);
        iv_back = (ImageView) toolbar.findViewById(R.id.iv_back);
        tv_header.setText("");
        toolbar.setTitle("");
        iv_back.setVisibility(View.GONE);
        iv_app_ic = (ImageView) toolbar.findViewById(R.id.app_name);
        iv_app_ic.setVisibility(View.VISIBLE);

        // Error and Retry snackbars attach to this coordinator in the fragment's own layout.
        snackbarCoordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.snackbar5);

        // This only queues the request. The Volley listeners run later on the main thread, after
        // this method returns, which is why sp can still be assigned two lines below and be ready
        // when the response uses it.
        startLoadingonCreate();
        // navigationView and backPress are static fields on MainHomeAct. The activity must have
        // set navigationView before this fragment is created, or this call throws.
        MainHomeAct.navigationView.setCheckedItem(R.id.item_home);
        sp = CustomSharedPrefrence.getInstance(getActivity());
        MainHomeAct.backPress = 0;

        Log.d("SingleTon", "-Before test: " + Singleton.getInstance().getTestVar());
        Singleton.getInstance().setTestVar("Go World");
        Log.d("SingleTon", "--After test: " + Singleton.getInstance().getTestVar());


        sp.getData(TABLEBOOKKEY);


        // Order button: marks the drawer item and opens OrderCategoryList with the current open
        // status. If it is pressed before the response has been handled, restCloseString is null,
        // and that null goes into both Singleton and the bundle.
        orderonline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                MainHomeAct.navigationView.setCheckedItem(R.id.item_order_online);
                fragment = new OrderCategoryList();
                // Publishes the current status again just before navigating, so the order screen
                // and Singleton agree.
                Singleton.getInstance().setRestString(restCloseString);

                Bundle b = new Bundle();
                // putBoolean takes a primitive: until checkRestClosure has set restClosedOpen,
                // false goes, as the order screen reads a missing key.
                b.putBoolean("RestOpenorNot", restClosedOpen != null && restClosedOpen);
                b.putString("RestString", restCloseString);
                b.putString("comeFrom", "nav_order");
                fragment.setArguments(b);
                replaceFragment(fragment);

            }
        });

        // The contact button always navigates and does not depend on the loaded data.
        contactinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainHomeAct.navigationView.setCheckedItem(R.id.item_contactInfo);
                fragment = new ContactInfoFragment();
                replaceFragment(fragment);
            }
        });

        bookatable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainHomeAct.navigationView.setCheckedItem(R.id.item_bookTable);

                // String comparison against the server flag. "1" opens BookTableFragment and "0"
                // shows the table-booking error. Anything else, including the initial "2" before
                // the response, shows the refresh message. The drawer item is checked before this
                // branch, even when no screen opens.
                if (isTBallowed.equals("1")) {
                    fragment = new BookTableFragment();
                    replaceFragment(fragment);
                } else if (isTBallowed.equals("0")) {
                    Snackbar.make(snackbarCoordinatorLayout, getString(R.string.tableBookError), Snackbar.LENGTH_LONG).show();

                } else {
                    Snackbar.make(snackbarCoordinatorLayout, "There was a problem. Please Refresh!", Snackbar.LENGTH_LONG).show();
                }

            }
        });
    }


    /**
     * Entry point for loading, also used by both Retry actions. Each call shows a new progress
     * dialog and sends a new request.
     */
    public void startLoadingonCreate() {
        Log.e(TAG, "Getting information of user");
        getInfoForSaving();
    }

    /**
     * Null is ignored. The new screen replaces whatever is in content_frame, and the transaction
     * goes on the back stack, so Back returns to Home. getActivity() is dereferenced, so the
     * fragment must still be attached.
     */
    public void replaceFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.content_frame, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }

    }

    /**
     * Parameter order must match the key order below, because each value is saved under the key
     * field in the same position. For example, the tenth argument, tablebooking_flag, goes under
     * TABLEBOOKKEY. getInfoForSaving calls this only when its seven location and order values are
     * non-empty.
     */
    public void addToSP(String lat, String lon, String min_orderval, String delivery_minOrder, String delivery_disc, String collect_minOrder, String collect_disc, String rest_name, String rest_email, String tablebooking_flag, String restRadius, String bussEmail) {
        Log.i(ct, "Adding to SP");
        sp.saveData(LATKEY, lat);
        sp.saveData(LONKEY, lon);
        sp.saveData(MINORDERKEY, min_orderval);
        sp.saveData(DELMINORDERKEY, delivery_minOrder);
        sp.saveData(DELDISCKEY, delivery_disc);
        sp.saveData(COLMINORDERKEY, collect_minOrder);
        sp.saveData(COLDISCKEY, collect_disc);
        sp.saveData(RESTNAMEKEY, rest_name);
        sp.saveData(RESTEMAILKEY, rest_email);
        sp.saveData(TABLEBOOKKEY, tablebooking_flag);
        sp.saveData(RADKEY, restRadius);
        sp.saveData(BUSINESSKEY, bussEmail);

        Log.i(ct, "Adding to SP Completed!");

    }

    /**
     * Builds the info URL by appending getUserInfo and restaurantID to base_URL, shows a blocking
     * progress dialog and sends a single request. The response handler themes the layout, saves
     * settings, rebuilds completeTimes and runs the status check. Any failure, from the network or
     * from parsing, ends with an indefinite snackbar whose Retry repeats this method.
     */
    public void getInfoForSaving() {

        String url=AppConstant.base_URL + base.getUserInfo + AppConstant.restaurantID;
        final ProgressDialog thisTempProgress = new ProgressDialog(getActivity());
        thisTempProgress.setTitle("Loading");
        thisTempProgress.setMessage("Please Wait..");
        // Not cancelable, so the user waits until a listener dismisses or hides it. Every listener
        // path closes it.
        thisTempProgress.setCancelable(false);
        thisTempProgress.show();


        // A null request body makes Volley send this as a GET.
        final JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, null,
                new com.android.volley.Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i(ct, "Response is: " + response.toString());

                        try {
                            // Closed first, so the dialog is gone even if the parsing below
                            // throws.
                            thisTempProgress.dismiss();

                            // getString throws JSONException when a key is missing. Every such
                            // exception, like a bad colour from Color.parseColor, reaches the
                            // catch below and shows the connection snackbar.
                            Log.e("LatLongAPICall", "Code is1: " + response.getString("code") + " Message is: " + response.getString("message"));
                            JSONObject data = response.getJSONObject("data");
                            Log.i("LatLongAPICall", "Complete Data is: " + data);

                            // Each entry in rst_info overwrites the same preferences and views, so
                            // with several entries the last one decides what is shown and saved.
                            JSONArray resArray=data.getJSONArray("rst_info");

                            for(int i =0;i<resArray.length();i++) {
                                // The cast throws ClassCastException for an element that is not an
                                // object, which the same catch handles.
                                JSONObject ressobj = (JSONObject) resArray.get(i);
                                Log.d("LatLongAPICall", "Complete Rest Info is: " + ressobj);
                                String lat = ressobj.getString("lat");
                                String lon = ressobj.getString("log");
                                String min_order = ressobj.getString("m_order_value");
                                String delivery_minOrder = ressobj.getString("d_m_order");
                                String delivery_disc = ressobj.getString("d_discount");
                                String collect_minOrder=ressobj.getString("c_m_order");
                                String collect_disc=ressobj.getString("c_discount");

                                String rest_name=ressobj.getString("rest_name");
                                String rest_email=ressobj.getString("rest_email");
                                String rest_bannerURL=ressobj.getString("rest_banner_url");
                                String rest_logoURL=ressobj.getString("rest_logo_url");
                                // These five values are saved on every pass, regardless of the
                                // completeness check further down.
                                sp.saveData("header_color",ressobj.getString("nav_color"));
                                sp.saveData("middle_icon_color",ressobj.getString("middle_icon_color"));
                                sp.saveData("logo_bg_color",ressobj.getString("logo_bg_color"));
                                sp.saveData("service_charge",ressobj.getString("service_charge"));
                                sp.saveData("cash_option",ressobj.getString("cash_option"));


                                // Empty URLs are skipped so the layout's own images stay. Picasso
                                // loads asynchronously into the views.
                                if(!rest_bannerURL.equalsIgnoreCase("")){
                                    Picasso.get().load(rest_bannerURL).into(iv_header);
                                }

                                if(!rest_logoURL.equalsIgnoreCase("")){
                                    Picasso.get().load(rest_logoURL).into(iv_rest_food);
                                }

                                // Color.parseColor accepts forms like "#RRGGBB" or "#AARRGGBB".
                                // Any other string throws IllegalArgumentException, which also
                                // ends in the catch.
                                ll_logo.setBackgroundColor(Color.parseColor(ressobj.getString("logo_bg_color")));

                                String radius = ressobj.getString("radius");
                                String businessEmail = ressobj.getString("business_email");
                                Log.i(ct, "Radius value is: " + radius);
                                String tablebooking_flag = ressobj.getString("table_booking");
                                // The server flag becomes the state the book button tests.
                                isTBallowed = tablebooking_flag;

                                relativeLayout2.setBackgroundColor(Color.parseColor(ressobj.getString("nav_color")));
                                // Alpha 242 of 255 keeps the background about 95% opaque (242 /
                                // 255 ≈ 0.95). setAlpha acts on the drawable that
                                // setBackgroundColor just installed, so the colour must be set
                                // first.
                                relativeLayout2.getBackground().setAlpha(242);

                                // With "0", the booking tile is hidden and relativeLayout3 takes
                                // the icon colour at full opacity. Any other value shows the tile
                                // in the icon colour and gives relativeLayout3 the translucent nav
                                // colour instead.
                                if(isTBallowed.equals("0")){
                                    bookLayout.setVisibility(View.GONE);
                                    relativeLayout3.setBackgroundColor(Color.parseColor(ressobj.getString("middle_icon_color")));
                                }else{
                                    bookLayout.setVisibility(View.VISIBLE);
                                    bookLayout.setBackgroundColor(Color.parseColor(ressobj.getString("middle_icon_color")));
                                    relativeLayout3.setBackgroundColor(Color.parseColor(ressobj.getString("nav_color")));
                                    relativeLayout3.getBackground().setAlpha(242);
                                }

                                Log.i(ct, "Lat is: " + lat);
                                Log.i(ct, "longitude is: " + lon);
                                Log.i(ct, "min_orderval is: " + min_order);
                                Log.i(ct, "discount_minOrder is: " + delivery_minOrder);
                                Log.i(ct, "discount_disc is: " + delivery_disc);
                                Log.i(ct, "collect_minOrder is: " + collect_minOrder);
                                Log.i(ct, "collect_disc is: " + collect_disc);
                                Log.i(ct, "tablebooking_flag is: " + tablebooking_flag);

                                // Saving happens only when all seven location and order values are
                                // non-empty; otherwise none of the twelve is written here. Name,
                                // emails, flag and radius are not part of the check but are saved
                                // or skipped with the group.
                                if (!lat.equals("") && !lon.equals("") && !min_order.equals("") && !delivery_minOrder.equals("") && !delivery_disc.equals("") && !collect_minOrder.equals("") && !collect_disc.equals("")) {


                                    addToSP(lat, lon, min_order, delivery_minOrder, delivery_disc, collect_minOrder, collect_disc, rest_name, rest_email, tablebooking_flag, radius, businessEmail);

                                } else {
                                    Log.e(ct, "Result fetched is incomplete!");
                                }

                            }


                            // A missing timing array throws before completeTimes is cleared, so
                            // the previous list survives that failure.
                            JSONArray timelistArray=data.getJSONArray("timing");
                            completeTimes.clear();

                            for(int i =0;i<timelistArray.length();i++) {
                                JSONObject timeObjChecker = (JSONObject) timelistArray.get(i);
                                Log.d("CloseTimeCheck", "Timing is: " + timeObjChecker.toString());

                                RestTimings fetchTimeandSet = new RestTimings();
                                // Each timing object is wrapped in a RestTimings. Its day_id,
                                // opening_time and closing_time are what the checks below read.
                                fetchTimeandSet.setJSONforCheck(timeObjChecker);
                                addtoTimingList(fetchTimeandSet);

                            }

                            // Runs the status decision on the full list just built.
                            checkAllTimings(completeTimes);


                        } catch (Exception e) {
                            thisTempProgress.hide();

                            e.printStackTrace();
                            // LENGTH_INDEFINITE keeps the message up until Retry is tapped. Retry
                            // restarts the whole load, including a fresh progress dialog and
                            // request.
                            Snackbar.make(snackbarCoordinatorLayout, "Sorry! Please check your internet connection and try again.", Snackbar.LENGTH_INDEFINITE)
                                    .setAction("Retry", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            startLoadingonCreate();
                                        }
                                    }).show();

                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and HTTP error statuses arrive here, and the same retry
                // snackbar is offered as for parse errors.
                thisTempProgress.hide();
                Log.e("LatLongAPICall", "Error occured: " + error.toString());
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

        // 60000 ms timeout and 0 retries make this a single attempt; the backoff multiplier has no
        // effect when nothing is retried. Retrying is left to the snackbar action.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        VolleyApplication.getInstance().getRequestQueue().add(jsonObjReq);



    }

    /**
     * Appends without checking for duplicates, so callers clear completeTimes first when
     * rebuilding.
     */
    public void addtoTimingList(RestTimings fetchTimeandSet) {
        completeTimes.add(fetchTimeandSet);

        Log.d(ct, "Size of CompleteTimes is: " + completeTimes.size());

    }

    /**
     * The argument is only logged; checkRestClosure reads completeTimes directly. With an empty
     * list nothing is decided, so restClosedOpen and restCloseString keep their previous values,
     * which are null on the first load.
     */
    public void checkAllTimings(ArrayList<RestTimings> showAllTimingsofThis) {

        Log.i(timing, "Checking Times Array!");

        if (!showAllTimingsofThis.isEmpty()) {
            Log.i(timing, "Length of completeTimings is: " + completeTimes.size());
            for (int i = 0; i < showAllTimingsofThis.size(); i++) {
                Log.d(timing, "ID is: " + showAllTimingsofThis.get(i).day_id);
                Log.d(timing, "Opening Time is: " + showAllTimingsofThis.get(i).opening_time);
                Log.d(timing, "Closing Time is: " + showAllTimingsofThis.get(i).closing_time);
            }

            checkRestClosure();


        }

    }

    /**
     * Decides today's status from the device's day name and the time in myCalendar. Entries for
     * today are found by matching day_id. With two or more, the first two are read as two windows;
     * with one, the single window is used; with none, the result is Closed. All times are reduced
     * to time of day, so only clock times are compared. The result is always written to Singleton
     * at the end, even when no branch assigned a new value.
     */
    public void checkRestClosure() {
        int mHour = myCalendar.get(Calendar.HOUR_OF_DAY);
        int mMinute = myCalendar.get(Calendar.MINUTE);
        int mDay = myCalendar.get(Calendar.DATE);
        int mMonth = myCalendar.get(Calendar.MONTH);
        int mYear = myCalendar.get(Calendar.YEAR);

        // Used only for logging. Calendar.MONTH is zero-based, so a January date shows month 0
        // here.
        String todayDate = mHour + ":" + mMinute + " " + mDay + "-" + mMonth + "-" + mYear;
        Log.i("ThisNewCheck", "Normal Calendar shows: " + myCalendar.getTime());
        Log.d("ThisNewCheck", "Today's Date is: " + todayDate);

        SimpleDateFormat formatter = new SimpleDateFormat("EEEE yyyy-MMM-dd HH:mm:ss");
        // Current time of day as "HH:mm:ss". It is later parsed as today for every comparison.
        String formattedTime = new SimpleDateFormat("HH:mm:ss").format(myCalendar.getTime());

        Log.i("ThisNewCheck", "Formatted date is:" + formatter.format(myCalendar.getTime()));
        Log.i("ThisNewCheck", "Formatted Time is:" + formattedTime);


        String formatedDateOnly = new SimpleDateFormat("yyyy-MM-dd").format(myCalendar.getTime());

        // "EEEE" gives the full weekday name in the device's default locale, such as "Monday" in
        // English. day_id must match it exactly, so a locale with other day names finds no entries
        // and falls to Closed.
        String formatedDay = new SimpleDateFormat("EEEE").format(myCalendar.getTime());
        Log.d("ThisNewCheck", "formatedDateOnly is: " + formatedDateOnly);
        Log.d("ThisNewCheck", "Only Day is: " + formatedDay);//only Day

        ArrayList<RestTimings> getmatchingdates = getAllMatchingRestTimes(formatedDay);
        if (!getmatchingdates.isEmpty()) {
            Log.i("ThisNewCheck", "Size of fetched contents is: " + getmatchingdates.size());

            // sdf reads the server's 12-hour times such as "07:30 PM", and sdf2 reformats them to
            // 24-hour "19:30:00" and parses them back. That puts every time, and now, on the same
            // epoch day, so compareTo compares only the clock time.
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
            SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");


            // Only indices 0 and 1 are read; any third entry for the same day is ignored.
            if (getmatchingdates.size() > 1) {//[For Break]


                Log.e("ThisNewCheck", "For 0");
                Log.d("ThisNewCheck", "->Getting DayID: " + getmatchingdates.get(0).day_id);
                Log.i("ThisNewCheck", "-->Getting Opening: " + getmatchingdates.get(0).opening_time);
                Log.i("ThisNewCheck", "-->Getting Closing: " + getmatchingdates.get(0).closing_time);
                Log.i("ThisNewCheck", "------------------------------------------------");
                Log.e("ThisNewCheck", "For 1");
                Log.d("ThisNewCheck", "->Getting DayID: " + getmatchingdates.get(1).day_id);
                Log.i("ThisNewCheck", "-->Getting Opening: " + getmatchingdates.get(1).opening_time);
                Log.i("ThisNewCheck", "-->Getting Closing: " + getmatchingdates.get(1).closing_time);

                String ODate1 = getmatchingdates.get(0).opening_time;
                String CDate1 = getmatchingdates.get(0).closing_time;


                String ODate2 = getmatchingdates.get(1).opening_time;
                String CDate2 = getmatchingdates.get(1).closing_time;

                Log.d("TimeGage", "Value of opening1: " + ODate1);
                Log.d("TimeGage", "Value of closing1: " + CDate1);
                Log.d("TimeGage", "Value of opening2: " + ODate2);
                Log.d("TimeGage", "Value of closing2: " + CDate2);


                Date oneDateOp = null, oneDateCl = null, twoDateOp = null, twoDateCl = null;
                // The four parses share one try, so the first failure leaves that value and all
                // later ones null. The null check below then sends control to the AM/PM rewrite.
                try {
                    oneDateOp = sdf.parse(ODate1);
                    oneDateCl = sdf.parse(CDate1);

                    twoDateOp = sdf.parse(ODate2);
                    twoDateCl = sdf.parse(CDate2);

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if(oneDateOp != null && oneDateCl != null && twoDateOp != null && twoDateCl != null) {
                    Log.e(ct, "Not Null Vars");


                    String postDateOp1 = sdf2.format(oneDateOp);
                    String postDateCl1 = sdf2.format(oneDateCl);
                    String postDateOp2 = sdf2.format(twoDateOp);
                    String postDateCl2 = sdf2.format(twoDateCl);

                    try {
                        Date oneDateOp_forCompare = sdf2.parse(postDateOp1);
                        Date oneDateCl_forCompare = sdf2.parse(postDateCl1);
                        Date twoDateOp_forCompare = sdf2.parse(postDateOp2);
                        Date twoDateCl_forCompare = sdf2.parse(postDateCl2);

                        Date today = sdf2.parse(formattedTime);

                        // Two-window decision with strict comparisons: inside the first window
                        // gives Break, inside the second gives Open, and anything else gives
                        // Closed. Example with 12:00 PM–03:00 PM and 05:00 PM–11:00 PM: now 13:00
                        // is Break and 18:00 is Open. Both 16:00 and 23:30 are Closed, and exactly
                        // 12:00 is also Closed because the bounds are exclusive.
                        if (oneDateOp_forCompare.compareTo(today) < 0 && oneDateCl_forCompare.compareTo(today) > 0) {
                            Log.d("ThisNewCheck", "Restaurant is Clsoed!");
                            Log.i("ThisNewCheck", "It is break");
                            restClosedOpen = true;
                            restCloseString = "Break";

                        } else if (twoDateOp_forCompare.compareTo(today) < 0 && twoDateCl_forCompare.compareTo(today) > 0) {
                            Log.d("ThisNewCheck", "Restaurant is Open!");
                            restClosedOpen = false;
                            restCloseString = "Open";

                        } else if (oneDateCl_forCompare.compareTo(today) < 0 && twoDateOp_forCompare.compareTo(today) > 0) {
                            Log.d("ThisNewCheck", "Restaurant is Clsoed!");
                            Log.i("ThisNewCheck", "It is closed");
                            restClosedOpen = true;
                            restCloseString = "Closed";

                        } else {
                            Log.d("ThisNewCheck", "Restaurant is Clsoed!");
                            Log.i("ThisNewCheck", "It is closed");
                            restClosedOpen = true;
                            restCloseString = "Closed";

                        }


                    } catch (ParseException e) {
                        e.printStackTrace();
                    }


                    Log.d("ThisNewCheck", "Formatted postDateOp1 are: " + postDateOp1);
                    Log.d("ThisNewCheck", "Formatted postDateCl1 are: " + postDateCl1);

                    Log.d("ThisNewCheck", "Formatted postDateOp2 are: " + postDateOp2);
                    Log.d("ThisNewCheck", "Formatted postDateCl2 are: " + postDateCl2);

                    Log.d("ThisNewCheck", "Formatted Today are: " + formattedTime);
                } else if(oneDateOp != null && oneDateCl != null && twoDateOp != null && twoDateCl != null) {
                    Log.e("ThisNewCheck", "Date format in this is Different from Supported Android");

                }else{
                    Log.e("ThisNewCheck", "Date is not SET");

                    Log.e(ct, "Null Vars");
                    // Retry with the "a.m."/"p.m." markers some locales expect
                    String ODate1_Replaced = ODate1.replace("AM", "a.m.").replace("PM", "p.m.");
                    String CDate1_Replaced = CDate1.replace("AM", "a.m.").replace("PM", "p.m.");

                    String ODate2_Replaced = ODate2.replace("AM", "a.m.").replace("PM", "p.m.");
                    String CDate2_Replaced = CDate2.replace("AM", "a.m.").replace("PM", "p.m.");

                    Log.d("TimeGage", "Value of opening1: " + ODate1_Replaced);
                    Log.d("TimeGage", "Value of closing1: " + CDate1_Replaced);
                    Log.d("TimeGage", "Value of opening2: " + ODate2_Replaced);
                    Log.d("TimeGage", "Value of closing2: " + CDate2_Replaced);


                    // If a rewritten string still fails, the check below skips the decision, and
                    // the status keeps its earlier value.
                    try {
                        oneDateOp = sdf.parse(ODate1_Replaced);
                        oneDateCl = sdf.parse(CDate1_Replaced);

                        twoDateOp = sdf.parse(ODate2_Replaced);
                        twoDateCl = sdf.parse(CDate2_Replaced);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    if (oneDateOp != null && oneDateCl != null && twoDateOp != null && twoDateCl != null) {
                        String postDateOp1 = sdf2.format(oneDateOp);
                        String postDateCl1 = sdf2.format(oneDateCl);
                        String postDateOp2 = sdf2.format(twoDateOp);
                        String postDateCl2 = sdf2.format(twoDateCl);

                        try {
                            Date oneDateOp_forCompare = sdf2.parse(postDateOp1);
                            Date oneDateCl_forCompare = sdf2.parse(postDateCl1);
                            Date twoDateOp_forCompare = sdf2.parse(postDateOp2);
                            Date twoDateCl_forCompare = sdf2.parse(postDateCl2);

                            Date today = sdf2.parse(formattedTime);

                            // Same decision table as the first attempt above.
                            if (oneDateOp_forCompare.compareTo(today) < 0 && oneDateCl_forCompare.compareTo(today) > 0) {
                                Log.d("ThisNewCheck", "Restaurant is Clsoed!");
                                Log.i("ThisNewCheck", "It is break");
                                restClosedOpen = true;
                                restCloseString = "Break";


                            } else if (twoDateOp_forCompare.compareTo(today) < 0 && twoDateCl_forCompare.compareTo(today) > 0) {
                                Log.d("ThisNewCheck", "Restaurant is Open!");
                                restClosedOpen = false;
                                restCloseString = "Open";


                            } else if (oneDateCl_forCompare.compareTo(today) < 0 && twoDateOp_forCompare.compareTo(today) > 0) {
                                Log.d("ThisNewCheck", "Restaurant is Clsoed!");
                                Log.i("ThisNewCheck", "It is closed");
                                restClosedOpen = true;
                                restCloseString = "Closed";


                            } else {
                                Log.d("ThisNewCheck", "Restaurant is Clsoed!");
                                Log.i("ThisNewCheck", "It is closed");
                                restClosedOpen = true;
                                restCloseString = "Closed";


                            }


                        } catch (ParseException e) {
                            e.printStackTrace();
                        }


                        Log.d("ThisNewCheck", "Formatted postDateOp1 are: " + postDateOp1);
                        Log.d("ThisNewCheck", "Formatted postDateCl1 are: " + postDateCl1);

                        Log.d("ThisNewCheck", "Formatted postDateOp2 are: " + postDateOp2);
                        Log.d("ThisNewCheck", "Formatted postDateCl2 are: " + postDateCl2);

                        Log.d("ThisNewCheck", "Formatted Today are: " + formattedTime);
                    }
                }

            } else {//[For Single]
                // Exactly one entry matches today.
                Log.e(ct, "Operating Single Variables");

                String ODate1 = getmatchingdates.get(0).opening_time;
                String CDate1 = getmatchingdates.get(0).closing_time;


                Log.d("TimeGage", "Value of opening1: " + ODate1);
                Log.d("TimeGage", "Value of closing1: " + CDate1);


                Date oneDateOp_sp = null, oneDateCl_sp = null;
                try {
                    oneDateOp_sp = sdf.parse(ODate1);
                    oneDateCl_sp = sdf.parse(CDate1);

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (oneDateOp_sp != null && oneDateCl_sp != null) {
                    Log.e(ct, "Single Not Variables");
                    String postDateOp1 = sdf2.format(oneDateOp_sp);
                    String postDateCl1 = sdf2.format(oneDateCl_sp);


                    try {
                        Date oneDateOp_forTimeCompare = sdf2.parse(postDateOp1);
                        Date oneDateCl_forTimeCompare = sdf2.parse(postDateCl1);

                        Date today = sdf2.parse(formattedTime);

                        // Single-window decision with strict comparisons: now after both times is
                        // Closed, now before both is Break, and strictly between opening and
                        // closing is Open. Example with 11:00 AM–10:00 PM: 23:00 is Closed, 09:00
                        // is Break and 15:00 is Open. When now equals either bound, or closing is
                        // earlier than opening and now lies between them, only "Error!" is logged
                        // and the earlier status stays.
                        if (oneDateCl_forTimeCompare.compareTo(today) < 0 && oneDateOp_forTimeCompare.compareTo(today) < 0) {//Restaurant is Closed
                            Log.d("ThisNewCheck", "Restaurant is Clsoed!");
                            Log.i("ThisNewCheck", "It is closed");
                            restClosedOpen = true;
                            restCloseString = "Closed";


                        } else if (oneDateCl_forTimeCompare.compareTo(today) > 0 && oneDateOp_forTimeCompare.compareTo(today) > 0) { //Restaurant is Break
                            Log.d("ThisNewCheck", "Restaurant is Clsoed!");
                            Log.i("ThisNewCheck", "It is break");
                            restClosedOpen = true;
                            restCloseString = "Break";


                        } else if (oneDateCl_forTimeCompare.compareTo(today) > 0 && oneDateOp_forTimeCompare.compareTo(today) < 0) {//Restaurant is Open
                            Log.d("ThisNewCheck", "Restaurant is Open!");
                            restClosedOpen = false;
                            restCloseString = "Open";

                        } else {
                            Log.e("ThisNewCheck", "Error!");
                        }


                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                } else {
                    // Reached when either time failed to parse. The same AM/PM rewrite as in the
                    // two-window case is tried, followed by the same decision table.
                    Log.e("ThisNewCheck", "Date is not SET");

                    Log.e(ct, "Single NULL Variables");
                    String ODate1_Replaced = ODate1.replace("AM", "a.m.").replace("PM", "p.m.");
                    String CDate1_Replaced = CDate1.replace("AM", "a.m.").replace("PM", "p.m.");

                    try {
                        oneDateOp_sp = sdf.parse(ODate1_Replaced);
                        oneDateCl_sp = sdf.parse(CDate1_Replaced);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    if (oneDateOp_sp != null && oneDateCl_sp != null) {
                        String postDateOp1 = sdf2.format(oneDateOp_sp);
                        String postDateCl1 = sdf2.format(oneDateCl_sp);


                        try {
                            Date oneDateOp_forTimeCompare = sdf2.parse(postDateOp1);
                            Date oneDateCl_forTimeCompare = sdf2.parse(postDateCl1);

                            Date today = sdf2.parse(formattedTime);

                            if (oneDateCl_forTimeCompare.compareTo(today) < 0 && oneDateOp_forTimeCompare.compareTo(today) < 0) {
                                Log.d("ThisNewCheck", "Restaurant is Clsoed!");
                                Log.i("ThisNewCheck", "It is closed");
                                restClosedOpen = true;
                                restCloseString = "Closed";

                            } else if (oneDateCl_forTimeCompare.compareTo(today) > 0 && oneDateOp_forTimeCompare.compareTo(today) > 0) {
                                Log.d("ThisNewCheck", "Restaurant is Clsoed!");
                                Log.i("ThisNewCheck", "It is break");
                                restClosedOpen = true;
                                restCloseString = "Break";

                            } else if (oneDateCl_forTimeCompare.compareTo(today) > 0 && oneDateOp_forTimeCompare.compareTo(today) < 0) {
                                Log.d("ThisNewCheck", "Restaurant is Open!");
                                restClosedOpen = false;
                                restCloseString = "Open";

                            } else {
                                Log.e("ThisNewCheck", "Error!");
                            }


                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }
                }


            }


        } else {
            // No entry for today's day name counts as Closed, and so does a day_id spelled
            // differently from the formatted day.
            Log.e("ThisNewCheck", "There is no matching date.");

            Log.d("ThisNewCheck", "Restaurant is Clsoed!");
            Log.i("ThisNewCheck", "It is closed");
            restClosedOpen = true;
            restCloseString = "Closed";

        }


        // Runs on every path, so a null restCloseString is stored when no decision has ever been
        // made.
        Singleton.getInstance().setRestString(restCloseString);

    }

    /**
     * Turns today's entries into full date-times. Today's date from myCalendar is prefixed, the
     * string is parsed as "yyyy-MM-dd hh:mm a" and reformatted as "yyyy-MM-dd HH:mm:ss", so
     * "<today> 07:30 PM" becomes "<today> 19:30:00". The setters change the same RestTimings
     * objects held in completeTimes, so those entries keep the new form afterwards. The converted
     * list goes to displayAllTimes; with no entry for today, only a log line is written.
     */
    public void checkClosingtime() {

        int mHour = myCalendar.get(Calendar.HOUR_OF_DAY);
        int mMinute = myCalendar.get(Calendar.MINUTE);
        int mDay = myCalendar.get(Calendar.DATE);
        int mMonth = myCalendar.get(Calendar.MONTH);
        int mYear = myCalendar.get(Calendar.YEAR);

        String todayDate = mHour + ":" + mMinute + " " + mDay + "-" + mMonth + "-" + mYear;
        Log.i(timing, "Normal Calendar shows: " + myCalendar.getTime());
        Log.d(timing, "Today's Date is: " + todayDate);

        SimpleDateFormat formatter = new SimpleDateFormat("EEEE yyyy-MMM-dd HH:mm:ss");

        String formatedDateOnly = new SimpleDateFormat("yyyy-MM-dd").format(myCalendar.getTime());
        SimpleDateFormat smf = new SimpleDateFormat("EEEE");
        String formattedDate = formatter.format(myCalendar.getTime());
        String formatedDay = smf.format(myCalendar.getTime());
        Log.i(timing, "Formatted date is:" + formattedDate);
        Log.d(timing, "Only Day is: " + formatedDay);//only Day

        ArrayList<RestTimings> getmatchingdates = getAllMatchingRestTimes(formatedDay);
        if (!getmatchingdates.isEmpty()) {
            Log.i(timing, "Size of getmatchingdates is: " + getmatchingdates.size());


            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm a");
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


            for (int i = 0; i < getmatchingdates.size(); i++) {
                String concatOpening = formatedDateOnly + " " + getmatchingdates.get(i).opening_time;
                String concatClosing = formatedDateOnly + " " + getmatchingdates.get(i).closing_time;

                Log.i(timing, "->Formatted Date used is: " + formatedDateOnly);
                Log.d(timing, "-->Opening is: " + getmatchingdates.get(i).opening_time);
                Log.d(timing, "-->Closing is: " + getmatchingdates.get(i).closing_time);

                Log.i(timing, "=>ConcatOpening: " + concatOpening);
                Log.i(timing, "=>ConcatClosing: " + concatClosing);


                Date postDateOp = null, postDateCl = null;
                try {
                    postDateOp = sdf.parse(concatOpening);
                    postDateCl = sdf.parse(concatClosing);

                } catch (ParseException e) {
                    e.printStackTrace();
                }


                String formattedPostDateOp = sdf2.format(postDateOp);
                String formattedPostDateCl = sdf2.format(postDateCl);

                Log.e(timing, "==>Changed CDate is: " + formattedPostDateOp);
                Log.e(timing, "==>Changed ODate is: " + formattedPostDateCl);

                getmatchingdates.get(i).setOpening_time(formattedPostDateOp);
                getmatchingdates.get(i).setClosing_time(formattedPostDateCl);

            }

            displayAllTimes(getmatchingdates);


        } else {

            Log.d(timing, "Today doesn't exist in timing List!");
        }


    }

    /**
     * Compares now, formatted from myCalendar as "yyyy-MM-dd HH:mm:ss", with the closing time of
     * the entry at index 1. Indices 1 and 2 are read on every pass regardless of i, so the list
     * must hold at least three entries, and each pass repeats the same comparison. The times must
     * already be in the form checkClosingtime writes. restCloseString is not touched here.
     */
    public void displayAllTimes(ArrayList<RestTimings> showAllTimingsofThis) {

        //current date and time
        SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String formattedDateNow = formatter2.format(myCalendar.getTime());
        Log.i("DisplayTime", "Formatted Date Now is: " + formattedDateNow);

        Log.i(timing, "Checking Times Array!");

        if (!showAllTimingsofThis.isEmpty()) {
            Log.i(timing, "Length of completeTimings is: " + completeTimes.size());
            for (int i = 0; i < showAllTimingsofThis.size(); i++) {
                Log.d(timing, "ID is: " + showAllTimingsofThis.get(i).day_id);
                Log.d(timing, "Opening Time is: " + showAllTimingsofThis.get(i).opening_time);
                Log.d(timing, "Closing Time is: " + showAllTimingsofThis.get(i).closing_time);


                Date postDateNow = null, postDateCl2 = null, postDateCl1 = null, postDateOp1 = null, postDateOp2 = null;


                try {
                    postDateCl1 = formatter2.parse(showAllTimingsofThis.get(1).closing_time);
                    postDateCl2 = formatter2.parse(showAllTimingsofThis.get(2).closing_time);
                    postDateOp1 = formatter2.parse(showAllTimingsofThis.get(1).opening_time);
                    postDateOp2 = formatter2.parse(showAllTimingsofThis.get(2).opening_time);
                    postDateNow = formatter2.parse(formattedDateNow);

                } catch (ParseException e1) {
                    e1.printStackTrace();
                }

                // All five values must parse, though only the first closing time and now feed the
                // decision.
                if(postDateCl1 != null && postDateCl2 != null && postDateNow != null && postDateOp1 != null && postDateOp2 != null){

                    Log.i(timing, "->OpeningTime One: " + postDateOp1);
                    Log.i(timing, "->ClosingTime One: " + postDateCl1);
                    Log.i(timing, "->OpeningTime Two: " + postDateOp2);
                    Log.i(timing, "->ClosingTime Two: " + postDateCl2);
                    Log.d(timing, "Time Comparison: " + postDateCl1.compareTo(postDateNow));

                    // A closing time after now sets restClosedOpen to false, one before now sets
                    // it to true, and an equal time leaves it unchanged. Example: with closing at
                    // 22:00:00, now at 21:00 gives false and now at 22:30 gives true.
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

                }else{
                    Log.i(timing, "Dates are not Set!");
                }

            }

        }

    }


    /**
     * Returns a new list holding the same RestTimings objects as completeTimes, in their original
     * order. The list is empty when no day_id equals dayName exactly.
     */
    public ArrayList<RestTimings> getAllMatchingRestTimes(String dayName) {
        ArrayList<RestTimings> returnAll = new ArrayList<>();

        for (int i = 0; i < completeTimes.size(); i++) {
            // equals is exact and case-sensitive, so "monday" does not match "Monday". A null
            // day_id throws NullPointerException.
            if (completeTimes.get(i).day_id.equals(dayName)) {
                returnAll.add(completeTimes.get(i));
            }
        }

        return returnAll;
    }
}
