/*
 * Collects a name, email, phone and password, checks them locally with validate, then POSTs them
 * as form fields to the register endpoint through the shared Volley queue. While the request runs,
 * a non-cancellable progress dialog shows and the window ignores touches; both callbacks undo
 * these. The backend's message shows in a dialog, and only a status of 1 moves on to the login
 * screen.
 */
package com.velnovia.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.velnovia.app.AppConstant;
import com.velnovia.app.R;
import com.velnovia.app.VolleyApplication;
import com.velnovia.app.utils.Constants;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * The first screen: registers a new customer with the backend, then opens the login screen.
 * "Log in" opens the login screen directly for someone already registered.
 */
public class SignUpActivity extends AppCompatActivity implements View.OnClickListener {

    EditText et_name, et_email, et_phone, et_password;
    TextView tv_signup, tv_go_login;
    Constants constants;
    ProgressDialog progressDialog;
    private static final Pattern EMAIL_PATTERN = Pattern.compile(
            "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@" + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*" + "(\\.[A-Za-z]{2,})$");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        // An instance is kept because hideSoftKeyboard is an instance method, unlike the static
        // dialog and network helpers.
        constants = new Constants(SignUpActivity.this);
        et_name = (EditText) findViewById(R.id.et_name);
        et_email = (EditText) findViewById(R.id.et_email);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_password = (EditText) findViewById(R.id.et_password);
        tv_signup = (TextView) findViewById(R.id.tv_signup);
        tv_go_login = (TextView) findViewById(R.id.tv_go_login);
        tv_signup.setOnClickListener(this);
        tv_go_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_signup:
                // Nothing is sent when validate fails, since validate has already shown the
                // reason.
                if (validate()) {
                    constants.hideSoftKeyboard(SignUpActivity.this);
                    register();
                }
                break;
            case R.id.tv_go_login:
                openLogin();
                break;
        }
    }

    private void openLogin() {
        startActivity(new Intent(SignUpActivity.this, LoginActivity.class));
        // Finishing removes sign-up from the back stack, so Back from the login screen doesn't
        // come back here.
        finish();
    }

    private void register() {
        // The offline case returns before the dialog or the touch block is set up, so this path
        // has nothing to undo.
        if (!Constants.isConnectingToInternet(SignUpActivity.this)) {
            Constants.showClosedMessage(getResources().getString(R.string.no_internet), SignUpActivity.this);
            return;
        }
        progressDialog = new ProgressDialog(SignUpActivity.this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Blocks touches on the whole window so that no field or button can start a second
        // request. Both callbacks below must clear this flag, or the screen stays frozen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        StringRequest request = new StringRequest(Request.Method.POST, AppConstant.base_URL + AppConstant.register, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                try {
                    JSONObject json = new JSONObject(response);
                    // The message shows whatever the status. A body that isn't JSON or lacks
                    // "message" goes to the catch. A body that lacks only "status" shows its
                    // message and then the no-response dialog as well.
                    Constants.showClosedMessage(json.getString("message"), SignUpActivity.this);
                    // Only status 1 counts as registered; any other value leaves this screen open
                    // with the fields as typed.
                    if (json.getInt("status") == 1) {
                        openLogin();
                    }
                } catch (Exception e) {
                    Log.i("SignUp", "error----" + e.getMessage());
                    Constants.showClosedMessage(getResources().getString(R.string.no_response), SignUpActivity.this);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                Constants.showClosedMessage(getResources().getString(R.string.no_response), SignUpActivity.this);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("name", et_name.getText().toString().trim());
                params.put("email", et_email.getText().toString().trim());
                params.put("phone", et_phone.getText().toString().trim());
                params.put("password", et_password.getText().toString());
                return params;
            }
        };
        // 50-second timeout with zero retries, so Volley never resends the registration on its
        // own.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyApplication.getInstance().getRequestQueue().add(request);
    }

    /** The same checks and messages as the login screen, with the name and phone required too. */
    public boolean validate() {
        String name = et_name.getText().toString().trim();
        String email = et_email.getText().toString().trim();
        String phone = et_phone.getText().toString().trim();
        String password = et_password.getText().toString();
        // 0 means no problem was found; the first failing check, read top to bottom, picks the
        // single message shown.
        int message = 0;
        // Blank email and blank password together count as blank fields, as does an empty name or
        // phone. For example, name "Ann", phone "123", empty email and password "x" pass this
        // check and stop at email_blank_val.
        if (name.isEmpty() || phone.isEmpty() || (email.isEmpty() && password.isEmpty())) {
            message = R.string.blank_fields;
        } else if (email.isEmpty()) {
            message = R.string.email_blank_val;
        } else if (!EMAIL_PATTERN.matcher(email).matches()) {
            message = R.string.email_val;
        } else if (password.isEmpty()) {
            message = R.string.password_val;
        } else if (password.length() < 8 || password.length() > 16) {
            message = R.string.pass_length_val;
        }
        if (message != 0) {
            Constants.showClosedMessage(getResources().getString(message), SignUpActivity.this);
        }
        return message == 0;
    }
}
