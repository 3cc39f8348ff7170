/*
 * Collects the customer's contact details, and an address for deliveries, then hands everything to
 * Frag_4ConfOrderOnline. newInstance packs the cart items, order type, times, address list,
 * postcode and address index into the arguments, and onCreateView reads them back and shows or
 * fills the address fields by order type. onViewCreated loads remembered details and adds text
 * watchers that re-run checkIfAllSet, which shows the confirm button only when all four contact
 * fields are filled and the email passes emailValidator. On confirm, the remembered details are
 * saved or cleared through CustomSharedPrefrence under the PF* keys and the content frame is
 * replaced with the next screen.
 */
package com.velnovia.app.order;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.velnovia.app.R;
import com.velnovia.app.model.AddressItem;
import com.velnovia.app.model.MenuItem;
import com.velnovia.app.utils.CustomSharedPrefrence;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Frag_3DetailsOrderOnline extends Fragment{
    RelativeLayout gotoConfirm;
    /**
     * Holds the next screen built in the confirm click before the transaction replaces the content
     * frame with it.
     */
    Fragment fragment=null;
    String orderType;
    String postcode="";
    EditText order_notes;
    InputMethodManager imm;

    /**
     * The address list and index are stored for every order type, but onCreateView reads the list
     * back only when orderType is "0". Instruction text is not passed here.
     */
    public static Frag_3DetailsOrderOnline newInstance(ArrayList<MenuItem> allSelectedItems, String orderType, String delivTime,String colTime, ArrayList<AddressItem> allAddressesfromAPI, String postCode, int addressPosition){
        Frag_3DetailsOrderOnline fragmentDetails = new Frag_3DetailsOrderOnline();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ALLITEMTAG, allSelectedItems);
        args.putParcelableArrayList(ADDRESSDETAIL, allAddressesfromAPI);
        args.putString(ORDTYPETAG,orderType);
        args.putString(POSTCODE,postCode);
        args.putInt(ADDRESSPOSITION,addressPosition);
        args.putString(DELTIMETAG,delivTime);
        args.putString(COLTIMETAG,colTime);
        Log.d("Addr","Cols are: "+ADDR1TAG+ADDR2TAG+ADDR3TAG+ADDR4TAG);
        fragmentDetails.setArguments(args);
        return fragmentDetails;
    }

    RelativeLayout rl_address;
    EditText fName,lName,emailName,cellName;
    TextView emailvalidator;
    /**
     * These tag values are the bundle keys shared by newInstance and onCreateView, so both sides
     * must keep using the same constants.
     */
    public static String ORDTYPETAG="ordertype";
    String postalCodeValue;
    public static String ALLITEMTAG="allItems";
    public static String INSTRTEXT="instrText";
    public static String DELTIMETAG ="deliveryTime";
    public static String ADDR1TAG   ="address1";
    public static String ADDR2TAG    ="address2";
    public static String ADDR3TAG   ="city";
    public static String ADDR4TAG    ="zipcode";
    public static String POSTCODE    ="postcode";
    public static String ADDRESSDETAIL    ="address_details";
    public static String COLTIMETAG ="collectionTime";
    public static String ADDRESSPOSITION="addressPosition";
    RelativeLayout allItemsHolder;
    public String fetchedOrderType;
    public String fetchedCollectionTime;
    public String fetchedDeliveryTime;
    String  fetchedAddress1="";
    String  fetchedAddress2="";
    String  fetchedAddress3="";
    String  fetchedAddress4="";
    /**
     * Starts empty so that, when no list is read from the arguments, the delivery branch falls
     * back to the address saved in preferences.
     */
    ArrayList<AddressItem> allAddressesfromAPI = new ArrayList<>();
    ArrayList<MenuItem> fetchedItems = new ArrayList<>();
    /**
     * Index into allAddressesfromAPI chosen by the caller; it must lie within the list whenever
     * the list is non-empty, because it is used directly with get().
     */
    int addressPosition;
    /**
     * Nothing here assigns it, so it reaches the confirmation screen as the empty string it starts
     * with.
     */
    public String fetchedInstruction="";
    EditText address_1,address_2,city,postalcode;
    Button goBackDO;
    Toolbar toolbar,toolbar1;
    ImageView iv_app_ic;
    TextView tv_header;
    SwitchButton switch_remember_details;
    TextView toolbar_title;
    CheckBox checkMeBox;
    CustomSharedPrefrence sp;


    public String ct = "CT-3DetailsOO";
    /**
     * PFFNAME, PFLNAME, PFEMAIL and PFPHONE are written by saveFieldsDatatoRemember, blanked by
     * clearFieldsData and read back by getAndSetFields. PFTMPEMAIL is written on every confirm,
     * whatever the switch says.
     */
    public String PFFNAME="firstName";
    public String PFLNAME="lastName";
    public String PFEMAIL="emailaddr";
    public String PFTMPEMAIL="tempEmailAdd";
    public String PFPHONE="contactaddr";
    public String ORDERNOTES="order_notes";


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.frag_detail_order_online, container, false);
        gotoConfirm =rootview. findViewById(R.id.gotoConfirm);
        fName=rootview.findViewById(R.id.fName);
        lName=rootview.findViewById(R.id.lName);
        emailName=rootview.findViewById(R.id.emailName);
        cellName=rootview.findViewById(R.id.cellName);
        emailvalidator=rootview.findViewById(R.id.emailvalidator);
        order_notes =rootview.findViewById(R.id.order_notes);

        // sp must be set here because getAndSetFields, called from onViewCreated, reads from it.
        sp = CustomSharedPrefrence.getInstance(getActivity());
        allItemsHolder = rootview.findViewById(R.id.allItemsHolder);
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);


        Bundle savedData = new Bundle();
        address_1=rootview.findViewById(R.id.address_1);
        address_2=rootview.findViewById(R.id.address_2);
        city=rootview.findViewById(R.id.city);
        postalcode=rootview.findViewById(R.id.postalcode);
        switch_remember_details=rootview.findViewById(R.id.switch_remember_deatils);
        // The toolbar belongs to the activity, not this layout; the header text on it is set below
        // from the order type.
        toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        tv_header=toolbar.findViewById(R.id.tv_header);
        toolbar.setTitle("");
        iv_app_ic=toolbar.findViewById(R.id.app_name);
        iv_app_ic.setVisibility(View.GONE);


        // The email starts out as the login id; getAndSetFields puts a remembered email in its
        // place.
        String loginID=sp.getData("login_id");
        emailName.setText(loginID);

        if (getArguments()!=null){
            fetchedItems=getArguments().getParcelableArrayList(ALLITEMTAG);
            fetchedCollectionTime=getArguments().getString(COLTIMETAG);
            fetchedDeliveryTime=getArguments().getString(DELTIMETAG);
            // orderType decides which extra arguments are read: only "0" loads the address list.
            orderType=getArguments().getString(ORDTYPETAG);
            if (orderType.equalsIgnoreCase("0")) {
                allAddressesfromAPI =getArguments().getParcelableArrayList(ADDRESSDETAIL);
            }
            addressPosition=getArguments().getInt(ADDRESSPOSITION);
            postcode=getArguments().getString(POSTCODE);
            if (!fetchedItems.isEmpty()){
                Log.d(ct,"Length of Fetched Contents is: "+fetchedItems.size());

            }
        }


        // Any value other than "1" takes the delivery branch here, while the confirm click copies
        // the address fields only for "0".
        if(orderType.equalsIgnoreCase("1")){
            tv_header.setText("COLLECTION");
            address_1.setVisibility(View.GONE);
            address_2.setVisibility(View.GONE);
            city.setVisibility(View.GONE);
            postalcode.setVisibility(View.GONE);
        }else{
            tv_header.setText("DELIVERY");
            // A passed address list wins over saved preferences; the chosen entry supplies the
            // street and place, and the postcode comes from its own argument.
            if (allAddressesfromAPI.size()>0) {
                for (int i=0; i<allAddressesfromAPI.size();i++) {
                    address_1.setText(allAddressesfromAPI.get(addressPosition).address_location);
                    String address_place = allAddressesfromAPI.get(addressPosition).address_place;
                    // last word of the place is taken as the city, the rest as the second address line
                    String[] placeWords = address_place.split(" ");
                    // Example: "Flat 2 Leeds" gives city "Leeds" and address_2 "Flat 2 " with the
                    // trailing space kept. Only the last occurrence of that word is cut off.
                    String cityName=placeWords[placeWords.length-1];
                    city.setText(cityName);
                    String add2=address_place.substring(0,address_place.lastIndexOf(cityName));
                    address_2.setText(add2);
                    postalcode.setText(postcode);
                }
            }else{
                // With no list, the address fields are filled from the "Address", "Address2",
                // "Postcode" and "City" preference keys.
                address_1.setText(sp.getData("Address"));
                address_2.setText(sp.getData("Address2"));
                postalcode.setText(sp.getData("Postcode"));
                city.setText(sp.getData("City"));
            }

            address_1.setVisibility(View.VISIBLE);
            address_2.setVisibility(View.VISIBLE);
            city.setVisibility(View.VISIBLE);
            postalcode.setVisibility(View.VISIBLE);
        }




        // Toggling the switch writes to preferences at once: turning it on stores whatever the
        // four fields hold at that moment, and turning it off blanks them.
        switch_remember_details.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked){
                    //save data
                    saveFieldsDatatoRemember();

                }else{
                    clearFieldsData();
                }

            }
        });
        return rootview;
    }
    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Remembered values are loaded before the first check, so a returning customer with
        // complete, valid details sees the confirm button straight away. The watchers are added
        // afterwards, so these setText calls do not reach them.
        getAndSetFields();
        checkIfAllSet();
        fName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // beforeTextChanged still sees the old text; the check in onTextChanged sees the
                // new text and decides the button's state.
                checkIfAllSet();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkIfAllSet();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        lName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                checkIfAllSet();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkIfAllSet();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });



        emailName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The warning text uses Android's Patterns.EMAIL_ADDRESS, but the button uses the
                // stricter emailValidator regex. The button is re-checked either way, so an
                // address that turns invalid hides it again.
                if (isValidEmail(s)) {

                    emailvalidator.setVisibility(View.GONE);
                    checkIfAllSet();
                }else{
                    emailvalidator.setVisibility(View.VISIBLE);
                    emailvalidator.setText("Entered email is Invalid");
                    checkIfAllSet();
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        cellName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                checkIfAllSet();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkIfAllSet();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });



        gotoConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {


            String fNametxt= fName.getText().toString();
            String lNametxt= lName.getText().toString();
            String emailNametxt= emailName.getText().toString();
            String cellNametxt= cellName.getText().toString();
            String orderNotes= order_notes.getText().toString();
            // Address fields are copied only for "0"; otherwise fetchedAddress1-4 keep their empty
            // defaults and go to the next screen as empty strings.
            if(orderType.equalsIgnoreCase("0")) {
                fetchedAddress1=address_1.getText().toString();
                fetchedAddress2=address_2.getText().toString();
                fetchedAddress3=city.getText().toString();
                fetchedAddress4=postalcode.getText().toString();
            }

            // The toast appears only when all four fields are empty; any one filled field lets the
            // order proceed from here.
            if (fNametxt.equals("")&&lNametxt.equals("")&&emailNametxt.equals("")&&cellNametxt.equals("")){
                Toast.makeText(getActivity(), "Please provide the required Information", Toast.LENGTH_SHORT).show();

            }else {
                sp.saveData(PFTMPEMAIL,emailNametxt);
                // The switch state at submit time decides whether the current details are
                // remembered or cleared, so edits after toggling the switch are also stored.
                if (switch_remember_details.isChecked()){



                    saveFieldsDatatoRemember();

                }else{
                    clearFieldsData();
                }

                // The argument order must match Frag_4ConfOrderOnline.newInstance: notes, items,
                // type, delivery and collection times, instruction, four address parts, then first
                // name, last name, email and phone.
                fragment = Frag_4ConfOrderOnline.newInstance(orderNotes,fetchedItems,orderType,fetchedDeliveryTime,fetchedCollectionTime,fetchedInstruction,
                        fetchedAddress1,fetchedAddress2,fetchedAddress3,fetchedAddress4,fNametxt,lNametxt,emailNametxt,cellNametxt);
                if (fragment != null) {
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.content_frame, fragment);
                    // Adding to the back stack lets Back return to this screen with its fields
                    // rebuilt from the arguments and preferences.
                    ft.addToBackStack(null);
                    ft.commit();


                }}
            }
        });

        // Returning false leaves touch events unconsumed, so they still reach the views inside the
        // holder.
        allItemsHolder.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });


    }

    /**
     * The switch is turned on and the login id replaced only when a remembered email exists. Names
     * and phone are always overwritten with the stored values, which are blank after
     * clearFieldsData.
     */
    public void getAndSetFields(){
        String pfname=sp.getData(PFFNAME);
        String plname=sp.getData(PFLNAME);
        String pfemail=sp.getData(PFEMAIL);
        String pfphone=sp.getData(PFPHONE);
        if (!pfemail.equals("")){
            switch_remember_details.setChecked(true);
            emailName.setText(pfemail);
        }
        fName.setText(pfname);
        lName.setText(plname);
        cellName.setText(pfphone);

    }
public boolean emailValidator(String email)
    {
        Pattern pattern;
        Matcher matcher;
        final String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Stores the fields' current text, including empty strings, so saving with a blank field also
     * blanks the remembered value.
     */
    public void saveFieldsDatatoRemember(){
        sp.saveData(PFFNAME,fName.getText().toString());
        sp.saveData(PFLNAME,lName.getText().toString());
        sp.saveData(PFEMAIL,emailName.getText().toString());
        sp.saveData(PFPHONE,cellName.getText().toString());
    }
    /**
     * Keys are set to "" rather than removed; getAndSetFields treats an empty email as nothing
     * remembered and leaves the switch off.
     */
    public void clearFieldsData(){
        sp.saveData(PFFNAME,"");
        sp.saveData(PFLNAME,"");
        sp.saveData(PFEMAIL,"");
        sp.saveData(PFPHONE,"");
    }

    /**
     * Null or empty input returns false before the pattern runs, so the warning shows as soon as
     * the field is cleared.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public void checkIfAllSet(){

        Boolean   setF =fName.getText().toString().length()<1?false:true;
        Boolean   setL =lName.getText().toString().length()<1?false:true;
        Boolean   setE =emailName.getText().toString().length()<1?false:true;
        Boolean   setP =cellName.getText().toString().length()<1?false:true;

        if (setF&&setL&&setE&&setP&&emailValidator(emailName.getText().toString())){
            gotoConfirm.setVisibility(View.VISIBLE);


        }else {
            gotoConfirm.setVisibility(View.GONE);

        }
    }


}
