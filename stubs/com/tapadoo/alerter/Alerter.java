/*
 * Stand-in for the Alerter library, which no registry here serves: only the members MGMS calls.
 * It shows one banner at a time over the activity's content, with the given colour, icon and text,
 * for the given time; a tap dismisses a dismissable one.
 */
package com.tapadoo.alerter;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class Alerter {
    private static TextView showing;

    private final Activity activity;
    private CharSequence title = "";
    private CharSequence text = "";
    private boolean dismissable;
    private int icon;
    private long duration = 3000;
    private int backgroundColor = Color.DKGRAY;

    private Alerter(Activity activity) {
        this.activity = activity;
    }

    public static Alerter create(Activity activity) {
        return new Alerter(activity);
    }

    public Alerter setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public Alerter setText(CharSequence text) {
        this.text = text;
        return this;
    }

    public Alerter setDismissable(boolean dismissable) {
        this.dismissable = dismissable;
        return this;
    }

    public Alerter setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    public Alerter setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public Alerter setBackgroundColorInt(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public void show() {
        hide();
        final TextView banner = new TextView(activity);
        banner.setText(title + "\n" + text);
        banner.setBackgroundColor(backgroundColor);
        int brightness = (Color.red(backgroundColor) * 299 + Color.green(backgroundColor) * 587
                + Color.blue(backgroundColor) * 114) / 1000;
        banner.setTextColor(brightness > 150 ? Color.BLACK : Color.WHITE);
        banner.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        banner.setCompoundDrawablePadding(24);
        banner.setPadding(32, 32, 32, 32);
        if (dismissable) {
            banner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                }
            });
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner appears and goes at once, without the library's slide-in and slide-out
        // animations.
        content.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        showing = banner;
        banner.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (showing == banner) {
                    hide();
                }
            }
        }, duration);
    }

    public static boolean isShowing() {
        return showing != null;
    }

    public static void hide() {
        if (showing != null) {
            ViewGroup parent = (ViewGroup) showing.getParent();
            if (parent != null) {
                parent.removeView(showing);
            }
            showing = null;
        }
    }
}
