/*
 * Stores chat messages between a user and contacts, plus ad messages, in one SQLite table, and
 * maps them to and from ChatMsgEntity objects. One process-wide instance comes from getInstance,
 * and every public method is synchronized on it, so reads and writes run one at a time. Every
 * write goes through DBExecutorHelper, either as a single insert, update or delete or as a
 * TranctionTask batch that opens its own transaction. Some reads instead open the writable
 * database directly and close it when done, while others use helper.query. Booleans are stored as
 * 6 for true and 1 for false, and dates as formatted text that is both the sort key and the match
 * key for many updates.
 */
package com.jh.contact.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.jh.contact.domain.AdvertiseMessageDto;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.MessageBody;
import com.jh.contact.util.DateUtil;
import com.jh.persistence.db.DBExecutorHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ContactDetailHelper extends SQLiteOpenHelper  {
    /**
     * File name of the SQLite database; all rows live in its single table, contactdetailtable.
     */
    private static final String DatabaseName="contactdetailtable.db3";
    /**
     * Schema version handed to SQLiteOpenHelper; raising it makes onUpgrade drop and rebuild the
     * table, which discards every stored message.
     */
    private static final int VERSION=2;
    /**
     * Singleton, created lazily by getInstance.
     */
    private static ContactDetailHelper detailHelper;
    /**
     * Handle reopened by each direct-read method through getWritableDatabase and closed in that
     * method's finally block; it is not kept open between calls.
     */
    private  SQLiteDatabase liteDatabase;
    /**
     * Executor that runs this helper's inserts, updates, deletes and batch transactions; each
     * method rebuilds it first if it is null.
     */
    private DBExecutorHelper helper;
    /**
     * Format for the date column. Each field has a fixed width, so comparing the stored text
     * orders rows by time, which order by date and date < ? rely on. Dates are written and matched
     * to the millisecond, so two messages in the same millisecond share a key.
     */
    private final String DatePattern="yyyy-MM-dd HH:mm:ss:SSS";

    /**
     * Private, so instances come only from getInstance.
     */
    private ContactDetailHelper(Context context) {
        super(context,DatabaseName,null, VERSION);
        helper=new DBExecutorHelper(this);
    }
    /**
     * Synchronized on the class, so two threads calling at once cannot build two helpers; the
     * context from the first call is kept and later ones are ignored.
     */
    public static synchronized ContactDetailHelper getInstance(Context context) {
        if(detailHelper==null){
            detailHelper=new ContactDetailHelper(context);
        }
        return detailHelper;
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
       // Builds the whole schema in one statement; IF NOT EXISTS lets onUpgrade call this again
       // right after its drop. The flag columns isread, isreadnc, isshow and isourself hold the
       // 6/1 codes from BooleanToInt, and date holds text in DatePattern.
       StringBuilder sql =new StringBuilder("CREATE TABLE  IF NOT EXISTS ");
       sql.append("contactdetailtable").append("(");
       //添加id
       sql.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT ").append(",");

       //消息所属为谁的userid
       sql.append("userid").append(" varchar ").append(",");
       // Contact on the other side; together with userid it selects one conversation.
       sql.append("othersideuserid").append(" varchar ").append(",");
       //用于时间的排序
       sql.append("date").append("  varchar ").append(",");
       //记录消息
       sql.append("messager").append("  text").append(",");
       //记录消息的类型
       sql.append("type").append("  INTEGER").append(",");
       //记录是否已读
       sql.append("isread").append("  INTEGER").append(",");
       //记录已读新人
       sql.append("isreadnc").append("  INTEGER").append(",");
       //记录语音时间
       sql.append("soundtime").append("  INTEGER").append(",");

       sql.append("isshow").append("  INTEGER").append(",");

       // iscommeg holds a plain integer from getComMeg, not a 6/1 code; updateAllState turns 0
       // into 2, and ad rows are written with 1.
       sql.append("iscommeg").append("  INTEGER").append(",");

       //图片的ＵＲＬ
       sql.append("img").append("  varchar").append(",");
       //广告的ＵＲＬ
       sql.append("ad_url").append("  varchar").append(",");

       // message_type 2 marks ad rows, which insertAdviewsChatMsg writes and deleteAllAdData
       // removes.
       sql.append("message_type").append("  INTEGER").append(",");

       //本地录音的路径
       sql.append("localPath").append("  varchar").append(",");
       //生成的msgid用于更新之用
       sql.append("msgid").append("  varchar ").append(",");

       // Looked up by hasUploadId to tell whether an upload has been recorded.
       sql.append("uploadguid").append("  varchar ").append(",");
       //发送状态
       sql.append("status").append("  INTEGER ").append(",");
       //是否为自已发的
       sql.append("isourself").append("  INTEGER ").append(")");
        db.execSQL(sql.toString());

    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table with all messages and recreates the current schema;
        // no rows are carried over.
        String sql="DROP TABLE IF EXISTS contactdetailtable";
        db.execSQL(sql);
        this.onCreate(db);
    }



    /**
     * 插入一批消息聊天记录
     * @param entities
     * @throws Exception
     */
    public synchronized void insert(final List<ChatMsgEntity> entities) throws Exception{
        if(helper==null){
            helper=new DBExecutorHelper(this);
        }
        // The inserts run as a TranctionTask; the database is handed to excuteTranction, and the
        // transaction is begun and ended inside it.
        helper.excute(helper.new TranctionTask() {
            @Override
            public void excuteTranction(SQLiteDatabase liteDatabase) throws Exception {
                try {

                    // Makes the batch one unit: if any insert throws, setTransactionSuccessful is
                    // skipped and endTransaction in finally rolls back every row inserted so far.
                    liteDatabase.beginTransaction();   //手动设置开始事务
                    // Declared outside the loop and reset to null after each close, so an entity
                    // with an empty msgid sees null here and is inserted, not judged by the
                    // previous entity's lookup.
                    Cursor cursor =  null;
                    for(ChatMsgEntity entity:entities){
                        ContentValues values=new ContentValues();
                        String sql = "select msgid from contactdetailtable where msgid = ?";
                        // Entities whose msgid already has a row are skipped; those with an empty
                        // msgid are never checked and always inserted. Two entities with the same
                        // msgid in one batch: the second sees the first's row, since both run in
                        // the same transaction, and is skipped.
                        if(!TextUtils.isEmpty(entity.getMsgid())){
                            cursor = liteDatabase.rawQuery(sql, new String[]{entity.getMsgid()});
                        }
                        if (cursor==null||cursor.getCount()<=0) {
                            values.put("userid", entity.getUserid());
                            // getContactDTO must be non-null for every entity, or the batch throws
                            // and rolls back.
                            values.put("othersideuserid", entity.getContactDTO().getUserid());

                            values.put("date", DateUtil.SimpleDateFormat(DatePattern,entity.getDate()));
                            values.put("messager", entity.getMessage());
                            values.put("type", entity.getType());
                            values.put("soundtime", entity.getSoundTime());
                            values.put("iscommeg", entity.getComMeg());
                            values.put("isourself", BooleanToInt(entity.isOurSelf()));
                            values.put("isshow", BooleanToInt(entity.isShow()));
                            // isreadnc and isread both start from isRead, so the two flags agree
                            // until updateState or updateRead changes one of them.
                            values.put("isreadnc", BooleanToInt(entity.isRead()));
                            values.put("isread", BooleanToInt(entity.isRead()));
                            values.put("message_type", entity.getMessageType());
                            values.put("msgid", entity.getMsgid());
                            values.put("uploadguid", entity.getUploadGuid());
                            values.put("localPath", entity.getLocalPath());
                            values.put("status", entity.getStatus());
                            values.put("ad_url", entity.getUrl());
                            values.put("img", entity.getImg());

                            liteDatabase.insert("contactdetailtable", null, values);
                        }
                        if (cursor!=null){
                            cursor.close();
                            cursor = null;
                        }
                    }
                    liteDatabase.setTransactionSuccessful();   //设置事务处理成功，不设置会自动回滚不提交。
                }catch (Exception e){
                    // Rethrown so the failure leaves excuteTranction; the finally still ends the
                    // transaction, without a commit.
                    throw e;
                }finally {
                    liteDatabase.endTransaction(); //处理完成
                }
            }
        });
    }

    /**
     * Returns true when at least one row has this uploadguid. An empty or null id returns false
     * without touching the database, and a query error is printed and also gives false, so false
     * does not prove the id is absent.
     */
    public synchronized boolean hasUploadId(String uploadId){
        boolean result = false;
        if(helper==null){
            helper=new DBExecutorHelper(this);
        }
        if (!TextUtils.isEmpty(uploadId)) {
            // Opens the shared handle directly instead of going through helper, and closes it in
            // finally.
            liteDatabase = getWritableDatabase();
            Cursor cursor=null;
            try {
                StringBuilder sql = new StringBuilder(" select * from ");
                sql.append("contactdetailtable").append(" where ")
                        .append("uploadguid").append("= ?");
                cursor=liteDatabase.rawQuery(sql.toString(), new String[]{uploadId});
                if(cursor.getCount()>0){
                    result=true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                result=false;
            }finally {
                if(cursor!=null){
                    cursor.close();
                }
                liteDatabase.close();
            }

        }

        return result;
    }

    /**
     * Upserts one ad message. Only the first MessageDetal in the content supplies text, img and
     * url, and hasAdChatMessage decides between update and insert using the same six-field key. An
     * update therefore touches only rows whose owner, sender, msgid and three ad fields already
     * match, and it rewrites date, read state and status. Errors are printed and swallowed, so
     * callers get no sign of failure.
     */
    public synchronized void insertAdviewsChatMsg(AdvertiseMessageDto message){
        try {
            if(helper==null){
                helper=new DBExecutorHelper(this);
            }
            ContentValues values =new ContentValues();
            List<AdvertiseMessageDto.MessageDetal> adInfos = message.getContent();
            // The update matches on every ad field at once. Null text, img or url are passed as
            // empty strings, and a stored NULL column is read as an empty string to match them.
            String sql = "userid = ? and othersideuserid =? and ifnull(messager,'') = ? and ifnull(img,'') = ? and ifnull(ad_url,'')=? and msgid = ?";
            // Stays empty when the content is null or empty. The update never runs then, because
            // hasAdChatMessage returns false without content and the row is inserted with no ad
            // fields.
            String[] selectionArgs =new String[]{};
            if(adInfos!=null&&adInfos.size()>0){
                AdvertiseMessageDto.MessageDetal adInfo = adInfos.get(0);
                values.put("ad_url", adInfo.getUrl());
                values.put("img", adInfo.getImg());
                values.put("messager", adInfo.getText());
                selectionArgs=new String[]{(message.getLoginUserId()),
                        message.getFromid(),(adInfo.getText()==null?"":adInfo.getText()),
                        (adInfo.getImg()==null?"":adInfo.getImg()),
                        (adInfo.getUrl()==null?"":adInfo.getUrl()),
                        message.getMsgid()};
            }

            values.put("userid", message.getLoginUserId());
            values.put("othersideuserid", message.getFromid());
            values.put("msgid", message.getMsgid());
            values.put("date", DateUtil.SimpleDateFormat(DatePattern, message.getDate()));
            // Ad rows get fixed values: iscommeg 1, isourself stored as 1 (false) and message_type
            // 2, which deleteAllAdData matches on.
            values.put("iscommeg", 1);
            values.put("isourself", BooleanToInt(false));
            values.put("isread", BooleanToInt(message.isRead()));
            values.put("message_type", 2);
            values.put("status", message.getStatus());

            if(hasAdChatMessage(message)){//已存在则更新，否则插入
                helper.update("contactdetailtable", values, sql, selectionArgs);
            }else{
                helper.insert("contactdetailtable", null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns true if a row has the same owner, sender, msgid, text, img and url as the first
     * content entry. With null or empty content it returns false without a query, which sends
     * insertAdviewsChatMsg to the insert path.
     */
    public synchronized boolean hasAdChatMessage(AdvertiseMessageDto message){
        boolean result=false;
        if(helper==null){
            helper=new DBExecutorHelper(this);
        }
        String table = "contactdetailtable";
        String sql = "userid = ? and othersideuserid =? and ifnull(messager,'') = ? and ifnull(img,'') = ? and ifnull(ad_url,'')=? and msgid = ?";
        List<AdvertiseMessageDto.MessageDetal> adrInfos = message.getContent();
        if(adrInfos!=null&&adrInfos.size()>0){
            AdvertiseMessageDto.MessageDetal adInfo = adrInfos.get(0);

            String[] selectionArgs=new String[]{(message.getLoginUserId()),
                    message.getFromid(),(adInfo.getText()==null?"":adInfo.getText()),
                    (adInfo.getImg()==null?"":adInfo.getImg()),
                    (adInfo.getUrl()==null?"":adInfo.getUrl()),
                    message.getMsgid()};
            // Selects only _id, since only the row count matters.
            Cursor cursor = helper.query(table, new String[]{"_id"}, sql, selectionArgs, null, null, null);
            if(cursor.getCount()>0){
                result=true;
            }
            cursor.close();
        }

        return result;
    }

    /**
     * Unlike the batch insert, writes the row without checking msgid for an existing row and
     * outside a transaction of its own; errors are printed and rethrown.
     */
    public synchronized void insert(ChatMsgEntity entity) throws Exception{
        try {
            if(helper==null){
                helper=new DBExecutorHelper(this);
            }
            ContentValues values =new ContentValues();
            values.put("userid", entity.getUserid());
            values.put("othersideuserid", entity.getContactDTO().getUserid());

            values.put("date", DateUtil.SimpleDateFormat(DatePattern,entity.getDate()));
            values.put("messager", entity.getMessage());
            values.put("isshow", BooleanToInt(entity.isShow()));
            values.put("type", entity.getType());
            values.put("soundtime", entity.getSoundTime());
            values.put("iscommeg", entity.getComMeg());
            values.put("isourself", BooleanToInt(entity.isOurSelf()));
            values.put("isreadnc", BooleanToInt(entity.isRead()));
            values.put("isread", BooleanToInt(entity.isRead()));
            values.put("msgid", entity.getMsgid());
            values.put("localPath", entity.getLocalPath());
            values.put("uploadguid", entity.getUploadGuid());
            values.put("message_type", entity.getMessageType());
            values.put("ad_url", entity.getUrl());
            values.put("img", entity.getImg());
            helper.insert("contactdetailtable", null, values);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }



    /**
     * 将一批消息的isreadnc状态置为否
     * @param entities
     * @throws Exception
     */
    public synchronized void updateState(final List<ChatMsgEntity> entities) throws Exception{
        if (helper == null) {
            helper = new DBExecutorHelper(this);
        }
        helper.excute(helper.new TranctionTask() {
            @Override
            public void excuteTranction(SQLiteDatabase liteDatabase) throws Exception {
                try {
                    // Rows are found by contact and exact date text, not by msgid, so every row of
                    // that contact stamped with the same millisecond is updated. An entity whose
                    // date matches no row changes nothing and is not an error.
                    String sql = "othersideuserid=?  and date=?";
                    // One transaction for the batch: an exception skips setTransactionSuccessful,
                    // and endTransaction then rolls back all updates made so far.
                    liteDatabase.beginTransaction();
                    for(ChatMsgEntity entity:entities) {
                        ContentValues values = new ContentValues();
                        values.put("isreadnc", BooleanToInt(false));
                        liteDatabase.update("contactdetailtable", values, sql, new String[]{entity.getContactDTO().getUserid(), DateUtil.SimpleDateFormat(DatePattern, entity.getDate())});
                    }
                    liteDatabase.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }finally {
                    liteDatabase.endTransaction();
                }
            }
        });
    }


    /**
     * 更新消息的isreadnc状态
     * @param entity
     * @throws Exception
     */
    public synchronized void updateState(final ChatMsgEntity entity) throws Exception{
        if(helper==null){
            helper=new DBExecutorHelper(this);
        }
        try {
            // Unlike the batch version, writes isReadFromNewlyContacts instead of always false,
            // and runs as one update with no transaction of its own.
            String sql="othersideuserid=?  and date=?";
            ContentValues values=new ContentValues();
            values.put("isreadnc", BooleanToInt(entity.isReadFromNewlyContacts()));
            helper.update("contactdetailtable", values, sql, new String[]{entity.getContactDTO().getUserid(),DateUtil.SimpleDateFormat(DatePattern,entity.getDate())});
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }


    /**
     * 修改消息的未查看状态
     * @param entity
     * @throws Exception
     */
    public synchronized void updateIsCommegState(ChatMsgEntity entity) throws Exception{
        if(helper==null){
            helper=new DBExecutorHelper(this);
        }
        try {
            ContentValues values=new ContentValues();
            values.put("iscommeg", entity.getComMeg());
            // Matches on date alone, with no user or contact, so every row in the table with this
            // exact timestamp text gets the new iscommeg.
            helper.update("contactdetailtable", values, "date=?", new String[]{DateUtil.SimpleDateFormat(DatePattern,entity.getDate())});
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }


    /**
     * 将所有未读状态修改为已读状态
     */
    public synchronized void updateAllState(){
        if(helper==null){
            helper=new DBExecutorHelper(this);
        }
        // Uses plain integer codes, not the 6/1 mapping: every row with iscommeg 0 becomes 2 for
        // all users, and rows with other values are left alone.
        String sql = " update contactdetailtable set iscommeg = 2 where iscommeg = 0";
        helper.excuteRawsql(sql);
    }

    /**
     * 将录音路径更改为真实路径
     * @param entity
     * @throws Exception
     */
    public synchronized void updateSoundPath(ChatMsgEntity entity) throws Exception{
        if(helper==null){
            helper=new DBExecutorHelper(this);
        }
        try {
            ContentValues values=new ContentValues();
            values.put("messager", entity.getMessage());
            // Keyed only by date, like updateIsCommegState, so the new message text lands on every
            // row stamped with the same millisecond.
            helper.update("contactdetailtable", values, "date=?", new String[]{DateUtil.SimpleDateFormat(DatePattern,entity.getDate())});
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 更新消息条目的状态信息
     * @param entity
     */
    public synchronized void updateChatMsgItemStatus(ChatMsgEntity entity){
        if(helper==null){
            helper=new DBExecutorHelper(this);
        }
        ContentValues values=new ContentValues();
        // isread is forced to true whatever the entity says; the other columns copy the entity, so
        // a getter that returns null writes NULL over the stored value.
        values.put("isreadnc", BooleanToInt(entity.isReadFromNewlyContacts()));
        values.put("iscommeg", entity.getComMeg());
        values.put("messager", entity.getMessage());
        values.put("isread", BooleanToInt(true));
        values.put("localPath", entity.getLocalPath());
        values.put("message_type", entity.getMessageType());
        values.put("status", entity.getStatus());
        values.put("img", entity.getImg());
        values.put("uploadguid", entity.getUploadGuid());
        // Keyed only by date; rows are not filtered by user or contact.
        helper.update("contactdetailtable", values, "date=?", new String[]{DateUtil.SimpleDateFormat(DatePattern, entity.getDate())});
    }


    /**
     * 更新发送短信的已读状态
     * @param entity
     * @throws Exception
     */
    public synchronized void updateRead(ChatMsgEntity entity) throws Exception{
        if(helper==null){
            helper=new DBExecutorHelper(this);
        }
        try {
            ContentValues values=new ContentValues();
            values.put("isread", BooleanToInt(true));
            // Matches by msgid, so every row sharing that msgid is marked read.
            helper.update("contactdetailtable", values, "msgid=?", new String[]{entity.getMsgid()});
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 查询两人聊天的聊天记录
     * @param userid
     * @param othersideuserid
     * @return
     * @throws Exception
     */
    public synchronized  List<ChatMsgEntity> query(String userid,String othersideuserid,int pageindex,int pagesize) throws Exception{
        List<ChatMsgEntity> entities=new ArrayList<>();
        // Opens the database directly and closes it in finally; on error the exception is printed
        // and rethrown after the cursor and database are closed.
        liteDatabase=this.getWritableDatabase();
        Cursor cursor=null;
        try {
            // Pages newest first with limit pagesize and offset pageindex*pagesize. For pagesize
            // 20, pageindex 0 returns the 20 newest rows, and pageindex 2 skips 40 and returns the
            // 41st to 60th newest.
            String sql = "select * from  contactdetailtable where  userid = ? and  othersideuserid = ?  order by  date  desc limit ? offset ?";
            cursor=liteDatabase.rawQuery(sql, new String[]{userid,othersideuserid,pagesize+"",pageindex*pagesize+""});
            while(cursor.moveToNext()){
                ChatMsgEntity entity=new ChatMsgEntity();
                entity.setComMeg(cursor.getInt(cursor.getColumnIndex("iscommeg")));
                entity.setMsgid(cursor.getString(cursor.getColumnIndex("msgid")));
                // Set from the argument, not the column; the where clause makes them equal.
                entity.setUserid(userid);
                entity.setDate(DateUtil.SimpleDateFormatToDate(DatePattern,cursor.getString(cursor.getColumnIndex("date"))));
                entity.setMessage(cursor.getString(cursor.getColumnIndex("messager")));
                entity.setSoundTime(cursor.getInt(cursor.getColumnIndex("soundtime")));
                entity.setType(cursor.getInt(cursor.getColumnIndex("type")));
                entity.setReadFromNewlyContacts(IntToBoolean(cursor.getInt(cursor.getColumnIndex("isreadnc"))));
                entity.setShow(IntToBoolean(cursor.getInt(cursor.getColumnIndex("isshow"))));
                entity.setUploadGuid(cursor.getString(cursor.getColumnIndex("uploadguid")));
                entity.setLocalPath(cursor.getString(cursor.getColumnIndex("localPath")));
                entity.setRead(IntToBoolean(cursor.getInt(cursor.getColumnIndex("isread"))));
                entity.setOurSelf(IntToBoolean(cursor.getInt(cursor.getColumnIndex("isourself"))));

                // Page 0 keeps the cursor's newest-first order, but later pages insert each row at
                // index 0 and so come back oldest first. On page 2 with rows r41..r60 read newest
                // first, the list ends as r60..r41.
                if(pageindex==0){
                    entities.add(entity);
                }else{
                    entities.add(0, entity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }finally {
            if(cursor!=null){
                cursor.close();
            }
            liteDatabase.close();
        }
        return entities;
    }

    /**
     * Returns the single newest row owned by userId, across all contacts and message types, or
     * null when there is none; an error is printed and also returns null.
     */
    public synchronized ChatMsgEntity queryLastAdData(String userId){
        liteDatabase=this.getWritableDatabase();
        Cursor cursor=null;
        try {
            StringBuilder sql=new StringBuilder();
            sql.append(" select * from ").append("contactdetailtable")
                    .append(" where ").append("userid").append("= ?").append(" order by date desc ").append(" limit 1");

            cursor=liteDatabase.rawQuery(sql.toString(), new String[]{userId});
            ChatMsgEntity entity=null;
            if(cursor.moveToNext()){
                entity=new ChatMsgEntity();
                entity.setComMeg(cursor.getInt(cursor.getColumnIndex("iscommeg")));
                entity.setUserid(userId);
                entity.setDate(DateUtil.SimpleDateFormatToDate(DatePattern,cursor.getString(cursor.getColumnIndex("date"))));
                entity.setMessage(cursor.getString(cursor.getColumnIndex("messager")));
                entity.setSoundTime(cursor.getInt(cursor.getColumnIndex("soundtime")));
                entity.setType(cursor.getInt(cursor.getColumnIndex("type")));
                entity.setReadFromNewlyContacts(IntToBoolean(cursor.getInt(cursor.getColumnIndex("isreadnc"))));
                entity.setShow(IntToBoolean(cursor.getInt(cursor.getColumnIndex("isshow"))));
                entity.setUploadGuid(cursor.getString(cursor.getColumnIndex("uploadguid")));
                entity.setLocalPath(cursor.getString(cursor.getColumnIndex("localPath")));
                entity.setImg(cursor.getString(cursor.getColumnIndex("img")));
                entity.setRead(IntToBoolean(cursor.getInt(cursor.getColumnIndex("isread"))));
                entity.setOurSelf(IntToBoolean(cursor.getInt(cursor.getColumnIndex("isourself"))));
            }
            return entity;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }finally {
            if(cursor!=null){
                cursor.close();
            }
            liteDatabase.close();
        }
    }

    public synchronized List<ChatMsgEntity> queryAdviewsChatMsg(String userid,String othersideuserid,Date date,int pagesize) throws Exception{
        List<ChatMsgEntity> entities=new ArrayList<>();
        liteDatabase=this.getWritableDatabase();

        // Pages backwards by time: with a date, only rows strictly older than it are read, newest
        // first, up to pagesize. Passing the date of the oldest item shown fetches the next older
        // page, and null fetches the newest page.
        String sql = "select * from  contactdetailtable where  userid = ? and  othersideuserid = ? and  date < ?  order by  date  desc limit ? ";
        String[] selctionArgs = null;
        // Because the bound is strict, a row stamped with the boundary's exact millisecond is not
        // returned with a date argument.
        if(date==null){
            sql = "select * from  contactdetailtable where  userid = ? and  othersideuserid = ?  order by  date  desc limit ? ";
            selctionArgs = new String[]{userid,othersideuserid,pagesize+""};
        }else{
            selctionArgs = new String[]{userid,othersideuserid,DateUtil.SimpleDateFormat(DatePattern,date),pagesize+""};
        }
        Cursor cursor=null;
        try {
            cursor=liteDatabase.rawQuery(sql, selctionArgs);
            while(cursor.moveToNext()){
                ChatMsgEntity entity=new ChatMsgEntity();
                entity.setDate(DateUtil.SimpleDateFormatToDate(DatePattern,cursor.getString(cursor.getColumnIndex("date"))));
                entity.setType(cursor.getInt(cursor.getColumnIndex("type")));
                entity.setMsgid(cursor.getString(cursor.getColumnIndex("msgid")));
                entity.setRead(IntToBoolean(cursor.getInt(cursor.getColumnIndex("isread"))));
                entity.setMessage(cursor.getString(cursor.getColumnIndex("messager")));
                entity.setImg(cursor.getString(cursor.getColumnIndex("img")));
                entity.setUrl(cursor.getString(cursor.getColumnIndex("ad_url")));
                entity.setOurSelf(IntToBoolean(cursor.getInt(cursor.getColumnIndex("isourself"))));
                entity.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                entity.setMessageType(cursor.getInt(cursor.getColumnIndex("message_type")));
                entity.setUploadGuid(cursor.getString(cursor.getColumnIndex("uploadguid")));
                entity.setLocalPath(cursor.getString(cursor.getColumnIndex("localPath")));
                entity.setComMeg(cursor.getInt(cursor.getColumnIndex("iscommeg")));
                entity.setShow(IntToBoolean(cursor.getInt(cursor.getColumnIndex("isshow"))));
                entity.setSoundTime(cursor.getInt(cursor.getColumnIndex("soundtime")));
                // Inserting at index 0 reverses the newest-first cursor, so the returned list is
                // oldest first.
                entities.add(0, entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }finally {
            if(cursor!=null){
                cursor.close();
            }
            liteDatabase.close();
        }
        return entities;
    }


    /**
     * 删除 一组消息聊天记录
     * @param userid
     * @throws Exception
     */
    public synchronized void delete(String userid) throws Exception{
        if(helper==null){
            helper=new DBExecutorHelper(this);
        }
        try {
            // Removes every message owned by userid, across all contacts.
            helper.delete("contactdetailtable", "userid=?",new String[]{userid});
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }


    public synchronized void deleteAllAdData(String userId){
        if(helper==null){
            helper=new DBExecutorHelper(this);
        }
        // Ad rows written by insertAdviewsChatMsg have message_type 2; type 2 is a voice message.
        String whereClause="userid=? and message_type = 2";
        helper.delete("contactdetailtable", whereClause, new String[]{userId});
    }

    /**
     * 删除消息聊天记录
     * @param userid
     * @param date
     */
    public synchronized void deleteItem(String userid,Date date){
        if(helper==null){
            helper=new DBExecutorHelper(this);
        }
        String whereClause="userid = ? and date = ? ";
        // Removes every row of this owner whose date text equals the formatted date, across all
        // contacts.
        helper.delete("contactdetailtable", whereClause, new String[]{userid,DateUtil.SimpleDateFormat(DatePattern,date)});
    }

    /**
     * 删除 一组消息聊天记录
     * @param userid           所属为谁的
     * @param otheruserid      联系人对应的userid
     * @throws Exception
     */
    public synchronized void deleteother(String userid,String otheruserid) throws Exception{
        if(helper==null){
            helper=new DBExecutorHelper(this);
        }
        try {
            // Removes one whole conversation: all rows of this owner with this contact.
            helper.delete("contactdetailtable", "userid=? and  othersideuserid=?", new String[]{userid,otheruserid});
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }



    /**
     *  用于存放
     * @param b
     * @return
     */
    private int BooleanToInt(boolean b) {
        // true is stored as 6 and false as 1, never 0, so a stored flag is always one of these two
        // codes.
        int value=1;
        if(b==true){
            value=6;
        }
        return value;
    }

    /**
     *  用于提取
     * @param i
     * @return
     */
    private Boolean IntToBoolean(int i) {

        // Only the exact code 6 maps to true; 1 from BooleanToInt(false), 0 and any other number
        // all map to false.
        return i==6;
    }




    /**
     *判断是否有重复消息，并从列表中移除重复的消息
     * @param bodys
     */
    public synchronized void  hasRepeatMsg(List<MessageBody> bodys){
        // Removes from bodys, in place, each message whose msgid already has a row; messages with
        // an empty msgid always stay. Only the table is checked, so two messages in bodys with the
        // same unsaved msgid both stay. removeAll compares with equals, so any element equal to a
        // found one goes too.
        List<MessageBody> tempBodys = new ArrayList<>();
        String sql="msgid = ?";
        Cursor cursor=null;
        // bodys must be non-null, since its size is read before the loop.
        int length = bodys.size();
        String[] selctionArgs;

        if(helper==null){
            helper=new DBExecutorHelper(this);
        }

        String table = "contactdetailtable";

        for(int i = 0;i<length;i++){
            // Closes the previous query's cursor before the next one; the final iteration's
            // cursor is closed after the loop.
            if(cursor!=null){
                cursor.close();
                cursor=null;
            }
            MessageBody message = bodys.get(i);
            if(!TextUtils.isEmpty(message.getMsgId())){
                selctionArgs = new String[]{message.getMsgId()};
                cursor = helper.query(table, new String[]{"msgid"}, sql, selctionArgs, null, null, null);
                if(cursor!=null&&cursor.getCount()>0){
                    tempBodys.add(message);
                }
            }

        }
        if(cursor!=null){
            cursor.close();
        }
        bodys.removeAll(tempBodys);
    }

    /**
     *判断是否有消息
     * @param msgId
     * @return
     */
    public synchronized boolean  hasMessage(String userId,String msgId){
        boolean isHas = false;
        // Scoped to the owner: the same msgid stored under another userid does not count.
        String sql="userid =? and msgid = ?";
        Cursor cursor=null;
        String[] selctionArgs;

        if(helper==null){
            helper=new DBExecutorHelper(this);
        }

        String table = "contactdetailtable";

            if(!TextUtils.isEmpty(msgId)){
                selctionArgs = new String[]{userId,msgId};
                // An empty msgId returns false without querying.
                cursor = helper.query(table, new String[]{"msgid"}, sql, selctionArgs, null, null, null);
                if(cursor!=null&&cursor.getCount()>0){
                    isHas = true;
                }
                cursor.close();
            }


        return isHas;
    }
}
