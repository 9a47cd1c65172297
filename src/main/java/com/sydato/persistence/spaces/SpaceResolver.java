package com.sydato.persistence.spaces;

import com.sydato.models.Subspace;
import com.sydato.persistence.Space;
import com.sydato.persistence.home.HomeGuide;

import java.util.List;

/** Picks the space to show a guide in. */
public class SpaceResolver {

    private final SpacesManager spacesManager;

    public SpaceResolver(SpacesManager spacesManager) {
        this.spacesManager = spacesManager;
    }

    /**
     * The current space if the guide is in it, else the first of its spaces on this device, else
     * its first space as the guide names it; a guide with no spaces is in the current space.
     */
    public Space resolveOptimalSpace(HomeGuide guide) {
        Space current = spacesManager.getCurrentSpace();
        List<Subspace> spaces = guide.getSpaces();
        if (spaces == null || spaces.isEmpty()) {
            return current;
        }
        for (Subspace space : spaces) {
            if (space.getUid().equals(current.getUid())) {
                return current;
            }
        }
        for (Subspace space : spaces) {
            if (spacesManager.spaceExists(space.getUid())) {
                return spacesManager.getSpace(space.getUid());
            }
        }
        return new Space(spaces.get(0).getUid(), spaces.get(0).getName());
    }
}
