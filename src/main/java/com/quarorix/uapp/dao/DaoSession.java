/*
 * Holds one DAO per table for a database. Each DAO gets its own clone of the master's
 * configuration, so identity caches are not shared with other sessions. Callers reach the DAOs
 * through the getters. The generic entity-class lookup is registered for PostItem and TagItem
 * only.
 */
package com.quarorix.uapp.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

// Written in the form greenDAO 1.3 generates.
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig postItemDaoConfig;
    private final DaoConfig archiveItemDaoConfig;
    private final DaoConfig tagItemDaoConfig;

    private final PostItemDao postItemDao;
    private final ArchiveItemDao archiveItemDao;
    private final TagItemDao tagItemDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // clone() gives this session its own config, so initIdentityScope starts an empty cache
        // for this session.
        postItemDaoConfig = daoConfigMap.get(PostItemDao.class).clone();
        postItemDaoConfig.initIdentityScope(type);

        archiveItemDaoConfig = daoConfigMap.get(ArchiveItemDao.class).clone();
        archiveItemDaoConfig.initIdentityScope(type);

        tagItemDaoConfig = daoConfigMap.get(TagItemDao.class).clone();
        tagItemDaoConfig.initIdentityScope(type);

        // Built after the scopes are set, since each DAO takes its identity scope from its config.
        postItemDao = new PostItemDao(postItemDaoConfig, this);
        archiveItemDao = new ArchiveItemDao(archiveItemDaoConfig, this);
        tagItemDao = new TagItemDao(tagItemDaoConfig, this);

        // PostItem is the entity of two DAOs; the session's generic calls use the post pager's.
        registerDao(PostItem.class, postItemDao);
        registerDao(TagItem.class, tagItemDao);
    }

    public PostItemDao getPostItemDao() {
        return postItemDao;
    }

    /**
     * The only way to reach ARCHIVEITEM, since the session's generic calls map PostItem to
     * postItemDao.
     */
    public ArchiveItemDao getArchiveItemDao() {
        return archiveItemDao;
    }

    public TagItemDao getTagItemDao() {
        return tagItemDao;
    }

}
