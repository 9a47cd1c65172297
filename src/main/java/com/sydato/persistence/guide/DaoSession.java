/*
 * Builds one DAO per guide table over a single database and registers each one under its entity
 * class, so the session's generic calls find the right DAO. The getters hand out those same
 * instances. createAllTables, used on a new database, also makes the sponsor and custom-list
 * tables, which get no DAO here.
 */
package com.sydato.persistence.guide;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/** The DAOs of a guide's database. */
public class DaoSession extends AbstractDaoSession {

    private final GuideDao guideDao;
    private final GuideMenuItemDao guideMenuItemDao;
    private final GuideEventDao guideEventDao;
    private final GuideTrackDao guideTrackDao;
    private final GuideLocationDao guideLocationDao;

    public DaoSession(Database db) {
        super(db);
        // Each DAO gets its own config and this session. register returns the DAO with its own
        // type, so it can go straight into the final field.
        guideDao = register(Guide.class, new GuideDao(config(db, GuideDao.class), this));
        guideMenuItemDao = register(GuideMenuItem.class, new GuideMenuItemDao(config(db, GuideMenuItemDao.class), this));
        guideEventDao = register(GuideEvent.class, new GuideEventDao(config(db, GuideEventDao.class), this));
        guideTrackDao = register(GuideTrack.class, new GuideTrackDao(config(db, GuideTrackDao.class), this));
        guideLocationDao = register(GuideLocation.class, new GuideLocationDao(config(db, GuideLocationDao.class), this));
    }

    /** Creates the tables of every DAO in a new guide database. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Passing true for ifNotExists leaves existing tables alone, so a repeated call does
        // nothing to them.
        GuideDao.createTable(db, ifNotExists);
        GuideMenuItemDao.createTable(db, ifNotExists);
        GuideEventDao.createTable(db, ifNotExists);
        GuideTrackDao.createTable(db, ifNotExists);
        GuideLocationDao.createTable(db, ifNotExists);
        // These two tables have no DAO in this session. GuideCustomListItem reads its table with
        // raw SQL instead.
        com.sydato.persistence.SponsorPersistence.createTable(db, ifNotExists);
        GuideCustomListItem.createTable(db, ifNotExists);
    }

    private static DaoConfig config(Database db, Class<? extends AbstractDao<?, ?>> daoClass) {
        DaoConfig config = new DaoConfig(db, daoClass);
        // With no identity scope, every load builds a fresh entity object instead of handing back
        // one already loaded, so two loads of one row give two separate objects.
        config.initIdentityScope(IdentityScopeType.None);
        return config;
    }

    private <T, D extends AbstractDao<T, ?>> D register(Class<T> entityClass, D dao) {
        registerDao(entityClass, dao);
        return dao;
    }

    public GuideDao getGuideDao() {
        return guideDao;
    }

    public GuideMenuItemDao getGuideMenuItemDao() {
        return guideMenuItemDao;
    }

    public GuideEventDao getGuideEventDao() {
        return guideEventDao;
    }

    public GuideTrackDao getGuideTrackDao() {
        return guideTrackDao;
    }

    public GuideLocationDao getGuideLocationDao() {
        return guideLocationDao;
    }
}
