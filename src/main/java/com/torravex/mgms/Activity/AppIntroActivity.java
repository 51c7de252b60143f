/*
 * Shows a four-slide introduction in which only the call-to-action button is visible and the pages
 * autoplay in a loop. Whenever the activity is destroyed, it records in shared preferences that
 * the first run is over and opens the login screen. It does this however the intro is left.
 */
package com.torravex.mgms.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TypefaceSpan;

import com.torravex.mgms.App.App;
import com.torravex.mgms.R;
import com.heinrichreimersoftware.materialintro.app.IntroActivity;
import com.heinrichreimersoftware.materialintro.slide.SimpleSlide;

public class AppIntroActivity extends IntroActivity {

    private Context context;
    private static final String TAG_CLASS = AppIntroActivity.class.getName();
    private Boolean isFirstTime = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        context = this;
        setButtonBackVisible(false);
        setButtonNextVisible(false);
        setButtonCtaVisible(true);

        // Tint the CTA button text
        setButtonCtaTintMode(BUTTON_CTA_TINT_MODE_TEXT);

        // Uses the medium sans-serif family on API 21 and above, and the family name "sans serif"
        // on older releases.
        TypefaceSpan typefaceSpan = new TypefaceSpan(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? "sans-serif-medium" : "sans serif");
        SpannableString ctaLabel = SpannableString.valueOf(getString(R.string.label_option_get_started_enabled));
        // The span runs from 0 to the label length, so the whole label is styled. The
        // EXCLUSIVE_EXCLUSIVE flag keeps text inserted at either edge unstyled.
        ctaLabel.setSpan(typefaceSpan, 0, ctaLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The button gets the styled SpannableString instead of the plain string resource, so the
        // typeface travels with the label.
        setButtonCtaLabel(ctaLabel);

        //Animations
        setPageScrollDuration(500);
        // The platform fast_out_slow_in interpolator resource only exists from Lollipop. Older
        // devices keep the library's default interpolator.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setPageScrollInterpolator(android.R.interpolator.fast_out_slow_in);
        }

        // The order of addSlide calls is the page order. All four slides share the same
        // backgrounds and layout and differ only in title, description and image.
        addSlide(new SimpleSlide.Builder()
                .title(R.string.slide0Title)
                .description(R.string.slide0Desc)
                .image(R.drawable.slide0)
                .background(R.color.md_white_1000)
                .backgroundDark(R.color.background_color_dark)
                .layout(R.layout.intro_slide_layout)
                .build());

        addSlide(new SimpleSlide.Builder()
                .title(R.string.slide1Title)
                .description(R.string.slide1Desc)
                .image(R.drawable.slide1)
                .background(R.color.md_white_1000)
                .backgroundDark(R.color.background_color_dark)
                .layout(R.layout.intro_slide_layout)
                .build());

        addSlide(new SimpleSlide.Builder()
                .title(R.string.slide2Title)
                .description(R.string.slide2Desc)
                .image(R.drawable.slide2)
                .background(R.color.md_white_1000)
                .backgroundDark(R.color.background_color_dark)
                .layout(R.layout.intro_slide_layout)
                .build());

        addSlide(new SimpleSlide.Builder()
                .title(R.string.slide3Title)
                .description(R.string.slide3Desc)
                .image(R.drawable.slide3)
                .background(R.color.md_white_1000)
                .backgroundDark(R.color.background_color_dark)
                .layout(R.layout.intro_slide_layout)
                .build());

        // Repeat the autoplay endlessly
        autoplay(2500, -1);

    }

    @Override
    protected void onDestroy() {
        // Runs on every destroy, before super.onDestroy. Leaving the intro by the CTA button, by
        // back, or by any other finish ends up on the login screen.
        showLoginActivity();
        super.onDestroy();
    }

    private void showLoginActivity() {
        // apply writes the flag asynchronously. The false value marks the intro as already seen
        // under "user_first_time".
        App.getSharedPreferences().edit().putBoolean("user_first_time",false).apply();
        startActivity(new Intent(AppIntroActivity.this,AppLoginActivity.class));
        // Must follow startActivity directly so that the custom slide animation replaces the
        // default one for this transition.
        overridePendingTransition(R.anim.slid_in_left, R.anim.slide_out_left);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public int getButtonBackFunction() {
        return super.getButtonBackFunction();
    }
}
