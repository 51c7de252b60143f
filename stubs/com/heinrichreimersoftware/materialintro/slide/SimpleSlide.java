/*
 * Stand-in for material-intro's SimpleSlide, which no registry here serves: only the members MGMS
 * calls. A slide is inflated from its layout, which may carry @android:id/title, summary and icon
 * for its title, description and image, over its background colour.
 */
package com.heinrichreimersoftware.materialintro.slide;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class SimpleSlide {
    private final Builder builder;

    private SimpleSlide(Builder builder) {
        this.builder = builder;
    }

    /** The slide's view, filled in from what the builder was given. */
    public View createView(ViewGroup parent) {
        // With no layout given, builder.layout stays 0 and inflating it throws, whereas the
        // library falls back to its own slide layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(builder.layout, parent, false);
        view.setBackgroundColor(ContextCompat.getColor(parent.getContext(), builder.background));
        TextView title = view.findViewById(android.R.id.title);
        if (title != null) {
            title.setText(builder.title);
        }
        TextView description = view.findViewById(android.R.id.summary);
        if (description != null) {
            description.setText(builder.description);
        }
        ImageView image = view.findViewById(android.R.id.icon);
        if (image != null) {
            image.setImageResource(builder.image);
        }
        return view;
    }

    public int getBackgroundDark() {
        return builder.backgroundDark;
    }

    public static class Builder {
        private int title;
        private int description;
        private int image;
        private int background;
        private int backgroundDark;
        private int layout;

        public Builder title(int title) {
            this.title = title;
            return this;
        }

        public Builder description(int description) {
            this.description = description;
            return this;
        }

        public Builder image(int image) {
            this.image = image;
            return this;
        }

        public Builder background(int background) {
            this.background = background;
            return this;
        }

        public Builder backgroundDark(int backgroundDark) {
            this.backgroundDark = backgroundDark;
            return this;
        }

        public Builder layout(int layout) {
            this.layout = layout;
            return this;
        }

        public SimpleSlide build() {
            return new SimpleSlide(this);
        }
    }
}
