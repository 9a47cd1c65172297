package com.sydato.ui.component;

import android.content.Context;
<<<<<<< HEAD
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.squareup.picasso.Picasso;
import com.sydato.models.User;
import com.sydato.models.util.UserUtil;

/**
 * A person's round avatar: the photo when the person has one, otherwise their initials on a
 * coloured disc.
 */
public class CircularUserImageView extends AppCompatImageView {

    private final Paint discPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String initials = "";

    public CircularUserImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        discPaint.setColor(0xFF607D8B);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setUser(User user) {
        String name = UserUtil.getName(getContext(), user.getFirstName(), user.getLastName());
        setContentDescription(name);
        initials = initialsOf(user.getFirstName()) + initialsOf(user.getLastName());
        setImageDrawable(null);
        if (!TextUtils.isEmpty(user.getAvatar())) {
            Picasso.with(getContext()).load(user.getAvatar()).into(this);
        }
        invalidate();
    }

    private static String initialsOf(String name) {
        return TextUtils.isEmpty(name) ? "" : name.trim().substring(0, 1).toUpperCase();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            float radius = Math.min(getWidth(), getHeight()) / 2f;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, discPaint);
            textPaint.setTextSize(radius * 0.8f);
            float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(initials, getWidth() / 2f, baseline, textPaint);
        }
        super.onDraw(canvas);
=======
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/** A user's round avatar: their picture, or their initials while there is none. */
public class CircularUserImageView extends FrameLayout {

    private final ImageView image;
    private final TextView initials;

    public CircularUserImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(0xFF607D8B);
        setBackground(circle);
        setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        setClipToOutline(true);
        initials = new TextView(context);
        initials.setTextColor(Color.WHITE);
        initials.setTypeface(Typeface.DEFAULT_BOLD);
        addView(initials, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows the initials of {@code name}. */
    public void setName(String name) {
        Picasso.with(getContext()).cancelRequest(image);
        image.setImageDrawable(null);
        StringBuilder letters = new StringBuilder();
        for (String word : (name == null ? "" : name).trim().split("\\s+")) {
            if (!word.isEmpty() && letters.length() < 2) {
                letters.appendCodePoint(Character.toUpperCase(word.codePointAt(0)));
            }
        }
        initials.setText(letters);
        setContentDescription(name);
    }

    /** Shows the picture at {@code url}, over the initials of {@code name} until it loads. */
    public void setUrl(String url, String name) {
        setName(name);
        if (url != null && !url.isEmpty()) {
            Picasso.with(getContext()).load(url).fit().centerCrop().into(image);
        }
>>>>>>> main
    }
}
