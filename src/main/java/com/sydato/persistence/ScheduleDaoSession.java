/*
 * Builds and holds the schedule database's three DAOs for one session. Each DAO gets its own copy
 * of the master's config with an identity scope of the requested type, so entities cached in this
 * session are not shared with other sessions. Each DAO is registered under its entity class so the
 * session's generic entity methods reach the right DAO.
 */
package com.sydato.persistence;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Session of the schedule database: its DAOs (greenDAO style).
 */
public class ScheduleDaoSession extends AbstractDaoSession {

    private final AdHocScheduleItemDao adHocScheduleItemDao;
    private final AdHocScheduleItemGuestDao adHocScheduleItemGuestDao;
    private final MeetingInvitationDao meetingInvitationDao;

    public ScheduleDaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning leaves the master's shared config untouched, so every session starts with a
        // fresh identity scope of its own.
        DaoConfig adHocScheduleItemDaoConfig = daoConfigMap.get(AdHocScheduleItemDao.class).clone();
        adHocScheduleItemDaoConfig.initIdentityScope(type);
        DaoConfig adHocScheduleItemGuestDaoConfig = daoConfigMap.get(AdHocScheduleItemGuestDao.class).clone();
        adHocScheduleItemGuestDaoConfig.initIdentityScope(type);
        DaoConfig meetingInvitationDaoConfig = daoConfigMap.get(MeetingInvitationDao.class).clone();
        meetingInvitationDaoConfig.initIdentityScope(type);

        adHocScheduleItemDao = new AdHocScheduleItemDao(adHocScheduleItemDaoConfig, this);
        adHocScheduleItemGuestDao = new AdHocScheduleItemGuestDao(adHocScheduleItemGuestDaoConfig, this);
        meetingInvitationDao = new MeetingInvitationDao(meetingInvitationDaoConfig, this);

        // The entity class is the lookup key, so each entity type must map to exactly one of these
        // DAOs.
        registerDao(AdHocScheduleItem.class, adHocScheduleItemDao);
        registerDao(AdHocScheduleItemGuest.class, adHocScheduleItemGuestDao);
        registerDao(MeetingInvitation.class, meetingInvitationDao);
    }

    public AdHocScheduleItemDao getAdHocScheduleItemDao() {
        return adHocScheduleItemDao;
    }

    public AdHocScheduleItemGuestDao getAdHocScheduleItemGuestDao() {
        return adHocScheduleItemGuestDao;
    }

    public MeetingInvitationDao getMeetingInvitationDao() {
        return meetingInvitationDao;
    }
}
