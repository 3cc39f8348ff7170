/*
 * Collects a table-booking form, validates it, and posts it to the server with Volley.
 * onCreateView inflates the layout and calls initializeIds, which binds the views, adjusts the
 * host activity's toolbars and wires the date, time, book and touch handlers; the terms text then
 * gets its clickable link. The date and time pickers write into the form through listeners that
 * share myCalendar. The book button checks the fields in a fixed order before saveTableData sends
 * the request, and a success reply clears most fields and swaps in FinalBookingTableFragment
 * through replaceFragment.
 */
package com.velnovia.app.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.velnovia.app.AppConstant;
import com.velnovia.app.R;
import com.velnovia.app.VolleyApplication;
import com.velnovia.app.activity.MainHomeAct;
import com.velnovia.app.activity.PrivacyPolicy_TNCActivity;
import com.velnovia.app.utils.CustomSharedPrefrence;
import com.google.android.material.snackbar.Snackbar;

import java.sql.Time;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both picker callback interfaces, so an instance can itself be passed as a date or
 * time listener; its state lives in the views bound by initializeIds and in the shared myCalendar.
 */
public class BookTableFragment extends Fragment implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    /**
     * Log tag used by the log calls here, except the raw response log in saveTableData.
     */
    public String ct = "CT-BookTable";
    /**
     * -1 marks the time picker's starting hour and minute as not yet chosen; the first tap on the
     * time field seeds them from myCalendar, and later taps reuse those stored values.
     */
    int hour = -1, min = -1;
    View rootView;
    FragmentManager fragmentManager;
    Toolbar toolbar, toolbar1;
    CoordinatorLayout snackbarCoordinatorLayout;
    TextView tv_header;
    ImageView iv_app_ic;
    RelativeLayout bookBtn, allTableBookItems;
    EditText lastName, firstName, emailEd, tellEd, dateEd, timeEd, adultsEd, childEd, commentsEd;
    /**
     * Holds the date and time being edited; it is created in initializeIds, so every picker
     * handler depends on that method having run first.
     */
    private Calendar myCalendar;
    CheckBox cb_readAgree;
    TextView tv_readAgree;
    CustomSharedPrefrence sp;
    /**
     * Preference keys read in saveTableData for the restaurant name and admin email that are sent
     * with each booking.
     */
    public String RESTNAMEKEY = "RestName", RESTEMAILKEY = "RestEmail";
    Fragment fragment = null;
    /**
     * Instance used only to read book_table when building the URL; base_URL and restaurantID are
     * read statically.
     */
    AppConstant base = new AppConstant();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_book_table, container, false);
        sp = CustomSharedPrefrence.getInstance(getActivity());
        // Must run before the span setup below, because it is what assigns tv_readAgree.
        initializeIds();

        //make click on Terms and Condition open terms and condition activity
        SpannableString readAgree = new SpannableString(getString(R.string.read_agree));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent i = new Intent(getActivity(), PrivacyPolicy_TNCActivity.class);
                i.putExtra("comeFrom", "TNC");
                startActivity(i);


            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // super is not called, so the span only adds the underline and the text keeps its
                // normal color instead of the link color.
                ds.setUnderlineText(true);
            }
        };
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        tv_readAgree.setMovementMethod(LinkMovementMethod.getInstance());
        // The link covers the string resource from character offset 33 to its end, so that string
        // must be at least 33 characters long or setSpan throws.
        readAgree.setSpan(clickableSpan, 33, readAgree.length(), 0);
        tv_readAgree.setText(readAgree);


        return rootView;
    }

    private void initializeIds() {

        bookBtn = rootView.findViewById(R.id.bookBtn);
        lastName = rootView.findViewById(R.id.lastnameEd);
        firstName = rootView.findViewById(R.id.firstnameEd);
        emailEd = rootView.findViewById(R.id.emailEd);
        // Prefills the email field with the stored login_id; the user can still edit it before
        // booking.
        String loginId = CustomSharedPrefrence.getInstance(getActivity()).getData("login_id");
        emailEd.setText(loginId);
        tellEd = rootView.findViewById(R.id.tellEd);
        dateEd = rootView.findViewById(R.id.dateEd);
        timeEd = rootView.findViewById(R.id.timeEd);
        adultsEd = rootView.findViewById(R.id.adultsEd);
        childEd = rootView.findViewById(R.id.childEd);
        commentsEd = rootView.findViewById(R.id.commentsEd);
        cb_readAgree = rootView.findViewById(R.id.cb_readAgree);
        tv_readAgree = rootView.findViewById(R.id.tv_readAgree);
        allTableBookItems = rootView.findViewById(R.id.allTableBookItems);
        snackbarCoordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.snackbar7);
        //set header
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        // Disables the activity's static navigation view while this screen is set up.
        MainHomeAct.navigationView.setEnabled(false);
        tv_header = (TextView) toolbar.findViewById(R.id.tv_header);
        toolbar1 = (Toolbar) getActivity().findViewById(R.id.toolbar1);
        toolbar.setVisibility(View.VISIBLE);
        toolbar1.setVisibility(View.GONE);
        toolbar.setTitle("");
        toolbar1.setTitle("");
        tv_header.setText("BOOK A TABLE");
        iv_app_ic = (ImageView) toolbar.findViewById(R.id.app_name);

        iv_app_ic.setVisibility(View.GONE);

        toolbar.setVisibility(View.VISIBLE);
        toolbar1.setVisibility(View.GONE);

        //get date and time
        myCalendar = Calendar.getInstance();
        // Today's date and the current time are written into the fields, so both pass the
        // empty-field check without any picking. For example, 14:05 is shown as "02:05 PM".
        String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(myCalendar.getTime());
        String currentTime = new SimpleDateFormat("hh:mm a").format(myCalendar.getTime());
        int hours = myCalendar.get(Calendar.HOUR_OF_DAY);
        int minutes = myCalendar.get(Calendar.MINUTE);
        // Used only for logging and not zero-padded, so 9:05 is logged as "9:5".
        String hourMinute = hours + ":" + minutes;
        Log.d(ct, "CurrentTime is: " + hourMinute);
        dateEd.setText(currentDate);
        // TYPE_NULL keeps the keyboard from editing the field, so the date changes only through
        // the picker.
        dateEd.setInputType(InputType.TYPE_NULL);
        dateEd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().getCurrentFocus()
                            .getWindowToken(), 0);
                    SelectDate();
                } catch (NullPointerException e) {
                }
            }
        });
        timeEd.setText(currentTime);
        timeEd.setInputType(InputType.TYPE_NULL);
        timeEd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().getCurrentFocus()
                            .getWindowToken(), 0);
                    if(hour==-1 || min==-1){
                        // the picker is shown in 24-hour mode
                        hour = myCalendar.get(Calendar.HOUR_OF_DAY);
                        min = myCalendar.get(Calendar.MINUTE);
                    }
                    showTimeDialog(v, hour,min);
                } catch (NullPointerException e) {
                }
            }
        });

        bookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String firstNameText = firstName.getText().toString();
                String lastNameText = lastName.getText().toString();
                String email = emailEd.getText().toString();
                String tell = tellEd.getText().toString();
                String date = dateEd.getText().toString();
                String time = timeEd.getText().toString();
                String adults = adultsEd.getText().toString();
                String children = childEd.getText().toString();
                String comments = commentsEd.getText().toString();

                // Every field, including comments, must be non-empty. Text is not trimmed, so a
                // single space counts as filled.
                if (firstNameText.isEmpty() || lastNameText.isEmpty() || email.isEmpty() || tell.isEmpty() || date.isEmpty() || time.isEmpty() || adults.isEmpty() || children.isEmpty() || comments.isEmpty()) {
                    Snackbar msg = Snackbar.make(snackbarCoordinatorLayout, "Please complete the Form before submitting!", Snackbar.LENGTH_LONG);
                    msg.show();
                } else {
                    // The email is checked only after the emptiness check, and the terms checkbox
                    // last; only the first failing check shows its Snackbar.
                    if (!emailValidator(email)) {
                        Snackbar msg = Snackbar.make(snackbarCoordinatorLayout, "Please enter a valid Email address!", Snackbar.LENGTH_LONG);
                        msg.show();
                    } else {
                        if (!cb_readAgree.isChecked()) {
                            Snackbar msg = Snackbar.make(snackbarCoordinatorLayout, "Please read and accept the terms and conditions to proceed for your table booking!", Snackbar.LENGTH_LONG);
                            msg.show();
                        } else {
                            Log.e(ct, "Information is complete!");
                            //all info is complete, we can proceed to book the table
                            String fullName = firstNameText + " " + lastNameText;
                            saveTableData(fullName, email, tell, date, time, adults, children, comments);
                        }

                    }
                }
            }
        });

        allTableBookItems.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().getCurrentFocus()
                        .getWindowToken(), 0);

                // Returning false leaves the touch unconsumed, so the child views still receive it
                // after the keyboard is hidden.
                return false;
            }
        });

    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, so March arrives as 2, which matches Calendar.MONTH directly.
        Log.e(ct, "Year is: " + year + " Month: " + monthOfYear + " Day: " + dayOfMonth);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        myCalendar.set(Calendar.YEAR, year);
        myCalendar.set(Calendar.MONTH, monthOfYear);
        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        updatefields(sdf.format(myCalendar.getTime()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Log.d(ct, "Hours are: " + hourOfDay + " Minutes are: " + minute);
        // "hh:mm a" gives a zero-padded 12-hour time, for example 9 and 5 become "09:05 AM", while
        // getTime's "h:mm a" gives "9:05 AM".
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
        myCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        myCalendar.set(Calendar.MINUTE, minute);
        updateTime(sdf.format(myCalendar.getTime()));
    }

    public void showTimeDialog(View view, int hourOfDay, int minute) {
        // The dialog reports to timeSetListener rather than to this fragment's own onTimeSet, so
        // the chosen time goes through getTime.
        TimePickerDialog timeFrm = new TimePickerDialog(getActivity(), timeSetListener, hourOfDay,
                minute, true);
        timeFrm.show();

    }

    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // The chosen value goes only into timeEd; myCalendar and the hour and min fields are
            // left unchanged.
            getTime(hourOfDay, minute, timeEd);
        }
    };

    private String getTime(int hr, int min, EditText timeField) {
        // Only the time of day from this value is formatted. For example, hr 14 and min 5 give
        // "2:05 PM" with the default locale's AM/PM markers.
        Time time = new Time(hr, min, 0);//seconds by default set to zero
        Format formatter;
        formatter = new SimpleDateFormat("h:mm a");
        timeField.setText(formatter.format(time));
        return formatter.format(time);
    }

    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // updateLabel formats myCalendar into dateEd, after the three fields set just above.
            updateLabel(dateEd);
        }
    };

    private void SelectDate() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), dateSetListener, myCalendar
                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
        // The minimum is the current instant, so earlier days are disabled and today can still be
        // picked.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    private void updateLabel(EditText et_date) {
        String myFormat = "yyyy-MM-dd";
        // Locale.US keeps the digits and separators of "yyyy-MM-dd" the same on every device
        // locale.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        dateEd.setText(sdf.format(myCalendar.getTime()));
    }


    public void updateTime(String time) {
        timeEd.setText(time);
    }

    public void updatefields(String date) {
        dateEd.setText(date);
    }

    public boolean emailValidator(String email) {
        Pattern pattern;
        Matcher matcher;
        final String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(email);
        return matcher.matches();
    }

    public void saveTableData(final String nameOfUser, final String mailsId, final String telephoneno, final String dateOfBooking, final String timeOfBooking, final String adults, final String children, final String comments) {
        final String rest_name = sp.getData(RESTNAMEKEY);
        final String rest_email = sp.getData(RESTEMAILKEY);
        Log.i(ct, "Rest Name is: " + rest_name);
        Log.i(ct, "Rest Email is: " + rest_email);
        final ProgressDialog bookingProgress = new ProgressDialog(getActivity());
        bookingProgress.setTitle("Booking Table");
        bookingProgress.setMessage("Please Wait..");
        // The dialog cannot be dismissed by the user; each reply, parse-failure and error path
        // hides it instead.
        bookingProgress.setCancelable(false);
        bookingProgress.show();
        //start the network call
        Log.i(ct, "Sending table data to Server");
        String url = AppConstant.base_URL + base.book_table + AppConstant.restaurantID;
        StringRequest req = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("Response", response);
                try {
                    // Set on every reply that reaches this listener, before parsing, but not on
                    // the error path.
                    MainHomeAct.backPress=1;
                    // The dialog is hidden first, so the 201 branch needs no hide of its own.
                    bookingProgress.hide();
                    JSONObject jsonResponse = new JSONObject(response);
                    Log.e(ct, "Parsed JSON Response is: " + jsonResponse.toString());
                    // getString throws JSONException when "code" or "message" is missing, which
                    // leads to the catch below. A numeric 200 in the JSON is returned as the
                    // string "200".
                    String code = jsonResponse.getString("code");
                    String message = jsonResponse.getString("message");
                    // Both values must match exactly, so a code of "200" with the message
                    // "success" in lowercase falls to the final else.
                    if (code.equals("200") && message.equals("Success")) {
                        Log.e(ct, "Success!");

                        // The date and time fields are left as they were; only the typed fields
                        // are cleared.
                        firstName.setText("");
                        lastName.setText("");
                        emailEd.setText("");
                        tellEd.setText("");
                        adultsEd.setText("");
                        childEd.setText("");
                        commentsEd.setText("");
                        fragment = new FinalBookingTableFragment();
                        replaceFragment(fragment);
                    } else if (code.equals("201")) {
                        Log.e(ct, "Info Not Saved -> code 201");
                        Snackbar Message = Snackbar.make(snackbarCoordinatorLayout, "Sorry! There was a problem. Please review and try again!", Snackbar.LENGTH_LONG);
                        Message.show();
                    } else {
                        // Any other code, such as "500", shows the same indefinite Snackbar as a
                        // network failure.
                        bookingProgress.hide();
                        Log.e(ct, "Info Not Saved -> else");
                        Snackbar Message = Snackbar.make(snackbarCoordinatorLayout, "Sorry! Please check your Internet Connection and Try Again!", Snackbar.LENGTH_INDEFINITE);
                        Message.show();
                    }

                } catch (JSONException e) {
                    bookingProgress.hide();
                    e.printStackTrace();
                    Log.e(ct, "Info Not Saved -> JSON Exception");
                    Snackbar Message = Snackbar.make(snackbarCoordinatorLayout, "Sorry! Please check your Internet Connection and Try Again!", Snackbar.LENGTH_INDEFINITE);
                    Message.show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                bookingProgress.hide();
                Log.e(ct, "Info Not Saved -> Error Response");
                Log.e(ct, "Error During Saving: " + error.toString());
                Snackbar Message = Snackbar.make(snackbarCoordinatorLayout, "Sorry! Please check your Internet Connection and Try Again!", Snackbar.LENGTH_INDEFINITE);
                Message.show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting params for the table booking
                Map<String, String> params = new HashMap<>();
                params.put("name", nameOfUser);
                params.put("email", mailsId);
                params.put("phone", telephoneno);
                params.put("time", timeOfBooking);
                params.put("adults", adults);
                params.put("date", dateOfBooking);
                params.put("child", children);
                params.put("comments", comments);
                params.put("admin_email", rest_email);
                params.put("rest_name", rest_name);
                return params;
            }
        };

        // 60 second timeout, no retries
        req.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The request goes on the app-wide queue, and Volley delivers both listeners on the main
        // thread.
        VolleyApplication.getInstance().getRequestQueue().add(req);
    }

    /**
     * A null fragment is ignored and no transaction is made, as when a reply comes after this
     * screen has left its activity.
     */
    public void replaceFragment(Fragment fragment) {
        // The getActivity() guard skips the transaction when the fragment is no longer attached.
        if (fragment != null && getActivity() != null) {
            fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.content_frame, fragment);
            // Adding to the back stack means pressing Back from the confirmation screen returns to
            // this form.
            ft.addToBackStack(null);
            ft.commit();
        }

    }

}
