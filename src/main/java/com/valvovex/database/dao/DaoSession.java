/*
 * Builds a session's DAOs from the configs that DatabaseSchema registered. For each of the four
 * DAO classes it clones the shared config and gives the clone an identity scope of the requested
 * type. It then creates the DAO on that clone and registers it under its entity class. Because the
 * configs are cloned, each session keeps its own identity cache even when several sessions come
 * from the same map. The getters return the same DAO objects for the whole life of the session.
 */
package com.valvovex.database.dao;

import android.database.sqlite.SQLiteDatabase;

import com.valvovex.database.entity.AppCustomizedInfo;
import com.valvovex.database.entity.ShareRecord;
import com.valvovex.database.entity.TimelineFeed;
import com.valvovex.database.entity.WidgetContact;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig widgetContactDaoConfig;
    private final DaoConfig appCustomizedInfoDaoConfig;
    private final DaoConfig shareRecordDaoConfig;
    private final DaoConfig timelineFeedDaoConfig;

    private final WidgetContactDao widgetContactDao;
    private final AppCustomizedInfoDao appCustomizedInfoDao;
    private final ShareRecordDao shareRecordDao;
    private final TimelineFeedDao timelineFeedDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // The map must contain an entry for each DAO class, or get returns null and clone throws.
        // DatabaseSchema's constructor registers all four.
        widgetContactDaoConfig = daoConfigMap.get(WidgetContactDao.class).clone();
        widgetContactDaoConfig.initIdentityScope(type);

        appCustomizedInfoDaoConfig = daoConfigMap.get(AppCustomizedInfoDao.class).clone();
        appCustomizedInfoDaoConfig.initIdentityScope(type);

        shareRecordDaoConfig = daoConfigMap.get(ShareRecordDao.class).clone();
        shareRecordDaoConfig.initIdentityScope(type);

        timelineFeedDaoConfig = daoConfigMap.get(TimelineFeedDao.class).clone();
        timelineFeedDaoConfig.initIdentityScope(type);

        widgetContactDao = new WidgetContactDao(widgetContactDaoConfig, this);
        appCustomizedInfoDao = new AppCustomizedInfoDao(appCustomizedInfoDaoConfig, this);
        shareRecordDao = new ShareRecordDao(shareRecordDaoConfig, this);
        timelineFeedDao = new TimelineFeedDao(timelineFeedDaoConfig, this);

        // Registration lets entity-based session calls, such as insert(entity), find the DAO that
        // matches the entity's class.
        registerDao(WidgetContact.class, widgetContactDao);
        registerDao(AppCustomizedInfo.class, appCustomizedInfoDao);
        registerDao(ShareRecord.class, shareRecordDao);
        registerDao(TimelineFeed.class, timelineFeedDao);
    }
    
    public WidgetContactDao getWidgetContactDao() {
        return widgetContactDao;
    }

    public AppCustomizedInfoDao getAppCustomizedInfoDao() {
        return appCustomizedInfoDao;
    }

    public ShareRecordDao getShareRecordDao() {
        return shareRecordDao;
    }

    public TimelineFeedDao getTimelineFeedDao() {
        return timelineFeedDao;
    }

}
