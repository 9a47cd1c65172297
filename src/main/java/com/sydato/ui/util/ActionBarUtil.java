/*
 * Static helpers for a screen's action bar or toolbar: setting its back or overflow icon, and
 * loading a round avatar into an ImageView. An icon is either tinted through DrawableUtil with a
 * colour resource or set exactly as given. The setBackButtonIcon overloads differ in target
 * (activity action bar or Toolbar), in icon source (resource id or Drawable) and in whether they
 * tint. The activity overloads do nothing when the activity has no support action bar.
 */
package com.sydato.ui.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Picasso;
import com.sydato.ui.R;
import com.sydato.ui.AvatarPlaceholderDrawer;

public class ActionBarUtil {

    /** Sets the screen's action bar up (back/close) icon, tinted with a theme colour. */
    public static void setBackButtonIcon(AppCompatActivity activity, @DrawableRes int icon, @ColorRes int color) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            // Also turns the up button on, which the activity overload that takes a Drawable does
            // not do.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(DrawableUtil.tint(activity, icon, color));
        }
    }

    /** Sets the screen's action bar up (back/close) icon, in the app's secondary icon colour. */
    public static void setBackButtonIcon(AppCompatActivity activity, @DrawableRes int icon) {
        // Defaults the tint to app_bgd_icon_secondary.
        setBackButtonIcon(activity, icon, R.color.app_bgd_icon_secondary);
    }

    /** Sets the toolbar's navigation (back/close) icon, in the app's secondary icon colour. */
    public static void setBackButtonIcon(Toolbar toolbar, @DrawableRes int icon) {
        setBackButtonIcon(toolbar, icon, R.color.app_bgd_icon_secondary);
    }

    /** Sets the toolbar's navigation (back/close) icon, tinted with a theme colour. */
    public static void setBackButtonIcon(Toolbar toolbar, @DrawableRes int icon, @ColorRes int color) {
        toolbar.setNavigationIcon(DrawableUtil.tint(toolbar.getContext(), icon, color));
    }

    /** Sets the toolbar's navigation icon to the drawable, tinted with a theme colour. */
    public static void setBackButtonIcon(Toolbar toolbar, Drawable drawable, @ColorRes int color) {
        // A null drawable clears the navigation icon. Otherwise the colour resource is resolved
        // through AppThemeUtil before tinting.
        toolbar.setNavigationIcon(drawable == null ? null
                : DrawableUtil.tint(drawable, AppThemeUtil.getColor(toolbar.getContext(), color)));
    }

    /**
     * Tints the overflow icon the same way the resource-id back icon overloads tint theirs.
     */
    public static void setOverflowIcon(Toolbar toolbar, @DrawableRes int icon, @ColorRes int color) {
        toolbar.setOverflowIcon(DrawableUtil.tint(toolbar.getContext(), icon, color));
    }

    /** The icon of the action bar's home (up) button. */
    public static void setBackButtonIcon(AppCompatActivity activity, Drawable icon) {
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setHomeAsUpIndicator(icon);
        }
    }

    /**
     * A round avatar from the address, over a placeholder with the first name's initial (also shown
     * when there is no picture or it fails to load).
     */
    public static void setAvatarThumbnail(Context context, ImageView imageView, String url, String firstName,
                                          boolean small) {
        // A null first name becomes a single space, so the placeholder drawer always gets a
        // string.
        Drawable placeholder = AvatarPlaceholderDrawer.createAvatar(context, firstName == null ? " " : firstName);
        // A null or empty url skips Picasso and shows the placeholder at once.
        if (TextUtils.isEmpty(url)) {
            imageView.setImageDrawable(placeholder);
        } else {
            // fit() waits until the ImageView is measured and sizes the image to its bounds,
            // centerCrop fills those bounds, and the CircleTransformation rounds the image. The
            // same placeholder shows while loading and on error.
            Picasso.with(context).load(url).transform(new CircleTransformation()).centerCrop().fit()
                    .placeholder(placeholder).error(placeholder).into(imageView);
        }
    }

    public static void setBackButtonIcon(Toolbar toolbar, Drawable icon) {
        // A null toolbar is ignored. The icon is set untinted, and a null icon removes it.
        if (toolbar != null) {
            toolbar.setNavigationIcon(icon);
        }
    }

    public static void setOverflowIcon(Toolbar toolbar, Drawable icon) {
        // Sets the overflow icon as given, untinted. A null toolbar is ignored.
        if (toolbar != null) {
            toolbar.setOverflowIcon(icon);
        }
    }
}
