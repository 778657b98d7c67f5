/*
 * Builds a small square "SDK" label and adds it to the top-left of the given activity's content;
 * callers can then show, hide or remove it. The constructor is private, so a menu comes from
 * Builder.setDefault, which returns it already visible.
 */
package com.pritario.webviewsdklib.floatmenu;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The SDK's float logo over the game's activity, shown once the player is logged in.
 */
public class FloatLogoMenu {
    private final TextView logo;

    private FloatLogoMenu(Activity activity) {
        logo = new TextView(activity);
        logo.setText("SDK");
        logo.setTextColor(Color.WHITE);
        logo.setBackgroundColor(Color.rgb(0, 120, 215));
        logo.setGravity(Gravity.CENTER);
        // Converts 48 density-independent pixels to real pixels: at a density of 2.0 the logo is
        // 96 by 96 pixels.
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        activity.addContentView(logo, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.START));
    }

    public void show() {
        logo.setVisibility(View.VISIBLE);
    }

    public void hide() {
        logo.setVisibility(View.GONE);
    }

    /**
     * Detaches the label from whatever holds it; a second call does nothing because the parent is
     * then null, and show or hide afterwards only change a view that is off screen.
     */
    public void destoryFloat() {
        if (logo.getParent() != null) {
            ((ViewGroup) logo.getParent()).removeView(logo);
        }
    }

    public static class Builder {
        /** Builds the float logo over the activity and shows it. */
        public FloatLogoMenu setDefault(Activity activity) {
            FloatLogoMenu menu = new FloatLogoMenu(activity);
            menu.show();
            return menu;
        }
    }
}
