/*
 * Fills the profile screen from saved settings: the login email goes into a label, and four
 * address fields come from the Address, Address2, City and Postcode keys. Save writes the trimmed
 * fields back under the same keys and confirms with a dialog. Change password swaps this fragment
 * for ChangePasswordFragment in the activity's content_frame.
 */
package com.velnovia.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.velnovia.app.R;
import com.velnovia.app.utils.Constants;
import com.velnovia.app.utils.CustomSharedPrefrence;

/**
 * The profile tab of My Account: the signed-in email, the saved delivery address that the
 * delivery screen offers, and the way to change the password.
 */
public class MyProfileFragment extends Fragment implements View.OnClickListener {

    EditText et_address, et_address2, et_city, et_postcode;
    CustomSharedPrefrence sp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.my_profile_fragment, container, false);
        // Settings are read only when the view is built, so a value saved elsewhere later shows
        // only once onCreateView runs again.
        sp = CustomSharedPrefrence.getInstance(getActivity());
        ((TextView) rootView.findViewById(R.id.tv_profile_email)).setText(sp.getData("login_id"));
        et_address = (EditText) rootView.findViewById(R.id.et_address);
        et_address2 = (EditText) rootView.findViewById(R.id.et_address2);
        et_city = (EditText) rootView.findViewById(R.id.et_city);
        et_postcode = (EditText) rootView.findViewById(R.id.et_postcode);
        et_address.setText(sp.getData("Address"));
        et_address2.setText(sp.getData("Address2"));
        et_city.setText(sp.getData("City"));
        et_postcode.setText(sp.getData("Postcode"));
        ((RelativeLayout) rootView.findViewById(R.id.rl_save_address)).setOnClickListener(this);
        ((RelativeLayout) rootView.findViewById(R.id.rl_change_password)).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_save_address:
                // A blank field is saved as "", which reads back the same as a key that was never
                // set.
                sp.saveData("Address", et_address.getText().toString().trim());
                sp.saveData("Address2", et_address2.getText().toString().trim());
                sp.saveData("City", et_city.getText().toString().trim());
                sp.saveData("Postcode", et_postcode.getText().toString().trim());
                // The dialog is the only confirmation; the fields keep their trimmed values only
                // in storage, not on screen.
                Constants.showClosedMessage(getResources().getString(R.string.address_saved), getActivity());
                break;
            case R.id.rl_change_password:
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, new ChangePasswordFragment());
                // Back pops this transaction and brings the profile back, and its view is rebuilt,
                // so the saved address is read again.
                ft.addToBackStack(null);
                ft.commit();
                break;
        }
    }
}
