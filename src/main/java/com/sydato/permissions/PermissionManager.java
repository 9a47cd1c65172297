package com.sydato.permissions;

import com.sydato.models.GBPermission;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The signed-in user's permissions in each guide (by product identifier). Listeners hear of each
 * change of the permission they registered for.
 */
public class PermissionManager {

    public interface PermissionListener {
        void onPermissionChanged(GBPermission permission, boolean granted);
    }

    private static final class Registration {
        final PermissionListener listener;
        final String productIdentifier;
        final GBPermission permission;

        Registration(PermissionListener listener, String productIdentifier, GBPermission permission) {
            this.listener = listener;
            this.productIdentifier = productIdentifier;
            this.permission = permission;
        }
    }

    private static final PermissionManager INSTANCE = new PermissionManager();

    private final Map<String, Set<GBPermission>> granted = new HashMap<>();
    private final List<Registration> registrations = new ArrayList<>();

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean hasPermission(String productIdentifier, GBPermission permission) {
        Set<GBPermission> permissions = granted.get(productIdentifier);
        return permissions != null && permissions.contains(permission);
    }

    /** The user's permissions in a guide are now these. */
    public void setPermissions(String productIdentifier, Set<GBPermission> permissions) {
        List<Registration> changed = new ArrayList<>();
        synchronized (this) {
            Set<GBPermission> before = granted.get(productIdentifier);
            granted.put(productIdentifier, permissions.isEmpty() ? EnumSet.noneOf(GBPermission.class) : EnumSet.copyOf(permissions));
            for (Registration registration : registrations) {
                boolean was = before != null && before.contains(registration.permission);
                if (registration.productIdentifier.equals(productIdentifier) && was != permissions.contains(registration.permission)) {
                    changed.add(registration);
                }
            }
        }
        for (Registration registration : changed) {
            registration.listener.onPermissionChanged(registration.permission, permissions.contains(registration.permission));
        }
    }

    public synchronized void addPermissionListener(PermissionListener listener, String productIdentifier, GBPermission permission) {
        for (Registration registration : registrations) {
            if (registration.listener == listener && registration.productIdentifier.equals(productIdentifier)
                    && registration.permission == permission) {
                return;
            }
        }
        registrations.add(new Registration(listener, productIdentifier, permission));
    }

    public synchronized void removePermissionListener(PermissionListener listener) {
        registrations.removeIf(registration -> registration.listener == listener);
    }
}
