/*
 * Both setImageSet overloads, one for an address and one for an ImageSet, follow the same rule: a
 * null or empty source shows the bundled default drawable, and anything else is loaded into this
 * view by Picasso. setGuide prefers the getIconRaw set and uses getIcon only when that set is
 * empty.
 */
package com.sydato.android.home.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.squareup.picasso.Picasso;
import com.sydato.android.R;
import com.sydato.models.ImageSet;
import com.sydato.persistence.guideset.guide.Guide;

/** A guide's icon, optionally in a frame; a guide without an icon gets the app's default one. */
public class GuideIconView extends AppCompatImageView {

    public GuideIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Center-crop fills the whole view and clips whatever overflows, whatever the image's
        // proportions.
        setScaleType(ScaleType.CENTER_CROP);
    }

    /** Shows the guide's own icon, or the default one. */
    public void setGuide(Guide guide) {
        ImageSet raw = guide.getIconRaw();
        // isEmpty is called directly on getIconRaw's result, so that result must not be null.
        setImageSet(raw.isEmpty() ? guide.getIcon() : raw);
    }

    public void setImageHasFrame(boolean hasFrame) {
        if (hasFrame) {
            setBackgroundResource(R.drawable.guide_icon_frame);
            // The padding equals the frame width, so the icon sits inside the frame that the
            // background draws.
            int padding = getResources().getDimensionPixelSize(R.dimen.guide_icon_frame_width);
            setPadding(padding, padding, padding, padding);
        } else {
            // Resetting both the background and the padding undoes everything the framed branch
            // set.
            setBackground(null);
            setPadding(0, 0, 0, 0);
        }
    }

    /** Shows the icon at the address, or the default one. */
    public void setImageSet(String address) {
        if (address == null || address.isEmpty()) {
            setImageResource(R.drawable.guide_icon_default);
        } else {
            Picasso.with(getContext()).load(address).into(this);
        }
    }

    public void setImageSet(ImageSet imageSet) {
        if (imageSet == null || imageSet.isEmpty()) {
            setImageResource(R.drawable.guide_icon_default);
        } else {
            Picasso.with(getContext()).load(imageSet.getFile()).into(this);
        }
    }
}
