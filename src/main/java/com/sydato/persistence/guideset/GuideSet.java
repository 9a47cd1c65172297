package com.sydato.persistence.guideset;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sydato.android.R;
import com.sydato.common.BaseGuidebookApplication;
import com.sydato.models.Subspace;
import com.sydato.persistence.events.GuideSetUpdated;
import com.sydato.persistence.guideset.guide.Guide;
import com.sydato.persistence.home.HomeGuide;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The guides downloaded on this device, kept in the app's files as {@code guideset.json}. */
public class GuideSet {

    private static GuideSet instance;

    private final Context context;
    private final File file;
    private final Gson gson = new Gson();
    private final List<Guide> guides = new ArrayList<>();

    private GuideSet(Context context) {
        this.context = context;
        file = new File(context.getFilesDir(), "guideset.json");
        if (file.exists()) {
            try {
                List<HomeGuide> saved = gson.fromJson(FileUtils.readFileToString(file, StandardCharsets.UTF_8),
                        new TypeToken<List<HomeGuide>>() { }.getType());
                for (HomeGuide details : saved) {
                    guides.add(new Guide(details));
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static synchronized GuideSet get() {
        if (instance == null || instance.context != BaseGuidebookApplication.INSTANCE) {
            instance = new GuideSet(BaseGuidebookApplication.INSTANCE);
        }
        return instance;
    }

    /** The downloaded guides that belong to the space; a guide with no spaces is in the app's own. */
    public static List<Guide> forSpace(String spaceUid) {
        GuideSet set = get();
        String defaultUid = set.context.getString(R.string.space_uid);
        List<Guide> result = new ArrayList<>();
        for (Guide guide : set.guides) {
            List<Subspace> spaces = guide.getDetails().spaces;
            boolean inSpace = (spaces == null || spaces.isEmpty()) && spaceUid.equals(defaultUid);
            if (spaces != null) {
                for (Subspace space : spaces) {
                    inSpace |= space.getUid().equals(spaceUid);
                }
            }
            if (inSpace) {
                result.add(guide);
            }
        }
        return result;
    }

    public boolean contains(int guideId) {
        return getDownloadedWithId(guideId) != null;
    }

    public Guide getDownloadedWithId(int guideId) {
        for (Guide guide : guides) {
            if (guide.getId() == guideId) {
                return guide;
            }
        }
        return null;
    }

    /** Adds the downloaded guide, or replaces its older copy, and posts {@link GuideSetUpdated}. */
    public void add(Guide guide) {
        Guide old = getDownloadedWithId(guide.getId());
        if (old != null) {
            guides.remove(old);
        }
        guides.add(guide);
        List<HomeGuide> details = new ArrayList<>();
        for (Guide g : guides) {
            details.add(g.getDetails());
        }
        try {
            FileUtils.writeStringToFile(file, gson.toJson(details), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        new GuideSetUpdated().post();
    }
}
