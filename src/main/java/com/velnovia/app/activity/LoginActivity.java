/*
 * Runs the e-mail and password login screen. validate checks both fields locally; userLogin then
 * posts them as a form to the login endpoint and, when the JSON reply has status 1, stores session
 * values in shared preferences and opens MainHomeAct. onResume refreshes the Firebase token held
 * in the token field and in preferences, and getParams sends it as deviceToken. While the request
 * is running a progress dialog is shown and the window ignores touches until a handler clears the
 * flag. Two eye icons switch password masking, and Back leads to SignUpActivity.
 */
package com.velnovia.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.velnovia.app.AppConstant;
import com.velnovia.app.R;
import com.velnovia.app.VolleyApplication;
import com.velnovia.app.utils.Constants;
import com.velnovia.app.utils.CustomSharedPrefrence;
import com.google.firebase.iid.FirebaseInstanceId;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    TextView tv_login;
    EditText et_email, et_password_hide;
    /**
     * Compiled once in onCreate; validate creates a new matcher from it on every call.
     */
    private Pattern pattern;
    private Matcher matcher;
    /*Email Pattern*/
    private static final String EMAIL_PATTERN =
            "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@" + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*" + "(\\.[A-Za-z]{2,})$";

    Constants constants;
    CustomSharedPrefrence sp;
    ImageView iv_show,iv_hide;
    ProgressDialog progressDialog;
    /**
     * Firebase token from the latest onResume; it may be null, and getParams replaces null with an
     * empty string.
     */
    String token="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        pattern = Pattern.compile(EMAIL_PATTERN);
        constants = new Constants(LoginActivity.this);
        sp = CustomSharedPrefrence.getInstance(LoginActivity.this);
        // Logs the app's signing hash on every creation; it does not affect login.
        printHashKey(this);
        initializeIds();
    }


    /**
     * For each signing signature of this package, computes a SHA-1 digest ("SHA" is the standard
     * Java alias) and logs it Base64-encoded. Failures are only logged, so the caller never sees
     * an exception.
     */
    public static void printHashKey(Context pContext) {
        try {
            PackageInfo info = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.i("@@", "printHashKey() Hash Key: " + new String(Base64.encode(md.digest(), Base64.DEFAULT)));
            }
        } catch (NoSuchAlgorithmException e) {
            Log.e("@@", "printHashKey()", e);
        } catch (Exception e) {
            Log.e("@@", "printHashKey()", e);
        }
    }



    private void initializeIds() {
        et_email = (EditText) findViewById(R.id.et_email);
        et_password_hide = (EditText) findViewById(R.id.et_password_hide);
        tv_login = (TextView) findViewById(R.id.tv_login);
        iv_show = (ImageView) findViewById(R.id.iv_show);
        iv_hide = (ImageView) findViewById(R.id.iv_hide);
        // The activity handles all three clicks itself; onClick dispatches them by view id.
        tv_login.setOnClickListener(this);
        iv_hide.setOnClickListener(this);
        iv_show.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_login:
                // The request starts only when validate passes; validate shows its own message
                // when it fails.
                if (validate()) {
                    constants.hideSoftKeyboard(LoginActivity.this);
                    userLogin();

                }
                break;
            case R.id.iv_show:
                // Tapping iv_show masks the password and swaps in iv_hide; tapping iv_hide applies
                // HideReturnsTransformationMethod, which shows the characters, and swaps back.
                et_password_hide.setTransformationMethod(PasswordTransformationMethod.getInstance());
                iv_show.setVisibility(View.GONE);
                iv_hide.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_hide:
                et_password_hide.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                iv_show.setVisibility(View.VISIBLE);
                iv_hide.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super closes this activity, then SignUpActivity is opened.
        super.onBackPressed();
        startActivity(new Intent(LoginActivity.this, SignUpActivity.class));
        finish();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume so a token that becomes available later is used for the next login;
        // getToken returns null before a token exists.
        token = FirebaseInstanceId.getInstance().getToken();
        sp.saveData("token", token);
    }


    private void userLogin() {
        // With no connection, no dialog or request is created; only the no_internet message is
        // shown.
        if (constants.isConnectingToInternet(LoginActivity.this)) {
            try {
                progressDialog = new ProgressDialog(LoginActivity.this);
                progressDialog.setMessage("Please wait...");
                progressDialog.show();
                progressDialog.setCancelable(false);
                // Blocks touches on the whole window while the request runs, so the form cannot be
                // sent twice; the handlers below clear the flag.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                StringRequest request = new StringRequest(Request.Method.POST, AppConstant.base_URL + AppConstant.login, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("Saffron", response.toString());
                        if (response != null) {
                            try {
                                progressDialog.dismiss();
                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                JSONObject json = new JSONObject(response);
                                // Status 1 means success; any other value shows the server's
                                // message and keeps the user on this screen.
                                if (json.getInt("status") == 1) {
                                    constants.setPrefrenceBoolean("isLogin", true);
                                    constants.showClosedMessage(json.getString("message"), LoginActivity.this);
                                    sp.saveData("login_id", et_email.getText().toString());
                                    // The stored password is the result of Constants.passwordHash
                                    // over the e-mail and password, not the typed text.
                                    sp.saveData("login_password", Constants.passwordHash(et_email.getText().toString(), et_password_hide.getText().toString()));
                                    // If customer_id is missing, this throws after the earlier
                                    // values were already saved, and control reaches the catch
                                    // with the server_error message.
                                    sp.saveData("customID", json.getString("customer_id"));
                                    Intent intent = new Intent(LoginActivity.this, MainHomeAct.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    constants.showClosedMessage(json.getString("message"), LoginActivity.this);
                                }
                            } catch (Exception e) {
                                progressDialog.dismiss();
                                Log.i("Saffron", "error----" + e.getMessage());
                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                e.printStackTrace();
                                constants.showClosedMessage(getResources().getString(R.string.server_error), LoginActivity.this);
                            }
                        } else {
                            constants.showClosedMessage(getResources().getString(R.string.no_response), LoginActivity.this);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("Saffron", "error----" + error.getMessage());
                        progressDialog.dismiss();
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        if (error.networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {
                            }
                        }
                        // Every Volley error, timeouts included, ends with the same no_response
                        // message.
                        constants.showClosedMessage(getResources().getString(R.string.no_response), LoginActivity.this);
                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("email", et_email.getText().toString());
                        params.put("deviceType", "android");
                        if(token !=null) {
                            params.put("deviceToken", token);
                        }else {
                            params.put("deviceToken", "");
                        }
                        params.put("password", et_password_hide.getText().toString());
                        return params;
                    }
                };
                // 50000 ms per attempt and no retries: a single POST that fails after 50 seconds
                // without a reply.
                int socketTimeout = 50000;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                request.setRetryPolicy(policy);
                VolleyApplication.getInstance().getRequestQueue().add(request);
            } catch (Exception e) {
                e.printStackTrace();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                progressDialog.dismiss();
            }
        } else {
            constants.showClosedMessage(getResources().getString(R.string.no_internet), LoginActivity.this);
        }
    }

    /**
     * Runs the checks in a fixed order and reports only the first problem: both fields empty,
     * e-mail empty, e-mail not matching the pattern, password empty, then password length. Returns
     * true only when no check fires; for example, a valid e-mail with a 7-character password fails
     * the length check.
     */
    public boolean validate() {
        boolean value = true;
        String email = et_email.getText().toString();
        matcher = pattern.matcher(email);
        try {
            if (et_email.getText().toString().equalsIgnoreCase("") && et_password_hide.getText().toString().equalsIgnoreCase("")) {
                constants.showClosedMessage(getResources().getString(R.string.blank_fields), LoginActivity.this);
                value = false;
                et_email.requestFocus();
            } else if (et_email.getText().toString().equalsIgnoreCase("")) {
                constants.showClosedMessage(getResources().getString(R.string.email_blank_val), LoginActivity.this);
                value = false;
                et_email.requestFocus();
            } else if (!matcher.matches()) {
                constants.showClosedMessage(getResources().getString(R.string.email_val), LoginActivity.this);
                value = false;
                et_email.requestFocus();
            } else if (et_password_hide.getText().toString().equalsIgnoreCase("")) {
                constants.showClosedMessage(getResources().getString(R.string.password_val), LoginActivity.this);
                value = false;
            } else if (et_password_hide.length() < 8 || et_password_hide.length() > 16) {
                constants.showClosedMessage(getResources().getString(R.string.pass_length_val), LoginActivity.this);
                value = false;
                et_password_hide.requestFocus();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("RCA", "error----" + e.getMessage());
        }
        return value;
    }

}
