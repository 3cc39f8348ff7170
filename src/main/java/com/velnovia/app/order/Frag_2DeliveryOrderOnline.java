/*
 * Lets the customer choose delivery or collection for the items and total handed in, then sends
 * them on to the next ordering screen. newInstance packs the selected items, the total price and a
 * status string into arguments. onViewCreated unpacks them, reads minimum-order settings from
 * CustomSharedPrefrence, builds two lists of time slots and wires up the radio group and the
 * postcode button. The postcode button starts a Volley lookup whose results fill
 * allAddressesfromAPI and a popup, and picking an address there copies it into the three address
 * fields. onClick records the chosen order type in sendOrderType; the save button needs it set
 * before it replaces this screen, and onResume clears it so the choice is made again on return.
 */
package com.velnovia.app.order;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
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
import com.google.android.material.snackbar.Snackbar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener: the back arrow, both order-type rows and the save button all
 * go to the single onClick switch below.
 */
public class Frag_2DeliveryOrderOnline extends Fragment implements View.OnClickListener {

    /**
     * Argument keys shared by newInstance, which writes them, and onViewCreated, which reads them
     * back: a parcelable item list, a double total and a plain string.
     */
    public static String ALLITEMTAG   =   "allItems";
    public static String TOTALPRICETAG =   "totalPrice";
    public static String RESTOPENSTRING =   "RestStringMain";

    EditText addr1txt,addr2txt,addr3txt,instructionTxt;
    TextView tv_header,warnText;
    EditText postalcodetxt;
    // Calender
    public Calendar myCalendar;
    public Calendar myCalendar1;
    RadioGroup deliverySettings;
    CoordinatorLayout snackbarCoordinatorLayout;
    Button goBackOO,checkAvbtn;
    /**
     * Total of the selected items, read from the arguments and compared against the MinOrder
     * setting before delivery is allowed.
     */
    public double fetchedTotalPrice;
    RelativeLayout deliverdetailform,completeDataInside,collectionlayout;
    RelativeLayout saveBtn;
    InputMethodManager imm;
    LinearLayout deliveryLayout;
    AppConstant base;
    /**
     * Chosen collection and delivery slot texts; tapping one order type clears the other type's
     * value, and only sendColTime is filled from a spinner before navigating.
     */
    String sendColTime="";
    String sendDelTime="";
    /**
     * delMinOrder and minOrderforDel are loaded from shared preferences in onViewCreated; the
     * delivery checks use minOrderforDel, the MinOrder value.
     */
    String restString,delMinOrder,minOrderforDel;
    private AlertDialog alertDialog;
    AddressItemAdapter adapterAddress;
    Toolbar toolbar;
    public String getTextofPCode;
    /**
     * Index into allAddressesfromAPI used by the popup's OK button; it stays 0 unless
     * onItemClickedAddress is called, so the first address is taken by default.
     */
    int addressPosition=0;
    RecyclerView listView;
    // Keys for All Strings
    public String LATKEY     =   "Latitude";
    public String LONKEY     =   "Longitude";
    public String MINORDERKEY     =   "MinOrder";
    public String DELMINORDERKEY     =   "DelMinOrder";
    public String DELDISCKEY     =   "DelDiscount";
    public String COLMINORDERKEY     =   "ColMinOrder";
    public String COLDISCKEY     =   "ColDiscount";
    public String RADKEY     =   "Radius";
    ImageView iv_deliveryDone,iv_collectionDone;


    ImageView iv_back;
    TextView gotoDetails;

    CustomSharedPrefrence sp;

    /**
     * Full postcode exactly as typed, uppercased by the input filter; it is what gets looked up
     * and what checkAvailabilityOnline copies into getTextofPCode.
     */
    String postalcodeReal;
    Fragment fragment = null;

    public String ct="CT-2DeliveryOO";
    ArrayList<MenuItem> fetchedMenu=new ArrayList<>();
    /**
     * Order type flag: "0" for delivery, "1" for collection, empty when nothing is chosen, which
     * the save button refuses.
     */
    String sendOrderType="";
    LinearLayout ll_delivery,ll_collection;

    Spinner spinner,allTimesSpin,reqDelTime;
    /**
     * Slot labels for the two spinners, filled by getAllDateandtimes and getTimeforCollection
     * before the adapters in onViewCreated are built over them.
     */
    ArrayList<String> allDateTims=new ArrayList<String>();
    ArrayList<String> allDateTimsforCol=new ArrayList<String>();

    ArrayList<String> allPostalCodesfromAPI=new ArrayList<String>();
    ArrayList<AddressItem> allAddressesfromAPI=new ArrayList<AddressItem>();

    /**
     * Builds the screen with its three arguments, so onViewCreated always finds the keys when this
     * factory is used.
     */
    public static Frag_2DeliveryOrderOnline newInstance(ArrayList<MenuItem> allSelectedItems, double totalPriceofItems, String restString) {
        Frag_2DeliveryOrderOnline fragmentFirst = new Frag_2DeliveryOrderOnline();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ALLITEMTAG, allSelectedItems);
        args.putDouble(TOTALPRICETAG,totalPriceofItems);
        args.putString(RESTOPENSTRING,restString);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public void onResume() {
        super.onResume();
        sendOrderType=""; //When user comes back he has to reselect either he wants collection or delivery
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds views and the shared helpers only; listeners that need the arguments or preference
        // values are attached later in onViewCreated.
        View v = inflater.inflate(R.layout.frag_del_order_online, container, false);
        saveBtn=(RelativeLayout)v.findViewById(R.id.saveBtn);
        completeDataInside=(RelativeLayout)v.findViewById(R.id.allDataInstrDiv);

        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        instructionTxt=v.findViewById(R.id.instructionTxt);
        deliverySettings=(RadioGroup)v.findViewById(R.id.deliverySettings);
        // Starts with no radio button checked, so the delivery or collection sections stay as the
        // layout defines them until the user picks one.
        deliverySettings.clearCheck();
        // The toolbar belongs to the host activity, not this layout, so its header text and hidden
        // back arrow change the activity's shared bar.
        toolbar = getActivity().findViewById(R.id.toolbar);
        tv_header = (TextView) toolbar.findViewById(R.id.tv_header);
        iv_back = (ImageView) toolbar.findViewById(R.id.iv_back);
        iv_back.setVisibility(View.GONE);
        tv_header.setText("START YOUR ORDER");
        iv_back.setOnClickListener(this);

        deliveryLayout=(LinearLayout)v.findViewById(R.id.ll_delivery);
        collectionlayout=(RelativeLayout)v.findViewById(R.id.collectionlayout);
        gotoDetails=(TextView)v.findViewById(R.id.gotoDetails);



        postalcodetxt=(EditText)v.findViewById(R.id.postalcodetxt);
        checkAvbtn=(Button)v.findViewById(R.id.checkAvbtn);
        warnText=(TextView)v.findViewById(R.id.warnText);

        deliverdetailform=(RelativeLayout)v.findViewById(R.id.deliverdetailform);
        addr1txt=(EditText)v.findViewById(R.id.addr1txt);
        addr2txt=(EditText)v.findViewById(R.id.addr2txt);
        addr3txt=(EditText)v.findViewById(R.id.addr3txt);

        reqDelTime=(Spinner)v.findViewById(R.id.reqDelTime);

        ll_collection =(LinearLayout)v.findViewById(R.id.ll_collection);
        ll_delivery = (LinearLayout)v.findViewById(R.id.ll_delivery);
        iv_deliveryDone =(ImageView)v.findViewById(R.id.iv_deliveryDone);
        iv_collectionDone =(ImageView)v.findViewById(R.id.iv_collectionDone);




        ll_delivery.setOnClickListener(this);
        ll_collection.setOnClickListener(this);
        saveBtn.setOnClickListener(this);



        allTimesSpin=(Spinner) v.findViewById(R.id.allTimesSpin);

        snackbarCoordinatorLayout=(CoordinatorLayout) v.findViewById(R.id.snackbar2);
        // Preference helper read in onViewCreated and checkAvailabilityOnline and written in
        // onClick, so it must be set here before either of those runs.
        sp = CustomSharedPrefrence.getInstance(getActivity());
        base = new AppConstant();
        return  v;
    }

    public void showAddressPopup() {

        LayoutInflater layoutInflater
                = (LayoutInflater)getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the view takes its size from the dialog it is set into.
        View popupView = layoutInflater.inflate(R.layout.custom_popup_addresses, null);

        listView = (RecyclerView) popupView.findViewById(R.id.RecyclerAddress);
        adapterAddress = new AddressItemAdapter(getActivity(), allAddressesfromAPI, this);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listView.setAdapter(adapterAddress);
        Button btnDismiss = popupView.findViewById(R.id.dialogButtonOK);
        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the chosen address into the form: the street goes to addr1txt and the
                // place text is split between addr2txt and addr3txt.
                addr1txt.setText(allAddressesfromAPI.get(addressPosition).address_location);
                String allText=allAddressesfromAPI.get(addressPosition).address_place;

                // The last space-separated word of the place goes into addr3txt; for a place of
                // "Upper West Town", addr3txt gets "Town".
                String[] placeWords = allText.split(" ");
                String lastValue;
                lastValue = placeWords[placeWords.length -1];

                addr3txt.setText(lastValue);

                // Everything before the last occurrence of that word goes into addr2txt, so "Upper
                // West Town" leaves "Upper West " with its trailing space.
                allText=allText.substring(0,allText.lastIndexOf(lastValue));
                addr2txt.setText(allText);

                deliverdetailform.setVisibility(View.VISIBLE);
                alertDialog.dismiss();
            }
        });

        // Not cancelable, so the OK button is the only way to close the popup, and it always fills
        // the fields from addressPosition.
        alertDialog = new AlertDialog.Builder(getContext())
                        .setView(popupView)
                        .setCancelable(false)
                        .create();
        alertDialog.show();
    }

    /**
     * Marks exactly one address as checked and remembers its index for the OK button, then redraws
     * the list so only that row shows as selected.
     */
    public void onItemClickedAddress(int position) {
        Log.i("ItemAdressClicked","---"+position);
        addressPosition=position;
        for (int i = 0; i < allAddressesfromAPI.size(); i++) {
            if (i == position) {
                allAddressesfromAPI.get(i).item_checked = true;
            } else {
                allAddressesfromAPI.get(i).item_checked = false;
            }
        }

        adapterAddress.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The collection minimum is read into a local and not kept; only the delivery-related
        // values are stored in fields for the later checks.
        delMinOrder=sp.getData(DELMINORDERKEY);
        String colMinOrder=sp.getData(COLMINORDERKEY);
        minOrderforDel=sp.getData(MINORDERKEY);

        // Uppercases postcode input as it is typed, so both lookups receive capital letters.
        postalcodetxt.setFilters(new InputFilter[] { new InputFilter.AllCaps() });

        // Requires arguments to exist, which newInstance guarantees; fetchedMenu may still be null
        // or empty, hence the guarded log.
        if(!getArguments().isEmpty()){
            fetchedMenu=getArguments().getParcelableArrayList(ALLITEMTAG);
            restString=getArguments().getString(RESTOPENSTRING);
            fetchedTotalPrice=getArguments().getDouble(TOTALPRICETAG);
            if(fetchedMenu!=null && !fetchedMenu.isEmpty()){
                Log.i(ct,"Size of Array is: "+fetchedMenu.size());
            }
            Log.i(ct,"Total Price fetched is: "+fetchedTotalPrice);

        }else{
            Log.e(ct,"Params are Null!");

        }



        // restString must be non-null because equals is called on it. It comes from the
        // RestStringMain argument.
        removeButton(restString);

        // Two separate calendars, because each slot builder moves its own calendar forward as it
        // builds its list.
        myCalendar = Calendar.getInstance();

        myCalendar1 = Calendar.getInstance();

        // Must run before the spinner adapters below, which show allDateTims and allDateTimsforCol
        // as they stand at that moment.
        getAllDateandtimes();
        getTimeforCollection();


        // getAllDateandtimes has already moved myCalendar forward by 7 × 45 = 315 minutes, so
        // these fields describe that later time, not the moment the screen opened.
        int thisHr=myCalendar.get(Calendar.HOUR_OF_DAY);
        int thisMin=myCalendar.get(Calendar.MINUTE);
        int thisDay=myCalendar.get(Calendar.DAY_OF_MONTH);
        int thisMonth=myCalendar.get(Calendar.MONTH);
        int thisYear=myCalendar.get(Calendar.YEAR);


        String allDateTim=thisHr+":"+thisMin+" "+thisDay+"-"+thisMonth+"-"+thisYear;

        Log.e(ct,"Current Date String is: "+allDateTim);


        // Shows or hides the delivery and collection sections by matching the checked button's
        // text against "Delivery" or "Collection".
        deliverySettings.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = group.findViewById(checkedId);
                // clearCheck reports an id of -1 and no button, so this guard ignores that case.
                if(rb != null && checkedId > -1){ //Checked
                    Log.e(ct,"Value of RB is: "+rb.getText());
                    String sel_service = String.valueOf(rb.getText());

                    if(sel_service.contains("Delivery")){
                        Log.e(ct,"Value of DelMinOrder: "+delMinOrder+ " MinOrderKey: "+minOrderforDel);
                        // Delivery is only offered when the total reaches MinOrder; with a
                        // MinOrder of "10" and a total of 8.5, all three sections are hidden and a
                        // snackbar explains why.
                        if(fetchedTotalPrice<Double.parseDouble(minOrderforDel)){
                            //  Meaning there is some Issue
                            Snackbar.make(snackbarCoordinatorLayout,"Delivery cannot be provided because your order is less than £ "+minOrderforDel,Snackbar.LENGTH_LONG).show();
                            deliveryLayout.setVisibility(View.GONE);
                            collectionlayout.setVisibility(View.GONE);
                            gotoDetails.setVisibility(View.GONE);
                        }else {
                            gotoDetails.setVisibility(View.GONE);
                            deliveryLayout.setVisibility(View.VISIBLE);
                            collectionlayout.setVisibility(View.GONE);
                        }

                    }else if(sel_service.contains("Collection")){
                        gotoDetails.setVisibility(View.VISIBLE);
                        deliveryLayout.setVisibility(View.GONE);
                        collectionlayout.setVisibility(View.VISIBLE);
                        gotoDetails.setEnabled(true);
                    }

                }
            }
        });

        // Both spinners get the standard platform item and dropdown layouts over the slot lists
        // built above.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, allDateTims);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        reqDelTime.setAdapter(adapter);



        ArrayAdapter<String> adapters = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, allDateTimsforCol);
        adapters.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        allTimesSpin.setAdapter(adapters);


        addr1txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        addr3txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        String extraInstuctions=instructionTxt.getText().toString();



        checkAvbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input shows a snackbar and makes no request.
                String pCode=postalcodetxt.getText().toString();
                postalcodeReal=pCode; //keeps the full postal code as entered
                Log.d("PostalCodeAPI", "Original is: "+pCode);
                if(pCode!=null && !pCode.equals("")){
                    try {
                        // getCurrentFocus can return null when no view has focus; the empty catch
                        // lets the lookup go ahead even if hiding the keyboard fails.
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);

                    } catch (Exception e) {

                    }
                    String firstWord = "";
                    if(pCode.contains(" ")){
                        int index = pCode.indexOf(" ");
                        firstWord = pCode.substring(0, index);
                        Log.d("PostalCodeAPI", "Before Space is firstWord: "+firstWord);
                    }
                    // pCode is cut to the part before the first space, so "AB1 2CD" becomes "AB1",
                    // while postalcodeReal keeps the full text.
                    int index = pCode.indexOf(" ");
                    String beforeSpace = "";
                    if(index!=-1){
                        beforeSpace = pCode.substring(0,index);
                        Log.d("PostalCodeAPI", "Before Space is: "+beforeSpace);
                        pCode=beforeSpace; //We have Updated it
                    }else{
                        Log.e("PostalCodeAPI", "It doesn't containt a Space");
                    }

                    if(pCode!=null){
                        Log.d("PostalCodeAPI", "API Parsing-> It is not Null");
                        // The full entered postcode is what gets sent to the address lookup, not
                        // the shortened pCode.
                        checkPostalCode(postalcodeReal);
                    }
                }else{
                    Log.i(ct,"Nothing inside!");
                    Snackbar.make(snackbarCoordinatorLayout,"Postal Code field is Empty!",Snackbar.LENGTH_LONG).show();
                }
            }
        });



    }

    /**
     * Saturation 0 removes all colour from the image, drawing it in grey.
     */
    public void setDisabled(ImageView imageView) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);  //0 means grayscale
        ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
        imageView.setColorFilter(cf);
    }

    /**
     * When restString is "Break", drops the group's first child and dims the delivery layout to 40%
     * opacity, making it not clickable.
     */
    public void removeButton(String restString){
        if(restString.equals("Break")){
            deliverySettings.removeViewAt(0);

            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);  //0 means grayscale

            deliveryLayout.setAlpha(0.4f);
            deliveryLayout.setClickable(false);
        }
    }


    /**
     * Looks up the street addresses for a postcode and, when some come back, shows them in the
     * address popup.
     */
    public void checkPostalCode(String postalcode){

        // Uri.encode escapes the space and any other reserved characters so the postcode is
        // carried intact in the query string.
        String  params = "&postcode="+Uri.encode(postalcode);
        String demoPostalCodeAPI =AppConstant.postcodeLookupURL + "Search/ByPostCode/JSON?username=sample_user&key=YOUR_API_KEY"+params;

        final ProgressDialog thisTempProgress=new ProgressDialog(getActivity());
        thisTempProgress.setTitle("Fetching PostalCode Addresses");
        thisTempProgress.setMessage("Please Wait..");
        thisTempProgress.setCancelable(false);
        // Non-cancelable, so the user waits until the response or error listener hides it.
        thisTempProgress.show();

        JsonObjectRequest tempReq=new JsonObjectRequest(demoPostalCodeAPI, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("ResponseIS", response.toString());
                // The screen may have left its activity (a rotation, say) while the lookup ran.
                if (getActivity() == null) {
                    // Hides the progress dialog before returning, because nothing else would close
                    // it once the fragment has no activity.
                    thisTempProgress.hide();
                    return;
                }


                // Cleared first so results from an earlier lookup never mix with the new ones.
                allAddressesfromAPI.clear();
                try {


                    JSONArray jSummaries = response.getJSONArray("Summaries");
                    // A missing Summaries key throws JSONException, which the catch below logs; an
                    // empty array instead shows a toast and no popup.
                    if (jSummaries.length() < 1) {
                        Toast.makeText(getActivity(),"Please Enter Valid Postal Code",Toast.LENGTH_LONG).show();
                    } else {
                        // The popup and its adapter are created before the loop fills the list,
                        // and notifyDataSetChanged afterwards asks the adapter to redraw with the
                        // new rows.
                        showAddressPopup();
                        for (int i = 0; i < jSummaries.length(); i++) {
                            JSONObject thisObj = jSummaries.getJSONObject(i);
                            AddressItem tempAddress = new AddressItem();
                            // The id is just the position in the response, so the first result
                            // gets "0", the second "1", and so on.
                            tempAddress.address_id = String.valueOf(i);
                            tempAddress.address_location = thisObj.getString("StreetAddress");
                            tempAddress.address_place = thisObj.getString("Place");
                            allAddressesfromAPI.add(tempAddress);
                        }
                        adapterAddress.notifyDataSetChanged();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
                // Reached after both the success path and a JSON error, so the dialog closes
                // either way.
                thisTempProgress.hide();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.getStackTrace();
                VolleyLog.d("onErrorResponse", "Error: " + error.getMessage());
                // Network errors only close the dialog and log; the user sees no other message.
                thisTempProgress.hide();
            }
        });
        // A 60-second timeout with 0 retries, so a slow lookup fails once rather than being sent
        // again.
        tempReq.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyApplication.getInstance().getRequestQueue().add(tempReq);



    }



    /**
     * When detaching, removes any fragment tagged "CartFragment" and pops the back stack, but only
     * when that fragment is found.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        FragmentManager fragmentManager  = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction  = fragmentManager.beginTransaction();
        Frag_7Cart cartF = (Frag_7Cart) getFragmentManager().findFragmentByTag("CartFragment");
        if(cartF != null){
            transaction.remove(cartF);
            transaction.commit();
            fragmentManager.popBackStack();
        }
    }


    /**
     * Builds eight delivery slot labels: the current time and then seven more, each 45 minutes
     * later than the one before.
     */
    public void getAllDateandtimes(){
        allDateTims.clear();
        //Constructing keys for Date and Time
        //HH converts hour in 24 hours format (0-23), day calculation
        SimpleDateFormat format = new SimpleDateFormat("HH:mm dd-MM-yyyy");

        int thisHr=myCalendar.get(Calendar.HOUR_OF_DAY);
        int thisMin=myCalendar.get(Calendar.MINUTE);
        int thisDay=myCalendar.get(Calendar.DAY_OF_MONTH);
        int thisMonth=myCalendar.get(Calendar.MONTH);
        int thisYear=myCalendar.get(Calendar.YEAR);


        // Calendar.MONTH is zero-based, the "MM" pattern is one-based
        String allDateTim=thisHr+":"+thisMin+" "+thisDay+"-"+(thisMonth+1)+"-"+thisYear;

        Log.e(ct,"Current Date String is: "+allDateTim);

//Parsing the Date
        Date date = null;
        // SimpleDateFormat takes unpadded fields such as "14:5" as 14:05 because separators mark
        // where each number ends; on a ParseException date stays null.
        try {
            date = format.parse(allDateTim);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Re-formats in 12-hour form with AM/PM and the full month name in the default locale, so
        // 14:05 is shown as "02:05 PM" followed by the day, month and year.
        SimpleDateFormat newFormat = new SimpleDateFormat("hh:mm a dd-MMMM-yyyy");
        String finalDateTime = newFormat.format(date);
        Log.e(ct,"Changed Date is: "+finalDateTime);
        allDateTims.add(finalDateTime);
        // Moves myCalendar forward, leaving it 315 minutes later than at the start; from 14:05 the
        // slots run 14:50, 15:35 and so on up to 19:20.
        for (int i = 0; i <7; i++) {
// every position we are adding 45 mins to Calender
            myCalendar.add(Calendar.MINUTE, 45);
            String reportDate = myCalendar.get(Calendar.HOUR_OF_DAY)+":"+myCalendar.get(Calendar.MINUTE)+" "+myCalendar.get(Calendar.DAY_OF_MONTH)+"-"+(myCalendar.get(Calendar.MONTH)+1)+"-"+myCalendar.get(Calendar.YEAR);
            Log.i(ct,"Temp Time is: "+reportDate);
            Date date1 = null;
            try {
                date1 = format.parse(reportDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            //Changing the format
            String newDate = newFormat.format(date1);
            Log.i(ct,"New Format is: "+newDate);
            allDateTims.add(newDate);

        }
    }

    /**
     * Same approach as getAllDateandtimes, but on myCalendar1 with 15-minute steps, giving eight
     * collection slots covering 105 minutes.
     */
    public void getTimeforCollection(){
        allDateTimsforCol.clear();
        //Constructing keys for Date and Time
        //HH converts hour in 24 hours format (0-23), day calculation
        SimpleDateFormat format = new SimpleDateFormat("HH:mm dd-MM-yyyy");

        int thisHr=myCalendar1.get(Calendar.HOUR_OF_DAY);
        int thisMin=myCalendar1.get(Calendar.MINUTE);
        int thisDay=myCalendar1.get(Calendar.DAY_OF_MONTH);
        int thisMonth=myCalendar1.get(Calendar.MONTH);
        int thisYear=myCalendar1.get(Calendar.YEAR);


        // Calendar.MONTH is zero-based, the "MM" pattern is one-based
        String allDateTim=thisHr+":"+thisMin+" "+thisDay+"-"+(thisMonth+1)+"-"+thisYear;

        Log.e(ct,"Current Date String is: "+allDateTim);

//Parsing the Date
        Date date = null;
        try {
            date = format.parse(allDateTim);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat newFormat = new SimpleDateFormat("hh:mm a dd-MMMM-yyyy");
        String finalDateTime = newFormat.format(date);
        Log.e(ct,"Changed Date is: "+finalDateTime);
        allDateTimsforCol.add(finalDateTime);
        // From 14:05 this adds 14:20, 14:35 and so on up to 15:50, leaving myCalendar1 105 minutes
        // ahead.
        for (int i = 0; i <7; i++) {
// every position we are adding 15 mins to Calender
            myCalendar1.add(Calendar.MINUTE, 15);
            String reportDate = myCalendar1.get(Calendar.HOUR_OF_DAY)+":"+myCalendar1.get(Calendar.MINUTE)+" "+myCalendar1.get(Calendar.DAY_OF_MONTH)+"-"+(myCalendar1.get(Calendar.MONTH)+1)+"-"+myCalendar1.get(Calendar.YEAR);
            Log.i(ct,"Temp Time is: "+reportDate);
            Date date1 = null;
            try {
                date1 = format.parse(reportDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            //Changing the format
            String newDate = newFormat.format(date1);
            Log.i(ct,"New Format is: "+newDate);
            allDateTimsforCol.add(newDate);

        }
    }

    /**
     * Asks the restaurant server whether it delivers to a postcode and shows the answer in
     * warnText and the delivery form.
     */
    public void checkAvailabilityOnline(String postcode){

        String lat = sp.getData(LATKEY);
        String lon = sp.getData(LONKEY);
        String radwithStringFormat = sp.getData(RADKEY);
        // The radius setting must be a numeric string, or parseDouble throws before any request is
        // sent; it is converted from miles to meters.
        double rad = Double.parseDouble(radwithStringFormat);

        double meters = getMeters(rad);


        // The postcode is added as the last path segment after the restaurant id, encoded so a
        // space cannot break the path.
        String url = AppConstant.base_URL + base.checkPostalCode+AppConstant.restaurantID+"/"+Uri.encode(postcode);
        Log.i(ct,"URL for MAP API is: "+url);
        final ProgressDialog thisTempProgress=new ProgressDialog(getActivity());
        thisTempProgress.setTitle("Checking Availability");
        thisTempProgress.setMessage("Please Wait..");
        thisTempProgress.setCancelable(false);
        thisTempProgress.show();

        JsonObjectRequest fetchNearbyReq=new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(ct,"Response is: "+response.toString());
                try {
                    String code;
                    // Hidden before the response is read, so the dialog also closes when the code
                    // field is missing and the catch runs.
                    thisTempProgress.hide();
                    code=response.getString("code");
                    Log.e("LocationAPI", "Code is: "+code);
                    // The code is compared as a string: "200" means the postcode is served, and
                    // "201" or any other value is treated as not available.
                    if(code.equals("200")){
                        //Sucess
                        warnText.setText("Postal Code is Available");
                        warnText.setTextColor(Color.parseColor("#006400"));
                        deliverdetailform.setVisibility(View.VISIBLE);
                        // Records the confirmed postcode only on success, so getTextofPCode holds
                        // the last postcode that passed the check.
                        getTextofPCode=postalcodeReal;

                    }else if (code.equals("201")){
                        //Not Available
                        warnText.setText("Postal Code is Not Available");
                        warnText.setTextColor(Color.parseColor("#BE0000"));
                        gotoDetails.setEnabled(false);
                        deliverdetailform.setVisibility(View.GONE);

                    }else {
                        warnText.setText("Postal Code is Not Available");
                        warnText.setTextColor(Color.parseColor("#BE0000"));
                        gotoDetails.setEnabled(false);
                        deliverdetailform.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    // Reached when the response has no code field or a view update throws; the
                    // user is asked to try again.
                    thisTempProgress.hide();
                    e.printStackTrace();
                    Snackbar.make(snackbarCoordinatorLayout,"Sorry! Please try again",Snackbar.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures close the dialog and ask the user to check their connection.
                thisTempProgress.hide();
                Log.e(ct,"Error occured: "+error.toString());
                VolleyLog.d("LOCATION_CHECK", "Error: " + error.getMessage());
                Snackbar.make(snackbarCoordinatorLayout,"Sorry! Please check your Internet Connection and try again",Snackbar.LENGTH_LONG).show();
            }
        });

        VolleyApplication.getInstance().getRequestQueue().add(fetchNearbyReq);
    }


    @Override
    public void onClick(View v) {
        // Each order-type row sets sendOrderType, shows its own tick and hides the other, so only
        // one type is marked at a time.
        switch (v.getId())
        {
            case R.id.iv_back:
                getFragmentManager().popBackStack();
                break;
            case R.id.ll_collection:
                // Choosing collection clears the delivery slot and blanks the stored
                // delivery_price preference.
                sendDelTime="";
                sendOrderType="1";
                sp.saveData("delivery_price","");
                iv_deliveryDone.setVisibility(View.GONE);
                iv_collectionDone.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_delivery:
                // Choosing delivery clears any collection slot chosen earlier.
                sendOrderType="0";
                iv_deliveryDone.setVisibility(View.VISIBLE);
                iv_collectionDone.setVisibility(View.GONE);
                sendColTime="";
                break;
            case R.id.saveBtn:
                // Nothing happens except a toast until a row has been tapped since the last
                // onResume.
                if(!sendOrderType.equalsIgnoreCase("")) {
                    if(sendOrderType.equalsIgnoreCase("0")){
                        Log.e(ct,"Value of DelMinOrder: "+delMinOrder+ " MinOrderKey: "+minOrderforDel);
                        // The delivery check is made again here, so a total below MinOrder blocks
                        // navigation even if the delivery row was tapped.
                        if(fetchedTotalPrice<Double.parseDouble(minOrderforDel)){
                            //  Meaning there is some Issue
                            Snackbar.make(snackbarCoordinatorLayout,"Delivery cannot be provided because your order is less than £ "+minOrderforDel,Snackbar.LENGTH_LONG).show();
                        }else {
                            Bundle args = new Bundle();
                            fragment = new Frag_8DeliveryAddressOrderOnline();
                            args.putParcelableArrayList("fetchMenu",fetchedMenu);
                            args.putString("orderType",sendOrderType);
                            // The total is passed as a string here, not as a double like this
                            // screen's own argument.
                            args.putString("fetchedTotalPrice",""+fetchedTotalPrice);
                            fragment.setArguments(args);
                            if (fragment != null) {
                                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                fragmentTransaction.replace(R.id.content_frame, fragment);
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.commit();
                            }
                        }


                    }else {
                        Bundle args = new Bundle();
                        // Reads the spinner's current slot label; sendDelTime is empty on this
                        // path because tapping the collection row cleared it.
                        sendColTime=allTimesSpin.getSelectedItem().toString();
                        // The addresses passed are whatever the last postcode lookup left in
                        // allAddressesfromAPI, which is empty if no lookup has returned results.
                        fragment = Frag_3DetailsOrderOnline.newInstance(fetchedMenu,sendOrderType,sendDelTime,sendColTime,allAddressesfromAPI,"",0);


                        if (fragment != null) {
                            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.content_frame, fragment);
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                        }
                    }
                }else {
                    Toast.makeText(getActivity(),"Please select Order's nature!",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
     /**
      * Converts miles to meters at 1609.344 per mile; a radius of 3 miles gives 4828.032 meters.
      */
     public double getMeters(double miles) {
        //1 mile = 1609.344 meters
        return miles * 1609.344;
    }




}
