/*
 * Shares a guide: the subject is its name, and the text fills a string resource with that name and
 * the guide's web page, built from the configured API host and the guide's short name.
 */
package com.sydato.android.model;

import android.content.res.Resources;

import com.sydato.android.R;
import com.sydato.common.BaseGuidebookApplication;
import com.sydato.module_common.Sharer;
import com.sydato.persistence.guide.Guide;
import com.sydato.rest.Settings;

/** A guide to share: its name and its page on the web. */
public class GuideShareable implements Sharer.Shareable {

    private final Resources resources;
    private final Guide guide;

    public GuideShareable(Resources resources, Guide guide) {
        this.resources = resources;
        this.guide = guide;
    }

    @Override
    public String getSubject() {
        return guide.getName();
    }

    @Override
    public String getText() {
        String host = Settings.getAPIHost(BaseGuidebookApplication.INSTANCE);
        // A slash is added only when the host lacks one, so hosts "h" and "h/" both give
        // "h/guide/" plus the short name and a closing slash.
        String url = (host.endsWith("/") ? host : host + "/") + "guide/" + guide.getShortName() + "/";
        return resources.getString(R.string.SHARE_GUIDE_TEXT, guide.getName(), url);
    }
}
