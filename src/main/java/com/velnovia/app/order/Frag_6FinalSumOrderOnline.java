/*
 * Shows a finished order's summary (items, subtotal, discount, charges and total) with a success
 * or failure notice, and posts the order to the server when needed. newInstance packs every order
 * detail into the arguments bundle and sets three static fields. onCreateView binds the views and
 * loads discount rules from shared preferences. onViewCreated then unpacks the bundle and calls
 * startLoadingonCreate, which rebuilds shownItems and either shows a stored order number, posts
 * the order through generateOrder or shows a failure notice, followed by showDetailsofItems, which
 * prices the items through showPrice. The POST methods turn the item list into one dishes string
 * via getCompleteString and report the server's reply on the same result card, while the back key,
 * handled in onResume, swaps in the home fragment.
 */
package com.velnovia.app.order;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.velnovia.app.AppConstant;
import com.velnovia.app.R;
import com.velnovia.app.Singleton;
import com.velnovia.app.VolleyApplication;
import com.velnovia.app.activity.MainHomeAct;
import com.velnovia.app.adapter.CustomOrderDetailAdapter;
import com.velnovia.app.fragment.HomeFragment;
import com.velnovia.app.model.MenuItem;
import com.velnovia.app.stripe.CheckViewAni;
import com.velnovia.app.utils.CustomSharedPrefrence;
import com.google.android.material.snackbar.Snackbar;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order details and view references are plain fields. Most are filled in onCreateView and
 * onViewCreated, so methods that read them, such as showPrice and startLoadingonCreate, must only
 * run after both.
 */
public class Frag_6FinalSumOrderOnline extends Fragment {

	/**
	 * Set in onViewCreated to the device's current time and used only to build the displayed date.
	 */
	public Calendar myCalendar;

	Button startOrderAg;
	TextView dateTimeDisplay;
	TextView requestDisplay;
	TextView delAddressDisp;
	TextView completeDetails;
	TextView deliveryChargeTxt;
	TextView serviceChargeTxt;
	TextView subtotalDisp;
	TextView tv_header;
	Toolbar toolbar;

	ListView allitems;
	TextView discountTxt;
	TextView totalPrice;
	TextView totalPriceValue;
	/**
	 * onCreateView only logs this value. The displayed total comes from fetchedTotalPayment
	 * instead.
	 */
	public static double totalPaymentFinal;
	TextView requestDisp;
	TextView completeInfoDisp;
	TextView tv_orderNumber,tv_notify;

	/**
	 * The result card. Every reply and error path makes it visible, and only the success paths
	 * also show the check view.
	 */
	RelativeLayout successLayout,deliverychargeLayout,servicechargeLayout;

	/**
	 * Preference store fetched in onCreateView. showPrice and both POST methods read through it,
	 * so they need onCreateView to have run first.
	 */
	CustomSharedPrefrence sp;

	/**
	 * Copies of the argument values, filled in onViewCreated and passed on to generateOrder.
	 */
	public String fetchedOrderType, fetchedDeliveryTime, fetchedCollectionTime,
					fetchedAddress1, fetchedAddress2, fetchedAddress3, fetchedAddress4;
	public String fetchedFName, fetchedLName, fetchedEmail, fetchedCellNo,fetchedDeliveryCharge;
	public String fetchedPaymentMethod;
	/**
	 * Read from PAYTAG. Both total rows display it and generateOrder posts it as total_price,
	 * whatever showPrice computes.
	 */
	public double fetchedTotalPayment;
	public String fetchedDiscountValue;

	public String fetchedDiscountText;
	public String fetchedStripeToken;
	public String fetchedRememberStatus;
	public String fetchedUseSavedStatus;
	public String fetchedInstruction;

	/**
	 * Keys under which newInstance stores and onViewCreated reads each order detail. Changing a
	 * key in one place needs the same change in the other.
	 */
	public static String FNAMETAG = "firstName";
	public static String LNAMETAG = "lastName";
	public static String EMAILTAG = "email";
	public static String CELLTAG = "cellno";
	public static String COLTIMETAG = "collectionTime";

	public static String ORDTYPETAG = "ordertype";
	public static String DELCHRGTAG = "deliveryCharge";
	public static String DELTIMETAG = "deliveryTime";
	public static String ALLITEMTAG = "allItems";
	public static String ADDRTAG = "address";
	public static String PAYMETHODTAG = "paymetnType";
	public static String COUPANTAG = "CoupanCodeTag";
	public static String PAYTAG = "completePayment";
	public static String INSTRTEXT = "instrText";
	public static String DISCOUNTTAG = "discountIfAny";
	public static String DISCOUNTTEXTTAG = "discountIfAnyText";

	/**
	 * The saved-card flags reach the server only through generateStripeOrder's save_card and
	 * use_save_card fields.
	 */
	public static String STRIPETOKEN = "stripeToken";
	public static String ISREMEMBER = "save_card";
	public static String ISUSEDSAVED = "use_save_card";

	/*
	 * Text Views for Displaying Info
	 */
	TextView spInstr;
	TextView specialInstr;
	/**
	 * startLoadingonCreate reads this flag to choose between the success and failure paths.
	 */
	static boolean isSuccess;
	/**
	 * Animated tick, made visible and started with check() only on the success paths.
	 */
	CheckViewAni check;
	/**
	 * Shown as the order number when the payment method is "2". generateStripeOrder also
	 * overwrites it with the server's Order_Number.
	 */
	static String orderNo ="";

	/**
	 * Discount percentages and minimum order values for delivery and collection, read as strings
	 * from preferences in onCreateView. showPrice parses them with Double.parseDouble, so they
	 * must hold numbers.
	 */
	public String delDisc, delMin, colDisc, colMin;
	/**
	 * Written by showPrice: the collection discount rounded to two places, or "0" when no discount
	 * applies.
	 */
	public String discountifExist;
	public String discountifExistText;
	public String fetchedCoupon;
	/**
	 * The total showPrice computes, rounded to two decimal places, or 0 when the subtotal is 0.
	 */
	public double totalPricetoSend;

	/**
	 * Preference keys. The restaurant name and email go into each order body, and the other four
	 * feed the discount rules in showPrice.
	 */
	public String RESTNAMEKEY = "RestName";
	public String RESTEMAILKEY = "RestEmail";
	public String DELMINORDERKEY = "DelMinOrder";
	public String DELDISCKEY = "DelDiscount";
	public String COLMINORDERKEY = "ColMinOrder";
	public String COLDISCKEY = "ColDiscount";

	public String ct = "CT-6FinalSumOO";

	/**
	 * Starts empty and is replaced in onViewCreated by the list from the arguments. If the bundle
	 * is absent it stays empty, and no items are priced or sent.
	 */
	ArrayList<MenuItem> fetchedItems = new ArrayList<>();

	/**
	 * Builds the fragment with every order detail in its arguments bundle. Address parts go under
	 * the shared AppConstant keys ADDR1TAG to ADDR4TAG, with city and postalcode in the third and
	 * fourth slots. A null totalPayment would throw a NullPointerException when unboxed into the
	 * static double.
	 */
	public static Frag_6FinalSumOrderOnline newInstance(ArrayList<MenuItem> allSelectedItems, String orderType,
														String delivTime, String collTime, String instructionText,
														String address1, String address2, String city, String postalcode,
														String fName, String lName, String emailName, String cellName,
														String paymentType, Double totalPayment, String discountIfAny,
														String discountText, String coupanCode, String stripeToken,
														String isRemember, String isUseSaved, String delCharge,
														String customer_id, String paymentMethodId, String paymentIntentId,
														String already_confirmed,boolean success, String orderNumber) {
		// These three are static, so they belong to the class, not to the instance built below.
		// The latest newInstance call sets them for every instance. The total also goes into the
		// arguments bundle, which onViewCreated reads it back from.
		orderNo = orderNumber;
		isSuccess = success;
		totalPaymentFinal = totalPayment;

		Frag_6FinalSumOrderOnline fragment = new Frag_6FinalSumOrderOnline();
		Bundle args = new Bundle();

		// This call compiles only because MenuItem is Parcelable. onViewCreated reads the list
		// back under the same key.
		args.putParcelableArrayList(ALLITEMTAG, allSelectedItems);
		args.putString(ORDTYPETAG, orderType);
		args.putString(DELCHRGTAG, delCharge);
		args.putString(DELTIMETAG, delivTime);
		args.putString(COLTIMETAG, collTime);
		args.putString(INSTRTEXT, instructionText);
		args.putString(AppConstant.ADDR1TAG, address1);
		args.putString(AppConstant.ADDR2TAG, address2);
		args.putString(AppConstant.ADDR3TAG, city);
		args.putString(AppConstant.ADDR4TAG, postalcode);
		args.putString(FNAMETAG, fName);
		args.putString(LNAMETAG, lName);
		args.putString(EMAILTAG, emailName);
		args.putString(CELLTAG, cellName);

		args.putString(PAYMETHODTAG, paymentType);
		args.putDouble(PAYTAG, totalPayment);
		args.putString(DISCOUNTTAG, discountIfAny);
		args.putString(DISCOUNTTEXTTAG, discountText);
		args.putString(COUPANTAG, coupanCode);
		args.putString(STRIPETOKEN, stripeToken);
		// These four use literal keys. onViewCreated reads them back with the same strings into
		// the private fields that generateOrder posts.
		args.putString("customer_id", customer_id);
        args.putString("paymentMethodId", paymentMethodId);
        args.putString("paymentIntentId", paymentIntentId);
        args.putString("already_confirmed", already_confirmed);
		args.putString(ISREMEMBER, isRemember);
		args.putString(ISUSEDSAVED, isUseSaved);

		fragment.setArguments(args);

		return fragment;

	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Replaced wholesale by showDetailsofItems and refreshStates rather than updated in place.
	 * Each new adapter wraps the shared shownItems list.
	 */
	CustomOrderDetailAdapter adapter1;

	/**
	 * Binds every view field that later methods write to and loads preference values. showPrice
	 * and startLoadingonCreate dereference these fields, so the layout must contain each ID used
	 * here.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_finalsum_order_online, container,
				false);

		dateTimeDisplay = (TextView) v.findViewById(R.id.dateTimeDisplay);
		requestDisplay = (TextView) v.findViewById(R.id.requestDisplay);
		tv_orderNumber = (TextView) v.findViewById(R.id.tv_orderNumber);
		successLayout = (RelativeLayout) v.findViewById(R.id.successLayout);
		deliverychargeLayout = (RelativeLayout) v.findViewById(R.id.deliverychargeLayout);
		check = (CheckViewAni) v.findViewById(R.id.check);
		tv_notify = (TextView) v.findViewById(R.id.tv_notify);
		serviceChargeTxt = (TextView) v
				.findViewById(R.id.serviceChargeTxt);
		allitems = (ListView) v.findViewById(R.id.allitems);

		discountTxt = (TextView) v.findViewById(R.id.discountTxt);
		subtotalDisp = (TextView) v.findViewById(R.id.subtotalDisp);

		deliveryChargeTxt = (TextView) v
				.findViewById(R.id.deliveryChargeTxt);

		totalPrice = (TextView) v.findViewById(R.id.totalPrice);
		totalPriceValue = (TextView) v.findViewById(R.id.tv_totalPrice);
		Log.i(" ", "Total Amount On Email " + totalPaymentFinal);
		snackbarCoordinatorLayout = (CoordinatorLayout) v
				.findViewById(R.id.snackbar4);

		// Preferences must be loaded here, before onViewCreated, because showPrice reads the
		// delivery price and discount rules through sp.
		sp = CustomSharedPrefrence.getInstance(getActivity());
		// The service charge is shown exactly as stored, with a pound sign in front and no number
		// formatting.
		serviceChargeTxt.setText("\u00A3"+sp.getData("service_charge"));
		delDisc = sp.getData(DELDISCKEY);
		colDisc = sp.getData(COLDISCKEY);

		delMin = sp.getData(DELMINORDERKEY);
		colMin = sp.getData(COLMINORDERKEY);

		// shownItems is still empty at this point. startLoadingonCreate and showDetailsofItems
		// fill it later in onViewCreated.
		adapter1 = new CustomOrderDetailAdapter(getActivity(), shownItems,
				Frag_6FinalSumOrderOnline.this, "finalSummary");
		allitems.setAdapter(adapter1);

		// The toolbar belongs to the host activity, so the activity layout must contain
		// R.id.toolbar with an R.id.tv_header inside. The header is blanked for this screen.
		toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
		tv_header= (TextView) toolbar.findViewById(R.id.tv_header);
		tv_header.setText("");

		return v;
	}

	/**
	 * Everything here writes to views bound in onCreateView. startLoadingonCreate and
	 * showDetailsofItems both rebuild shownItems from fetchedItems, so the list finally displayed
	 * is the one showDetailsofItems builds.
	 */
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Check if Bundle with Fetched Arguments is not null
		if (getArguments() != null) {

			// getParcelableArrayList returns null when the key is absent, and the isEmpty checks
			// below would then throw. The ALLITEMTAG entry from newInstance is therefore required.
			fetchedItems = getArguments().getParcelableArrayList(ALLITEMTAG);

			fetchedInstruction = getArguments().getString(INSTRTEXT);

			fetchedOrderType = getArguments().getString(ORDTYPETAG);
			Log.d(ct, "Fetched fetchedOrderType Text is: " + fetchedOrderType);

			// A non-empty charge loses its first character. With a leading currency sign, for
			// example, "£2.50" becomes "2.50". An empty string is kept as it is, and an absent key
			// leaves fetchedDeliveryCharge null.
			if (getArguments().getString(DELCHRGTAG) != null) {
				if (!getArguments().getString(DELCHRGTAG).equals("")) {
					fetchedDeliveryCharge = getArguments().getString(DELCHRGTAG)
							.substring(1);
				} else {
					fetchedDeliveryCharge = getArguments().getString(
							DELCHRGTAG);
				}
			}

			Log.d(ct, "Fetched fetchedDeliveryCharge Text is: "
					+ fetchedDeliveryCharge);
			fetchedDeliveryTime = getArguments().getString(DELTIMETAG);
			Log.d(ct, "Fetched fetchedDeliveryTime Text is: "
					+ fetchedDeliveryTime);
			fetchedCollectionTime = getArguments().getString(COLTIMETAG);
			Log.d(ct, "Fetched fetchedCollectionTime Text is: "
					+ fetchedCollectionTime);

			// Type "0" is delivery and shows the delivery row priced from preferences. Types "1"
			// and "2" are both shown as collection with that row hidden. Any other value leaves
			// the rows as laid out, and a null type throws here.
			if (fetchedOrderType.equals("0")) {
				deliverychargeLayout.setVisibility(View.VISIBLE);
				deliveryChargeTxt.setText("\u00A3"
						+ sp.getData("delivery_price"));
				requestDisplay.setText("Delivery");
				displayThis("Delivery", fetchedDeliveryTime);
			} else if (fetchedOrderType.equals("1")) {
				deliverychargeLayout.setVisibility(View.GONE);
				requestDisplay.setText("Collection");
				displayThis("Collection", fetchedCollectionTime);
			} else if (fetchedOrderType.equals("2")) {
				deliverychargeLayout.setVisibility(View.GONE);
				requestDisplay.setText("Collection");
				displayThis("Collection", fetchedCollectionTime);
			}

			fetchedAddress1 = getArguments().getString(AppConstant.ADDR1TAG);
			Log.d(ct, "Fetched fetchedAddress1 Text is: " + fetchedAddress1);
			fetchedAddress2 = getArguments().getString(AppConstant.ADDR2TAG);
			Log.d(ct, "Fetched fetchedAddress2 Text is: " + fetchedAddress2);
			fetchedAddress3 = getArguments().getString(AppConstant.ADDR3TAG);
			Log.d(ct, "Fetched fetchedAddress3 Text is: " + fetchedAddress3);
			fetchedAddress4 = getArguments().getString(AppConstant.ADDR4TAG);
			Log.d(ct, "Fetched fetchedAddress4 Text is: " + fetchedAddress4);

			fetchedFName = getArguments().getString(FNAMETAG);
			Log.d(ct, "Fetched fetchedAddress Text is: " + fetchedFName);
			fetchedLName = getArguments().getString(LNAMETAG);
			Log.d(ct, "Fetched fetchedAddress Text is: " + fetchedLName);
			fetchedEmail = getArguments().getString(EMAILTAG);
			Log.d(ct, "Fetched fetchedAddress Text is: " + fetchedEmail);
			fetchedCellNo = getArguments().getString(CELLTAG);
			Log.d(ct, "Fetched fetchedAddress Text is: " + fetchedCellNo);

			// startLoadingonCreate compares this with "2" on the success path, so it must be
			// non-null when the order succeeded.
			fetchedPaymentMethod = getArguments().getString(PAYMETHODTAG);
			Log.d(ct, "Fetched fetchedPaymentMethod Text is: "
					+ fetchedPaymentMethod);
			// The total comes from the PAYTAG argument, which outlives the static totalPaymentFinal.
			// newInstance writes the same value to both.
			fetchedTotalPayment = getArguments().getDouble(PAYTAG);
			fetchedCoupon = getArguments().getString(COUPANTAG);
			if (fetchedCoupon != null) {
				if (fetchedCoupon.equals("")) {
					fetchedCoupon = "";
				}
			}

			Log.d(ct, "Fetched fetchedAddress Text is: " + fetchedTotalPayment);

			fetchedDiscountValue = getArguments().getString(DISCOUNTTAG);
			Log.d(ct, "Fetched fetchedDiscountValue Text is: "
					+ fetchedDiscountValue);

			fetchedDiscountText = getArguments().getString(DISCOUNTTEXTTAG);
			Log.d(ct, "Fetched fetchedDiscountText Text is: "
					+ fetchedDiscountText);

			fetchedStripeToken = getArguments().getString(STRIPETOKEN);
			Log.d(ct, "Fetched fetchedStripeToken Text is: "
					+ (fetchedStripeToken != null ? "present" : "null"));

			fetchedRememberStatus = getArguments().getString(ISREMEMBER);
			Log.d(ct, "Fetched fetchedRememberStatus Text is: "
					+ fetchedRememberStatus);

			fetchedUseSavedStatus = getArguments().getString(ISUSEDSAVED);
			Log.d(ct, "Fetched fetchedUseSavedStatus Text is: "
					+ fetchedUseSavedStatus);

			Log.d(ct, "Fetched Instruction Text is: " + fetchedInstruction);

			// These overwrite the empty-string defaults of the private fields. Absent keys give
			// null.
			customer_id = getArguments().getString("customer_id");
			paymentMethodId = getArguments().getString("paymentMethodId");
			paymentIntentId = getArguments().getString("paymentIntentId");
			already_confirmed = getArguments().getString("already_confirmed");
			/*
			 * Getting TimeStamp of Device
			 */
			myCalendar = Calendar.getInstance();
			// Calendar.MONTH is zero-based, hence month + 1 below. The built string is parsed with
			// "HH:mm dd-MM-yyyy" and reformatted, so only the day, month and year are shown. For
			// example, day 3 with MONTH 6 is shown as 03/07 followed by the year.
			int month = myCalendar.get(Calendar.MONTH);
			Log.i(ct, "check Month" + month);
			String currentDateText = myCalendar.get(Calendar.HOUR_OF_DAY)
					+ ":" + myCalendar.get(Calendar.MINUTE) + " "
					+ myCalendar.get(Calendar.DAY_OF_MONTH) + "-"
					+ (month + 1) + "-" + myCalendar.get(Calendar.YEAR);
			Log.e(ct, "Current Date String is: " + currentDateText);
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm dd-MM-yyyy");
			Date currentDate = null;
			try {
				currentDate = sdf.parse(currentDateText);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			sdf = new SimpleDateFormat("dd/MM/yyyy");
			String shownDate = sdf.format(currentDate);
			Log.e(ct, "Changed Date is: " + shownDate);

			dateTimeDisplay.setText(shownDate);
			// This runs before showDetailsofItems. It fills shownItems and may start the order
			// request. That request holds a copy of shownItems: showDetailsofItems then clears and
			// refills the list itself while Volley builds the body on its own thread.
			startLoadingonCreate();

			if (!fetchedItems.isEmpty()) {
				int itemCount = fetchedItems.size();
				Log.d(ct, "Length of Fetched Contents is: " + itemCount);
				String itemsIDs[] = new String[itemCount];

				for (int i = 0; i < itemCount; i++) {
					itemsIDs[i] = fetchedItems.get(i).menu_id;
					Log.d(ct, "Item IDs sending are: " + itemsIDs[i]);
				}

			}
		}

		// This runs even when the bundle was absent. fetchedItems is then the initial empty list,
		// and nothing is priced.
		if (!fetchedItems.isEmpty()) {
			showDetailsofItems();
		}
	}

	/**
	 * Builds a fresh adapter over the current shownItems and hands it this fragment.
	 */
	public void refreshStates() {

		adapter1 = new CustomOrderDetailAdapter(getActivity(), shownItems,
				Frag_6FinalSumOrderOnline.this, "finalSummary");
		allitems.setAdapter(adapter1);
	}

	/** Show All Items in Adapter */

	public ArrayList<MenuItem> shownItems = new ArrayList<>();

	/**
	 * Filled by checkVarandAdd with at most one item per menu_id, each carrying its count of equal
	 * items in fetchedItems. It is cleared at the start of returnStringPatterened and
	 * showDetailsofItems.
	 */
	ArrayList<MenuItem> distinctItems = new ArrayList<>();

	/**
	 * Rebuilds shownItems from fetchedItems and computes the subtotal. Plain items (extrabind 0)
	 * cost price × menu_occurence. Items with extras (extrabind 1) cost (price + sum of extra
	 * prices) × count. Example: 3.20 × 3 = 9.60, plus (5.00 + 0.50 + 1.00) × 2 = 13.00, gives
	 * 22.60. Items with any other extrabind are neither listed nor priced. Every price must parse
	 * as a double.
	 */
	public void showDetailsofItems() {

		if (adapter1 != null) {
			adapter1.clear();
			adapter1.notifyDataSetChanged();
		}

		if (!shownItems.isEmpty()) {
			shownItems.clear();
		}

		if (!distinctItems.isEmpty()) {
			distinctItems.clear();
		}

		DecimalFormat df = new DecimalFormat("#0.00");
		Log.d(ct, "Length of Fetched Contents is: " + fetchedItems.size());
		int itemCount = fetchedItems.size();
		double extraPrice = 0.0;
		double subtotal = 0.0;

		for (int i = 0; i < itemCount; i++) {

			if (fetchedItems.get(i).extrabind == 0) {
				shownItems.add(fetchedItems.get(i));
				subtotal += Double
						.parseDouble(fetchedItems.get(i).menu_price) * fetchedItems
						.get(i).menu_occurence;

			}

			else if (fetchedItems.get(i).extrabind == 1) {
				// Reset for each item so that one item's extras are not carried into the next
				// item's price.
				extraPrice = 0.0;

				for (int j = 0; j < fetchedItems.get(i).selectedExtrasAttached
						.size(); j++) {

					extraPrice += Double
							.parseDouble(fetchedItems.get(i).selectedExtrasAttached
									.get(j).exitem_price);
				}
				Log.e(ct, "Price calcualted from extras is: " + extraPrice);
				// The base price is added before multiplying, so each of the count units carries
				// every extra.
				extraPrice = Double.parseDouble(fetchedItems.get(i).menu_price) + extraPrice;
				subtotal += extraPrice * fetchedItems.get(i).count;
				shownItems.add(fetchedItems.get(i));

			}

		}

		if (!fetchedItems.isEmpty()) {
			showPrice(subtotal);
		} else {
			showPrice(0);
		}

		if (!distinctItems.isEmpty()) {
			for (int i = 0; i < distinctItems.size(); i++) {
				shownItems.add(distinctItems.get(i));
			}
		}

		// A new adapter is bound over the rebuilt shownItems instead of notifying the old one,
		// which was cleared above.
		adapter1 = new CustomOrderDetailAdapter(getActivity(), shownItems,
				Frag_6FinalSumOrderOnline.this, "finalSummary");
		allitems.setAdapter(adapter1);

	}

	CoordinatorLayout snackbarCoordinatorLayout;

	/**
	 * The percentage discount applies only when the subtotal is strictly above the minimum for the
	 * order type. With delMin 20 and delDisc 10, a 25.00 delivery subtotal gives 2.50 off, while
	 * exactly 20.00 gives none. Type "2" takes neither branch, so its discount stays 0, though the
	 * coupon discount is still subtracted. The discount row shows
	 * Frag_5PaymentOrderOnline.fetchedDiscountValue rather than the figure computed here.
	 */
	public void showPrice(double currentPrice) {

		Log.i("PriceTager", "Total Price is: " + currentPrice);

		DecimalFormat df = new DecimalFormat("#0.00");

		BigDecimal bd1 = new BigDecimal(currentPrice);
		bd1 = bd1.setScale(2, BigDecimal.ROUND_HALF_UP);
		bd1.doubleValue();

		// Formatted with two decimals, so 22.6 shows as £22.60.
		subtotalDisp.setText("\u00A3" + df.format(currentPrice));

		double discountCalculator = 0.0;
		double actualPrice;

		// fetchedOrderType must already be set. onViewCreated reads it before showDetailsofItems
		// calls this method.
		if (fetchedOrderType.equals("0")) {

			if (currentPrice > Double.parseDouble(delMin)) {
				discountCalculator = currentPrice
						* (Double.parseDouble(delDisc) / 100);

				DecimalFormat roundOffTo = new DecimalFormat("#.##");
				roundOffTo.setRoundingMode(RoundingMode.DOWN);

				Log.i(ct, "For 0, it is: " + discountCalculator);
				discountTxt.setText("-\u00A3" + Frag_5PaymentOrderOnline.fetchedDiscountValue);
				discountifExistText = "Delivery" + " (" + delDisc
						+ "% off on orders over \u00A3" + delMin + ")";
			} else {
				discountTxt.setText("0.00");
				discountifExist = "0";
				discountifExistText = "Delivery";
				discountCalculator = 0.0;
			}

		}
		else if (fetchedOrderType.equals("1")) {

			if (currentPrice > Double.parseDouble(colMin)) {
				discountCalculator = (Double.parseDouble(colDisc) / 100)
						* currentPrice;
				// Only the collection branch rounds the discount and stores it in discountifExist.
				// For example, 10% of 25.00 is stored as "2.5".
				Double dblNewDiscount = Double.valueOf(new BigDecimal(
						discountCalculator).setScale(2,
						BigDecimal.ROUND_HALF_UP).doubleValue());

				Log.i(ct, "For 1, it is: " + discountCalculator);
				discountTxt.setText("-\u00A3" + Frag_5PaymentOrderOnline.fetchedDiscountValue);
				discountifExist = String.valueOf(dblNewDiscount);
				discountifExistText = "Collection" + " (" + colDisc
						+ "% off on orders over \u00A3" + colMin + ")";

			} else {
				discountTxt.setText("0.00");
				discountifExist = "0";
				discountifExistText = "Collection";
				discountCalculator = 0.0;
			}

		}

		if (fetchedOrderType.equals("0") && !"".equals(sp.getData("delivery_price"))) {
			double deliveryPrice = Double.parseDouble(sp
					.getData("delivery_price"));
			// The delivery price from prefs is added to a delivery order when it is non-empty.
			// Frag_5PaymentOrderOnline.couponDiscount is subtracted along with the discount.
			// Example: subtotal 20.00, discount 2.00, couponDiscount 0 and delivery 2.50 give 20.50.
			actualPrice = (currentPrice - (discountCalculator + Frag_5PaymentOrderOnline.couponDiscount))
					+ deliveryPrice;
		} else {
			actualPrice = currentPrice - (discountCalculator + Frag_5PaymentOrderOnline.couponDiscount);
		}

		Log.d(ct, "Actual Price is: " + actualPrice);

		// A zero subtotal sets only the first total row to £0.00. totalPriceValue keeps whatever
		// text it had.
		if (currentPrice != 0) {

			Double JustPrice = Double.valueOf(new BigDecimal(actualPrice)
					.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());

			// Math.round on the value times 100 keeps two decimal places, so 20.456 becomes 20.46.
			double roundNumber = Math.round(actualPrice * 100.0) / 100.0;
			// Both rows show fetchedTotalPayment from the arguments. The computed actualPrice is
			// kept only in totalPricetoSend.
			totalPrice.setText("\u00A3" + df.format(fetchedTotalPayment));
			totalPriceValue.setText("\u00A3" + df.format(fetchedTotalPayment));
			totalPricetoSend = roundNumber;

		} else {

			totalPrice.setText("\u00A30.00");
			totalPricetoSend = 0;
		}

	}

	/** BRX - Online */

	public void startLoadingonCreate() {
		// Decides the outcome shown. With isSuccess and payment method "2", the order counts as
		// already placed and the orderNo from newInstance is shown. With isSuccess and any other
		// method, the order is posted once through generateOrder. Without isSuccess, the failure text
		// is shown and nothing is sent. Nothing happens unless at least one item has extrabind 0
		// or 1.
		if (!fetchedItems.isEmpty()) {
			int itemCount = fetchedItems.size();
			Log.d(ct, "Length of Fetched Contents is: " + itemCount);
			String itemsIDs[] = new String[itemCount];

			for (int i = 0; i < itemCount; i++) {
				itemsIDs[i] = fetchedItems.get(i).menu_id;
				Log.d(ct, "Item IDs sending are: " + itemsIDs[i]);
			}

			// shownItems is rebuilt here because nothing has filled it yet when onViewCreated
			// calls this method. The checks and the POST below read the rebuilt list.
			returnStringPatterened(fetchedItems);

			if (shownItems != null) {
				if (!shownItems.isEmpty()) {

					for (MenuItem cc : shownItems) {
						Log.i(tag, "Item name is: " + cc.menu_name
								+ " Occured: " + cc.menu_occurence);

						if (cc.extrabind == 1) {
							Log.d(tag, "It has extra bind!");
						} else {
							Log.d(tag, "It has No Extra bind!");
						}
					}
					Log.d("BRX", "SUCCESS");
					if (isSuccess) {
						// A null payment method throws here on the success path.
						if (fetchedPaymentMethod.equals("2")) {
							successLayout.setVisibility(View.VISIBLE);
							check.setVisibility(View.VISIBLE);
							tv_orderNumber.setText(orderNo);
							tv_notify.setTextColor(getResources().getColor(
									R.color.green));
							tv_notify
									.setText("Thank you your order\nhas been received.");
							check.check();
						// Each success path, and emptyFragmentStack, clears the shared Singleton
						// data.
						Singleton.getInstance().clearData();
						} else if (!getArguments().getBoolean("order_sent")) {
							// The arguments outlive this view and, when the device turns, this
							// instance: a view made again does not post the same order again.
							getArguments().putBoolean("order_sent", true);
							// The items sent are a copy of shownItems, the list just rebuilt by
							// returnStringPatterened.
							generateOrder(fetchedFName, fetchedLName,
									fetchedEmail, fetchedCellNo, "2016-05-01",
									fetchedOrderType, fetchedDeliveryTime,
									fetchedCollectionTime, fetchedInstruction,
									fetchedAddress1, fetchedAddress2,
									fetchedAddress3, fetchedAddress4,
									new ArrayList<>(shownItems), fetchedTotalPayment,
									fetchedDiscountValue, fetchedPaymentMethod,
									fetchedDiscountText, fetchedCoupon,
									fetchedDeliveryCharge, customer_id,
									paymentMethodId, paymentIntentId,
									already_confirmed);
						}
					} else {
						// Only the result card and red text are shown here. The check view stays
						// hidden and no order number is set.
						Log.d("BRX", "FAILED");
						successLayout.setVisibility(View.VISIBLE);
						tv_notify.setTextColor(getResources().getColor(
								R.color.red));
						tv_notify
								.setText("Sorry there was a problem\nwith your order.");
						Snackbar snackbar = Snackbar
								.make(snackbarCoordinatorLayout,
										"Sorry! Unable to place your Order.",
										Snackbar.LENGTH_INDEFINITE)
								.setAction("Retry",
										new View.OnClickListener() {
											@Override
											public void onClick(View view) {
											}
										});

						snackbar.show();
					}
				}
			}
		}
	}

	public void displayThis(String type, String dateTimetoDisp) {

		if (!type.equals("Delivery")) {
			if (type.equals("Collection")) {

			}
		}
	}

	/*
	 * Clear Fragment Stack & go back to Home
	 */

	public void emptyFragmentStack() {
		// Replaces whatever is in content_frame with a new HomeFragment and records the
		// transaction on the back stack, then clears the Singleton data. It is called from the
		// back-key handler and from generateStripeOrder's 201 reply, and it needs the fragment to
		// be attached for getFragmentManager.
		HomeFragment hf = new HomeFragment();
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(R.id.content_frame, hf);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
		Singleton.getInstance().clearData();
	}

	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// With no view there is nothing to attach the key listener to.
		if (getView() == null) {
			return;
		}
		// The root view must be focusable in touch mode and hold focus, or setOnKeyListener never
		// receives the back key.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-up of BACK is consumed, so the handler runs once per press and the
				// down event passes through.
				if (event.getAction() == KeyEvent.ACTION_UP
						&& keyCode == KeyEvent.KEYCODE_BACK) {

					emptyFragmentStack();
					return true;
				}
				return false;
			}
		});
	}

	/** Query Parsing Related (Not Saving in DB) */
	public String getCompleteString(ArrayList<MenuItem> fetchedItems2,
			int position) {

		// Encodes one item as menu_id,quantity,(extras). An item with extras (extrabind 1) uses
		// count and lists its exitem_id values separated by ", ", for example "14,2,(3, 8)". A
		// plain item (extrabind 0) uses menu_occurence and -1 in place of extras, for example
		// "9,3,(-1)". Any other extrabind returns null.
		String finalString = null;

		if (fetchedItems2.get(position).extrabind == 1) {
			Log.i(ct, "This is item with Extras");
			ArrayList<String> extraItemIDs = new ArrayList<>();

			// get(0) needs at least one attached extra. An empty list throws
			// IndexOutOfBoundsException.
			extraItemIDs.add(fetchedItems2.get(position).selectedExtrasAttached
					.get(0).exitem_id);

			String finalExtraString = fetchedItems2.get(position).selectedExtrasAttached
					.get(0).exitem_id;
			// Loop For Extra Item IDs
			for (int j = 1; j < fetchedItems2.get(position).selectedExtrasAttached
					.size(); j++) {
				extraItemIDs.add(", "
						+ fetchedItems2.get(position).selectedExtrasAttached
								.get(j).exitem_id);
			}

			if (!extraItemIDs.isEmpty()) {

				Log.e(ct, "Extra Items Size is: " + extraItemIDs.size());
				// The first ID already sits in finalExtraString, so the join starts at index 1,
				// where each entry carries its ", " prefix.
				for (int i = 1; i < extraItemIDs.size(); i++) {

					finalExtraString += extraItemIDs.get(i);
				}
				finalString = fetchedItems2.get(position).menu_id + ","
						+ fetchedItems2.get(position).count + "," + "("
						+ finalExtraString + ")";

			}

		}

		else if (fetchedItems2.get(position).extrabind == 0) {
			Log.i(ct, "This item has NO Extras");
			Log.i(ct, "Occurence is: "
					+ fetchedItems2.get(position).menu_occurence);

			// FOR SINGLE ITEM WITHOUT Extras
			finalString = fetchedItems2.get(position).menu_id + ","
					+ fetchedItems2.get(position).menu_occurence + "," + "("
					+ -1 + ")";

			Log.e(tag, "Single item showing: " + finalString);
		}

		return finalString;

	}

	String tag = "TibidTest";

	/**
	 * Resets shownItems to the fetchedItems entries with extrabind 0 or 1, in order, then appends
	 * any distinctItems entries. Despite its name it builds no string.
	 */
	public void returnStringPatterened(ArrayList<MenuItem> itemArray) {

		/** Checking if Array is Empty or Not */

		if (!shownItems.isEmpty()) {
			shownItems.clear();
		}

		if (!distinctItems.isEmpty()) {
			distinctItems.clear();
		}

		// Entries with any other extrabind are dropped, the same rule showDetailsofItems uses, so
		// the listed items and the priced items match.
		int itemCount = itemArray.size();

		for (int i = 0; i < itemCount; i++) {

			if (itemArray.get(i).extrabind == 0) {
				shownItems.add(itemArray.get(i));

			}

			else if (itemArray.get(i).extrabind == 1) {
				shownItems.add(itemArray.get(i));
			}

		}

		if (!distinctItems.isEmpty()) {
			for (int i = 0; i < distinctItems.size(); i++) {
				shownItems.add(distinctItems.get(i));
			}
		}

	}

	/**
	 * Counts the entries that equal varItem under MenuItem.equals. An empty list gives 0.
	 */
	public int countNumberEqual(ArrayList<MenuItem> fetchedItemsTemp,
			MenuItem varItem) {

		int counterLocal = 0;

		for (MenuItem element : fetchedItemsTemp) {

			if (element.equals(varItem)) {
				counterLocal++;
			}
		}

		return counterLocal;
	}

	/**
	 * Adds varItem to distinctItems at most once per menu_id and sets its menu_occurence to the
	 * number of equal items in fetchedItems. The passed item itself is changed.
	 */
	public void checkVarandAdd(MenuItem varItem) {

		Log.i("SingleItemtoCart",
				"Occurence of this Item is: "
						+ countNumberEqual(fetchedItems, varItem));
		boolean isInDummy = false;

		if (!distinctItems.isEmpty()) {
			Log.e(ct, "DummyCount is: " + distinctItems.size());

			if (distinctItems.size() > 0) {
				for (int i = 0; i < distinctItems.size(); i++) {
					if (distinctItems.get(i).menu_id.equals(varItem.menu_id)) {
						isInDummy = true;
						Log.e("SingleItemtoCart",
								"Item is already in Dummy List");

						break;
					}
				}

				if (isInDummy == false) {

					// Checking with Exact ItemID in dummy Array i.e. Returns
					// TRUE if Items IDS are same...
					if (!distinctItems.get(0).menu_id.equals(varItem.menu_id)) {
						Log.i("SingleItemtoCart", "Item is NOT in list!");
						varItem.menu_occurence = countNumberEqual(
								fetchedItems, varItem);
						distinctItems.add(varItem);
					} else {
						Log.i("SingleItemtoCart", "Item is already in list!");
					}

				}

			}

		} else if (distinctItems.isEmpty()) {
			Log.e("SingleItemtoCart", "Dummy is Empty");
			varItem.menu_occurence = countNumberEqual(fetchedItems, varItem);
			distinctItems.add(varItem);
		}
	}

	/** BRX - Online gen Order etc. */

	private String customer_id="";
	private String paymentMethodId="";
	private String paymentIntentId="";
	private String already_confirmed="";

	/**
	 * Posts the order to base_URL plus book_order and reports the reply on the result card. The
	 * dialog cannot be cancelled by the user and is hidden in the error path and on every reply.
	 * restName and admin_email are read from preferences when this method runs, not when Volley
	 * builds the body.
	 */
	public void generateOrder(final String fname, final String lname,
							  final String email, final String phone, final String orderdate,
							  final String orderType, final String deliveryTime,
							  final String collectionTime, final String instructions,
							  final String address1, final String address2, final String city,
							  final String postalcode, final ArrayList<MenuItem> fetchedItems,
							  final double totalPayment, final String discountIfAny,
							  final String paymenttype, final String discountText,
							  final String couponCode, final String deliveryCharge,
							  String customer_id,String paymentMethodId, String paymentIntentId,
							  String already_confirmed) {

		final String restName = sp.getData(RESTNAMEKEY);
		final String admin_email = sp.getData(RESTEMAILKEY);

		final ProgressDialog loading = new ProgressDialog(getActivity());
		loading.setTitle("Placing your Order");
		loading.setMessage("Please Wait..");
		loading.setCancelable(false);
		loading.show();
		Log.i(ct, "Sending table data to Server");

		final String URL = AppConstant.base_URL
				+ base.book_order;

		Log.e(ct, "Resturant Url" + URL);

		// Post params to be sent to the server
		StringRequest req = new StringRequest(Request.Method.POST, URL,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						Log.e("Response", response);
						Log.e(ct, "Resturant Url" + URL);
						try {

							// This is set for every reply that reaches onResponse, success or
							// failure, before the body is parsed. The result card is shown for
							// every outcome, as generateStripeOrder does.
							MainHomeAct.backPress = 1;
							loading.hide();
							successLayout.setVisibility(View.VISIBLE);
							Log.i("Url Order:", URL);
							Log.i("Resturant Name:", restName);

							// Creating JSON Object from Data Return By
							// WebService

							JSONObject jobj = new JSONObject(response);
							Log.e(ct, "Parsed JSON Response is: "
									+ jobj.toString());

							// All three keys must be present. A reply missing any of them, even
							// with code 200, goes to the JSONException path.
							String code = jobj.getString("code");
							String message = jobj.getString("message");
							String order_number = jobj.getString("Order_Number");
							// if Message is success
							if (code.equals("200")
									&& message.equals("Success")) {
								Log.e(ct, "Success!");
								successLayout.setVisibility(View.VISIBLE);
								check.setVisibility(View.VISIBLE);
								tv_orderNumber.setText(order_number);
								tv_notify.setTextColor(getResources().getColor(
										R.color.green));
								tv_notify
										.setText("Thank you your order\nhas been received.");
								check.check();
                            Singleton.getInstance().clearData();
							} else if (code.equals("201")) {
								Log.e(ct, "Info Not Saved -> code 201");

								// Show Snackbar for Notifying Error to User

								tv_notify.setTextColor(getResources().getColor(
										R.color.red));
								tv_notify
										.setText("Sorry there was a problem\nwith your order.");
								Snackbar snackbar = Snackbar
										.make(snackbarCoordinatorLayout,
												"Sorry! Unable to place your Order.",
												Snackbar.LENGTH_INDEFINITE)
										.setAction("Retry",
												new View.OnClickListener() {
													@Override
													public void onClick(
															View view) {
													}
												});

								snackbar.show();

							} else {

								loading.hide();
								Log.e(ct, "Info Not Saved -> else");
								tv_notify.setTextColor(getResources().getColor(
										R.color.red));
								tv_notify
										.setText("Sorry there was a problem\nwith your order.");
								Snackbar snackbar = Snackbar
										.make(snackbarCoordinatorLayout,
												"Sorry! Something went wrong while saving your Order. Please try again.",
												Snackbar.LENGTH_INDEFINITE)
										.setAction("Retry",
												new View.OnClickListener() {
													@Override
													public void onClick(
															View view) {
													}
												});

								snackbar.show();

							}

						} catch (JSONException e) {
							loading.hide();
							e.printStackTrace();
							Log.e(ct, "Info Not Saved -> JSON Exception");
							tv_notify.setTextColor(getResources().getColor(
									R.color.red));
							tv_notify
									.setText("Sorry there was a problem\nwith your order.");
							Snackbar snackbar = Snackbar
									.make(snackbarCoordinatorLayout,
											"Sorry! Please try again",
											Snackbar.LENGTH_INDEFINITE)
									.setAction("Retry",
											new View.OnClickListener() {
												@Override
												public void onClick(View view) {
												}
											});

							snackbar.show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Timeouts, connection failures and HTTP error statuses all land here,
						// with the same failure text.
						loading.hide();
						successLayout.setVisibility(View.VISIBLE);
						Log.e(ct, "Info Not Saved -> Error Response");
						Log.e(ct, "Error During Saving: " + error.toString());

						tv_notify.setTextColor(getResources().getColor(
								R.color.red));
						tv_notify
								.setText("Sorry there was a problem\nwith your order.");
						Snackbar snackbar = Snackbar
								.make(snackbarCoordinatorLayout,
										"Sorry! Please check your Internet Connection and try again",
										Snackbar.LENGTH_INDEFINITE)
								.setAction("Retry",
										new View.OnClickListener() {
											@Override
											public void onClick(View view) {
											}
										});

						snackbar.show();
					}
				}) {

			// Volley calls this when it builds the request body, after generateOrder has returned.
			// Every value read here is therefore a captured final or effectively final parameter.
			@Override
			protected Map<String, String> getParams() {
				// on below line passing parameters to the webservice
				Map<String, String> params = new HashMap<String, String>();
				params.put("fname", fname);
				params.put("lname", lname);
				params.put("email", email);
				params.put("phone", phone);
				params.put("orderType", orderType);
				params.put("addressline1", address1);
				params.put("addressline2", address2);
				params.put("city", city);
				params.put("postalcode", postalcode);
				params.put("instructions", instructions);
				params.put("admin_email", admin_email);
				params.put("rest_name", restName);
				// Sent as the double's Java text form, so 20.5 goes as "20.5", not "20.50".
				params.put("total_price", String.valueOf(totalPayment));
				params.put("discount", discountIfAny);
				params.put("payment_type", paymenttype);
				params.put("collectionTime", collectionTime);
				// orderType is sent twice, under orderType and under deliverymethod.
				params.put("deliverymethod", orderType);
				params.put("coupon", couponCode);
				params.put("deliveryCharge", deliveryCharge);
				params.put("customer_id", customer_id);
                params.put("paymentMethodId", paymentMethodId);
                params.put("paymentIntentId", paymentIntentId);
				params.put("already_confirmed", already_confirmed);

				/** Convert Items Confirmed into Seperate Array */

				if (!fetchedItems.isEmpty()) {

					Log.i("SendDishesTAG",
							"Size of Sending Items is: " + fetchedItems.size());

					ArrayList<String> eachItemDetail = new ArrayList<>();
					Log.i(ct,
							"Occura is: "
									+ getCompleteString(fetchedItems, 0)
									+ fetchedItems.get(0).menu_occurence
									+ "," + "(" + -1 + ")");

					// The first item starts the string with no separator, and each later item is
					// prefixed with "_". Two items give, for example, "9,3,(-1)_14,2,(3, 8)".
					eachItemDetail.add(getCompleteString(fetchedItems, 0));

					String allItems = getCompleteString(fetchedItems, 0);

					for (int i = 1; i < fetchedItems.size(); i++) {

						Log.d("SendDishesTAG", "Sending ID of Item is: "
								+ fetchedItems.get(i).menu_id);
						Log.d(ct, "Complete String returned is: _"
								+ getCompleteString(fetchedItems, i));

						if (fetchedItems.get(i).extrabind != 1) {
							eachItemDetail.add("_"
									+ getCompleteString(fetchedItems, i));
						} else {
							eachItemDetail.add("_"
									+ getCompleteString(fetchedItems, i));

						}

						Log.i("SendDishesTAG", "Second Last Item is: "
								+ (fetchedItems.size() - 1));
					}

					if (!eachItemDetail.isEmpty()) {

						// Index 0 is skipped because allItems already starts with it.
						for (int i = 1; i < eachItemDetail.size(); i++) {
							Log.d(ct,
									"Values are: " + eachItemDetail.get(i));
							allItems += eachItemDetail.get(i);

						}
						Log.e(ct, "All Dums are: " + allItems);
						params.put("dishes", allItems);
					}

				}

				params.put("rest_id", AppConstant.restaurantID);
				params.put("deliveryTime", deliveryTime);

				// Print Parameters on Logcat
				Log.d("Params", ">>" + params.toString());
				return params;
			}

		};

		// A 60-second timeout with zero retries, so a slow reply is reported through
		// onErrorResponse and Volley does not send the POST again.
		req.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS
				.toMillis(60), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		// Queued on the app-wide request queue. The listeners run later, after this method has
		// returned.
		VolleyApplication.getInstance().getRequestQueue().add(req);

	}

	/**
	 * AppConstant instance used here only for the endpoint paths book_order and book_stripe_order.
	 */
	AppConstant base = new AppConstant();

	/**
	 * Posts to base_URL plus book_stripe_order with the same body as generateOrder, plus save_card
	 * and use_save_card. paymentMethodId, paymentIntentId and already_confirmed are not put into
	 * this body. Reply handling adds code "100", which shows the server's own message, and a 201
	 * reply first replaces the screen through emptyFragmentStack.
	 */
	public void generateStripeOrder(final String fname, final String lname,
									final String email, final String phone, final String orderdate,
									final String orderType, final String deliveryTime,
									final String collectionTime, final String instructions,
									final String address1, final String address2, final String city,
									final String postalcode, final ArrayList<MenuItem> fetchedItems,
									final double totalPayment, final String discountIfAny,
									final String paymenttype, final String discountText,
									final String couponCode, final String stripeTokenId,
									final String isRemember, final String isUseSaved,
									final String deliveryCharge,
									final String customer_id, final String paymentMethodId,
									final String paymentIntentId, final String already_confirmed) {

		final String restName = sp.getData(RESTNAMEKEY);
		final String admin_email = sp.getData(RESTEMAILKEY);

		final ProgressDialog loading = new ProgressDialog(getActivity());
		loading.setTitle("Placing your Order");
		loading.setMessage("Please Wait..");
		loading.setCancelable(false);
		loading.show();
		Log.i(ct, "Sending table data to Server");

		final String URL = AppConstant.base_URL
				+ base.book_stripe_order;

		Log.e(ct, "Resturant Url" + URL);

		// Post params to be sent to the server
		StringRequest req = new StringRequest(Request.Method.POST, URL,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						Log.e("Response", response);
						Log.e(ct, "Resturant Url" + URL);
						try {
							loading.hide();
							MainHomeAct.backPress = 1;
							Log.i("Url Order:", URL);
							Log.i("Resturant Name:", restName);

							// Creating JSON Object from Data Return By
							// WebService

							JSONObject jobj = new JSONObject(response);
							Log.e(ct, "Parsed JSON Response is: "
									+ jobj.toString());

							String code = jobj.getString("code");
							String message = jobj.getString("message");

							// orderNo is static and is written before the code is checked, so any
							// reply that carries Order_Number updates it for every instance.
							orderNo = jobj.getString("Order_Number");

							Log.i("BRXResponse response =>", response);
							Log.i("BRXResponse code =>", code);
							Log.i("BRXResponse message=>", message);
							Log.i("BRXResponse orderNo =>", orderNo);

							// if Message is success
							if (code.equals("200")
									&& message.equals("Success")) {
								Log.e(ct, "Success!");
								successLayout.setVisibility(View.VISIBLE);
								check.setVisibility(View.VISIBLE);
								tv_orderNumber.setText(orderNo);
								tv_notify.setTextColor(getResources().getColor(
										R.color.green));
								tv_notify
										.setText("Thank you your order\nhas been received.");
								check.check();
							Singleton.getInstance().clearData();

							} else if (code.equals("201")) {

								successLayout.setVisibility(View.VISIBLE);
								Log.e(ct, "Info Not Saved -> code 201");

								// Show Snackbar for Notifying Error to User

								emptyFragmentStack();

								tv_notify.setTextColor(getResources().getColor(
										R.color.red));
								tv_notify
										.setText("Sorry there was a problem\nwith your order.");
								Snackbar snackbar = Snackbar
										.make(snackbarCoordinatorLayout,
												"Sorry! Unable to place your Order.",
												Snackbar.LENGTH_INDEFINITE)
										.setAction("Retry",
												new View.OnClickListener() {
													@Override
													public void onClick(
															View view) {
													}
												});

								snackbar.show();

							} else if (code.equals("100")) {

								successLayout.setVisibility(View.VISIBLE);
								Log.e(ct, "Info Not Saved -> code 100");

								// Show Snackbar for Notifying Error to User

								tv_notify.setTextColor(getResources().getColor(
										R.color.red));
								tv_notify.setText(message);
								Snackbar snackbar = Snackbar
										.make(snackbarCoordinatorLayout,
												message,
												Snackbar.LENGTH_INDEFINITE)
										.setAction("Retry",
												new View.OnClickListener() {
													@Override
													public void onClick(
															View view) {
													}
												});

								snackbar.show();

							} else {

								loading.hide();
								successLayout.setVisibility(View.VISIBLE);
								Log.e(ct, "Info Not Saved -> else");
								tv_notify.setTextColor(getResources().getColor(
										R.color.red));
								tv_notify
										.setText("Sorry there was a problem\nwith your order.");
								Snackbar snackbar = Snackbar
										.make(snackbarCoordinatorLayout,
												"Sorry! Something went wrong while saving your Order. Please try again.",
												Snackbar.LENGTH_INDEFINITE)
										.setAction("Retry",
												new View.OnClickListener() {
													@Override
													public void onClick(
															View view) {
													}
												});

								snackbar.show();

							}

						} catch (JSONException e) {
							loading.hide();
							successLayout.setVisibility(View.VISIBLE);
							e.printStackTrace();
							Log.e(ct, "Info Not Saved -> JSON Exception");
							tv_notify.setTextColor(getResources().getColor(
									R.color.red));
							tv_notify
									.setText("Sorry there was a problem\nwith your order.");
							Snackbar snackbar = Snackbar
									.make(snackbarCoordinatorLayout,
											"Sorry! Please try again",
											Snackbar.LENGTH_INDEFINITE)
									.setAction("Retry",
											new View.OnClickListener() {
												@Override
												public void onClick(View view) {
												}
											});

							snackbar.show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loading.hide();
						successLayout.setVisibility(View.VISIBLE);
						Log.e(ct, "Info Not Saved -> Error Response");
						Log.e(ct, "Error During Saving: " + error.toString());

						tv_notify.setTextColor(getResources().getColor(
								R.color.red));
						tv_notify
								.setText("Sorry there was a problem\nwith your order.");
						Snackbar snackbar = Snackbar
								.make(snackbarCoordinatorLayout,
										"Sorry! Please check your Internet Connection and try again",
										Snackbar.LENGTH_INDEFINITE)
								.setAction("Retry",
										new View.OnClickListener() {
											@Override
											public void onClick(View view) {
											}
										});

						snackbar.show();
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				// on below line passing parameters to the webservice
				Map<String, String> params = new HashMap<String, String>();
				String itemsIDs[] = new String[fetchedItems.size()];

				params.put("fname", fname);
				params.put("lname", lname);
				params.put("email", email);
				params.put("phone", phone);
				params.put("orderType", orderType);
				params.put("addressline1", address1);
				params.put("addressline2", address2);
				params.put("city", city);
				params.put("postalcode", postalcode);
				params.put("instructions", instructions);
				params.put("admin_email", admin_email);
				params.put("rest_name", restName);
				params.put("total_price", String.valueOf(totalPayment));
				params.put("discount", discountIfAny);
				params.put("payment_type", paymenttype);
				params.put("collectionTime", collectionTime);
				params.put("deliverymethod", orderType);
				params.put("coupon", couponCode);

				params.put("save_card", isRemember);
				params.put("use_save_card", isUseSaved);
				params.put("deliveryCharge", deliveryCharge);

				params.put("customer_id", customer_id);

				// This log runs before dishes, rest_id and deliveryTime are added, so it shows
				// only part of the body.
				Log.d("Params", "" + params.toString());

				if (!fetchedItems.isEmpty()) {

					Log.i("SendDishesTAG",
							"Size of Sending Items is: " + fetchedItems.size());

					ArrayList<String> eachItemDetail = new ArrayList<>();
					Log.i(ct,
							"Occura is: "
									+ getCompleteString(fetchedItems, 0)
									+ fetchedItems.get(0).menu_occurence
									+ "," + "(" + -1 + ")");

					eachItemDetail.add(getCompleteString(fetchedItems, 0));

					String allItems = getCompleteString(fetchedItems, 0);

					for (int i = 1; i < fetchedItems.size(); i++) {

						Log.d("SendDishesTAG", "Sending ID of Item is: "
								+ fetchedItems.get(i).menu_id);
						Log.d(ct, "Complete String returned is: _"
								+ getCompleteString(fetchedItems, i));

						if (fetchedItems.get(i).extrabind != 1) {
							eachItemDetail.add("_"
									+ getCompleteString(fetchedItems, i));
						} else {
							eachItemDetail.add("_"
									+ getCompleteString(fetchedItems, i));

						}

						Log.i("SendDishesTAG", "Second Last Item is: "
								+ (fetchedItems.size() - 1));
					}

					if (!eachItemDetail.isEmpty()) {

						for (int i = 1; i < eachItemDetail.size(); i++) {
							Log.d(ct,
									"Values are: " + eachItemDetail.get(i));
							allItems += eachItemDetail.get(i);

						}
						Log.e(ct, "All Dums are: " + allItems);
						params.put("dishes", allItems);
					}

				}
				params.put("rest_id", AppConstant.restaurantID);
				params.put("deliveryTime", deliveryTime);
				Log.e(">>>>>>>>>>>", "@#@#@#@#@#@" + params.toString());

				return params;
			}

		};

		// Same 60-second, no-retry policy as generateOrder.
		req.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS
				.toMillis(60), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		VolleyApplication.getInstance().getRequestQueue().add(req);

	}
}
