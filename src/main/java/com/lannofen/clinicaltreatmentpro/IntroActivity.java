/*
 * Shows a three-slide AppIntro onboarding in a fullscreen window, with the skip button hidden.
 * onCreate must create preferences before any button callback runs, because onDonePressed and
 * onSkipPressed both write the intro-shown flag through it.
 */
package com.lannofen.clinicaltreatmentpro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.lannofen.clinicaltreatmentpro.database.AppPreferences2;

/**
 * Onboarding screen with three fixed AppIntro slides. Finishing it sets the intro-shown flag in
 * AppPreferences2 and opens FullscreenActivity.
 */
public class IntroActivity extends AppIntro {

    Context context;
    AppPreferences2 preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        context = this;
        preferences = new AppPreferences2(context);
        addSlide(new IntroPageOneFragment());
        addSlide(new IntroPageTwoFragment());
        addSlide(new IntroPageThreeFragment());
        showSkipButton(false);
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);

        preferences.setIntroShown(true);
        Intent go = new Intent(context,FullscreenActivity.class);
        startActivity(go);
        // finish() takes the intro off the back stack, so pressing Back in FullscreenActivity does
        // not return here.
        finish();
    }
    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        // Records the flag only. Unlike onDonePressed, it starts no activity and does not finish.
        preferences.setIntroShown(true);
    }
    @Override
    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }
}
