package com.velnovia.app.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.velnovia.app.R;

/**
 * Helpers the screens share: message dialogs, the network check, name capitalisation and the
 * soft keyboard.
 */
public class Constants {

    private Context context;

    public Constants(Context context) {
        this.context = context;
    }

    /** A dialog with the message and an OK button that closes it. */
    public static void showClosedMessage(String message, Context context) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /** The restaurant-closed dialog; only its close image dismisses it. */
    public static void showNewCloseMessage(Context context) {
        final Dialog alert = new Dialog(context);
        alert.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        alert.setContentView(R.layout.rest_closed_dialog);
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.setCancelable(false);
        ImageView imgBtnClose = (ImageView) alert.findViewById(R.id.imgBtnClose);
        imgBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
        alert.show();
    }

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        }
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Upper-cases the first letter of each word: "pizza specials" becomes "Pizza Specials". */
    public static String capitalizeStrings(String text) {
        StringBuilder result = new StringBuilder(text.length());
        boolean wordStart = true;
        for (char c : text.toCharArray()) {
            result.append(wordStart ? Character.toUpperCase(c) : c);
            wordStart = Character.isWhitespace(c);
        }
        return result.toString();
    }

    public void hideSoftKeyboard(Activity activity) {
        View focused = activity.getCurrentFocus();
        if (focused != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    public void setPrefrenceBoolean(String key, boolean value) {
        CustomSharedPrefrence.getInstance(context).saveBoolean(key, value);
    }
}
