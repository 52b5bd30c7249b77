/*
 * Holds one DAO for each of the four entity types, all working on the same Database. The
 * constructor copies each DAO's shared DaoConfig from the map built by DaoMaster and gives every
 * copy an identity scope of the requested type. It then builds the DAOs on these copies and
 * registers each one under its entity class, so the session's generic entity methods can find the
 * right DAO.
 */
package com.selravel.greendao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.selravel.kjv.bean.db.BookMarkDbInfo;
import com.selravel.kjv.bean.db.HighlightDbInfo;
import com.selravel.kjv.bean.db.NoteDbInfo;
import com.selravel.kjv.bean.db.ReadPosDbInfo;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig bookMarkDbInfoDaoConfig;
    private final DaoConfig chapterMarkInfoDaoConfig;
    private final DaoConfig highlightDbInfoDaoConfig;
    private final DaoConfig noteDbInfoDaoConfig;

    private final BookMarkDbInfoDao bookMarkDbInfoDao;
    private final ChapterMarkInfoDao chapterMarkInfoDao;
    private final HighlightDbInfoDao highlightDbInfoDao;
    private final NoteDbInfoDao noteDbInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // clone gives this session its own config, so the identity scope set up on the next line
        // caches only this session's entities instead of one shared cache. If DaoMaster did not
        // register the DAO class, get returns null and the clone call throws.
        bookMarkDbInfoDaoConfig = daoConfigMap.get(BookMarkDbInfoDao.class).clone();
        bookMarkDbInfoDaoConfig.initIdentityScope(type);

        chapterMarkInfoDaoConfig = daoConfigMap.get(ChapterMarkInfoDao.class).clone();
        chapterMarkInfoDaoConfig.initIdentityScope(type);

        highlightDbInfoDaoConfig = daoConfigMap.get(HighlightDbInfoDao.class).clone();
        highlightDbInfoDaoConfig.initIdentityScope(type);

        noteDbInfoDaoConfig = daoConfigMap.get(NoteDbInfoDao.class).clone();
        noteDbInfoDaoConfig.initIdentityScope(type);

        // The DAOs are built only after all configs have their identity scope, so each DAO starts
        // out with a prepared config.
        bookMarkDbInfoDao = new BookMarkDbInfoDao(bookMarkDbInfoDaoConfig, this);
        chapterMarkInfoDao = new ChapterMarkInfoDao(chapterMarkInfoDaoConfig, this);
        highlightDbInfoDao = new HighlightDbInfoDao(highlightDbInfoDaoConfig, this);
        noteDbInfoDao = new NoteDbInfoDao(noteDbInfoDaoConfig, this);

        registerDao(BookMarkDbInfo.class, bookMarkDbInfoDao);
        // ReadPosDbInfo is handled by ChapterMarkInfoDao, so a session-level insert or load of a
        // ReadPosDbInfo goes to the READ_POS_DB_INFO table.
        registerDao(ReadPosDbInfo.class, chapterMarkInfoDao);
        registerDao(HighlightDbInfo.class, highlightDbInfoDao);
        registerDao(NoteDbInfo.class, noteDbInfoDao);
    }

    public BookMarkDbInfoDao getBookMarkDbInfoDao() {
        return bookMarkDbInfoDao;
    }

    public ChapterMarkInfoDao getChapterMarkInfoDao() {
        return chapterMarkInfoDao;
    }

    public HighlightDbInfoDao getHighlightDbInfoDao() {
        return highlightDbInfoDao;
    }

    public NoteDbInfoDao getNoteDbInfoDao() {
        return noteDbInfoDao;
    }

}
