/*
 * Keeps a per-user "recent contacts" list in a local SQLite table, with one row per pair of owner
 * user ID and other-side ID, holding that conversation's latest message, avatar, name, read flag
 * and timestamp. Chat messages, contact lists and advertisement messages each pass through their
 * own upsert method. Each upsert first selects rows for the pair, then updates if any exist and
 * inserts otherwise. Readers split the rows by the type column: 0 and 1 are returned by query, and
 * 2 (advertisements) by queryAdviewsList and queryLastTime. Nearly every method opens the writable
 * database itself and closes it before returning, so calls do not need to be made in any set
 * order.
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
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A single helper instance is shared through getInstance, and every public data method is
 * synchronized on it, so only one of them runs at a time on that instance.
 */
public class NewlyContactsHelper extends SQLiteOpenHelper {

    /**
     * Raising this number triggers onUpgrade, which drops the table, so every stored row is lost
     * on a version change.
     */
    private static final int VERSION = 2;
    private static final String DatabaseName = "newlycontactstable.db3";
    /**
     * Dates are stored as text in this fixed-width, zero-padded pattern, so comparing the strings
     * gives the same order as comparing the times; queryLastTime relies on this when it takes
     * max(date).
     */
    private final String DatePattern = "yyyy-MM-dd HH:mm:ss:SSS";
    /**
     * Cached connection used only by delete(String); that method sets it back to null after
     * closing it, so the next call reopens it.
     */
    private static SQLiteDatabase liteDatabase;
    private static NewlyContactsHelper newlyContactsHelper;

    private NewlyContactsHelper(Context context) {
        super(context, DatabaseName, null, VERSION);
    }

    /**
     * Creates the helper on the first call and returns that same object afterwards; the context
     * passed on later calls is not used.
     */
    public static NewlyContactsHelper getInstance(Context context) {
        if (newlyContactsHelper == null) {
            newlyContactsHelper = new NewlyContactsHelper(context);
        }
        return newlyContactsHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // The table has no unique constraint on (userid, othersideuserid); the upsert methods
        // below keep one row per pair by selecting before they write.
        StringBuilder sql = new StringBuilder("CREATE TABLE  IF NOT EXISTS ").append("newlycontactstable").append("(");

        sql.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT").append(",");
        sql.append("userid").append(" varchar ").append(",");// 用户ID(主人) ↓
        sql.append("othersideuserid").append(" varchar ").append(",");// 对方ID
        sql.append("msgid").append(" varchar ").append(",");
        sql.append("headsculpture").append(" varchar ").append(",");// 对方头像
        sql.append("name").append(" varchar ").append(",");// 对方名字
        sql.append("img").append(" varchar").append(",");
        sql.append("url").append(" varchar").append(",");
        sql.append("msgcontent").append(" varchar").append(",");
        sql.append("sound").append(" varchar").append(",");
        sql.append("isread").append("  INTEGER").append(",");//0阅读过了 1未阅读
        sql.append("type").append("  INTEGER").append(",");//0点对点，1是群聊，2是广告
        sql.append("msgtype").append("  INTEGER").append(",");//1是文字2是语音3是图片
        sql.append("date").append(" varchar ").append(")");

        db.execSQL(sql.toString());

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Rebuilding from scratch means any version change discards the whole recent-contacts list
        // rather than migrating it.
        String sql = "DROP TABLE IF EXISTS " + "newlycontactstable";
        db.execSQL(sql);
        onCreate(db);
    }

    /**
     * Upserts the conversation row for a chat message, keyed by the message's user ID and the
     * contact's user ID. If the message has no ContactDTO, nothing is written and the database is
     * not opened. The update branch rewrites only avatar, name, read flag, date, content and
     * types, and leaves msgid, img, url and sound as they were.
     */
    public synchronized void insert(ChatMsgEntity chatMsgEntity) throws Exception {

        ContactDTO dto = chatMsgEntity.getContactDTO();
        if (dto != null) {
            SQLiteDatabase db = this.getWritableDatabase();
            if (db.isOpen()) {

                String queryString = "select * from newlycontactstable where userid=? and othersideuserid=?";

                String[] args = new String[]{
                        chatMsgEntity.getUserid(),
                        dto.getUserid()
                };

                Cursor cursor = db.rawQuery(queryString, args);

                String updateWhere = "userid=? and othersideuserid=?";

                if (cursor.getCount() > 0) {
                    ContentValues values = new ContentValues();
                    values.put("headsculpture", dto.getUrl());
                    values.put("name", dto.getName());
                    // The read flag is stored inverted: true becomes 0 and false becomes 1,
                    // matching the column note on isread.
                    int isread = BooleanToInt(chatMsgEntity.isReadFromNewlyContacts());
                    values.put("isread", isread);

                    values.put("date", DateUtil.SimpleDateFormat(DatePattern, chatMsgEntity.getDate()));

                    values.put("msgcontent", chatMsgEntity.getMessage());
                    values.put("msgtype", chatMsgEntity.getType());
                    // For example, a message type of 1 is stored as 0, while 2 is kept, so this
                    // path never writes a type of 1.
                    int type = chatMsgEntity.getMessageType();
                    // everything except advertisements is stored as type 0
                    if (type != 2) {
                        type = 0;
                    }
                    values.put("type", type);
                    db.update("newlycontactstable", values, updateWhere, new String[]{chatMsgEntity.getUserid(), dto.getUserid()});
                } else {// 如果不存在
                    ContentValues values = new ContentValues();
                    int isread = BooleanToInt(chatMsgEntity.isReadFromNewlyContacts());
                    values.put("isread", isread);

                    values.put("userid", chatMsgEntity.getUserid());
                    values.put("othersideuserid", dto.getUserid());

                    values.put("headsculpture", dto.getUrl());
                    values.put("name", dto.getName());
                    values.put("msgtype", chatMsgEntity.getType());
                    values.put("msgcontent", chatMsgEntity.getMessage());
                    values.put("date", DateUtil.SimpleDateFormat(DatePattern, chatMsgEntity.getDate()));
                    // Same normalisation as the update branch: any value other than 2 is stored as
                    // 0.
                    int type = chatMsgEntity.getMessageType();

                    if (type != 2) {
                        type = 0;
                    }
                    values.put("type", type);
                    db.insert("newlycontactstable", null, values);
                }
                cursor.close();
            }

            // The database is closed even if it reported not open, but only when a ContactDTO was
            // present.
            db.close();
        }

    }

    /**
     * Upserts a batch of contacts, writing every column through initValue. Entries of type 2 are
     * skipped, so advertisement rows are never created or changed here. A null list does nothing,
     * and an empty list just opens and closes the database.
     */
    public synchronized void insert(List<NewlyContactsDto> contactsDtos) {
        if (contactsDtos != null) {
            SQLiteDatabase db = this.getWritableDatabase();
            String queryString = "select * from newlycontactstable where userid=? and othersideuserid=?";
            String updateWhere = "userid=? and othersideuserid=?";

            if (db.isOpen()) {
                for (NewlyContactsDto dto : contactsDtos) {
                    if (dto.getType() != 2) {
                        String[] args = new String[]{dto.getLoginUserId(), dto.getOthersideuserid()};
                        Cursor cursor = db.rawQuery(queryString, args);

                        if (cursor.getCount() > 0) {
                            // The same args array holds both the lookup key and the update key, so
                            // the row that was found is the row that gets rewritten.
                            db.update("newlycontactstable", initValue(dto), updateWhere,args);
                        } else {
                            db.insert("newlycontactstable", null, initValue(dto));
                        }
                        cursor.close();
                    }
                }
            }
            db.close();
        }
    }

    /**
     * Upserts the row for one advertisement, keyed by the login user ID and the sender ID, with
     * type fixed to 2 by initValueAdviews.
     */
    public synchronized void insertAdviewsList(AdvertiseMessageDto advertiseMessageDto) {
        if (advertiseMessageDto != null) {
            SQLiteDatabase db = this.getWritableDatabase();
            String queryString = "select * from newlycontactstable where userid=? and othersideuserid=?";
            String updateWhere = "userid=? and othersideuserid=?";

            if (db.isOpen()) {
                String[] args = new String[]{
                        advertiseMessageDto.getLoginUserId(),
                        advertiseMessageDto.getFromid()
                };
                Cursor cursor = db.rawQuery(queryString, args);
                if (cursor.getCount() > 0) {
                    db.update("newlycontactstable", initValueAdviews(advertiseMessageDto), updateWhere,args);
                } else {
                    db.insert("newlycontactstable", null, initValueAdviews(advertiseMessageDto));
                }
                cursor.close();
            }
            db.close();
        }
    }

    /**
     * Upserts a single NewlyContactsDto with every column; unlike the list insert, it has no type
     * filter, so it also writes rows of type 2.
     */
    public synchronized void updateAdviewsList(NewlyContactsDto newlyContactsDto) {
        if (newlyContactsDto != null) {
            SQLiteDatabase db = this.getWritableDatabase();
            String queryString = "select * from newlycontactstable where userid=? and othersideuserid=?";
            String updateWhere = "userid=? and othersideuserid=?";

            if (db.isOpen()) {
                String[] args = new String[]{
                        newlyContactsDto.getLoginUserId(),
                        newlyContactsDto.getOthersideuserid()
                };
                Cursor cursor = db.rawQuery(queryString, args);
                if (cursor.getCount() > 0) {
                    db.update("newlycontactstable", initValue(newlyContactsDto), updateWhere,args);
                } else {
                    db.insert("newlycontactstable", null, initValue(newlyContactsDto));
                }
                cursor.close();
            }
            db.close();
        }
    }

    /**
     * Rewrites existing rows only: a DTO whose pair has no row changes nothing, because db.update
     * inserts nothing when no row matches.
     */
    public synchronized void update(List<NewlyContactsDto> newlyContactsDtos) {
        if (newlyContactsDtos != null) {
            SQLiteDatabase db = this.getWritableDatabase();
            String updateWhere = "userid=? and othersideuserid=?";

            if (db.isOpen()) {
                for (NewlyContactsDto dto : newlyContactsDtos) {
                    String[] args = new String[]{
                            dto.getLoginUserId(),
                            dto.getOthersideuserid()
                    };
                    db.update("newlycontactstable", initValue(dto), updateWhere, args);
                }
            }
            db.close();
        }
    }

    /**
     * Builds a full row for an advertisement. img, url and text come only from the first element
     * of the content list, so any further elements are not stored.
     */
    private ContentValues initValueAdviews(AdvertiseMessageDto advertiseMessageDto) {
        ContentValues values = new ContentValues();
        values.put("userid", advertiseMessageDto.getLoginUserId());
        values.put("othersideuserid", advertiseMessageDto.getFromid());
        values.put("isread", BooleanToInt(advertiseMessageDto.isRead()));
        values.put("headsculpture", advertiseMessageDto.getIconPath());
        values.put("name", advertiseMessageDto.getUserName());
        values.put("type", 2);
        values.put("msgid", advertiseMessageDto.getMsgid());

        AdvertiseMessageDto.MessageDetal messageDetal = advertiseMessageDto.getContent().get(0);
        values.put("img", messageDetal.getImg());
        values.put("url", messageDetal.getUrl());
        values.put("msgcontent", messageDetal.getText());
        values.put("date", DateUtil.SimpleDateFormat(DatePattern, advertiseMessageDto.getDate()));
        return values;
    }

    /**
     * Maps every table column except _id from the DTO, so both update and insert paths overwrite
     * each stored field with the DTO's current values, nulls included.
     */
    private ContentValues initValue(NewlyContactsDto contactsDto) {
        ContentValues values = new ContentValues();
        values.put("userid", contactsDto.getLoginUserId());
        values.put("othersideuserid", contactsDto.getOthersideuserid());
        values.put("isread", BooleanToInt(contactsDto.isRead()));
        values.put("headsculpture", contactsDto.getHeadsculpture());
        values.put("name", contactsDto.getName());
        values.put("type", contactsDto.getType());
        values.put("msgid", contactsDto.getMsgId());
        values.put("img", contactsDto.getImg());
        values.put("url", contactsDto.getUrl());
        values.put("sound", contactsDto.getSound());
        values.put("msgcontent", contactsDto.getMsgContent());
        values.put("msgtype", contactsDto.getMsgType());
        values.put("date", DateUtil.SimpleDateFormat(DatePattern, contactsDto.getDate()));
        return values;
    }

    /**
     * 查询最新联系人列表
     */
    public synchronized List<NewlyContactsDto> query(String userid) throws Exception {
        // Returns the type 0 and 1 rows for the user, in the order SQLite returns them, since the
        // query has no ORDER BY. When the database is not open, an empty list is returned.
        List<NewlyContactsDto> contactsDtos = new ArrayList<NewlyContactsDto>();
        SQLiteDatabase db = this.getWritableDatabase();

        if (db.isOpen()) {
            String queryString = "select * from newlycontactstable where userid=? and (type = ? or type = ? )";

            String[] args = new String[]{userid, "0", "1"};

            Cursor cursor = db.rawQuery(queryString, args);
            while (cursor.moveToNext()) {
                NewlyContactsDto contactsDto = new NewlyContactsDto();
                // The stored text is turned back into a Date with the same pattern used on write.
                Date date = DateUtil.SimpleDateFormatToDate(DatePattern, cursor.getString(cursor.getColumnIndex("date")));
                contactsDto.setDate(date);
                String headsculpture = cursor.getString(cursor.getColumnIndex("headsculpture"));
                contactsDto.setHeadsculpture(headsculpture);
                int isread = cursor.getInt(cursor.getColumnIndex("isread"));
                contactsDto.setRead(IntToBoolean(isread));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                contactsDto.setName(name);
                String userId = cursor.getString(cursor.getColumnIndex("othersideuserid"));
                contactsDto.setOthersideuserid(userId);
                int msgType = cursor.getInt(cursor.getColumnIndex("msgtype"));
                contactsDto.setMsgType(msgType);


                contactsDto.setType(cursor.getInt(cursor.getColumnIndex("type")));
                // msgcontent holds different data depending on msgtype, so it is routed to a
                // different field: 1 fills msgContent, 2 fills sound, 3 fills img, and any other
                // msgtype leaves all three unset.
                if (contactsDto.getType() != 2) {
                    String content = cursor.getString(cursor.getColumnIndex("msgcontent"));
                    if (msgType == 1) {
                        if (!TextUtils.isEmpty(content)) {
                            // Text previews are capped at 50 characters; for example, an
                            // 80-character message returns only its first 50 characters.
                            if (content.length() > 50) {
                                content = content.substring(0, 50);
                            }
                        }
                        contactsDto.setMsgContent(content);
                    } else if (msgType == 2) {
                        contactsDto.setSound(content);
                    } else if (msgType == 3) {
                        contactsDto.setImg(content);
                    }
                } else {
                    contactsDto.setImg(cursor.getString(cursor.getColumnIndex("img")));
                    contactsDto.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                    contactsDto.setSound(cursor.getString(cursor.getColumnIndex("sound")));
                    contactsDto.setMsgContent(cursor.getString(cursor.getColumnIndex("msgcontent")));
                }
                contactsDtos.add(contactsDto);
            }
            cursor.close();
            // The database is closed only inside the isOpen branch here.
            db.close();
        }
        return contactsDtos;
    }

    /**
     * Returns the user's advertisement rows (type 2) with their msgid, img, url and text, again in
     * no set order.
     */
    public synchronized List<NewlyContactsDto> queryAdviewsList(String userid) throws Exception {
        List<NewlyContactsDto> contactsDtos = new ArrayList<NewlyContactsDto>();
        SQLiteDatabase db = this.getWritableDatabase();

        if (db.isOpen()) {
            String queryString = "select * from newlycontactstable where userid=? and type = ? ";

            String[] args = new String[]{userid, "2"};

            Cursor cursor = db.rawQuery(queryString, args);
            while (cursor.moveToNext()) {
                // If building one row throws, for example when its date fails to parse, the row is
                // logged and left out, and the remaining rows are still read.
                try {
                    NewlyContactsDto contactsDto = new NewlyContactsDto();
                    Date date = DateUtil.SimpleDateFormatToDate(DatePattern, cursor.getString(cursor.getColumnIndex("date")));
                    contactsDto.setDate(date);
                    String headsculpture = cursor.getString(cursor.getColumnIndex("headsculpture"));
                    contactsDto.setHeadsculpture(headsculpture);
                    int isread = cursor.getInt(cursor.getColumnIndex("isread"));
                    contactsDto.setRead(IntToBoolean(isread));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    contactsDto.setName(name);
                    String msgId = cursor.getString(cursor.getColumnIndex("msgid"));
                    contactsDto.setMsgId(msgId);
                    String userId = cursor.getString(cursor.getColumnIndex("othersideuserid"));
                    contactsDto.setOthersideuserid(userId);
                    String img = cursor.getString(cursor.getColumnIndex("img"));
                    contactsDto.setImg(img);
                    String url = cursor.getString(cursor.getColumnIndex("url"));
                    contactsDto.setUrl(url);
                    String msgContent = cursor.getString(cursor.getColumnIndex("msgcontent"));
                    contactsDto.setMsgContent(msgContent);
                    int type = cursor.getInt(cursor.getColumnIndex("type"));
                    contactsDto.setType(type);
                    contactsDtos.add(contactsDto);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
            cursor.close();
            db.close();
        }
        return contactsDtos;
    }

    /**
     * Deletes every row owned by the user, across all types, inside a transaction. Any exception
     * is printed and then rethrown to the caller. The finally block always closes the cached
     * connection and clears the field.
     */
    public synchronized void delete(String userid) throws Exception {
        if (liteDatabase == null) {
            liteDatabase = this.getWritableDatabase();
        }

        if (liteDatabase != null) {
            try {
                liteDatabase.beginTransaction();
                liteDatabase.delete("newlycontactstable", "userid=?", new String[]{userid});
                liteDatabase.setTransactionSuccessful();
                liteDatabase.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            } finally {
                liteDatabase.close();
                liteDatabase = null;
            }
        }

    }

    /**
     * Returns the newest stored date among the user's advertisement rows. It returns null when
     * userId is empty or when reading or parsing the result throws.
     */
    public synchronized Date queryLastTime(String userId) {
        Date lastTime = null;

        if (!TextUtils.isEmpty(userId)) {

            SQLiteDatabase db = this.getWritableDatabase();
            if (db.isOpen()) {
                // max() is applied to the text column, which gives the latest time only because of
                // the fixed-width DatePattern.
                String queryString = "select max(date) from newlycontactstable where type = 2 and userid = ? ";
                Cursor cursor = db.rawQuery(queryString, new String[]{userId});

                // An aggregate query always yields exactly one row, so moveToFirst succeeds even
                // when the user has no rows.
                cursor.moveToFirst();
                try {
                    String s = cursor.getString(0);
                    if (!TextUtils.isEmpty(s)) {
                        lastTime = DateUtil.SimpleDateFormatToDate(DatePattern, s);
                    } else {
                        // With no advertisement rows, max(date) is NULL, so the current time is
                        // returned instead of null.
                        lastTime = new Date();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cursor.close();
                db.close();

            }
        }
        return lastTime;

    }

    /**
     * Encodes read as 0 and unread as 1; for example, true gives 0.
     */
    private int BooleanToInt(boolean bool) {
        return bool ? 0 : 1;
    }

    /**
     * Decodes 0 as read; any other value, including 1, counts as unread.
     */
    private Boolean IntToBoolean(int result) {
        return result == 0 ? true : false;
    }

    /**
     * Removes the single conversation row for one owner and one other-side ID, whatever its type.
     */
    public synchronized void delete(String user, String fromid) throws Exception {
        SQLiteDatabase db = this.getWritableDatabase();
        if (db.isOpen()) {
            db.delete("newlycontactstable", "userid=? and othersideuserid=?", new String[]{user, fromid});
            db.close();
        }
    }

    /**
     * Removes every advertisement row (type 2) for the user and keeps the chat rows of types 0 and
     * 1.
     */
    public synchronized void deleteAllAdData(String user) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (db.isOpen()) {
            String where = "userid=? and type = 2";
            db.delete("newlycontactstable", where, new String[]{user});
            db.close();
        }

    }

}
