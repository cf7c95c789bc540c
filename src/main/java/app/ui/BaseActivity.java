/*
 * Base for every screen: it loads the default preferences, turns the toolbar's up arrow into Back,
 * and offers an empty hook for finished background work.
 */
package app.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of every screen: holds the default SharedPreferences, which StoragePrefs reads too.
 */
public class BaseActivity extends AppCompatActivity {

    protected SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so prefs is ready for anything that runs inside that
        // call and for subclasses right after their own super call.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * Shows the up arrow; a tap on it acts as Back unless the screen handles android.R.id.home.
     */
    public void setupActionBar(ActionBar actionBar) {
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The event is consumed here, so screens that override onBackPressed also get their up
        // arrow handled by it.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called when a background operation such as a delete has finished.
     */
    public void onProcessFinished(String process) {
    }
}
