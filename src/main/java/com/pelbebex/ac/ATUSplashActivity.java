package com.pelbebex.ac;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class ATUSplashActivity extends Activity {

        private Handler mHandler;

        private final int SPLASH_SECONDS = 1;

        // create activity
        @Override
        public void onCreate(Bundle bundle) {
            super.onCreate(bundle);

            setContentView(R.layout.activity_splash);

            // Set up a Handler on the UI thread for the splash screen. We need this to explicitly remove the Runnables
            // when the splash screen is closed early.
            mHandler = new Handler(Looper.myLooper());
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    // The splash closes itself after SPLASH_SECONDS, revealing the activity that
                    // started it.
                    finish();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }, SPLASH_SECONDS * 1000);
        }

        @Override
        protected void onDestroy() {
            // Remove pending Runnables so they don't run after the activity is destroyed.
            mHandler.removeCallbacksAndMessages(null);
            super.onDestroy();
        }
}
