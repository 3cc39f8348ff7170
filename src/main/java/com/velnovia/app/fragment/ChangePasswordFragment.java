/*
 * Lets a signed-in user change their account password. onCreateView reads the customer id and the
 * stored password hash from shared preferences and wires the submit button. onClick runs validate,
 * and validate calls changePassword only after every field check passes. changePassword posts the
 * user id and both passwords with Volley, showing a progress dialog and blocking touches until a
 * reply or error comes back. On a status of 1 the stored hash is replaced by one for the new
 * password, and a dialog is shown whose Ok button replaces this screen with MyAccountFragment.
 */
package com.velnovia.app.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.velnovia.app.AppConstant;
import com.velnovia.app.R;
import com.velnovia.app.VolleyApplication;
import com.velnovia.app.utils.Constants;
import com.velnovia.app.utils.CustomSharedPrefrence;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChangePasswordFragment extends Fragment implements View.OnClickListener {

    Toolbar toolbar;
    TextView tv_header, tv_changePassword, tv_deletProfile;
    ImageView iv_appName;
    EditText et_confirmPassword,et_newPassword,et_oldPassword ;
    RelativeLayout rl_submit;
    View rootView;
    RelativeLayout snackbarCoordinatorLayout;
    FragmentManager fragmentManager;
    CustomSharedPrefrence sp;
    ProgressDialog progressDialog;
    Constants constants;
  /**
   * Read once in onCreateView under the key "customID" and sent as the userId request parameter.
   */
  String customerId;
  /**
   * Compared with a hash of the typed old password in validate, and refreshed after a successful
   * change so a second change from the same screen is checked against the new password.
   */
  String savedPasswordHash;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.change_password, container, false);
        constants = new Constants(getActivity());
        sp =  CustomSharedPrefrence.getInstance(getActivity());
        customerId = sp.getData("customID");
        // The saved hash of the password (Constants.passwordHash), not the password
        savedPasswordHash = sp.getData("login_password");
        snackbarCoordinatorLayout = (RelativeLayout) rootView.findViewById(R.id.coord_parent);

        initializeIds();
        return rootView;

    }
    private void initializeIds() {
        et_oldPassword = (EditText) rootView.findViewById(R.id.et_oldPassword);
        et_confirmPassword = (EditText) rootView.findViewById(R.id.et_confirm_password);
        et_newPassword = (EditText) rootView.findViewById(R.id.et_new_password);
        rl_submit = (RelativeLayout) rootView.findViewById(R.id.rl_submit);
        rl_submit.setOnClickListener(this);
        // Writes through static fields of MyAccountFragment, so those views must already exist
        // when this screen is created, or these calls throw.
        MyAccountFragment.tv_header.setText("CHANGE PASSWORD");
        MyAccountFragment.iv_appName.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_submit) {
            validate();
        }
    }

    /**
     * Checks run in a fixed order and only the first failing one is reported. For example, old
     * "abc1" and new "ABC1" stop at the old-equals-new check, before any hashing, because that
     * check ignores case.
     */
    private void validate()
    {
        // The combined all-empty check has to come first; otherwise an entirely empty form would
        // only get the old-password message below.
        if(et_oldPassword.getText().toString().trim().equalsIgnoreCase("") && et_newPassword.getText().toString().trim().equalsIgnoreCase("") &&
                et_confirmPassword.getText().toString().trim().equalsIgnoreCase(""))
        {
            Constants.showClosedMessage(getResources().getString(R.string.enter_fields),getActivity());
        }
        else if(et_oldPassword.getText().toString().trim().equalsIgnoreCase(""))
        {
            Constants.showClosedMessage(getResources().getString(R.string.old_pass_val),getActivity());
        }
        else if(et_newPassword.getText().toString().trim().equalsIgnoreCase(""))
        {
            Constants.showClosedMessage(getResources().getString(R.string.new_pass_val),getActivity());
        }
        else if(et_oldPassword.getText().toString().trim().equalsIgnoreCase(et_newPassword.getText().toString().trim()))
        {
            Constants.showClosedMessage(getResources().getString(R.string.old_match_new_err),getActivity());
        }
        else if(et_confirmPassword.getText().toString().trim().equalsIgnoreCase(""))
        {
            Constants.showClosedMessage(getResources().getString(R.string.confirm_password_val),getActivity());
        }
        else if(!Constants.passwordHash(sp.getData("login_id"), et_oldPassword.getText().toString().trim()).equals(savedPasswordHash))
        {
            Constants.showClosedMessage("Please enter correct old password",getActivity());
        }
        else if(et_newPassword.getText().toString().trim().length() < 8)
        {
            Constants.showClosedMessage(getResources().getString(R.string.valid_password_),getActivity());
        }
        else if(!et_newPassword.getText().toString().trim().equals(et_confirmPassword.getText().toString().trim()))
        {
            Constants.showClosedMessage(getResources().getString(R.string.new_password_val),getActivity());
        }
        else
        {
            changePassword();
        }

    }
    private void changePassword()
    {
        // When there is no connection, only a message is shown and nothing is sent.
        if (Constants.isConnectingToInternet(getContext())) {
            try {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Please wait...");
                progressDialog.show();
                // The dialog cannot be dismissed while the window ignores touches. The response,
                // error and exception paths each dismiss it and clear the touch flag.
                progressDialog.setCancelable(false);
                // Kept in a final local so the listeners can reach it; getActivity returns null
                // once the fragment is detached.
                final Activity activity = getActivity();
                // Block touches on the screen while the request is running
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                StringRequest strRequest = new StringRequest(Request.Method.POST, AppConstant.base_URL + AppConstant.changePassword,
                        new com.android.volley.Response.Listener<String>() {
                            @Override

                            public void onResponse(String response) {
                                Log.i("AppLog", response.toString());
                                try {
                                    progressDialog.dismiss();
                                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                    JSONObject jsonObj = new JSONObject(response);
                                    // A status of 1 counts as success. Any other value shows the
                                    // server message through Constants.showClosedMessage, not
                                    // through the local method whose Ok button navigates away.
                                    if (jsonObj.getInt("status") == 1) {
                                        // The new hash is built from the confirm field before the
                                        // fields are cleared below, since clearing would leave
                                        // nothing to hash.
                                        savedPasswordHash = Constants.passwordHash(sp.getData("login_id"), et_confirmPassword.getText().toString());
                                        sp.saveData("login_password", savedPasswordHash);
                                        et_confirmPassword.setText("");
                                        et_newPassword.setText("");

                                        et_oldPassword.setText("");
                                        // Once Back has left this screen, there is no screen to show the answer on.
                                        if (isAdded()) {
                                            // Calls this class's own showClosedMessage, so
                                            // pressing Ok leaves for MyAccountFragment.
                                            showClosedMessage(jsonObj.getString("message"),getActivity());
                                        }
                                    } else if (isAdded()) {

                                        constants.showClosedMessage(jsonObj.getString("message"),getActivity());
                                    }

                                }

                                catch (Exception e) {
                                    progressDialog.dismiss();
                                    Log.i("AppLog","error----"+e.getMessage());
                                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                    e.printStackTrace();
                                }
                            }
                        }, new com.android.volley.Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("AppLog","error----"+error.getMessage());
                        progressDialog.dismiss();
                        // On a network failure the user gets no dialog; only the progress dialog
                        // and touch block are cleared.
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        if (error.networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {
                            }
                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("userId", customerId);
                        params.put("oldPassword", et_oldPassword.getText().toString().trim());
                        params.put("newPassword", et_newPassword.getText().toString());

                        return params;
                    }
                };

                // A 50000 ms timeout with zero retries means the password-change POST is sent at
                // most once.
                strRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                VolleyApplication.getInstance().getRequestQueue().add(strRequest);
            } catch (Exception e) {
                e.printStackTrace();
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                progressDialog.dismiss();

            }


        } else {

            Constants.showClosedMessage(getResources().getString(R.string.no_internet),getActivity());
        }
    }


    /**
     * A null argument does nothing. Otherwise the fragment takes over content_frame, and the
     * transaction goes on the back stack so Back can return here.
     */
    public void replaceFragment(Fragment someFragment) {
        if (someFragment != null) {

            fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.content_frame, someFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }
    /**
     * Used only after a successful change. Ok cancels the dialog and opens a new
     * MyAccountFragment. Back or a tap outside only cancels it, because no cancel listener
     * navigates.
     */
    public void showClosedMessage(String messageToDisplay, Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(messageToDisplay);
        builder.setCancelable(true);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
        MyAccountFragment myAccountFragment = new MyAccountFragment();
        replaceFragment(myAccountFragment);
            }

        });
        final AlertDialog alert = builder.create();
        alert.show();
        // getButton returns the button only after show() has built the dialog, which is why the
        // colouring comes after alert.show().
        Button okButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        okButton.setTextColor(Color.RED);
    }

}
