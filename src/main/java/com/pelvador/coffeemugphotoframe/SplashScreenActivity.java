/*
 * Shows a splash layout, initializes the Audience Network ads SDK, then after a 2000 ms delay
 * starts MainActivity and finishes itself, so back does not return here.
 */
package com.pelvador.coffeemugphotoframe;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AudienceNetworkAds;

public class SplashScreenActivity extends AppCompatActivity {
    /**
     * Posts the delayed start on the main thread; kept as a field so that onDestroy can clear it.
     */
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        AudienceNetworkAds.initialize(this);
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
            }
        }, 2000);


    }

    // Leaving during the delay cancels the pending start of MainActivity.
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


}
