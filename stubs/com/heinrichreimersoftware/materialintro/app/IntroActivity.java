/*
 * Stand-in for material-intro's IntroActivity, which no registry here serves: only the members
 * MGMS calls or overrides. It pages through the added slides, animating each change with the page
 * scroll duration and interpolator, advances them itself with autoplay, and offers back, next and
 * call-to-action buttons; the call to action finishes the intro.
 */
package com.heinrichreimersoftware.materialintro.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.heinrichreimersoftware.materialintro.slide.SimpleSlide;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends AppCompatActivity {
    public static final int BUTTON_BACK_FUNCTION_BACK = 2;
    /** Tints the call to action's text, rather than its background, with the slide's dark colour. */
    public static final int BUTTON_CTA_TINT_MODE_TEXT = 1;

    private final List<SimpleSlide> slides = new ArrayList<>();
    private final Handler autoplayHandler = new Handler(Looper.getMainLooper());
    private FrameLayout pager;
    private Button buttonBack;
    private Button buttonNext;
    private Button buttonCta;
    private int position = -1;
    private long pageScrollDuration = 300;
    private Interpolator pageScrollInterpolator;
    private int buttonCtaTintMode;
    private long autoplayDelay;
    private int autoplayRepeat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Slides sit in a plain FrameLayout and change only through the buttons, back and
        // autoplay, so they cannot be swiped, unlike the library's pager.
        pager = new FrameLayout(this);
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(this);
        buttonBack = addButton(buttons, "Back", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSlide(position - 1);
            }
        });
        buttonCta = addButton(buttons, "Done", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        buttonNext = addButton(buttons, "Next", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSlide(position + 1);
            }
        });
        root.addView(buttons);
        setContentView(root);
    }

    private Button addButton(LinearLayout bar, String label, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(listener);
        bar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public boolean addSlide(SimpleSlide slide) {
        slides.add(slide);
        if (position < 0) {
            showSlide(0);
        }
        return true;
    }

    private void showSlide(int next) {
        if (next < 0 || next >= slides.size() || next == position) {
            return;
        }
        final View old = pager.getChildCount() > 0 ? pager.getChildAt(0) : null;
        int direction = next > position ? 1 : -1;
        SimpleSlide slide = slides.get(next);
        View view = slide.createView(pager);
        pager.addView(view);
        position = next;
        int dark = ContextCompat.getColor(this, slide.getBackgroundDark());
        getWindow().setStatusBarColor(dark);
        if (buttonCtaTintMode == BUTTON_CTA_TINT_MODE_TEXT) {
            buttonCta.setTextColor(dark);
        } else {
            buttonCta.setBackgroundColor(dark);
        }
        if (old != null) {
            int width = pager.getWidth();
            view.setTranslationX(direction * width);
            view.animate().translationX(0).setDuration(pageScrollDuration).setInterpolator(pageScrollInterpolator);
            old.animate().translationX(-direction * width).setDuration(pageScrollDuration)
                    .setInterpolator(pageScrollInterpolator).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            pager.removeView(old);
                        }
                    });
        }
    }

    /** Advances a slide every delay; after the last, starts again repeat times (-1: endlessly). */
    public void autoplay(long delay, int repeat) {
        autoplayDelay = delay;
        autoplayRepeat = repeat;
        autoplayHandler.removeCallbacksAndMessages(null);
        autoplayHandler.postDelayed(autoplayTick, delay);
    }

    private final Runnable autoplayTick = new Runnable() {
        @Override
        public void run() {
            if (position < slides.size() - 1) {
                showSlide(position + 1);
            } else if (autoplayRepeat != 0) {
                if (autoplayRepeat > 0) {
                    autoplayRepeat--;
                }
                showSlide(0);
            } else {
                return;
            }
            autoplayHandler.postDelayed(this, autoplayDelay);
        }
    };

    public void setButtonBackVisible(boolean visible) {
        buttonBack.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setButtonNextVisible(boolean visible) {
        buttonNext.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setButtonCtaVisible(boolean visible) {
        buttonCta.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setButtonCtaTintMode(int mode) {
        buttonCtaTintMode = mode;
    }

    public void setButtonCtaLabel(CharSequence label) {
        buttonCta.setText(label);
    }

    public void setPageScrollDuration(long duration) {
        pageScrollDuration = duration;
    }

    public void setPageScrollInterpolator(int interpolator) {
        pageScrollInterpolator = AnimationUtils.loadInterpolator(this, interpolator);
    }

    /**
     * This stub always returns the back function, whatever the app asks for, whereas the library
     * returns the function last set with setButtonBackFunction.
     */
    public int getButtonBackFunction() {
        return BUTTON_BACK_FUNCTION_BACK;
    }

    /** Back goes to the previous slide, and leaves the intro from the first. */
    @Override
    public void onBackPressed() {
        if (position > 0) {
            showSlide(position - 1);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        autoplayHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
