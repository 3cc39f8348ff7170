/*
 * Runs the payment step of an online order: it shows the subtotal, discount, delivery and service
 * charges and the total, lets the user check a coupon, and hands the order on for card (Stripe) or
 * cash payment. newInstance packs the order into the arguments Bundle and works out subtotal,
 * discount, delivery charge and total into static fields. onViewCreated reads the arguments back,
 * adds the service charge from shared preferences once, and fills the price views. An accepted
 * coupon takes a percentage of the subtotal off the static total. The summary button then opens
 * the Stripe fragment or the final summary, passing the amounts reached here.
 */
package com.velnovia.app.order;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.toolbox.StringRequest;
import com.velnovia.app.AppConstant;
import com.velnovia.app.R;
import com.velnovia.app.VolleyApplication;
import com.velnovia.app.interfc.showErrorListener;
import com.velnovia.app.model.MenuItem;
import com.velnovia.app.utils.CustomSharedPrefrence;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements showErrorListener so that a reported payment error still moves the flow on to the
 * final summary, marked as not successful.
 */
public class Frag_5PaymentOrderOnline extends Fragment implements showErrorListener {

    Fragment fragment = null;
    ArrayList<MenuItem> fetchedMenuItems = new ArrayList<>();
    RelativeLayout gotoFinalSummary, relativelayoutdeliveryCharge;
    TextView deliveryChargeTxt1;
    Button paybtn, stripeButton, stripeButtonselected, paybtnselected;
    /**
     * Starts as stripe, so the summary button opens the Stripe fragment even if neither pay button
     * was tapped; the two pay buttons switch it between stripe and cash.
     */
    String modeOfPayment = "stripe";
    CustomSharedPrefrence sp;
    public String ct = "CT-5PayScrOO";
    Button goBackOrDet;
    ImageView iv_appName;
    /**
     * Keys for the arguments Bundle; newInstance writes each value under its key and onViewCreated
     * reads it back with the same key.
     */
    public static String ALLITEMTAG = "allItems";
    public static String ORDTYPETAG = "ordertype";
    public static String DELCHRGTAG = "deliveryCharge";
    public static String DELTIMETAG = "deliveryTime";
    public static String COLTIMETAG = "collectionTime";
    public static String ADDRTAG = "address";
    public static String INSTRTEXT = "instrText";
    public static String FNAMETAG = "firstName";
    public static String LNAMETAG = "lastName";
    public static String EMAILTAG = "email";
    public static String CELLTAG = "cellno";
    public static String PAYTAG = "completePayment";
    public static String DISCOUNTTAG = "discountIfAny";
    public static String DISCOUNTTEXTTAG = "discountIfAnyText";
    TextView tv_header;
    TextView tv_next;
    private static final String COUPON_CODE_URL = AppConstant.base_URL + "verifycoupon_minmaxexpdate";
    ArrayList<MenuItem> fetchedItems = new ArrayList<>();
    public String fetchedInstruction;
    public String fetchedOrderType;
    public String fetchedDeliverycharge;
    public String fetchedDeliveryTime;
    public String fetchedCollectionTime;
    public String fetchedAddress1;
    public String fetchedAddress2;
    public String fetchedAddress3;
    public String fetchedAddress4;
    public String fetchedFName;
    public String fetchedLName;
    public String fetchedEmail;
    public String fetchedCellNo;
    public Double fetchedTotalPayment;
    /**
     * Static, so it outlives the view: it is read from the arguments on the first view only, and
     * after a coupon is accepted it holds the combined discount as a two-decimal string with a '.'
     * separator.
     */
    public static String fetchedDiscountValue;
    public String fetchedDiscountText;
    /**
     * Set by newInstance from the order type; checkCoupon compares it with the coupon's valid_for
     * value.
     */
    public static String orderTypeForCoupon;
    EditText couponCode;
    TextView couponAvailable;
    /**
     * Empty until a coupon is accepted. A non-empty value blocks any further check, and the value
     * is passed on to the next fragment.
     */
    public String sendCoupon = "";
    public static final String KEY_CODE = "coupon_code";
    public static final String KEY_USED = "is_used";
    public static final String KEY_VALID = "valid_for";
    public static final String KEY_DELETED = "is_deleted";
    public static final String KEY_DISCOUNT = "discount_percentage";
    public static final String KEY_AMOUNT = "amount";
    Toolbar toolbar;
    TextView subTotal, discountText, serviceCharge, totalText;
    /**
     * Amount the last accepted coupon took off, rounded to pence.
     */
    static Double couponDiscount = 0.0;
    /**
     * Passed to couponNotExist when the server rejects a code, which selects the plain "not valid"
     * message there.
     */
    public static String validForCheck = "Nothing";
    public static String PAYMETHODTAG = "paymetnType";
    public static String COUPANTAG = "CoupanCodeTag";
    public final int STRIPE_INTENT = 121;
    public final int PAYPAL_INTENT = 131;
    TextView checkbtn;
    public static String STRIPETOKEN = "stripeToken";
    /**
     * stripeToken, isRemember and isUsedSaved are private and keep these initial values in this
     * class; they are only passed on to the next fragment.
     */
    private String stripeToken = "";
    public static String ISREMEMBER = "save_card";
    private String isRemember = "0";
    private String isUsedSaved = "0";

    /**
     * These four statics are shared by every instance: newInstance sets them, onViewCreated adds
     * the service charge to total, and couponExist lowers total and raises discountShow.
     */
    public static double subTotalShow;
    public static double discountShow;
    public static double deliveryCharge;
    public static double total;
    public static String ISUSEDSAVED = "use_save_card";
    /**
     * Stays empty until the first view sets it, so its emptiness tells onViewCreated whether it
     * runs for the first time on this instance.
     */
    String calStripe = "";
    /**
     * customer_id, paymentMethodId, paymentIntentId and already_confirmed are private and never
     * assigned after these empty values, so both next fragments receive empty strings for them.
     */
    private String customer_id = "";
    private String paymentMethodId = "";
    private String paymentIntentId = "";
    private String already_confirmed = "";
    private LinearLayout cashLL;
    String OrderNumber = "";
    public String RESTNAMEKEY = "RestName";
    public String RESTEMAILKEY = "RestEmail";
    public String PFTMPEMAIL = "tempEmailAdd";
    private String userEmail="";
    AppConstant base;

    /**
     * A public no-argument constructor lets the framework re-create the fragment, which then gets
     * its state back from the arguments Bundle.
     */
    public Frag_5PaymentOrderOnline(){
        base = new AppConstant();
    }

    /**
     * The subtotal and delivery charge arrive as display strings with a one-character currency
     * prefix, while discountIfAny is a plain number; any text that does not parse throws
     * NumberFormatException.
     */
    public static Frag_5PaymentOrderOnline newInstance(ArrayList<MenuItem> allSelectedItems, String orderType, String delivTime, String collTime,
                                                       String instructionText, String address1, String address2, String city, String postalcode,
                                                       String fName, String lName, String emailName, String cellName, Double totalPayment, String discountIfAny, String discountText, String subTotalDecode, String deliveryCharge) {
        Frag_5PaymentOrderOnline sample = new Frag_5PaymentOrderOnline();
        Bundle args = new Bundle();

        // Order type "0" is Delivery; every other value counts as Collection for the coupon check.
        if (orderType.equals("0")) {
            orderTypeForCoupon = "Delivery";
        } else {
            orderTypeForCoupon = "Collection";
        }

        args.putParcelableArrayList(ALLITEMTAG, allSelectedItems);
        args.putString(ORDTYPETAG, orderType);
        args.putString(DELCHRGTAG, deliveryCharge);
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
        args.putDouble(PAYTAG, totalPayment);
        args.putString(DISCOUNTTAG, discountIfAny);
        args.putString(DISCOUNTTEXTTAG, discountText);
        // The subtotal comes as the summary shows it, so a comma there is the decimal point.
        subTotalShow = Double.parseDouble(subTotalDecode.substring(1).replace(',', '.'));
        Log.d("@@", "$$ " + subTotalShow);
        // discountIfAny has no prefix, so it is parsed whole: "1.50" gives 1.5.
        double discount = Double.parseDouble(discountIfAny);
        discountShow = discount;
        // An empty delivery charge means no delivery line. Otherwise its first character is
        // dropped as for the subtotal: subtotal 20.00, discount 1.50 and "£2.50" give a total of
        // 21.00.
        if (!"".equals(deliveryCharge)) {
            Frag_5PaymentOrderOnline.deliveryCharge = Double.parseDouble(deliveryCharge.substring(1));
            total = subTotalShow - discountShow + Frag_5PaymentOrderOnline.deliveryCharge;
            Log.e("##", "total 1 >>" + total);
        } else {
            // A negative discount matches neither test, so total keeps whatever value the static
            // already held.
            if (discount > 0.0) {
                total = subTotalShow - discount;
                Log.e("##", "total 2 >>" + total);

            } else if (discount == 0.0) {
                total = subTotalShow;
            }
        }

        // Cuts total to at most two decimals before the service charge is added. For example
        // 12.3456 becomes "12.35" and then 12.35, with '.' whatever the device's locale.
        DecimalFormat numberFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        total = Double.parseDouble(numberFormat.format(total));

        // Only the arguments are stored on the instance; the computed amounts stay in the static
        // fields.
        sample.setArguments(args);
        return sample;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.frag_payment_order_online, container, false);
        // Shared preferences supply delivery_price, service_charge, cash_option and the temporary
        // email read below.
        sp = CustomSharedPrefrence.getInstance(getActivity());

        gotoFinalSummary = (RelativeLayout) view.findViewById(R.id.gotoFinalSummary);
        relativelayoutdeliveryCharge = (RelativeLayout) view.findViewById(R.id.relativelayoutdeliveryCharge);
        cashLL = (LinearLayout) view.findViewById(R.id.cashLL);

        paybtn = (Button) view.findViewById(R.id.paybtn);
        stripeButton = (Button) view.findViewById(R.id.stripeBtn);
        stripeButtonselected = (Button) view.findViewById(R.id.stripeBtnSelected);
        paybtnselected = (Button) view.findViewById(R.id.paybtnselected);

        checkbtn = (TextView) view.findViewById(R.id.buttonCheck);
        tv_next = (TextView) view.findViewById(R.id.tv_next);
        couponCode = (EditText) view.findViewById(R.id.editTextCoupanCode);
        couponAvailable = (TextView) view.findViewById(R.id.textViewavailable);

        //Price view
        subTotal = (TextView) view.findViewById(R.id.subtotalDisp1);
        discountText = (TextView) view.findViewById(R.id.discountTxt1);
        deliveryChargeTxt1 = (TextView) view.findViewById(R.id.deliveryChargeTxt1);
        serviceCharge = (TextView) view.findViewById(R.id.serviceCharge);
        totalText = (TextView) view.findViewById(R.id.totalPrice1);

        //Header Text
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        tv_header = (TextView) toolbar.findViewById(R.id.tv_header);
        iv_appName = (ImageView) toolbar.findViewById(R.id.app_name);
        iv_appName.setVisibility(View.GONE);
        tv_header.setText("PAYMENT");

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // calStripe is empty only on this instance's first view: Back rebuilds the view, and the
        // statics then already hold the service charge and any coupon used here.
        boolean firstView = calStripe.isEmpty();

        // Without arguments the fetched fields stay null and the order-type test below throws, so
        // the fragment has to be created through newInstance.
        if (getArguments() != null) {
            fetchedItems = getArguments().getParcelableArrayList(ALLITEMTAG);
            fetchedInstruction = getArguments().getString(INSTRTEXT);

            fetchedOrderType = getArguments().getString(ORDTYPETAG);
            Log.d(ct, "Fetched fetchedOrderType Text is: " + fetchedOrderType);

            fetchedDeliverycharge = getArguments().getString(DELCHRGTAG);
            Log.d(ct, "Fetched fetchedDeliveryTime Text is: " + fetchedDeliverycharge);

            fetchedDeliveryTime = getArguments().getString(DELTIMETAG);
            Log.d(ct, "Fetched fetchedDeliveryTime Text is: " + fetchedDeliveryTime);

            fetchedCollectionTime = getArguments().getString(COLTIMETAG);
            Log.d(ct, "Fetched fetchedCollectionTime Text is: " + fetchedCollectionTime);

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

            fetchedTotalPayment = getArguments().getDouble(PAYTAG);
            Log.d(ct, "Fetched fetchedAddress Text is: " + fetchedTotalPayment);

            // Read on the first view only: after Back, the static holds any coupon used here.
            if (firstView) fetchedDiscountValue = getArguments().getString(DISCOUNTTAG);
            Log.d(ct, "Fetched fetchedDiscountValue Text is: " + fetchedDiscountValue);

            // Truncates the discount to two decimals without rounding, on its decimal digits: 2.567
            // becomes 2.56 and 1.15 stays 1.15 (truncating 1.15 * 100 as a double gave 1.14).
            Double discounttemp=Double.valueOf(Double.parseDouble(fetchedDiscountValue));
            fetchedDiscountValue= String.valueOf(BigDecimal.valueOf(discounttemp).setScale(2, RoundingMode.DOWN).doubleValue());

            fetchedDiscountText = getArguments().getString(DISCOUNTTEXTTAG);
            Log.d(ct, "Fetched fetchedDiscountValue Text is: " + fetchedDiscountText);

            Log.d(ct, "Fetched Instruction Text is: " + fetchedInstruction);

            if(!fetchedItems.isEmpty()) Log.d(ct, "Length of Fetched Contents is: " + fetchedItems.size());
        }

        // Delivery orders show the delivery row, but its amount is taken from the delivery_price
        // preference, not from the charge passed in.
        if (fetchedOrderType.equals("0")) {
            relativelayoutdeliveryCharge.setVisibility(View.VISIBLE);
            deliveryChargeTxt1.setText("£" + sp.getData("delivery_price"));
        } else
            relativelayoutdeliveryCharge.setVisibility(View.GONE);

        // "#.##" with DOWN cuts to at most two decimals and drops trailing zeros: 2.5 shows as
        // "-£2.5" and 3.456 as "-£3.45".
        if (discountShow == 0.0)
            discountText.setText("0.00");
        else {
            DecimalFormat numberFormat = new DecimalFormat("#.##");
            numberFormat.setRoundingMode(RoundingMode.DOWN);
            discountText.setText("-£" + numberFormat.format(discountShow));
        }

        // %.2f rounds half up and keeps two decimals, so 12.5 shows as £12.50.
        String subTotalText = String.format("%.2f", subTotalShow);
        subTotal.setText("£" + subTotalText);

        // calStripe is captured on the first view, before the service charge is added a few lines
        // below, so calStripe excludes it.
        if (firstView) calStripe = String.format("%.2f", total);
        Log.e("##", "total" + total);

        fetchedTotalPayment = (int) (total*100)/100.0;
        // service_charge must be a numeric string. Adding it once changes the static total, so
        // the coupon discount later comes off a total that already holds the service charge.
        double serviceChargeTemp = Double.parseDouble(sp.getData("service_charge"));
        // Example: a total of 22.50 and a service_charge of "0.50" give 23.00, which the coupon
        // and the next fragments then work from.
        if (firstView) total = total + serviceChargeTemp;
        fetchedTotalPayment = total;

        checkbtn.setText("CHECK");

        checkbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String userCode = couponCode.getText().toString();
                // Only one coupon per order: sendCoupon is set when a coupon is accepted and
                // cleared again when its dialog is cancelled.
                if (!sendCoupon.isEmpty()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Info");
                    builder.setMessage("Coupon already used!")
                            .setCancelable(true)
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    builder.show();
                } else if (userCode.isEmpty())
                    Toast.makeText(getContext(), "Please insert Coupon Code and try again!", Toast.LENGTH_SHORT).show();
                else
                    checkCoupon(userCode);
            }
        });

        // "1" shows the cash option and any other non-empty value hides it; a missing or empty
        // preference leaves the layout's own visibility.
        if (sp.getData("cash_option") != null && !sp.getData("cash_option").equals("")) {
            if (sp.getData("cash_option").equals("1")) {
                cashLL.setVisibility(View.VISIBLE);
            } else {
                cashLL.setVisibility(View.GONE);
            }
        }

        // Selecting cash changes the action text to PLACE ORDER, because the summary button then
        // finishes the order without the card screen.
        paybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each method has a plain button and a selected button; showing one of each pair
                // and hiding the other keeps exactly one method marked.
                paybtnselected.setVisibility(View.VISIBLE);
                stripeButton.setVisibility(View.VISIBLE);
                stripeButtonselected.setVisibility(View.GONE);
                paybtn.setVisibility(View.GONE);

                tv_next.setText("PLACE ORDER");

                modeOfPayment = "cash";

                gotoFinalSummary.setVisibility(View.VISIBLE);

            }
        });

        // Selecting card restores the NEXT text, since the summary button then opens the Stripe
        // fragment first.
        stripeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stripeButtonselected.setVisibility(View.VISIBLE);
                paybtn.setVisibility(View.VISIBLE);
                stripeButton.setVisibility(View.GONE);
                paybtnselected.setVisibility(View.GONE);
                modeOfPayment = "stripe";
                tv_next.setText("NEXT");
                gotoFinalSummary.setVisibility(View.VISIBLE);
            }
        });


        // Shows the preference text as it is stored, while the total added the parsed number, so
        // "0.5" appears here as £0.5.
        serviceCharge.setText("£" + sp.getData("service_charge"));

        // Rounds half up to pence, for example 23.004 to 23.0; "#0.00" then always prints two
        // decimals, so 23.0 shows as 23.00 and 0.5 as 0.50.
        fetchedTotalPayment = Math.round(fetchedTotalPayment * 100.0) / 100.0;
        DecimalFormat numberFormat = new DecimalFormat("#0.00");
        totalText.setText("£" + numberFormat.format(fetchedTotalPayment));

        gotoFinalSummary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!modeOfPayment.equalsIgnoreCase("")) {
                    if (modeOfPayment.equalsIgnoreCase("stripe")) {
                        // Card path: payment type "2", carrying fetchedTotalPayment, which already
                        // includes the service charge and any coupon.
                        showStripeFragment("2",customer_id,paymentMethodId,paymentIntentId,already_confirmed);
                        Log.i("BRXmodeOfPayment =>", modeOfPayment);
                    } else if (modeOfPayment.equalsIgnoreCase("cash")) {
                        Log.i("BRXmodeOfPayment@ =>", modeOfPayment);
                        Log.i("BRXcustomer_id =>", customer_id);
                        Log.i("BRXpaymentMethodId =>", paymentMethodId);
                        Log.i("BRXpaymentIntentId =>", paymentIntentId);
                        Log.i("BRXalready_confirmed =>", already_confirmed);
                        // Cash skips the card screen and goes straight to the final summary with
                        // type "0" and success set to true.
                        gotoFinalPhase("0",customer_id,paymentMethodId,paymentIntentId,already_confirmed,true, OrderNumber);
                    }
                } else {
                    Toast.makeText(getActivity(), "Please select Payment mode", Toast.LENGTH_LONG).show();
                }


            }
        });

        userEmail = sp.getData(PFTMPEMAIL);

    }
    /**
     * Builds the final summary fragment from every fetched field plus the payment type, the
     * outcome flag and the order number, and swaps it into content_frame.
     */
    public void gotoFinalPhase(String paymenttype,String customer_id,String paymentMethodId,String paymentIntentId,String already_confirmed, boolean isSuccess, String OrderNumber) {
        fragment = Frag_6FinalSumOrderOnline.newInstance(fetchedItems, fetchedOrderType, fetchedDeliveryTime, fetchedCollectionTime, fetchedInstruction, fetchedAddress1, fetchedAddress2, fetchedAddress3, fetchedAddress4, fetchedFName, fetchedLName, fetchedEmail, fetchedCellNo,paymenttype,fetchedTotalPayment,fetchedDiscountValue,fetchedDiscountText,sendCoupon,stripeToken,isRemember,isUsedSaved,fetchedDeliverycharge,customer_id,paymentMethodId,paymentIntentId,already_confirmed,isSuccess, OrderNumber);
        Log.i("BRX", "fetchedDiscountText:" + fetchedDiscountText);
        Log.i("BRX", "fetchedTotalPayment:" + fetchedTotalPayment);
        if (fragment != null) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragment);
            fragmentTransaction.addToBackStack(null);
            // commitAllowingStateLoss lets the swap go through even after the activity has saved
            // its state, at the cost of the transaction not being part of that saved state.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Opens the card payment fragment with the same order data as the final summary, minus the
     * outcome flag and the order number.
     */
    public void showStripeFragment(String paymenttype,String customer_id,String paymentMethodId,String paymentIntentId,String already_confirmed) {

        fragment = Frag_Stripe.newInstance(fetchedItems, fetchedOrderType, fetchedDeliveryTime, fetchedCollectionTime, fetchedInstruction, fetchedAddress1, fetchedAddress2, fetchedAddress3, fetchedAddress4, fetchedFName, fetchedLName, fetchedEmail, fetchedCellNo,paymenttype,fetchedTotalPayment,fetchedDiscountValue,fetchedDiscountText,sendCoupon,stripeToken,isRemember,isUsedSaved,fetchedDeliverycharge,customer_id,paymentMethodId,paymentIntentId,already_confirmed);
        Log.i(ct, "fetchedDiscountText Total:" + fetchedDiscountText);
        if (fragment != null) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragment);
            // Named back-stack entry, so popping by this name returns to this instance; its view
            // is then rebuilt and is no longer the first view.
            fragmentTransaction.addToBackStack("Frag_5PaymentOrderOnline");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Asks whether to apply a coupon the server has accepted; rate is its discount percentage as
     * text.
     */
    public void couponExist(String rate, final String couponCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        Double couponPercent;

        // A rate that does not parse throws here; this runs inside checkCoupon's response handler,
        // whose catch then logs it.
        couponPercent = Double.parseDouble(rate);
        Log.i("Coupon Discont:", " " + couponPercent);

        builder.setTitle("Valid Coupon");
        builder.setMessage("Your Coupon is valid. Do you want to use coupon to get discount on the order?")
                .setCancelable(false)
                .setPositiveButton("Use", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        sendCoupon = couponCode;
                        // The percentage is taken off the subtotal, not the total: a subtotal of
                        // 23.45 at "15" gives 3.5175, which is stored as 3.52.
                        couponDiscount = (subTotalShow * (couponPercent)) / 100;

                        DecimalFormat numberFormat = new DecimalFormat("#0.00");
                        // Read back and passed on with '.', whatever the device's locale.
                        DecimalFormat plainFormat = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
                        couponDiscount = Double.parseDouble(plainFormat.format(couponDiscount));
                        // Adds to any discount already there, so the display and
                        // fetchedDiscountValue show the combined amount.
                        discountShow+=couponDiscount;
                        Log.i("Total 1", " " + couponDiscount);

                        // total already includes the service charge: 23.00 minus a 2.00 coupon
                        // gives 21.00.
                        total -= couponDiscount;
                        Log.i("Total", " " + total);

                        // Rounded to pence: total is made of whole pence, so this only drops the
                        // binary error (29.369999... becomes 29.37, where truncating gave 29.36).
                        double finalValue = Math.round(total*100)/100.0;
                        fetchedTotalPayment = finalValue;
                        totalText.setText("£" + numberFormat.format(fetchedTotalPayment));
                        discountText.setText("-£" + numberFormat.format(discountShow));
                        // The next fragments receive the combined discount, for example "3.50" for
                        // a 1.50 order discount plus a 2.00 coupon.
                        fetchedDiscountValue = plainFormat.format(discountShow);

                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Clearing sendCoupon lets the user check another code.
                        sendCoupon="";
                        // User cancelled the dialog
                        dialog.cancel();
                    }
                });

        builder.show();
    }

    /**
     * Turns a numeric string into a two-decimal string, rounded half up: "3.456" gives "3.46".
     * Text that does not parse is returned unchanged.
     */
    private String convertedBalance(String balance) {
        Double d;
        balance = balance.toString();
        try {
            //Parse the string
            d = Double.parseDouble(balance.toString());
            Log.i("ConvertedNumber", "d (amount) = " + d.toString());
            d = round(d, 2);


            DecimalFormat formatter = new DecimalFormat("0.00");
            String moneyString = formatter.format(d);

            balance = moneyString;
            Log.i("ConvertedNumber", "convertedBalance = " + balance);
        } catch (NumberFormatException e) {
            Log.i("ConvertedNumber", "Number format exception");
        }
        return balance;
    }

    /**
     * Rounds half up to the given number of decimal places; a negative count throws
     * IllegalArgumentException.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        // new BigDecimal(double) takes the exact binary value, so 1.005, stored just below itself,
        // rounds to 1.0 rather than 1.01.
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Explains a rejected coupon: the server's valid_for value picks a Delivery-only or
     * Collection-only message, and the "Nothing" value gives a general one.
     */
    public void couponNotExist(String inValidFor) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle("Invalid Coupon");

        if (inValidFor.equals("Delivery"))
            builder.setMessage("This coupon is only valid for Delivery")
                    .setCancelable(false)
                    .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

        else if (inValidFor.equals("Collection"))
            builder.setMessage("This coupon is only valid for Collection")
                    .setCancelable(false)
                    .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
        else if (inValidFor == "Nothing")
            builder.setMessage("Your Coupon is not valid")
                    .setCancelable(false)
                    .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

        builder.show();
    }

    /**
     * Posts the code and the current payable amount to the coupon endpoint. The progress dialog
     * blocks input until a response or an error arrives.
     */
    public void checkCoupon(final String codeToCheck) {
        Log.i("BRXusercode:> ", codeToCheck);
        Log.i("BRXCOUPAN_CODE_URL:> ", COUPON_CODE_URL);

        ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Check your Coupon");
        progressDialog.setCancelable(false);
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, COUPON_CODE_URL,
                response -> {
                    Log.i("BRXJSON Response: ", response);

                    try {
                        // The dialog is closed before parsing, so it goes away even when the
                        // response is malformed and the catch below runs.
                        progressDialog.cancel();

                        JSONObject json = new JSONObject(response);
                        Log.i(ct, "Coupon Data:" + json);

                        // Checking for SUCCESS TAG
                        String code;
                        // The status is compared as a string, so only a code that reads exactly
                        // "200" counts as usable.
                        code = json.getString("code");

                        if (code.equals("200")) {
                            Log.i("ResponseHandling", "This code is Usable!");

                            JSONObject codeDetails = json.getJSONObject("data");

                            if (codeDetails != null) {
                                // The server sends the code under "coupen_code"; it is passed on
                                // to couponExist and ends up in sendCoupon.
                                String couponCode = codeDetails.getString("coupen_code");
                                String isUsed = codeDetails.getString("is_used");
                                String validFor = codeDetails.getString(KEY_VALID);
                                String isDeleted = codeDetails.getString("is_deleted");
                                String discount = codeDetails.getString(KEY_DISCOUNT);

                                Log.i("Json Code", couponCode.toLowerCase());
                                Log.i("User Code ", code.toLowerCase());

                                // A coupon applies when it is valid for this order's type or for
                                // "Both"; otherwise couponNotExist names the one type it is valid
                                // for.
                                if ((validFor.equals(orderTypeForCoupon)) || (validFor.equals("Both"))) {
                                    couponExist(discount, couponCode);
                                } else
                                    couponNotExist(validFor);
                            }
                        } else {
                            Log.i("ResponseHandling", "This code is NOT Usable!");

                            // Any status other than "200" shows the general invalid message.
                            couponNotExist(validForCheck);
                        }

                    } catch (Exception e) {
                        // Missing keys, JSON that does not parse or a rate that does not parse all
                        // end here, so no dialog opens for them.
                        e.printStackTrace();
                    }
                },
                error -> {
                    // Network errors only close the progress dialog; neither branch shows a
                    // message.
                    progressDialog.cancel();
                    if (error instanceof NoConnectionError) {
                    } else {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Posting parameters to coupon url
                Map<String, String> params = new HashMap<String, String>();
                params.put(KEY_CODE, codeToCheck);
                // Volley calls this when it builds the body, so the amount sent is the payable
                // total at that moment, for example "21.0".
                params.put(KEY_AMOUNT, String.valueOf(fetchedTotalPayment));

                return params;
            }
        };
        // 60-second timeout with zero retries, so the POST is sent once; the backoff multiplier
        // has no effect without retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyApplication.getInstance().getRequestQueue().add(stringRequest);
    }
    /**
     * Whatever flag is reported, this logs it and opens the final summary with type "2" and the
     * outcome set to false.
     */
    @Override
    public void setErrorStatus(boolean response) {
        Log.i("BRX", "isSuccess: " + response);
        gotoFinalPhase("2",customer_id,paymentMethodId,paymentIntentId,already_confirmed,false,OrderNumber);
    }

}
