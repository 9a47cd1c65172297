/*
 * Builds a round placeholder drawable from a name. It draws the trimmed name's first character,
 * upper-cased in the default locale, in white on a circle. The circle's colour is picked by the
 * name's hash, so the same name always gets the same colour.
 */
package com.sydato.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.Locale;

/** Draws the avatar of someone without a picture: a coloured circle with their initial. */
public final class AvatarPlaceholderDrawer {
    private static final int[] COLORS = {0xFF1E88E5, 0xFF43A047, 0xFFE53935, 0xFF8E24AA, 0xFFFB8C00, 0xFF00897B};

    private AvatarPlaceholderDrawer() {
    }

    public static Drawable createAvatar(Context context, String text) {
        String trimmed = text == null ? "" : text.trim();
        String initial = trimmed.isEmpty() ? "" : trimmed.substring(0, 1).toUpperCase(Locale.getDefault());
        // For "Ann" the hash is 65985, and 65985 % 6 is 3, so the fourth colour is used.
        int color = COLORS[Math.abs(trimmed.hashCode()) % COLORS.length];
        return new InitialDrawable(initial, color);
    }

    private static final class InitialDrawable extends Drawable {
        private final String initial;
        private final Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint letter = new Paint(Paint.ANTI_ALIAS_FLAG);

        InitialDrawable(String initial, int color) {
            this.initial = initial;
            circle.setColor(color);
            letter.setColor(Color.WHITE);
            letter.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            // In 96 by 96 bounds the radius is 48, the text size 48 and the baseline 16 below
            // centre, which puts the letter roughly in the middle.
            float radius = Math.min(bounds.width(), bounds.height()) / 2f;
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, circle);
            // The text size follows the bounds on each draw, so the letter scales with the
            // drawable.
            letter.setTextSize(radius);
            canvas.drawText(initial, bounds.exactCenterX(), bounds.exactCenterY() + radius / 3f, letter);
        }

        @Override
        public void setAlpha(int alpha) {
            circle.setAlpha(alpha);
            letter.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            circle.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
