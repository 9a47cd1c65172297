/*
 * One shared instance keeps the granted permissions of each guide by product identifier, along
 * with the listener registrations. loadPermissions fetches a guide's list asynchronously through
 * PermissionsApi and passes it to setPermissions. setPermissions stores a copy under the instance
 * lock, picks the registrations to notify, and calls them only after releasing the lock. clear
 * empties every guide whose permissions are known, and addPermissionListener may notify at once.
 * All shared state is guarded by the instance's monitor.
 */
package com.sydato.permissions;

import com.sydato.models.GBPermission;
import com.sydato.persistence.BaseSessionState;
import com.sydato.persistence.guideset.guide.Guide;
import com.sydato.rest.rest.RetrofitProvider;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The signed-in user's permissions in each guide (by product identifier). Listeners hear of each
 * change of the permission they registered for, and that it is not held when the guide's permissions
 * are first loaded or already known at registration (so a screen paused or opened without it hears).
 */
public class PermissionManager {

    /**
     * Receives the permission it registered for and whether that permission is now held.
     */
    public interface PermissionListener {
        void onPermissionChanged(GBPermission permission, boolean granted);
    }

    /**
     * One listener may hold several registrations, one for each guide and permission pair.
     */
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

    /**
     * A missing key means the guide's permissions are not yet known, while an empty set means they
     * are known and none is held. Notifications depend on this difference.
     */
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
            // Stores a copy so that later changes to the caller's set do not reach the map.
            // EnumSet.copyOf throws on an empty collection that is not an EnumSet, hence the
            // separate empty branch.
            granted.put(productIdentifier, permissions.isEmpty() ? EnumSet.noneOf(GBPermission.class) : EnumSet.copyOf(permissions));
            for (Registration registration : registrations) {
                // For example, with before {A} and a new set {A, B}, the registration for B hears
                // true and A's hears nothing. With before null, a registration for C hears false.
                boolean was = before != null && before.contains(registration.permission);
                // A listener also hears that its permission is not held when the guide's were not known.
                if (registration.productIdentifier.equals(productIdentifier)
                        && (before == null || was != permissions.contains(registration.permission))) {
                    changed.add(registration);
                }
            }
        }
        // Listeners run outside the lock, so their code never holds up other threads that are
        // waiting on the manager.
        for (Registration registration : changed) {
            registration.listener.onPermissionChanged(registration.permission, permissions.contains(registration.permission));
        }
    }

    /**
     * Asks the backend for the signed-in user's permissions in the guide and sets them; signed out,
     * the user holds none.
     */
    public void loadPermissions(Guide guide) {
        // The session is taken now so the answer can be matched against it when it arrives.
        String session = BaseSessionState.getInstance().getData();
        if (session == null) {
            clear();
            return;
        }
        // The request uses the numeric guide id, but the result is stored under the guide's
        // product identifier.
        RetrofitProvider.newBuilderApi(PermissionsApi.class).getPermissions(guide.getGuideId())
                .enqueue(new Callback<List<GBPermission>>() {
                    @Override
                    public void onResponse(Call<List<GBPermission>> call, Response<List<GBPermission>> response) {
                        // An answer for a session that has since ended is not the current user's.
                        if (!response.isSuccessful() || response.body() == null
                                || !session.equals(BaseSessionState.getInstance().getData())) {
                            return;
                        }
                        // Builds a fresh set, so an empty answer still records the guide as known
                        // with no permissions.
                        Set<GBPermission> permissions = EnumSet.noneOf(GBPermission.class);
                        for (GBPermission permission : response.body()) {
                            // Permissions this app does not know arrive as null.
                            if (permission != null) {
                                permissions.add(permission);
                            }
                        }
                        setPermissions(guide.getProductIdentifier(), permissions);
                    }

                    @Override
                    public void onFailure(Call<List<GBPermission>> call, Throwable t) {
                        // The permissions stay as last known.
                    }
                });
    }

    /** Signed out: the user holds no permission in any guide. */
    public void clear() {
        List<String> productIdentifiers;
        synchronized (this) {
            // Takes a snapshot of the keys under the lock, because each setPermissions call takes
            // the lock itself and writes to the map. Guides that were never loaded have no key and
            // stay unknown.
            productIdentifiers = new ArrayList<>(granted.keySet());
        }
        for (String productIdentifier : productIdentifiers) {
            setPermissions(productIdentifier, EnumSet.noneOf(GBPermission.class));
        }
    }

    /** A listener of a guide whose permissions are known hears at once if its permission is not held. */
    public void addPermissionListener(PermissionListener listener, String productIdentifier, GBPermission permission) {
        synchronized (this) {
            // The same listener, guide and permission triple is registered only once, and a repeat
            // neither adds it again nor notifies it.
            for (Registration registration : registrations) {
                if (registration.listener == listener && registration.productIdentifier.equals(productIdentifier)
                        && registration.permission == permission) {
                    return;
                }
            }
            registrations.add(new Registration(listener, productIdentifier, permission));
            // An unknown guide stays silent until its first load reaches setPermissions, and a
            // held permission stays silent too; only a known guide without the permission is told
            // false, after the lock is left.
            if (!granted.containsKey(productIdentifier) || hasPermission(productIdentifier, permission)) {
                return;
            }
        }
        listener.onPermissionChanged(permission, false);
    }

    public synchronized void removePermissionListener(PermissionListener listener) {
        // Removes every registration of this listener, for all guides and permissions, comparing
        // by identity.
        registrations.removeIf(registration -> registration.listener == listener);
    }
}
