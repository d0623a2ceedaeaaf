/*
 * Static helpers shared by screens: applying the dark theme from a preference, converting dp to
 * pixels, choosing a category icon from text found in the category name, and styling the floating
 * action button and a toast from the show_read preference. Both preferences default to true, so a
 * fresh install keeps the light theme and the show_read branches. dpToPx uses the application
 * context's display metrics, and addSpacerFooter builds on it.
 */
package com.zenlator.urdunews.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.FloatingActionButton;
import android.util.LongSparseArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.zenlator.urdunews.MainApplication;
import com.zenlator.urdunews.R;

public class UiUtils {

    // Bitmap cache keyed by long id.
    private static final LongSparseArray<Bitmap> bitmapCache = new LongSparseArray<>();

    /**
     * The theme changes only when lighttheme is false; setTheme affects only views created
     * afterwards, so this must run before the activity inflates its content.
     */
    public static void applyTheme(Activity activity) {
        boolean lightTheme = PrefUtils.getBoolean("lighttheme", true);
        if (!lightTheme) {
            activity.setTheme(R.style.Theme_Dark);
        }
    }

    /**
     * The cast truncates: at density 1.5, 10 dp gives 15 px but 3 dp gives 4.5, which becomes 4.
     */
    public static int dpToPx(int dp) {
        float px =
                TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, dp, MainApplication.getContext().getResources().getDisplayMetrics());
        return (int) px;
    }

    /**
     * The branches run in order and the first contained substring wins, so "Latest Sports" gets
     * the latest icon. Matching is case-sensitive, so "sports" matches nothing. A null name throws
     * NullPointerException at the first check, and each drawable must be a bitmap resource or its
     * cast throws ClassCastException.
     */
    public static Bitmap getBitmapForCategory(String categoryName) {

        BitmapDrawable drawable = null;
            if (categoryName.contains("Latest")) {
                drawable = (BitmapDrawable) MainApplication.getContext().getResources().getDrawable(R.drawable.ic_latest_w);
            } else if (categoryName.contains("Science")) {
                drawable = (BitmapDrawable) MainApplication.getContext().getResources().getDrawable(R.drawable.ic_science_w);
            } else if (categoryName.contains("Pakistan")) {
                drawable = (BitmapDrawable) MainApplication.getContext().getResources().getDrawable(R.drawable.ic_pakistan_w);
            } else if (categoryName.contains("India")) {
                drawable = (BitmapDrawable) MainApplication.getContext().getResources().getDrawable(R.drawable.ic_india_w);
            } else if (categoryName.contains("World")) {
                drawable = (BitmapDrawable) MainApplication.getContext().getResources().getDrawable(R.drawable.ic_world_w);
            }  else if (categoryName.contains("Sports")) {
                drawable = (BitmapDrawable) MainApplication.getContext().getResources().getDrawable(R.drawable.ic_sports_w);
            } else if (categoryName.contains("Multimedia")) {
                drawable = (BitmapDrawable) MainApplication.getContext().getResources().getDrawable(R.drawable.icon_multimedia);
            } else if (categoryName.contains("VOA")) {
                drawable = (BitmapDrawable) MainApplication.getContext().getResources().getDrawable(R.drawable.ic_voa_w);
            } else if (categoryName.contains("Geo")) {
                drawable = (BitmapDrawable) MainApplication.getContext().getResources().getDrawable(R.drawable.icon_geo);
            } else if (categoryName.contains("Afghanistan")) {
                drawable = (BitmapDrawable) MainApplication.getContext().getResources().getDrawable(R.drawable.ic_afghanistan_w);
            } else if (categoryName.contains("Pakhtunkhwa")) {
                drawable = (BitmapDrawable) MainApplication.getContext().getResources().getDrawable(R.drawable.ic_pokhtonkhwa_w);
            } else if (categoryName.contains("PashtoVOA")) {
                drawable = (BitmapDrawable) MainApplication.getContext().getResources().getDrawable(R.drawable.ic_voa_w);
            } else if (categoryName.contains("BanglaVOA")) {
                drawable = (BitmapDrawable) MainApplication.getContext().getResources().getDrawable(R.drawable.ic_voa_w);
            } else if (categoryName.contains("Ittefaq")) {
                drawable = (BitmapDrawable) MainApplication.getContext().getResources().getDrawable(R.drawable.ic_ittefaq_w);
            } else if (categoryName.contains("شرق أوسط")) {
                drawable = (BitmapDrawable) MainApplication.getContext().getResources().getDrawable(R.drawable.ic_middleeast_w);
            } else if (categoryName.contains("Iran")) {
                drawable = (BitmapDrawable) MainApplication.getContext().getResources().getDrawable(R.drawable.ic_iran_w);
            } else if (categoryName.contains("عالم")) {
                drawable = (BitmapDrawable) MainApplication.getContext().getResources().getDrawable(R.drawable.ic_world_w);
            } else if (categoryName.contains("رياضة")) {
                drawable = (BitmapDrawable) MainApplication.getContext().getResources().getDrawable(R.drawable.ic_sports_w);
            } else if (categoryName.contains("علوم وتكنولوجيا")) {
                drawable = (BitmapDrawable) MainApplication.getContext().getResources().getDrawable(R.drawable.ic_science_w);
            }  else {
                drawable = null;
        }


        // A name that matched no branch reaches here with a null drawable and gets null back, so
        // callers must handle a missing icon.
        if (drawable != null) {
            return drawable.getBitmap();
        } else {
            return null;
        }
    }

    /**
     * A null button is ignored. When show_read is true the button gets the primary light-theme
     * color, otherwise the disabled color.
     */
    public static void updateFabBackground(FloatingActionButton fab) {
        if (fab != null) {
            // Modify fab appearance
            if (PrefUtils.getBoolean("show_read", true)) {
                // Highlight fab as status indicator
                fab.setBackgroundColor(
                        fab.getContext().getResources().getColor(R.color.light_theme_color_primary));
            } else {
                // Reset fab to default color
                fab.setBackgroundColor(
                        fab.getContext().getResources().getColor(R.color.floating_action_button_disabled));
            }
        }
    }

    /**
     * The string is chosen from the same show_read preference as the button color: true shows
     * context_menu_hide_read and false shows context_menu_show_read.
     */
    public static void showReadToggleToast(Context context) {
        if (PrefUtils.getBoolean("show_read", true)) {
            Toast.makeText(context, R.string.context_menu_hide_read, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, R.string.context_menu_show_read, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The height passes through dpToPx, so 16 dp at density 2.0 gives a footer at least 32 px
     * high.
     */
    public static void addSpacerFooter(ListView list, int heightInDps) {
        View view = new View(list.getContext());
        view.setMinimumHeight(UiUtils.dpToPx(heightInDps));
        view.setClickable(true);
        list.addFooterView(view);
    }

}
