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
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.velnovia.app.R;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Helpers the screens share: message dialogs, the network check, name capitalisation, the
 * soft keyboard and the saved password check.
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

    /**
     * What the app saves in place of a password, to check it again later: a slow hash (PBKDF2)
     * salted with the login email, so the saved settings never hold the password itself.
     */
    public static String passwordHash(String email, String password) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), ("login:" + email).getBytes(StandardCharsets.UTF_8), 10000, 256);
            return Base64.encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setPrefrenceBoolean(String key, boolean value) {
        CustomSharedPrefrence.getInstance(context).saveBoolean(key, value);
    }
}
