/*
 * Splash screen that leaves only after two events: content has finished loading and a 2-second
 * minimum delay has passed. onCreate resets both flags, starts the delay and asks ContentManager
 * to refresh. The event bus delivers ContentLoadedEvent to dataLoadingComplete, and whichever
 * event comes last makes proceedIfReady navigate. Navigation goes to MainActivity when consent is
 * not required or has been accepted, and to DataPrivacyActivity otherwise. A ContentLoadingEvent
 * swaps in a network-error view whose retry runs onCreate again.
 */
package com.torvatec.museum.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import app.museum.Environment;

import com.torvatec.museum.application.MuseumApplication;
import com.torvatec.museum.us.R;

import app.content.ContentManager;

import org.greenrobot.eventbus.Subscribe;

import events.ContentLoadedEvent;
import events.ContentLoadingEvent;

import lifecycle.BusManager;

import java.util.Locale;

public class EntryActivity extends Activity
{
    private boolean dataLoaded;
    private boolean delayElapsed;
    private ProgressBar progressBar;
    /**
     * Because retry calls onCreate again, this flag keeps the activity from registering with the
     * event bus twice.
     */
    private boolean registered;
    private final Handler delayHandler = new Handler();

    private void openDataPrivacy() {
        startActivity(new Intent(this, DataPrivacyActivity.class));
        finish();
    }

    private void retryLoad(View view) {
        if (ContentManager.getInstance().isNetworkAvailable()) {
            // Running onCreate again resets both flags, restarts the 2-second delay and requests
            // content again; with no network the tap does nothing.
            onCreate(new Bundle());
        }
    }

    private void setProgressVisible( final boolean visible )
    {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Works in either order, data then delay or delay then data; the second one to arrive
     * navigates and returns true.
     */
    boolean proceedIfReady()
    {
        if ( delayElapsed && dataLoaded )
        {
            navigateOnward();
            return true;
        }
        return false;
    }

    void navigateOnward()
    {
        final SharedPreferences prefs = getSharedPreferences("DATA PRIVACY", MODE_PRIVATE);

        final boolean dataPrivacyAccepted = prefs.getBoolean("Accepted", false);

        // Same preference file and key that DataPrivacyActivity writes when the user accepts.
        if (!Environment.instance.requiresPrivacyConsent() || dataPrivacyAccepted) {
            final Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            openDataPrivacy();
        }
    }

    @Subscribe
    public void dataLoadingComplete( ContentLoadedEvent event )
    {
        dataLoaded = true;
        proceedIfReady();
    }

    void onDelayElapsed()
    {
        delayElapsed = true;
        if ( !proceedIfReady() )
        {
            // The delay is over but data is still loading; the spinner appears only now, so a fast
            // load never shows it.
            setProgressVisible( true );
        }
    }

    @Subscribe
    public void noNetwork( ContentLoadingEvent event )
    {
        setContentView(R.layout.network_error_view);
        final TextView retry = findViewById(R.id.try_again);
        retry.setOnClickListener(this::retryLoad);
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        // Only request code 4 is handled: RESULT_OK retries navigation and any other result closes
        // the splash.
        if ( requestCode == 4 ) {
        	if ( resultCode == RESULT_OK ) {
        		proceedIfReady();	
        	}
        	else {
        		finish();       		
        	}
        }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        dataLoaded = false;
        delayElapsed = false;

        setContentView( R.layout.activity_entry );
        progressBar = findViewById( R.id.progressBar );
        // Hidden until the 2-second delay ends with data still missing.
        setProgressVisible( false );

		if (!registered)
        {
			MuseumApplication.eventBus.register(this);
			registered = true;
		}
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.museumBlue),
                PorterDuff.Mode.SRC_IN);
        // The delay runs on delayHandler so that onDestroy can cancel it.
        delayHandler.postDelayed( this::onDelayElapsed, 2000 );
        TextView sloganView = findViewById(R.id.slogan_text);
        sloganView.setText(HtmlCompat.fromHtml(sloganView.getText().toString(), HtmlCompat.FROM_HTML_MODE_LEGACY));
        TextView titleView = findViewById(R.id.app_title);
        // Uppercases the title with the device's default locale.
        titleView.setText(titleView.getText().toString().toUpperCase(Locale.getDefault()));
        ContentManager.getInstance().refreshContent();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // A delay still pending when the screen closes must not open the next screen.
        delayHandler.removeCallbacksAndMessages(null);
        if ( registered )
        {
            MuseumApplication.eventBus.unregister(this);
            registered = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (BusManager.getInstance().isEnabled()) {
            BusManager.getInstance().register(this);
        }
    }

    @Override
    protected void onStop() {
        if (BusManager.getInstance().isEnabled()) {
            BusManager.getInstance().unregister();
        }
        super.onStop();
    }
}
