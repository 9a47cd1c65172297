package com.sydato.ui.component;

import android.content.Context;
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
    }
}
