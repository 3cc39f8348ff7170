/*
 * Shows a confirmation layout, starts the check() call on its CheckViewAni view, blanks the
 * activity toolbar's header text and hides its app icon. Tapping tv_back_home replaces the content
 * frame with a new HomeFragment.
 */
package com.velnovia.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velnovia.app.R;
import com.velnovia.app.stripe.CheckViewAni;

public class FinalBookingTableFragment extends Fragment {
    View rootView;
    TextView tv_header,tv_back_home;
    Toolbar toolbar;
    CheckViewAni check;
    FragmentManager fragmentManager;
    Fragment fragment = null;
    ImageView iv_app_ic;
    LinearLayout ll_profile,ll_order;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.confirm_booling_fragment,container,false);
        check = rootView.findViewById(R.id.check);
        // The toolbar is part of the activity's layout, so it is found through getActivity()
        // rather than rootView.
        toolbar = getActivity().findViewById(R.id.toolbar);

        tv_header = toolbar.findViewById(R.id.tv_header);
        tv_header.setText("");

        iv_app_ic=toolbar.findViewById(R.id.app_name);
        iv_app_ic.setVisibility(View.GONE);

        // check() runs every time the view is created, including when the user comes back to this
        // screen through the back stack.
        check.check();

        tv_back_home = rootView.findViewById(R.id.tv_back_home);
        tv_back_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment = new HomeFragment();
                replaceFragment(fragment);
            }
        });

        return rootView;
    }


    /**
     * Replaces whatever occupies content_frame and adds the change to the back stack, so Back
     * returns to this screen. A null fragment is ignored.
     */
    public void replaceFragment(Fragment fragment) {
        if (fragment != null) {
            fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }
}
