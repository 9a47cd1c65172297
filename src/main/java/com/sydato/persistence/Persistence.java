/*
 * Caches one object per guide id: the guide's database session, plus the menu-items and sponsor
 * stores built on that session. Each PerGuide calls its factory on the first get and keeps a
 * non-null result until clear is called or the application instance changes. clear drops all three
 * together, because the stores hold the session they were made with.
 */
package com.sydato.persistence;

import com.sydato.common.BaseGuidebookApplication;
import com.sydato.persistence.guide.DaoSession;
import com.sydato.persistence.guideset.GuideSet;
import com.sydato.persistence.guideset.guide.Guide;

import java.util.HashMap;
import java.util.Map;

/** Per-guide stores, each kept once a guide while it is open. */
public final class Persistence {

    public static final PerGuide<DaoSession> GUIDE_SESSION = new PerGuide<>(guideId -> {
        // Only downloaded guides have a session. An unknown id gives null, and the long id is
        // narrowed to int for the lookup.
        Guide guide = GuideSet.get().getDownloadedWithId((int) guideId);
        return guide == null ? null : guide.getDatabase(BaseGuidebookApplication.INSTANCE).getSession();
    });

    public static final PerGuide<MenuItemsPersistence> MENU_ITEMS_PERSISTENCE = new PerGuide<>(guideId -> {
        // Built on the cached session, so this store shares one database session with
        // GUIDE_SESSION.
        DaoSession session = GUIDE_SESSION.get(guideId);
        return session == null ? null : new MenuItemsPersistence(session);
    });

    public static final PerGuide<SponsorPersistence> SPONSOR_PERSISTENCE = new PerGuide<>(guideId -> {
        DaoSession session = GUIDE_SESSION.get(guideId);
        return session == null ? null : new SponsorPersistence(session);
    });

    private Persistence() {
    }

    /** Forgets what is kept of a guide, after its content changed. */
    public static void clear(long guideId) {
        GUIDE_SESSION.clear(guideId);
        MENU_ITEMS_PERSISTENCE.clear(guideId);
        SPONSOR_PERSISTENCE.clear(guideId);
    }

    public interface Factory<T> {
        T create(long guideId);
    }

    /** One T a guide, made on first use. */
    public static final class PerGuide<T> {

        private final Factory<T> factory;
        private final Map<Long, T> kept = new HashMap<>();
        private Object application;

        PerGuide(Factory<T> factory) {
            this.factory = factory;
        }

        public synchronized T get(long guideId) {
            // When BaseGuidebookApplication.INSTANCE differs from the instance this cache was
            // filled under, everything kept is dropped. This also runs on the very first get, when
            // application is still null.
            if (application != BaseGuidebookApplication.INSTANCE) {
                kept.clear();
                application = BaseGuidebookApplication.INSTANCE;
            }
            T value = kept.get(guideId);
            if (value == null) {
                value = factory.create(guideId);
                // Null results are not kept, so a guide that is not downloaded yet is looked up
                // again on the next call.
                if (value != null) {
                    kept.put(guideId, value);
                }
            }
            return value;
        }

        /**
         * The int id is widened to long so both overloads use the same map key; a boxed Integer
         * key would never equal a Long key.
         */
        public T get(int guideId) {
            return get((long) guideId);
        }

        synchronized void clear(long guideId) {
            kept.remove(guideId);
        }
    }
}
