package com.sydato.ui.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.sydato.android.R;

/** The signed-in user's avatar in a toolbar. */
public class CurrentUserView extends AppCompatImageView {

    public CurrentUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.ic_avatar_placeholder);
    }
}
