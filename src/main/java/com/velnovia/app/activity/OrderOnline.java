/*
 * Hosts the online-ordering flow full-screen. It puts Frag_1OrderOnline into content_frame under
 * the tag "mainMenuScreen" and passes it the restaurant-open flag and string from the intent
 * extras. The toolbar's home icon opens MainHomeAct and finishes this activity. Back pops the
 * fragment back stack, and when the tagged cart fragment is present its own back handler runs
 * first.
 */
package com.velnovia.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velnovia.app.R;
import com.velnovia.app.order.Frag_1OrderOnline;
import com.velnovia.app.order.Frag_7Cart;

public class OrderOnline extends AppCompatActivity {
    ImageView app_name;
    public static Activity fa;
    Fragment fragment = null;
    public String ct = "CT-OrderOnline";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The full-screen flag is set before super.onCreate and setContentView, so the first
        // layout already has no status bar.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_online);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.order_toolbar);
        setSupportActionBar(myToolbar);
        if (myToolbar != null) {
            myToolbar.setNavigationIcon(R.drawable.ic_home);
            myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    i.setClass(OrderOnline.this, MainHomeAct.class);
                    startActivity(i);
                    finish();
                }
            });
        }
        // Both values stay null when the intent has no extras. With extras but no RestOpenorNot
        // key, getBoolean gives false.
        Boolean isRestOpen = null;
        String restString = null;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isRestOpen = bundle.getBoolean("RestOpenorNot");
            Log.e(ct, "isRestOpen in Activity: " + isRestOpen);
            restString = bundle.getString("RestString");
            Log.e(ct, "Rest String in Activity is: " + restString);

        }
        // Valid only because setSupportActionBar ran above with the toolbar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView title = (TextView) myToolbar.findViewById(R.id.toolbar_title);

        fragment = Frag_1OrderOnline.newInstance(isRestOpen, restString);
        if (fragment != null) {
            final FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            // The tag is what onBackPressed uses to find this fragment again.
            transaction.replace(R.id.content_frame, fragment, "mainMenuScreen");
            transaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        // This count comes from the support fragment manager, which holds this screen's fragments.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        Fragment cartFragment = this.getSupportFragmentManager().findFragmentByTag(
                "cart");
        // With an empty back stack, default Back handling runs first, and then makeMeGlobal is
        // called on the main menu fragment. If no fragment has that tag, mainMenu is null and the call
        // throws.
        if (count == 0) {
            super.onBackPressed();
            Frag_1OrderOnline mainMenu = (Frag_1OrderOnline) getSupportFragmentManager()
                    .findFragmentByTag("mainMenuScreen");
            mainMenu.makeMeGlobal();
        } else {
            // The cart fragment gets its own back call, and the back stack is popped whether or
            // not it is present.
            if (cartFragment instanceof Frag_7Cart) {
                ((Frag_7Cart) cartFragment).onBackPressed();
            }
            getSupportFragmentManager().popBackStack();
        }
    }
}
