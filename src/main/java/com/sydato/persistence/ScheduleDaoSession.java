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

    public ScheduleDaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        DaoConfig adHocScheduleItemDaoConfig = daoConfigMap.get(AdHocScheduleItemDao.class).clone();
        adHocScheduleItemDaoConfig.initIdentityScope(type);
        DaoConfig adHocScheduleItemGuestDaoConfig = daoConfigMap.get(AdHocScheduleItemGuestDao.class).clone();
        adHocScheduleItemGuestDaoConfig.initIdentityScope(type);

        adHocScheduleItemDao = new AdHocScheduleItemDao(adHocScheduleItemDaoConfig, this);
        adHocScheduleItemGuestDao = new AdHocScheduleItemGuestDao(adHocScheduleItemGuestDaoConfig, this);

        registerDao(AdHocScheduleItem.class, adHocScheduleItemDao);
        registerDao(AdHocScheduleItemGuest.class, adHocScheduleItemGuestDao);
    }

    public AdHocScheduleItemDao getAdHocScheduleItemDao() {
        return adHocScheduleItemDao;
    }

    public AdHocScheduleItemGuestDao getAdHocScheduleItemGuestDao() {
        return adHocScheduleItemGuestDao;
    }
}
