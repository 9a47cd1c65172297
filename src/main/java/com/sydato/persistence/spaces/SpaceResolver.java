/*
 * Chooses the space a guide opens in, using SpacesManager's current and known spaces. It works
 * either from a listed guide or, by product identifier, from the downloaded guides. Both methods
 * prefer the current space, then the first of the guide's spaces known on this device.
 */
package com.sydato.persistence.spaces;

import android.content.Context;

import com.sydato.models.Subspace;
import com.sydato.persistence.Space;
import com.sydato.persistence.home.HomeGuide;
import com.sydato.persistence.guideset.GuideSet;
import com.sydato.persistence.guideset.guide.Guide;

import java.util.List;

/** Picks the space to open a guide in. */
public class SpaceResolver {

    private final SpacesManager spacesManager;

    public SpaceResolver(SpacesManager spacesManager) {
        this.spacesManager = spacesManager;
    }

    /**
     * For a guide not yet downloaded: the current space if the guide is in it, else the first of
     * its spaces known here, else its first space as the guide names it; a guide with no spaces is
     * in the current space.
     */
    public Space resolveOptimalSpace(HomeGuide guide) {
        Space current = spacesManager.getCurrentSpace();
        List<Subspace> spaces = guide.getSpaces();
        if (spaces == null || spaces.isEmpty()) {
            return current;
        }
        for (Subspace space : spaces) {
            // Compared by uid because Subspace and Space are different types.
            if (space.getUid().equals(current.getUid())) {
                return current;
            }
        }
        for (Subspace space : spaces) {
            if (spacesManager.spaceExists(space.getUid())) {
                return spacesManager.getSpace(space.getUid());
            }
        }
        // None of the spaces is known here, so a new Space is built from the first listed uid and
        // name. It is not stored in SpacesManager.
        return new Space(spaces.get(0).getUid(), spaces.get(0).getName());
    }

    /**
     * The current space when the guide belongs to it, else the first known space the guide
     * belongs to, else the app's own space.
     */
    public Space resolveOptimalSpace(Context context, String productIdentifier) {
        Space current = spacesManager.getCurrentSpace();
        // Downloaded guides with this product identifier are checked in id order, skipping any
        // without a spaces list. The first one with a current or known space decides.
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
        // The app's own space is put in SpacesManager's map when it is built and is never removed,
        // so this does not return null.
        return spacesManager.getSpace(SpacesManager.DEFAULT_SPACE_UID);
    }
}
