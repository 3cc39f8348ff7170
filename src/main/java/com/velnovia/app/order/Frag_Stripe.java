/*
 * Runs the card-payment step of an order: the fragment is built with the order and customer
 * details, shows a Stripe card form and checks the server for a saved card. A pay tap first posts
 * the order to the backend with Volley. Only a "200"/"Success" answer moves on to payment, through
 * a new card or through the saved card. The payment call goes over OkHttp, and its answer either
 * starts Stripe's extra authentication, whose result comes back through onActivityResult into
 * PaymentResultCallback, or goes straight to the confirmation endpoint. Instance fields such as
 * OrderNumber, customer_id, paymentMethodID, paymentIntentID, already_confirmed and
 * isStripePaySaved are written by one callback and read by the next, so the order of these calls
 * matters. A confirmed payment, or a failed order post, replaces this screen with the final
 * summary fragment.
 */
package com.velnovia.app.order;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.velnovia.app.AppConstant;
import com.velnovia.app.R;
import com.velnovia.app.VolleyApplication;
import com.velnovia.app.activity.MainHomeAct;
import com.velnovia.app.interfc.StripeTokenListener;
import com.velnovia.app.interfc.showErrorListener;
import com.velnovia.app.model.MenuItem;
import com.velnovia.app.utils.Constants;
import com.velnovia.app.utils.CustomSharedPrefrence;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.Stripe;
import com.stripe.android.model.Card;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.PaymentMethod;
import com.stripe.android.model.PaymentMethodCreateParams;
import com.stripe.android.model.StripeIntent;
import com.stripe.android.model.Token;
import com.stripe.android.view.CardInputWidget;
import com.suke.widget.SwitchButton;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State for one checkout lives in instance fields, and the asynchronous Volley, OkHttp and Stripe
 * callbacks read and overwrite those same fields.
 */
public class Frag_Stripe extends Fragment {

	 /**
	  * Bundle keys that newInstance writes and onViewCreated reads back; a key changed on one side
	  * must change on the other.
	  */
	 public static String ORDTYPETAG = "ordertype", PAYTAG = "completePayment", ALLITEMTAG = "allItems",
	 DELTIMETAG = "deliveryTime", COLTIMETAG = "colleTAGionTime", INSTRTEXT = "instrText", ADDRTAG = "address", FNAMETAG = "firstName",
	 LNAMETAG = "lastName", EMAILTAG = "email", CELLTAG = "cellno", PAYMETHODTAG = "paymetnType",
	 DISCOUNTTAG = "discountIfAny", DISCOUNTTEXTTAG = "discountIfAnyText", STRIPETOKEN = "stripeToken",
	 ISREMEMBER = "save_card", ISUSEDSAVED = "use_save_card";

	 public static String COUPANTAG = "CoupanCodeTag", DELCHRGTAG = "deliveryCharge";
	 static showErrorListener errorListener;
	 private static StripeTokenListener stripeListener;

	 /**
	  * Static, so every call to newInstance overwrites it for all instances of this fragment.
	  */
	 public static double totalPaymentFinal = 0.0;
	 public String fetchedCoupon, fetchedAddress1, fetchedAddress2, fetchedAddress3, fetchedAddress4;
	 public String fetchedDeliveryTime, fetchedCollectionTime, fetchedInstruction, fetchedOrderType;
	 public String fetchedFName, fetchedLName, fetchedEmail, fetchedPaymentMethod, fetchedCellNo;
	 public String fetchedDiscountValue, fetchedDiscountText, fetchedStripeToken;
	 public double fetchedTotalPayment;

	 private RelativeLayout rl_stripePayViaSaved;
	 public String fetchedRememberStatus, fetchedUseSavedStatus;
	 /**
	  * Both start empty, then are overwritten from the arguments, by the pay buttons, by
	  * insertStripeOrder and by PayCallback.
	  */
	 private String customer_id = "", already_confirmed = "";

	 public String fetchedDeliveryCharge;
	 Constants constants;
	 /**
	  * The check_customer answer drives the saved-card button, get_payment_intent receives the
	  * JSON that pay builds, and confirmPayment is called by confirmPaymentAPI.
	  */
	 private static final String SAVED_CARD_URL = AppConstant.base_URL +"check_customer";
	 private static final String API_PAYMENT = AppConstant.base_URL +"get_payment_intent";
	 private static final String API_CONFIRM_PAYMENT = AppConstant.base_URL +"confirmPayment";

	 /**
	  * Holds the token id from createCardToken; pay sends it as "stripeToken" and gotoFinalPhase
	  * passes it to the summary.
	  */
	 String stripeToken = "";
	 RelativeLayout rl_stripePay;
	 private RelativeLayout layoutRemember, layoutUseSavedCard;
	 private ProgressDialog progressDialog;
	 private SwitchButton cbRemember;
	 private SwitchButton cbSavedCard;
	 private TextView btn, btnSC;

	 public final int STRIPE_INTENT = 121;
	 public String RESTNAMEKEY = "RestName", RESTEMAILKEY = "RestEmail";
	 AppConstant base = new AppConstant();
	 CustomSharedPrefrence sp;
	 /**
	  * Used only by pay(String, String). Its callbacks run on OkHttp background threads, which is
	  * why PayCallback moves UI work onto the main thread.
	  */
	 private OkHttpClient httpClient = new OkHttpClient();
	 /**
	  * shownItems is rebuilt by returnStringPatterened from fetchedItems and is the list sent as
	  * dishes and passed to the summary screen.
	  */
	 public ArrayList<MenuItem> shownItems = new ArrayList<>();
	 ArrayList<MenuItem> distinctItems = new ArrayList<>(), fetchedItems = new ArrayList<>();
	 public String TAG = "Frag_Stripe";
	 private CardInputWidget cardInputWidget;
	 private Context mContext;
	 TextView txtEmail, txtOR;
	 private Card card;
	 public String PFTMPEMAIL = "tempEmailAdd";
	 private String userEmail = "", tAmount = "";
	 private Stripe stripe;
	 /**
	  * Filled mostly from the get_payment_intent answer in PayCallback; values persist between
	  * calls, so a key missing from a later answer leaves the earlier value in place.
	  */
	 private String isRemember = "0", isUseSaved = "0", pi_response = "", paymentMethodID = "", paymentIntentID = "";
	 private String paymentIntentClientSecret = "", requiresAction = "";

	 public Frag_Stripe() {
		 //Empty Construstor Needed
	 }	
	/**
	 * Packs every order detail into the arguments Bundle, which survives the fragment being
	 * re-created. completePayment is unboxed when stored, so a null Double throws
	 * NullPointerException.
	 */
	public static Frag_Stripe newInstance(ArrayList<MenuItem> allSelectedItems, String orderType, String delivTime, String collTime,
										  String instructionText, String address1, String address2, String cityName, String postalcode, String fName, String lName,
										  String emailName, String cellName, String paymetnType, Double completePayment, String discountValue, String discountText,
										  String coupanCode, String stripeToken, String isRemember, String isSavedCard,String deliveryCharge,
										  String customer_id, String paymentMethodId, String paymentIntentId, String already_confirmed){

		 totalPaymentFinal= completePayment;

		 Frag_Stripe frag_stripe = new Frag_Stripe();
	
		 Bundle bundle = new Bundle();
		 
		 bundle.putParcelableArrayList(ALLITEMTAG, allSelectedItems);
		 bundle.putString(ORDTYPETAG, orderType);
	
		 bundle.putString(DELCHRGTAG, deliveryCharge);
		 bundle.putString(DELTIMETAG, delivTime);
		 bundle.putString(COLTIMETAG, collTime);
		 bundle.putString(INSTRTEXT, instructionText);
		 
		 // City and postcode go under the third and fourth address keys, and onViewCreated reads
		 // them into fetchedAddress3 and fetchedAddress4.
		 bundle.putString(AppConstant.ADDR1TAG, address1);
		 bundle.putString(AppConstant.ADDR2TAG, address2);
		 bundle.putString(AppConstant.ADDR3TAG, cityName);
		 bundle.putString(AppConstant.ADDR4TAG, postalcode);
		 
		 bundle.putString(FNAMETAG, fName);
		 bundle.putString(LNAMETAG, lName);
		 bundle.putString(EMAILTAG, emailName);
		 bundle.putString(CELLTAG, cellName);
		 
		 bundle.putString(PAYMETHODTAG, paymetnType);
		 bundle.putDouble(PAYTAG, completePayment);
		 bundle.putString(DISCOUNTTAG, discountValue);
		 bundle.putString(DISCOUNTTEXTTAG, discountText);
		 
		 bundle.putString(COUPANTAG, coupanCode);   
		 bundle.putString(STRIPETOKEN, stripeToken);
		 //Stripe-related values
		 bundle.putString("customer_id", customer_id);
		 bundle.putString("paymentMethodId", paymentMethodId);
		 bundle.putString("paymentIntentId", paymentIntentId);
		 bundle.putString("already_confirmed", already_confirmed);
		 bundle.putString(ISREMEMBER, isRemember);
		 bundle.putString(ISUSEDSAVED, isSavedCard);
		 frag_stripe.setArguments(bundle);
		 
		 return frag_stripe;
	 }
	
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 // Inflates the form, reads the stored email, sets up Stripe, starts the saved-card check
		 // and wires both pay buttons. The buttons only act after onViewCreated has copied the
		 // arguments into the fetched fields.
		 View view = inflater.inflate(R.layout.activity_stripe, container, false);
		 mContext = getActivity();
		 sp = CustomSharedPrefrence.getInstance(getActivity());
		 userEmail = sp.getData(PFTMPEMAIL);
		 Log.i("BRX","userEmail: "+userEmail);
		 cbRemember = (SwitchButton) view.findViewById(R.id.cb_remember);
		 layoutRemember = (RelativeLayout) view.findViewById(R.id.layout_remember_me);
		 layoutUseSavedCard = (RelativeLayout) view.findViewById(R.id.layout_saved_card);
		 rl_stripePay = (RelativeLayout) view.findViewById(R.id.rl_stripePay);
		 rl_stripePayViaSaved = (RelativeLayout) view.findViewById(R.id.rl_stripePayViaSaved);
		 txtEmail = (TextView)view.findViewById(R.id.tv_email);
		 txtEmail.setText(userEmail);
		 txtOR = (TextView)view.findViewById(R.id.tvOR);

		 btn=(TextView)view.findViewById(R.id.stripePay);
		 btnSC = (TextView) view.findViewById(R.id.stripePayViaSaved);
		 Log.i("Total_amount","--"+tAmount);

		 Log.i("BRX","PUBLISHABLE_KEY: ---" + AppConstant.PUBLISHABLE_KEY);
		 // init must run before the next statement, because PaymentConfiguration.getInstance reads
		 // back the key stored here.
		 PaymentConfiguration.init(getActivity(), AppConstant.PUBLISHABLE_KEY);
		 // The third argument is a Stripe connected-account id, so calls made through this client
		 // act on that account.
		 stripe = new Stripe(
				 getActivity(),
				 PaymentConfiguration.getInstance(getActivity()).getPublishableKey(),
				 AppConstant.STRIPE_ACCOUNT_ID
		 );

		 String adr1 = sp.getData("Address");
		 String adr2 = sp.getData("Address2");
		 String adr3 = sp.getData("City");
		 String adr4 = sp.getData("Postcode");

		 adr1 = adr1.concat(adr2);
		 // Runs each time the view is created and shows a non-cancellable dialog until the server
		 // answers or fails.
		 checkForSavedCard(userEmail);
		
		 
		 // Set Card Entry fields...
		 cardInputWidget = (CardInputWidget) view.findViewById(R.id.card_multiline_widget);
		 cardInputWidget.setOnClickListener(view1 -> {

			 showSoftKeyboard();
		 });

		 // With the postal code field off, the card and payment-method params built from this
		 // widget carry no postcode.
		 cardInputWidget.setPostalCodeEnabled(false);

		 //process When Nomal Stripe Payment is Initiated
		 rl_stripePay.setOnClickListener(v -> {

			 hideSoftKeyboard();
			 rl_stripePay.setEnabled(false);
			 rl_stripePayViaSaved.setEnabled(false);

			 final ProgressDialog thisTempProgress = new ProgressDialog(mContext);
			 thisTempProgress.setTitle("Authorizing Your Card");
			 thisTempProgress.setMessage("Please Wait..");
			 thisTempProgress.setCancelable(true);

			 // getCard returns null when the widget input is incomplete, so the null check and
			 // validateCard together cover empty and malformed entries.
			 card = cardInputWidget.getCard();
			 this.constants=new Constants(getActivity());

			 if (card == null || !card.validateCard()){
				 thisTempProgress.dismiss();
				 Constants.showClosedMessage("Correct this card info or try another card",Frag_Stripe.this.getActivity());
				 rl_stripePay.setEnabled(true);
				 rl_stripePayViaSaved.setEnabled(true);



			 }else {
				 // Asynchronous. On success the token id goes into stripeToken, which pay later
				 // sends. On error only the card button is re-enabled.
				 stripe.createCardToken(card,new ApiResultCallback<Token>() {
					 @Override
					 public void onSuccess(Token token) {
						 stripeToken = token.getId();
						 rl_stripePay.setEnabled(false);
					 }

					 @Override
					 public void onError(Exception e) {
						 rl_stripePay.setEnabled(true);
						 Log.i("Stripe", "-Exception-" + e);
					 }
				 });
				 Log.i("Stripe", "-else-" + card.getLast4());
				 // Marks the new-card path: isStripePaySaved false makes generateStripeOrder call
				 // pay(), which builds a PaymentMethod from the widget after the order is
				 // accepted.
				 already_confirmed = "0";
				 isStripePaySaved = false;
				 isUseSaved = "0";
				 insertStripeOrder();
			 	}
		 });

		 //process When switch is turned On
		 cbRemember.setOnCheckedChangeListener((buttonView, isChecked) -> {
			 // Stored as the string "1" or "0" because pay sends it unchanged as "save_card".
			 if (isChecked) {
				 isRemember = "1";
			 } else {
				 isRemember = "0";
			 }
			 Log.d("BRX", "cbRemember: " + isRemember);
		 });

		 //Process When Payment Via Save Saved Card
		 rl_stripePayViaSaved.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 hideSoftKeyboard();
				 already_confirmed = "1";
				 showLoading("", "Please Wait...");
				 isStripePaySaved = true;
				 isUseSaved = "1";
				 insertStripeOrder();
			 }
		 });

		return view;
	}
	
	
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

		// Copies the arguments into fields. With no arguments every fetched field keeps its
		// default and fetchedItems stays an empty list.
		if (getArguments() != null) {

			fetchedItems = getArguments().getParcelableArrayList(ALLITEMTAG);
			fetchedInstruction = getArguments().getString(INSTRTEXT);
			fetchedOrderType = getArguments().getString(ORDTYPETAG);
			Log.d(TAG, "Fetched fetchedOrderType Text is: "+fetchedOrderType);

			// Drops the first character of a non-empty charge; for example "£2.50" becomes "2.50".
			// An empty or null value is kept as it is.
			if(getArguments().getString(DELCHRGTAG)!=null && !getArguments().getString(DELCHRGTAG).equals("")){

				fetchedDeliveryCharge = getArguments().getString(DELCHRGTAG).substring(1);
			}else {
				fetchedDeliveryCharge = getArguments().getString(DELCHRGTAG);
			}

			Log.d(TAG, "Fetched fetchedDeliveryCharge Text is: "+fetchedDeliveryCharge);

			fetchedDeliveryTime = getArguments().getString(DELTIMETAG);
			Log.d(TAG, "Fetched fetchedDeliveryTime Text is: "+fetchedDeliveryTime);
			fetchedCollectionTime= getArguments().getString(COLTIMETAG);
			Log.d(TAG, "Fetched fetchedColleTAGionTime Text is: "+fetchedCollectionTime);
			fetchedAddress1 = getArguments().getString(AppConstant.ADDR1TAG);
			Log.d(TAG, "Fetched fetchedAddress1 Text is: "+fetchedAddress1);
			fetchedAddress2 = getArguments().getString(AppConstant.ADDR2TAG);
			Log.d(TAG, "Fetched fetchedAddress2 Text is: "+fetchedAddress2);
			fetchedAddress3 = getArguments().getString(AppConstant.ADDR3TAG);
			Log.d(TAG, "Fetched fetchedAddress3 Text is: "+fetchedAddress3);
			fetchedAddress4 = getArguments().getString(AppConstant.ADDR4TAG);
			Log.d(TAG, "Fetched fetchedAddress4 Text is: "+fetchedAddress4);

			fetchedFName = getArguments().getString(FNAMETAG);
			Log.d(TAG, "Fetched fetchedAddress Text is: "+fetchedFName);
			fetchedLName = getArguments().getString(LNAMETAG);
			Log.d(TAG, "Fetched fetchedAddress Text is: "+fetchedLName);
			fetchedEmail = getArguments().getString(EMAILTAG);
			Log.d(TAG, "Fetched fetchedAddress Text is: "+fetchedEmail);
			fetchedCellNo = getArguments().getString(CELLTAG);
			Log.d(TAG, "Fetched fetchedAddress Text is: "+fetchedCellNo);
			fetchedPaymentMethod = getArguments().getString(PAYMETHODTAG);
			Log.d(TAG, "Fetched fetchedPaymentMethod Text is: "+fetchedPaymentMethod);
			// getDouble yields 0.0 when the key is absent. For 12.5, tAmount is "12.5", which pay
			// sends as price, and the button shows "£12.50 PAY NOW" through the "#0.00" format.
			fetchedTotalPayment = getArguments().getDouble(PAYTAG);
			tAmount = String.valueOf(fetchedTotalPayment);

			DecimalFormat decimalFormat = new DecimalFormat("#0.00");
			btn.setText("\u00a3"+decimalFormat.format(Double.parseDouble(tAmount)) + " PAY NOW");


			fetchedCoupon = getArguments().getString(COUPANTAG);
			if(fetchedCoupon != null && fetchedCoupon.equals("")){
				fetchedCoupon = "";
			}
			Log.d(TAG, "Fetched fetchedAddress Text is: "+fetchedTotalPayment);

			fetchedDiscountValue = getArguments().getString(DISCOUNTTAG);
			Log.d(TAG, "Fetched fetchedDiscountValue Text is: "+fetchedDiscountValue);
			fetchedDiscountText = getArguments().getString(DISCOUNTTEXTTAG);
			Log.d(TAG, "Fetched fetchedDiscountText Text is: "+fetchedDiscountText);

			fetchedStripeToken = getArguments().getString(STRIPETOKEN);
			Log.d(TAG, "Fetched fetchedStripeToken Text is: "+fetchedStripeToken);
			fetchedRememberStatus = getArguments().getString(ISREMEMBER);
			Log.d(TAG, "Fetched fetchedRememberStatus Text is: "+fetchedRememberStatus);
			fetchedUseSavedStatus = getArguments().getString(ISUSEDSAVED);
			Log.d(TAG, "Fetched fetchedUseSavedStatus Text is: "+fetchedUseSavedStatus);
			
			Log.d(TAG, "Fetched Instruction Text is: "+fetchedInstruction);

			// These fill the lower-case "Id" fields declared near the end of the class, not the
			// paymentMethodID and paymentIntentID fields that pay and PayCallback use.
			customer_id= getArguments().getString("customer_id");
			paymentMethodId = getArguments().getString("paymentMethodId");
			paymentIntentId = getArguments().getString("paymentIntentId");
			already_confirmed = getArguments().getString("already_confirmed");

			if(!fetchedItems.isEmpty()){

				int itemCount = fetchedItems.size();
				Log.d(TAG, "Length of Fetched Contents is: "+itemCount);

				String ids[] = new String[itemCount];

				for(int i = 0; i<itemCount; i++){

					ids[i] = fetchedItems.get(i).menu_id;
					Log.d(TAG, "Item IDs sending are: "+ids[i]);
				}
			}
		}
    }

	 /**
	  * Posts the email as a form field and reads "showcard" and "last4" from the JSON answer. Only
	  * the string "true" shows the saved-card button with the last four digits; any other value
	  * hides it and the "OR" label.
	  */
	 private void checkForSavedCard(final String email) {
		 final ProgressDialog thisTempProgress = new ProgressDialog(mContext);
		 thisTempProgress.setMessage("Connecting to Stripe");
		 thisTempProgress.setCancelable(false);
		 thisTempProgress.show();

		 StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, Frag_Stripe.SAVED_CARD_URL, new Response.Listener<String>() {
			 @Override
			 public void onResponse(String response) {
				 Log.d("BRX", "SAVED_CARD_URL JSON Response: " + response);
				 try {
					 // The dialog is cancelled before parsing, so a missing key, which makes
					 // getString throw and land in the catch below, cannot leave it open.
					 thisTempProgress.cancel();
					 JSONObject mainObject = new JSONObject(response);

					 Log.i("STRIPE_PAYMENT", "CARD DATA:" + mainObject);

					 String showcard = mainObject.getString("showcard");
					 String last4 = mainObject.getString("last4");

					 if (showcard.equals("true")) {
						 // Only a starting value: each pay button sets isUseSaved again before the
						 // order is sent.
						 isUseSaved = "1";
						 rl_stripePayViaSaved.setVisibility(View.VISIBLE);
						 btnSC.setText("PAY WITH SAVED CARD ****" + last4);

					 } else {
						 isUseSaved = "0";
						 rl_stripePayViaSaved.setVisibility(View.GONE);
						 txtOR.setVisibility(View.GONE);
					 }
				 } catch (Exception ex) {
					 ex.printStackTrace();
				 }
			 }
		 }, new Response.ErrorListener() {
			 @Override
			 public void onErrorResponse(VolleyError error) {
				 thisTempProgress.cancel();
				 if (error instanceof NoConnectionError) {
					 // no feedback is shown for connection errors
				 }
			 }
		 }) {
			 @Override
			 protected Map<String, String> getParams() throws AuthFailureError {
				 Map<String, String> params = new HashMap<>();
				 params.put("email", email);
				 return params;
			 }
		 };
		 // 60-second timeout and zero retries, so a slow POST is never sent a second time.
		 stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		 // Builds a new request queue for this call instead of using the shared one from
		 // VolleyApplication.
		 RequestQueue requestQueue = Volley.newRequestQueue(mContext);
		 requestQueue.add(stringRequest);
	 }

	
	/**
	 * Posts the order as form fields to book_stripe_order, adding the restaurant name and email
	 * kept in preferences. Only a "200"/"Success" answer goes on to payment. Any other code, an
	 * unparseable answer or a network error goes to gotoFinalPhase with isStripeSuccess false.
	 */
	public void generateStripeOrder(final String fname, final String lname, final String email, final  String phone, String orderdate,
									final String orderType, final String deliveryTime, final String collectionTime, final String instructions,
									final String address1, final String address2, final String city, final String postalcode,
									final ArrayList<MenuItem> fetchedItemsData, final double totalPayment, final String discountIfAny,
									final String paymenttype, final String discountText, final String couponCode, final String stripeTokenId,
									final String isRemember, final String isUseSaved, final String deliveryCharge,
									final String customer_id, final String paymentMethodId, final String paymentIntentId,
									final String already_confirmed){

		final String rest_name= sp.getData(RESTNAMEKEY);
		final String rest_email= sp.getData(RESTEMAILKEY);

		Log.e("BRX@@@", "fname: "+fname);
		Log.e("BRX@@@", "lname: "+lname);
		Log.e("BRX@@@", "email: "+email);
		Log.e("BRX@@@", "phone: "+phone);
		Log.e("BRX@@@", "orderType: "+orderType);
		Log.e("BRX@@@", "address1: "+address1);
		Log.e("BRX@@@", "address2: "+address2);
		Log.e("BRX@@@", "city: "+city);
		Log.e("BRX@@@", "postalcode: "+postalcode);
		Log.e("BRX@@@", "instructions: "+instructions);
		Log.e("BRX@@@", "rest_email: "+rest_email);
		Log.e("BRX@@@", "rest_name: "+rest_name);
		Log.e("BRX@@@", "totalPayment: "+totalPayment);
		Log.e("BRX@@@", "dicountifAny: "+discountIfAny);
		Log.e("BRX@@@", "paymenttype: "+paymenttype);
		Log.e("BRX@@@", "collectionTime: "+collectionTime);
		Log.e("BRX@@@", "orderType: "+orderType);
		Log.e("BRX@@@", "couponCode: "+couponCode);
		Log.e("BRX@@@", "isRemember: "+isRemember);
		Log.e("BRX@@@", "isUseSaved: "+isUseSaved);
		Log.e("BRX@@@", "deliveryCharge: "+deliveryCharge);
		Log.e("BRX@@@", "customer_id: "+customer_id);

		final FragmentActivity activity = getActivity();

		final ProgressDialog loading;
		loading = new ProgressDialog(activity);
		loading.setTitle("Placing your Order");
		loading.setMessage("Please Wait..");
		loading.setCancelable(false);
		loading.show();

		Log.i("BRX", "Sending table data to Server");
		String url = AppConstant.base_URL+base.book_stripe_order;
		Log.e("BRX","Resturant Url"+url);

		Response.Listener<String> listener = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.e("Response",response);
				Log.e("BRX","Resturant Url"+url);
				try {

					// Set on every answer that arrives, before the answer is parsed.
					MainHomeAct.backPress = 1;
					Log.i("Url Order:",url);
					Log.i("Resturant Name:",rest_name);
					JSONObject jsonObject = new JSONObject(response);
					Log.e("BRX","Parsed JSON Response is: "+jsonObject.toString());
					String code = jsonObject.getString("code");
					String message = jsonObject.getString("message");
					// Read before the code is checked, so the later payment steps and every branch
					// below receive this order number. A missing key throws JSONException, the
					// catch runs, and OrderNumber keeps its earlier value.
					OrderNumber = jsonObject.getString("Order_Number");
					Log.i("BRXResponse response =>", response);
					Log.i("BRXResponse code =>", code);
					Log.i("BRXResponse message=>", message);
					Log.i("BRXResponse orderNo =>", OrderNumber);
					loading.hide();

					if (code.equals("200") && message.equals("Success")) {

						// isStripePaySaved was set by whichever pay button started this order.
						if(isStripePaySaved){
							pay(null, null);
						}else{
							pay();
						}
						Log.e("BRX", "isStripePaySaved:" + isStripePaySaved);
						Log.e("BRX", "Success!");

					}else if(code.equals("201")) {
						Log.e("BRX", "code: " + code);
						loading.hide();
						gotoFinalPhase("2", customer_id, paymentIntentId, paymentIntentId, already_confirmed, false, OrderNumber);
						Log.e("BRX","Info Not Saved -> code 201");
					}else if(code.equals("100")){
						loading.hide();
						Log.e("BRX","Info Not Saved -> code 100");
						gotoFinalPhase("2", customer_id, paymentMethodId, paymentIntentId, already_confirmed, false, OrderNumber);
					}else {
						loading.hide();
						Log.e("BRX","Info Not Saved -> else");
						gotoFinalPhase("2", customer_id, paymentMethodId, paymentIntentId, already_confirmed, false, OrderNumber);
					}

				} catch (JSONException e) {

					loading.hide();
					e.printStackTrace();
					gotoFinalPhase("2", customer_id, paymentMethodId, paymentIntentId, already_confirmed, false, OrderNumber);
					Log.e("BRX","Info Not Saved -> JSON Exception");
				}
			}
		};

		Response.ErrorListener errorResponseListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				loading.hide();
				gotoFinalPhase("2", customer_id, paymentMethodId, paymentIntentId, already_confirmed, false, OrderNumber);
				Log.e("BRX","Info Not Saved -> Error Response");
				Log.e("BRX","Error During Saving: "+error.toString());
			}
		};

		// Volley calls getParams when it builds the request body, so the final arguments captured
		// here, and the fetchedItems field, are read at that moment.
		StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, url, listener, errorResponseListener){
			@Override
			protected Map<String, String> getParams() {

				String dumsArray[] = new String[fetchedItems.size()];
				Map<String, String> params = new HashMap<String, String>();

				String allItems = "";

				// The names here are the server's form fields; "deliverymethod" repeats orderType
				// under a second name.
				params.put("fname",fname);
				params.put("lname", lname);
				params.put("email", email);
				params.put("phone", phone);
				params.put("orderType", orderType);
				params.put("addressline1", address1);
				params.put("addressline2", address2);
				params.put("city", city);
				params.put("postalcode", postalcode);
				params.put("instructions", instructions);
				params.put("admin_email", rest_email);
				params.put("rest_name", rest_name);
				params.put("total_price", String.valueOf(totalPayment));
				params.put("discount", discountIfAny);
				params.put("payment_type", paymenttype);
				params.put("collectionTime", collectionTime);
				params.put("deliverymethod", orderType);
				params.put("coupon", couponCode);

				params.put("save_card", isRemember);
				params.put("use_save_card", isUseSaved);
				params.put("deliveryCharge",deliveryCharge);
				params.put("customer_id",customer_id);

				// Builds "dishes" as each item's string joined with "_". For example, item 5 with
				// no extras and occurrence 2, followed by item 7 with count 1 and extras 3 and 9,
				// gives "5,2,(-1)_7,1,(3, 9)". The list must contain at least one item, or dishes
				// is left out.
				if (!fetchedItemsData.isEmpty()) {
					Log.i("SendDishesTAG","Size of Sending Items is: "+fetchedItemsData.size());
					ArrayList<String> linksToOrder= new ArrayList<>();

					Log.i("BRX","Occura is: "+ getCompleteString(fetchedItemsData, 0)+fetchedItemsData.get(0).menu_occurence+",(-1)");
					// Index 0 comes from fetchedItems and the rest from fetchedItemsData.
					// insertStripeOrder passes shownItems, which holds the same items in the same
					// order when every extrabind is 0 or 1.
					linksToOrder.add( getCompleteString(fetchedItems, 0));
					allItems = getCompleteString(fetchedItems, 0);

					for(int i = 1; i< fetchedItemsData.size(); i++){
						Log.d("SendDishesTAG","Sending ID of Item is: "+fetchedItemsData.get(i).menu_id);
						Log.d("BRX","Complete String returned is: _"+getCompleteString(fetchedItems, i));

						if(fetchedItemsData.get(i).extrabind != 1){
							linksToOrder.add("_"+ getCompleteString(fetchedItemsData, i));
						}else{
							linksToOrder.add("_"+ getCompleteString(fetchedItemsData, i));
						}

						Log.i("SendDishesTAG","Second Last Item is: "+ (fetchedItemsData.size()-1));
					}

					if(!linksToOrder.isEmpty()){
						// Starts at 1 because allItems already holds the first entry, and each
						// later entry carries its own "_" prefix.
						for(int i = 1; i<linksToOrder.size(); i++){
							Log.d("BRX","Values are: "+ linksToOrder.get(i));
							allItems+= linksToOrder.get(i);
						}
						Log.e("BRX","All Dums are: "+ allItems);
						params.put("dishes", allItems);
						Log.e("BRX", "allItems: " + allItems);
					}
				}
				// rest_id and deliveryTime are sent even when the item list is empty.
				params.put("rest_id", AppConstant.restaurantID);
				params.put("deliveryTime",deliveryTime);
				Log.e("BRX", "params: " + params.toString());

				return  params;
			}
		};

		stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		// Uses the app-wide Volley queue; the 60-second, no-retry policy above keeps the order
		// POST from being sent twice.
		VolleyApplication.getInstance().getRequestQueue().add(stringRequest);
	}
	
	
	/**
	 * Encodes one item for the dishes field. extrabind 1 gives "menu_id,count,(ids)"; for example,
	 * id 12, count 2 and extras 4 and 8 give "12,2,(4, 8)". extrabind 0 gives
	 * "menu_id,menu_occurence,(-1)". Any other value returns null.
	 */
	public String getCompleteString(ArrayList<MenuItem> thisArray, int position){

		//Here we check if it's an item which has Extras Alloted!
		String completedStr = null;

		if(thisArray.get(position).extrabind==1){

			Log.i("BRX", "This is item with Extras");

			ArrayList<String> extraItemsAppendedIds = new ArrayList<>();
			// With extrabind 1 there must be at least one selected extra, or get(0) throws
			// IndexOutOfBoundsException.
			extraItemsAppendedIds.add(thisArray.get(position).selectedExtrasAttached.get(0).exitem_id);
			String allExtraItems = thisArray.get(position).selectedExtrasAttached.get(0).exitem_id;

			for(int j=1 ; j<thisArray.get(position).selectedExtrasAttached.size(); j++){
				extraItemsAppendedIds.add(", "+thisArray.get(position).selectedExtrasAttached.get(j).exitem_id);
			}

			if(!extraItemsAppendedIds.isEmpty()){

				Log.e("BRX","Extra Items Size is: "+extraItemsAppendedIds.size() );

				// Starts at 1 because allExtraItems already begins with the first id; each later
				// entry brings its own ", " separator.
				for(int  d = 1; d<extraItemsAppendedIds.size(); d++){
					allExtraItems+= extraItemsAppendedIds.get(d);
				}
			}

			completedStr = thisArray.get(position).menu_id+","
					+thisArray.get(position).count+",("+allExtraItems+")";

		}else if(thisArray.get(position).extrabind==0){
			Log.i("BRX", "This item has NO Extras");
			Log.i("BRX", "Occurence is: "+thisArray.get(position).menu_occurence);
			completedStr = thisArray.get(position).menu_id+","
					+thisArray.get(position).menu_occurence+",(-1)";

			Log.e("BRX", "Single item showing: "+completedStr);
		}

		return  completedStr;
	}

	/**
	 * Empties both lists, then copies into shownItems, in their original order, only the items
	 * whose extrabind is 0 or 1.
	 */
	public void returnStringPatterened(ArrayList<MenuItem> thisArray){

		if(!shownItems.isEmpty()){
			shownItems.clear();
		}

		if(!distinctItems.isEmpty()){
			distinctItems.clear();
		}

		for(int i = 0; i< thisArray.size(); i++){

			//If it's a simple Fields item without Extras
			if(thisArray.get(i).extrabind==0) {

				shownItems.add(thisArray.get(i));

			}else if(thisArray.get(i).extrabind==1){
				//have extra fields!

				shownItems.add(thisArray.get(i));
			}
		}


		if(!distinctItems.isEmpty()){

			for(int j = 0; j<distinctItems.size(); j++){
				shownItems.add(distinctItems.get(j));
			}
		}
	}

	/**
	 * Rebuilds shownItems from fetchedItems, and when it is non-empty and the payment method is
	 * "2", sends the order with the argument fields. With no items, or any other method, nothing
	 * is sent.
	 */
	public void insertStripeOrder(){

		if(!fetchedItems.isEmpty()){

			int itemCount = fetchedItems.size();
			Log.d("BRX", "Length of Fetched Contents is: "+itemCount);

			String ids[] = new String[itemCount];

			for(int i = 0; i<itemCount; i++){

				ids[i] = fetchedItems.get(i).menu_id;
				Log.d("BRX", "Item IDs sending are: "+ids[i]);
			}
			returnStringPatterened(fetchedItems);

			Log.d("BRX", "theseIDs: "+shownItems.toString());

			if(shownItems!=null && !shownItems.isEmpty()){

				for(MenuItem menuItem : shownItems){
					Log.i("BRX", "Item name is: "+menuItem.menu_name+ " Occured: "+menuItem.menu_occurence);

					if(menuItem.extrabind==1){
						Log.d("BRX", "It has extra bind!");
					}else{
						Log.d("BRX", "It has No Extra bind!");
					}
				}

				// Set to a fixed string here, replacing the value from the arguments; PayCallback
				// may later take customer_id from the server's answer.
				customer_id = "cus_PLACEHOLDER";
				
				// A null payment method from the arguments makes equals throw NullPointerException
				// here.
				if(fetchedPaymentMethod.equals("2")){
					// fetchedRememberStatus and fetchedUseSavedStatus come from the arguments and
					// go to the order endpoint, while pay sends the live isRemember and isUseSaved
					// values.
					generateStripeOrder(fetchedFName,  fetchedLName,  fetchedEmail,  fetchedCellNo,  "2016-05-01",
							fetchedOrderType, fetchedDeliveryTime, fetchedCollectionTime,
							fetchedInstruction, fetchedAddress1,  fetchedAddress2,  fetchedAddress3,
							fetchedAddress4,  shownItems,  fetchedTotalPayment,
							fetchedDiscountValue,  fetchedPaymentMethod,  fetchedDiscountText,
							fetchedCoupon, fetchedStripeToken, fetchedRememberStatus, fetchedUseSavedStatus, fetchedDeliveryCharge,
							customer_id, paymentMethodID, paymentIntentID, already_confirmed );
				}

			}
		}
	}


	/**
	 * Receives the outcome of Stripe's extra authentication, which onActivityResult forwards. The
	 * weak reference lets a destroyed fragment be skipped. Succeeded, RequiresPaymentMethod and
	 * RequiresConfirmation are each handled; any other status does nothing.
	 */
	private final class PaymentResultCallback
			implements ApiResultCallback<PaymentIntentResult> {
		private final WeakReference<Frag_Stripe> fragmentRef;

		PaymentResultCallback(@NonNull Frag_Stripe fragment) {
			fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void onSuccess(@NonNull PaymentIntentResult result) {
			final Frag_Stripe stripe_frag = fragmentRef.get();
			if (stripe_frag == null) {
				return;
			}

			final PaymentIntent paymentIntent = result.getIntent();
			final StripeIntent.Status status = paymentIntent.getStatus();
			if (status == StripeIntent.Status.Succeeded) {
				// Payment completed successfully
				final Gson gson = new GsonBuilder().setPrettyPrinting().create();
				// paymentSucceeded true means the dialog gets no OK button, and the pay buttons
				// and loading dialog stay as they are.
				stripe_frag.getActivity().runOnUiThread(() ->
						stripe_frag.displayAlert("Payment completed",
								gson.toJson(paymentIntent), true));
			} else if (status == StripeIntent.Status.RequiresPaymentMethod) {
				// Payment failed – allow retrying using a different payment method
				stripe_frag.getActivity().runOnUiThread(() -> {

					// Shows the Stripe error message when one exists, otherwise "Unknown error",
					// and displayAlert then re-enables both pay buttons.
					final PaymentIntent.Error lastPaymentError = paymentIntent.getLastPaymentError();
					final String errorMessage;
					if (lastPaymentError != null && lastPaymentError.getMessage() != null) {
						errorMessage = lastPaymentError.getMessage();
					} else {
						errorMessage = "Unknown error";
					}

					stripe_frag.displayAlert("Payment failed", errorMessage, false);
				});
			}
			else if(status == StripeIntent.Status.RequiresConfirmation){
				Log.i("BRX", "status: "+ status);
				Log.w("BRX", "stripeToken: "+ stripeToken);
				Log.w("BRX", "isRemember: "+ isRemember);
				Log.w("BRX", "isUseSaved: "+ isUseSaved);
				Log.w("BRX", "customer_id: "+ customer_id);
				Log.w("BRX", "paymentMethodID: "+ paymentMethodID);
				Log.w("BRX", "paymentIntentID: "+ paymentIntentID);
				Log.w("BRX", "already_confirmed: "+ already_confirmed);

				// Sends "false" here, whereas PayCallback sends "true" when the server reported no
				// further action, so the confirm endpoint can tell the two paths apart.
				already_confirmed = "false";
				stripe_frag.confirmPaymentAPI(paymentMethodID, paymentIntentID, userEmail, already_confirmed, customer_id, OrderNumber);
				try{
					Log.d("BRX", "== stripeTokenCallback 1 ==");
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}

		@Override
		public void onError(@NonNull Exception e) {
			final Frag_Stripe stripe_frag = fragmentRef.get();
			if (stripe_frag == null) {
				return;
			}

			// Payment request failed – allow retrying using the same payment method
			stripe_frag.getActivity().runOnUiThread(() ->
					stripe_frag.displayAlert("Error", e.toString(), false));
		}
	}


	 /**
	  * Builds a PaymentMethod from the card widget and passes its id to pay(String, String). The
	  * widget returns null params when the card input is incomplete, and the method then returns
	  * before any request is made.
	  */
	 private void pay() {

		 showLoading("", "Processing...");
		 PaymentMethodCreateParams paymentMethodCreateParams = cardInputWidget.getPaymentMethodCreateParams();
		 if (paymentMethodCreateParams == null) {
			 return;
		 }
		 stripe.createPaymentMethod(paymentMethodCreateParams,
				 new ApiResultCallback<PaymentMethod>() {
					 @Override
					 public void onSuccess(PaymentMethod result) {
						 pay(result.id, null);
					 }

					 @Override
					 public void onError(Exception e) {
						 e.printStackTrace();
						 // On failure the loading dialog is hidden and no payment request is made.
						 hideLoading();
					 }
				 });
	 }

	 /**
	  * Builds the JSON for get_payment_intent. A non-null method id is recorded in paymentMethodID
	  * and sent together with stripeToken; null, the saved-card path, sends empty strings for
	  * both. The price is tAmount as text, for example "12.5".
	  */
	 private void pay(String paymentMethodId, String paymentIntentId) {

		 MediaType mediaType = MediaType.get("application/json");


		 JSONObject json = new JSONObject();
		 if (paymentMethodId != null) {
			 this.paymentMethodID = paymentMethodId;
			 try {
				 json.put("paymentMethodId", paymentMethodId);
				 json.put("price", tAmount);
				 json.put("email", userEmail);
				 json.put("stripeToken", stripeToken);
				 json.put("save_card", isRemember);
				 json.put("use_save_card", isUseSaved);
			 } catch (JSONException e) {
				 // ignored
			 }
		 } else {
			 try {
				 json.put("paymentMethodId", "");
				 json.put("price", tAmount);
				 json.put("email", userEmail);
				 json.put("stripeToken", "");
				 json.put("save_card", isRemember);
				 json.put("use_save_card", isUseSaved);
			 } catch (JSONException e) {
				 // ignored
			 }
		 }

		 Log.e("BRX", "isUseSaved: " + isUseSaved);
		 Log.e(">>>>>", ">>>>>>" + json.toString());
		 Log.e("BRX", "isRemember " + ">>>>>>" + isRemember);

		 RequestBody body = RequestBody.create(json.toString(), mediaType);
		 Request request = new Request.Builder()
				 .url(API_PAYMENT)
				 .post(body)
				 .build();
		 // enqueue returns at once, and PayCallback runs later on an OkHttp thread.
		 httpClient.newCall(request)
				 .enqueue(new PayCallback(this, stripe));

	 }


	 /**
	  * Parses the get_payment_intent answer as a flat map of strings and copies the known keys
	  * into the fragment's fields. An "error" value shows an alert. pi_response "true" with
	  * requiresAction "true" starts Stripe's authentication, and "true" with "false" calls
	  * confirmPaymentAPI directly. Any other combination does nothing further.
	  */
	 public final class PayCallback implements Callback {
		 private final WeakReference<Frag_Stripe> fragmentRef;
		 private final Stripe stripe;
		 /**
		  * A new PayCallback is made for each request, so error starts as null each time.
		  */
		 private String error;

		 private PayCallback(@NonNull Frag_Stripe fragment,
							 @NonNull Stripe stripe) {
			 fragmentRef = new WeakReference<>(fragment);
			 this.stripe = stripe;
		 }

		 @Override
		 public void onFailure(@NonNull Call call, @NonNull IOException e) {

			 hideLoading();
			 final Frag_Stripe stripe_frag = fragmentRef.get();

			 if (stripe_frag == null) {
				 return;
			 }

			 // Toasts must run on the main thread, and this callback runs on an OkHttp thread.
			 stripe_frag.getActivity().runOnUiThread(
					 () -> Toast.makeText(stripe_frag.getActivity(),
							 "Error: " + e.toString(), Toast.LENGTH_LONG).show()
			 );
		 }

		 @Override
		 public void onResponse(@NonNull Call call, @NonNull final okhttp3.Response response)
				 throws IOException {

			 final Frag_Stripe stripe_frag = fragmentRef.get();
			 if (stripe_frag == null) {
				 return;
			 }

			 if (!response.isSuccessful()) {
				 // Closes the unsuccessful response, since its body is never read.
				 response.close();
				 hideLoading();
				 stripe_frag.getActivity().runOnUiThread(
						 () -> Toast.makeText(stripe_frag.getActivity(),
								 "Error: " + response.toString(), Toast.LENGTH_LONG).show()
				 );
			 } else {
				 final Gson gson = new Gson();
				 // The type tells Gson to read the answer as a String-to-String map. A nested
				 // object or array makes parsing throw; the catch leaves the map empty.
				 final Type type = new TypeToken<Map<String, String>>() {
				 }.getType();

				 final ResponseBody responseBody = response.body();
				 Log.d("responseBody", ">>>>>>" + responseBody);
				 Map<String, String> responseMap = new HashMap<>();
				 if (responseBody != null) {
					 try {
						 // string() reads and closes the body, so the body can be read only once.
						 responseMap = gson.fromJson(responseBody.string(), type);
						 Log.d("responseMap", ">>>>>>" + responseMap);
					 } catch (Exception ex) {
						 ex.printStackTrace();
					 }
				 }

				 // Gson returns null for an empty body, which the null check covers. Keys that are
				 // absent keep the values from earlier calls in the fragment's fields.
				 if (responseMap != null) {
					 if (responseMap.containsKey("error")) {
						 error = responseMap.get("error");
					 }
					 if (responseMap.containsKey("clientSecret")) {
						 paymentIntentClientSecret = responseMap.get("clientSecret");
					 }
					 if (responseMap.containsKey("requiresAction")) {
						 requiresAction = responseMap.get("requiresAction");
					 }
					 if (responseMap.containsKey("paymentIntentId")) {
						 paymentIntentID = responseMap.get("paymentIntentId");
					 }
					 if (responseMap.containsKey("pi_response")) {
						 pi_response = responseMap.get("pi_response");
					 }
					 if (responseMap.containsKey("customer_id")) {
						 customer_id = responseMap.get("customer_id");
					 }
				 }

				 if (error != null) {
					 stripe_frag.displayAlert("Error", error, false);
				 } else if (pi_response != null) {
					 if ("true".equals(pi_response) && "true".equals(requiresAction)) {
						 // Use Stripe SDK to handle required 3D Secure
						 stripe_frag.getActivity().runOnUiThread(() ->
								 stripe.handleNextActionForPayment(
										 stripe_frag, paymentIntentClientSecret));
					 } else if ("true".equals(pi_response) && "false".equals(requiresAction)) {
						 Log.d("BRX", "stripeToken: " + stripeToken);
						 Log.d("BRX", "isRemember: " + isRemember);
						 Log.d("BRX", "isUseSaved: " + isUseSaved);
						 Log.d("BRX", "customer_id: " + customer_id);
						 Log.d("BRX", "paymentMethodID: " + paymentMethodID);
						 Log.d("BRX", "paymentIntentID: " + paymentIntentID);
						 Log.d("BRX", "already_confirmed: " + already_confirmed);
						 Log.d("BRX", "requiresAction: " + requiresAction);
						 // Tells confirmPayment that no authentication step took place, as opposed
						 // to the "false" sent from PaymentResultCallback.
						 already_confirmed = "true";
						 stripe_frag.confirmPaymentAPI(paymentMethodID, paymentIntentID, userEmail, already_confirmed, customer_id, OrderNumber);
						 try {
							 Log.d("BRX", "== stripeTokenCallback 1 ==");
						 } catch (Exception ex) {
							 ex.printStackTrace();
						 }
					 }
				 }
			 }
		 }
	 }

	 /**
	  * Posts the dialog to the main thread, so background callbacks can call it. On failure it
	  * adds an OK button, hides the loading dialog and re-enables both pay buttons. On success it
	  * changes none of these.
	  */
	 public void displayAlert(@NonNull String title, @Nullable String message, boolean paymentSucceeded) {

		 getActivity().runOnUiThread(() -> {
			 AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
					 .setTitle(title)
					 .setMessage(message);

			 Gson gson = new GsonBuilder().setPrettyPrinting().create();
			 if (!paymentSucceeded) {
				 builder.setPositiveButton("Ok", null);
				 hideLoading();
				 rl_stripePay.setEnabled(true);
				 rl_stripePayViaSaved.setEnabled(true);
			 }

			 AlertDialog dialog = builder.create();
			 dialog.show();
		 });

	 }
	
	
	 @Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
		 // The SDK takes only its own payment request codes, so other results passed here do not
		 // reach PaymentResultCallback.
		 stripe.onPaymentResult(requestCode, data,
				 new Frag_Stripe.PaymentResultCallback(this));

	 }
	 
	 /**
	  * Calls toggleSoftInput with the same flags as showSoftKeyboard, so each call flips the
	  * keyboard's current state rather than forcing it hidden.
	  */
	 public void hideSoftKeyboard(){
		 InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		 imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
	 }
	 public void showSoftKeyboard(){
		 InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		 imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
	 }

	 /**
	  * isStripePaySaved picks the pay branch in generateStripeOrder, OrderNumber holds the order
	  * endpoint's "Order_Number", and isUsedSaved is what the summary gets, separate from
	  * isUseSaved.
	  */
	 boolean isStripePaySaved = false;
	 public String sendCoupon = "";
	 private String isUsedSaved = "0";
	 String OrderNumber = "";
	 Fragment fragment = null;
	 /**
	  * Filled from the arguments in onViewCreated and passed to gotoFinalPhase on the paths where
	  * the order is not accepted.
	  */
	 public String paymentIntentId="", paymentMethodId="";

	 /*
	  * Sending Order to the final summary screen
	  * */

	 public void gotoFinalPhase(String fetchedPaymentMethod,
								String customer_id,
								String paymentMethodId,
								String paymentIntentID, String already_confirm, boolean isStripeSuccess, String orderNumber){

		 // The parameters named fetchedPaymentMethod and customer_id shadow the fields, so the
		 // summary gets the values the caller passes, "2" in every call here, while the other
		 // details come from the argument fields.
		 fragment = Frag_6FinalSumOrderOnline.newInstance(
				 shownItems,
				 fetchedOrderType,
				 fetchedDeliveryTime,
				 fetchedCollectionTime,
				 fetchedInstruction,
				 fetchedAddress1,
				 fetchedAddress2,
				 fetchedAddress3,
				 fetchedAddress4,
				 fetchedFName,
				 fetchedLName,
				 fetchedEmail,
				 fetchedCellNo,
				 fetchedPaymentMethod,
				 fetchedTotalPayment,
				 fetchedDiscountValue,
				 fetchedDiscountText,
				 sendCoupon,
				 stripeToken,
				 isRemember,
				 isUsedSaved,
				 fetchedDeliveryCharge,
				 customer_id,
				 paymentMethodId,
				 paymentIntentID,
				 already_confirm,
				 isStripeSuccess,
				 orderNumber
		 );

		 Log.i("BRX","fetchedDiscountText:"+fetchedDiscountText);
		 Log.i("BRX","fetchedTotalPayment:"+fetchedTotalPayment);
		 if(fragment!=null){
			 FragmentTransaction fragmentTransaction= getActivity().getSupportFragmentManager().beginTransaction();
			 fragmentTransaction.replace(R.id.content_frame,fragment);
			 fragmentTransaction.addToBackStack(null);
			 // commitAllowingStateLoss lets the switch go through even when a network callback
			 // arrives after the activity has saved its state, at the cost of the transaction not
			 // being kept across a restore.
			 fragmentTransaction.commitAllowingStateLoss();

		 }

	 }


	 /**
	  * Posts the payment ids, email, already_confirmed flag, customer id and order number as form
	  * fields. Only "200"/"Success" moves to the summary with isStripeSuccess true. Every other
	  * outcome just hides the loading dialog and logs, leaving the user on this screen.
	  */
	 public void confirmPaymentAPI(String paymentMethodId,
								   String paymentIntentId,
								   String email,
								   String already_confirmed,
								   String customer_id, String orderNumber){
		 Log.e("BRX=paymentMethodId", paymentMethodId);
		 Log.e("BRX=paymentIntentId", paymentIntentId);
		 Log.e("BRX=userEmail", userEmail);
		 Log.e("BRX=already_confirmed", already_confirmed);
		 Log.e("BRX=customer_id", customer_id);
		 Log.e("BRX=order_id", orderNumber);
		 String url = API_CONFIRM_PAYMENT;

		 Response.Listener<String> listener = response -> {
			 Log.e("Response", response);
			 Log.e("BRX", "API_CONFIRM_PAYMENT URL" + url);
			 try{

				 JSONObject jsonObject = new JSONObject(response);
				 Log.e("BRX", "Parsed JSON Response is: "+jsonObject.toString());
				 String code = jsonObject.getString("code");
				 String message = jsonObject.getString("message");
				 Log.i("BRXResponse response =>", response);
				 Log.i("BRXResponse code =>", code);
				 Log.i("BRXResponse message=>", message);

				 if (code.equals("200") && message.equals("Success")) {
					 Log.e("BRX", "Success!");
					 hideLoading();
					 // Sends OrderNumber, the field set by the order answer, to the summary.
					 gotoFinalPhase("2", customer_id, paymentIntentId, paymentIntentId, already_confirmed, true, OrderNumber);
				 }else if(code.equals("201")){
					 hideLoading();
					 Log.e("BRX", "code: "+code);
					 Log.e("BRX","Info Not Saved -> code 201");
				 }else if(code.equals("100")){
					 hideLoading();
					 Log.e("BRX","Info Not Saved -> code 100");
				 }else {
					 hideLoading();
					 Log.e("BRX","Info Not Saved -> else");
				 }

			 }catch (JSONException e){
				 hideLoading();
				 e.printStackTrace();
				 Log.e("BRX","Info Not Saved -> JSON Exception");
			 }
		 };

		 Response.ErrorListener errorResponseListener = error -> {
			 hideLoading();
			 Log.e("BRX","Info Not Saved -> Error Response");
			 Log.e("BRX","Error During Saving: "+error.toString());
		 };

		 StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, url, listener, errorResponseListener){
			 @Override
			 protected Map<String, String> getParams() {
				 Map<String, String> params = new HashMap<>();

				 params.put("paymentMethodId", paymentMethodId);
				 params.put("paymentIntentId",paymentIntentId );
				 params.put("email", userEmail);
				 params.put("already_confirmed",already_confirmed );
				 params.put("customer_id",customer_id );
				 params.put("order_id", orderNumber);
				 return  params;
			 }
		 };
		 // As with the order POST, no retries, so the confirmation is never resent after a
		 // timeout.
		 stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		 VolleyApplication.getInstance().getRequestQueue().add(stringRequest);
		}

	 /**
	  * Each call makes a new dialog and replaces the stored reference, so hideLoading can reach
	  * only the most recent one.
	  */
	 public void showLoading(String mTitle, String mMessage) {
		 progressDialog = new ProgressDialog(getActivity());
		 progressDialog.setTitle(mTitle);
		 progressDialog.setMessage(mMessage);
		 progressDialog.setCancelable(false);
		 progressDialog.show();
	 }

	 public void hideLoading() {
		 if (progressDialog != null && progressDialog.isShowing()) {
			 // isShowing is checked on the calling thread, and the hide is posted to the main
			 // thread, so OkHttp and Volley callbacks can both call this method.
			 getActivity().runOnUiThread(() -> progressDialog.hide());
		 }
	 }
}
