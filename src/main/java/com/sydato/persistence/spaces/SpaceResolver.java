package com.sydato.persistence.spaces;

import android.content.Context;

import com.sydato.persistence.Space;
import com.sydato.persistence.guideset.GuideSet;
import com.sydato.persistence.guideset.guide.Guide;

/** Picks the space to open a guide in. */
public class SpaceResolver {

    private final SpacesManager spacesManager;

    public SpaceResolver(SpacesManager spacesManager) {
        this.spacesManager = spacesManager;
    }

    /**
     * The current space when the guide belongs to it, else the first known space the guide
     * belongs to, else the app's own space.
     */
    public Space resolveOptimalSpace(Context context, String productIdentifier) {
        Space current = spacesManager.getCurrentSpace();
        for (Guide guide : GuideSet.get().getDownloaded()) {
            if (guide.getProductIdentifier().equals(productIdentifier) && guide.getSpaces() != null) {
                if (guide.getSpaces().contains(current.getUid())) {
                    return current;
                }
                for (String uid : guide.getSpaces()) {
                    if (spacesManager.spaceExists(uid)) {
                        return spacesManager.getSpace(uid);
                    }
                }
            }
        }
        return spacesManager.getSpace(SpacesManager.DEFAULT_SPACE_UID);
    }
}
