/*
 * Base screen with a navigation drawer, an optional buy button, a rating prompt and purchase
 * handling for the screens built on it. onCreate reads the stored purchase state into purchased,
 * and that flag decides whether the buy button appears and what startPurchaseFlow does. The
 * billing helper is created when the button is shown or on the first purchase attempt, and
 * activity results go to it first. Rating state lives in prefs under "status" and "value", and
 * both the prompt and the drawer's rate item write "status".
 */
package com.midatec.filecleaner.startup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.ui.BaseActivity;
import app.util.AppStore;
import app.util.ObjectStore;

import com.google.android.material.navigation.NavigationView;
import com.orhanobut.logger.Logger;
import com.midatec.filecleaner.R;
import com.midatec.filecleaner.common.InAppPurchaseHelper;
import com.midatec.filecleaner.common.OurAppsActivity;

public class BaseDrawerActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Null until it is needed; onActivityResult only consults it once it exists.
     */
    protected InAppPurchaseHelper billingHelper;
    protected boolean purchased;
    private TextView buyAdFreeButton;

    /**
     * Counts calls in "value" and shows the dialog on the call that reads 5, until "status" is
     * true. A first call reads the default 1 and stores 2, so the fifth call shows the dialog.
     * "Not now" resets the count to 1, so four more calls pass before the next prompt. Closing the
     * dialog without a button leaves 5, so the next call prompts again.
     */
    protected void showRatingPrompt() {
        if (!prefs.getBoolean("status", false)) {
            int count = prefs.getInt("value", 1);

            if (count == 5) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.rating_string));
                builder.setPositiveButton(getString(R.string.go), new DialogInterface.OnClickListener() {
                   @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AppStore.rateApp(BaseDrawerActivity.this);
                        // Setting "status" stops every later prompt.
                        prefs.edit().putBoolean("status", true).commit();
                    }
                });
                builder.setNegativeButton(getString(R.string.not_now), new DialogInterface.OnClickListener() {
                   @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putInt("value", 1).commit();
                    }
                });
                builder.show();
            } else {
                prefs.edit().putInt("value", count + 1).commit();
            }
        }
    }

    protected void startPurchaseFlow() {
        // An unpurchased state starts billing, creating the helper if onCreate did not. A
        // purchased state only shows a notice.
        if (!purchased) {
            if (billingHelper == null) {
                billingHelper = new InAppPurchaseHelper(this);
            }
            billingHelper.startPurchase();
        } else {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.message));
            builder.setMessage(getString(R.string.you_have_already_purchased));
            builder.setPositiveButton(getString(R.string.ok), null);
            builder.create().show();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_about) {
            Intent intent = new Intent(this, OurAppsActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_share_app) {
            AppStore.shareApp(this, "Hi, Look out this awesome app to get rid of your insufficient memory problem\n");
        } else if (id == R.id.nav_rate_us) {
            AppStore.rateApp(this);
            // Rating from the drawer also sets "status", so the automatic prompt stops.
            prefs.edit().putBoolean("status", true).commit();
        } else if (id == R.id.nav_more_apps) {
            AppStore.moreApps(this);
        }

        // The drawer closes after any selection, including unmatched ids, and returning true marks
        // the item as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (billingHelper != null && (billingHelper == null || billingHelper.onActivityResult(requestCode, resultCode, data))) {
            Logger.i("onActivityResult handled by IABUtil.");
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.startup_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(R.string.app_name);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        buyAdFreeButton = (TextView) findViewById(R.id.buy_adfree_button);

        // Only the exact stored string "Success" counts as purchased.
        purchased = ObjectStore.readString(this).equals("Success");


        // The buy button shows only when not purchased and AppStore.getStatus() is 0.
        if (!purchased && AppStore.getStatus() == 0) {
            // Created here so that startPurchaseFlow reuses it and onActivityResult can route
            // billing results to it.
            billingHelper = new InAppPurchaseHelper(this);

            buyAdFreeButton.setVisibility(View.VISIBLE);
            buyAdFreeButton.setOnClickListener(new View.OnClickListener() {
               @Override
                public void onClick(View view) {
                    startPurchaseFlow();
                }
            });
        } else {
            buyAdFreeButton.setVisibility(View.GONE);
        }
    }


}
