/*
 * Keeps a local SQLite copy of chat dialogs and their messages in the chatgroup and chat tables,
 * mapped to and from the QuickBlox QBDialog and QBChatMessage models. addOrUpdateChat upserts
 * dialog rows by dialog id, and the dialog readers turn them back into QBDialog objects;
 * participants are held as JSON array text and the dialog type as its enum name. addChat upserts
 * message rows by message id, and getMessage rebuilds them by reading columns by their position in
 * chatColumns. addChat, updateUnReadCount and updateLastMsg open and close the database
 * themselves; the other methods use ourDatabase as it stands, so the caller must have opened it.
 */
package com.valnelix.org.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.valnelix.org.util.AppConstant;
import com.quickblox.chat.model.QBAttachment;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ChatDbAdapter extends BaseDatabaseAdapter {

    static final String KEY_DIALOG_ID = "grpId";

    static final String KEY_DIALOG_NAME = "grpName";

    static final String KEY_DIALOG_TYPE = "grpType";

    static final String KEY_DIALOG_PARTICIPANTS = "grpParticipants";

    static final String KEY_DIALOG_LAST_MSG = "lastMsg";

    static final String KEY_DIALOG_UNREAD_COUNT = "unreadCount";

    static final String KEY_DIALOG_IMAGE = "dialogImageUrl";

    static final String KEY_DIALOG_ROOMID = "roomId";

    static final String KEY_DIALOG_DATE = "date";

    static final String KEY_CHAT_ID = "chatId";

    static final String KEY_CHAT_MSG = "chatMsg";

    static final String KEY_CHAT_RCEIVER = "chatReceiver";

    static final String KEY_CHAT_DIALOG_TYPE = "chatDialogType";

    static final String KEY_CHAT_SENDER = "chatSender";

    static final String KEY_CHAT_ATTACH = "chatAttach";

    static final String KEY_CHAT_ATTACH_TYPE = "chatAttachType";

    static final String KEY_CHAT_IMAGE_LOCAL = "chatImageLocal";

    static final String KEY_CHAT_NAME = "chatName";

    static final String KEY_CHAT_SENT_TIME = "chatSentTime";

    static final String KEY_CHAT_CREATED_TIME = "chatCeratedTime";

    Context c;

    /**
     * The dialog readers read by these positions: 0 id, 1 name, 2 type, 3 participants, 4 last
     * message, 5 unread count, 6 image, 7 room id, 8 date. Reordering the array breaks
     * getChatDialogs and getChatDialog.
     */
    static final String[] dialogColumns = new String[]{
            KEY_DIALOG_ID, KEY_DIALOG_NAME, KEY_DIALOG_TYPE,
            KEY_DIALOG_PARTICIPANTS, KEY_DIALOG_LAST_MSG,
            KEY_DIALOG_UNREAD_COUNT, KEY_DIALOG_IMAGE, KEY_DIALOG_ROOMID, KEY_DIALOG_DATE
    };

    /**
     * getMessage reads by these positions: 0 dialog id, 1 message id, 2 body, 3 sender, 4
     * receiver, 5 name, 6 attachment url, 7 sent time, 9 local image path, 10 dialog type, 11
     * attachment type; position 8 is projected but not read.
     */
    static final String[] chatColumns = new String[]{
            KEY_DIALOG_ID, KEY_CHAT_ID, KEY_CHAT_MSG, KEY_CHAT_SENDER, KEY_CHAT_RCEIVER, KEY_CHAT_NAME,
            KEY_CHAT_ATTACH, KEY_CHAT_SENT_TIME, KEY_CHAT_CREATED_TIME, KEY_CHAT_IMAGE_LOCAL, KEY_CHAT_DIALOG_TYPE, KEY_CHAT_ATTACH_TYPE
    };

    public ChatDbAdapter(Context context) {
        super(context);
        this.c = context;
    }

    /**
     * Builds one QBDialog per chatgroup row, ordered by the date column newest first; an empty
     * table gives an empty list.
     */
    public List<QBDialog> getChatDialogs() {
        List<QBDialog> listDialogs = new ArrayList<QBDialog>();
        Cursor cursor = ourDatabase.query("chatgroup", dialogColumns, null,
                null, null, null, KEY_DIALOG_DATE + " DESC");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            QBDialog d = new QBDialog();
            d.setDialogId(cursor.getString(0));
            d.setLastMessage(cursor.getString(4));
            d.setName(cursor.getString(1));
            // The count is stored as text, so "3" parses to 3; a null or non-numeric value throws
            // NumberFormatException out of the method.
            d.setUnreadMessageCount(Integer.parseInt(cursor.getString(5)));
            d.setPhoto(cursor.getString(6));
            d.setRoomJid(cursor.getString(7));
            try {
                // Participants are JSON array text, so "[12,34]" becomes occupant ids [12, 34];
                // malformed text is logged and the dialog gets no occupant list.
                JSONArray occupants = new JSONArray(cursor.getString(3));
                ArrayList<Integer> occupantsId = new ArrayList<Integer>();
                for (int i = 0; i < occupants.length(); i++) {
                    occupantsId.add(occupants.getInt(i));
                }
                d.setOccupantsIds(occupantsId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only these three type names are mapped; any other text leaves the type unset, and a
            // null type column throws.
            if (cursor.getString(2).equals("PRIVATE"))
                d.setType(QBDialogType.PRIVATE);
            else if (cursor.getString(2).equals("PUBLIC_GROUP"))
                d.setType(QBDialogType.PUBLIC_GROUP);
            else if (cursor.getString(2).equals("GROUP"))
                d.setType(QBDialogType.GROUP);

            listDialogs.add(d);
            cursor.moveToNext();
        }
        cursor.close();
        return listDialogs;
    }

    /**
     * Reads one dialog by id with the same mapping as getChatDialogs. The cursor is read without
     * checking that moveToFirst found a row, so callers confirm the row with
     * getChatDialogAvailable first.
     */
    public QBDialog getChatDialog(String dialogId) {
        QBDialog d = new QBDialog();
        Cursor cursor = ourDatabase.query("chatgroup", dialogColumns,
                KEY_DIALOG_ID + "=?", new String[]{dialogId}, null,
                null, null);
        cursor.moveToFirst();
        d.setDialogId(cursor.getString(0));
        d.setLastMessage(cursor.getString(4));
        d.setName(cursor.getString(1));
        d.setUnreadMessageCount(Integer.parseInt(cursor.getString(5)));
        d.setPhoto(cursor.getString(6));
        d.setRoomJid(cursor.getString(7));
        try {
            JSONArray occupants = new JSONArray(cursor.getString(3));
            ArrayList<Integer> occupantsId = new ArrayList<Integer>();
            for (int i = 0; i < occupants.length(); i++) {
                occupantsId.add(occupants.getInt(i));
            }
            d.setOccupantsIds(occupantsId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (cursor.getString(2).equals("PRIVATE"))
            d.setType(QBDialogType.PRIVATE);
        else if (cursor.getString(2).equals("PUBLIC_GROUP"))
            d.setType(QBDialogType.PUBLIC_GROUP);
        else if (cursor.getString(2).equals("GROUP"))
            d.setType(QBDialogType.GROUP);

        cursor.close();

        return d;
    }

    /**
     * True when at least one chatgroup row has this dialog id.
     */
    public boolean getChatDialogAvailable(String dialogId) {
        boolean isAvailable;
        Cursor cursor = ourDatabase.query("chatgroup", dialogColumns,
                KEY_DIALOG_ID + "=?", new String[]{dialogId}, null,
                null, null);
        if (cursor.getCount() > 0) {
            isAvailable = true;
        } else {
            isAvailable = false;
        }
        cursor.close();
        return isAvailable;
    }

    /**
     * Upserts a dialog. On update every column except the id is overwritten, the unread count
     * included; the id is added to the values only on insert. lastMsgDate is stored as decimal
     * text, so 1700 becomes "1700".
     */
    public void addOrUpdateChat(String dialog_id, String name, String participants, String unreadCount, String lastMsg, String type, String imageUrl, String roomJid, long lastMsgDate) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_DIALOG_LAST_MSG, lastMsg);
        cv.put(KEY_DIALOG_PARTICIPANTS, participants);
        cv.put(KEY_DIALOG_UNREAD_COUNT, unreadCount);
        cv.put(KEY_DIALOG_NAME, name);
        cv.put(KEY_DIALOG_TYPE, type);
        cv.put(KEY_DIALOG_IMAGE, imageUrl);
        cv.put(KEY_DIALOG_ROOMID, roomJid);
        cv.put(KEY_DIALOG_DATE, String.valueOf(lastMsgDate));
        Cursor cursor = ourDatabase.query("chatgroup", dialogColumns, KEY_DIALOG_ID + "=?", new String[]{dialog_id}, null, null, null);
        if (cursor.moveToFirst()) {
            Log.d("In Update", "=====================>");
            ourDatabase.update("chatgroup", cv, KEY_DIALOG_ID + "=?", new String[]{dialog_id});
        } else {
            Log.d("In Insert", "--------------------->");
            cv.put(KEY_DIALOG_ID, dialog_id);
            ourDatabase.insert("chatgroup", null, cv);
        }
        cursor.close();
    }

    /**
     * Returns an open cursor over every message of one dialog, in chatColumns order; the caller
     * must close it.
     */
    public Cursor getChat(String dialogId) {
        return ourDatabase.query("chat", chatColumns, KEY_DIALOG_ID
                + "=?", new String[]{dialogId}, null, null, null);
    }

    /**
     * Opens the database, writes the message and closes it again, so it can be called while the
     * adapter is closed.
     */
    public void addChat(QBChatMessage message, boolean isSender, QBDialog dialog) {
        open();
        ContentValues cv = new ContentValues();
        cv.put(KEY_DIALOG_ID, dialog.getDialogId());
        cv.put(KEY_CHAT_MSG, message.getBody());
        cv.put(KEY_CHAT_RCEIVER, message.getRecipientId());
        cv.put(KEY_CHAT_DIALOG_TYPE, dialog.getType().toString());
        // This read is not wrapped like the username below, so a failure here aborts the save
        // before any row is written.
        cv.put(KEY_CHAT_SENDER, message.getProperty("sender").toString());
        try {
            // Wrapped on its own so that a message without a username is still stored, just with
            // no name.
            cv.put(KEY_CHAT_NAME, message.getProperty("username").toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        cv.put(KEY_CHAT_SENT_TIME,
                message.getDateSent());
        try {
            // If any step here throws, columns already put stay, later ones are skipped and the
            // row is still saved. With several attachments each pass overwrites the same two
            // columns, so the last attachment's url and type are kept.
            if (message.getAttachments()!= null && (message.getAttachments().size() != 0)) {
                cv.put(KEY_CHAT_IMAGE_LOCAL, message.getProperty("imagePath").toString());
                for (QBAttachment attachment : message.getAttachments()) {
                    Log.d("Type Added", attachment.getType());
                    String url = attachment.getUrl();
                    cv.put(KEY_CHAT_ATTACH, url);
                    cv.put(KEY_CHAT_ATTACH_TYPE, attachment.getType());
                }
            }
        } catch (Exception e) {
            Log.e("ChatDbAdapter", "No Image Exception");
        }
        Log.d("Cv To Db", cv.toString());
        // Upsert keyed by message id: an existing row is updated in place; otherwise the id is
        // added and a new row is inserted.
        Cursor cursor = ourDatabase.query("chat", chatColumns, KEY_CHAT_ID + "=?", new String[]{message.getId()}, null, null, null);
        if (cursor.moveToFirst()) {
            Log.d("In Update", "=====================>");
            ourDatabase.update("chat", cv, KEY_CHAT_ID + "=?", new String[]{message.getId()});
        } else {
            Log.d("In Insert", "--------------------->");
            cv.put(KEY_CHAT_ID, message.getId());
            ourDatabase.insert("chat", null, cv);
        }
        cursor.close();
        close();
        exportDatabase();
    }

    /**
     * Rebuilds a message from its row. Any exception inside the block is logged, including one
     * from a missing row, and the partly filled message is still returned.
     */
    public QBChatMessage getMessage(String strChatId) {
        Cursor c = ourDatabase.query("chat", chatColumns, KEY_CHAT_ID
                + "=?", new String[]{strChatId}, null, null, null);
        QBChatMessage msg = new QBChatMessage();
        c.moveToFirst();
        try {
            msg.setDialogId(c.getString(0));
            msg.setId(c.getString(1));
            msg.setBody(c.getString(2));
            msg.setProperty("sender", c.getString(3));
            msg.setProperty("username", c.getString(5));
            // Group dialogs have no single recipient, so the receiver column is parsed only for
            // other types.
            if (c.getString(10).equals("PUBLIC_GROUP") ||
                    c.getString(10).equals("GROUP")) {
            } else {
                msg.setRecipientId(Integer.parseInt(c.getString(4)));
            }
            msg.setProperty("imagePath", c.getString(9));
            // An attachment is always added, even for a plain text message, with its type and url
            // taken as stored in positions 11 and 6.
            QBAttachment attachment = new QBAttachment(c.getString(11));
            attachment.setUrl(c.getString(6));
            msg.addAttachment(attachment);
            // The sent time comes back as text and is parsed to a long; if parsing fails, the
            // message has no sent date.
            msg.setDateSent(Long.parseLong(c.getString(7)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        c.close();
        return msg;
    }

    /**
     * Marks a dialog as read by storing "0", which getChatDialogs parses back to 0.
     */
    public void updateUnReadCount(String dialogId) {
        open();
        ContentValues cv = new ContentValues();
        cv.put(KEY_DIALOG_UNREAD_COUNT, "0");
        ourDatabase.update("chatgroup", cv, KEY_DIALOG_ID +
                "=?", new String[]{dialogId});
        close();
    }

    /**
     * Also stamps the date column, which getChatDialogs sorts on.
     */
    public void updateLastMsg(String dialogId, String msg) {
        open();
        ContentValues cv = new ContentValues();
        cv.put(KEY_DIALOG_LAST_MSG, msg);
        cv.put(KEY_DIALOG_DATE, AppConstant.getCurrentTimeStamps());
        ourDatabase.update("chatgroup", cv, KEY_DIALOG_ID +
                "=?", new String[]{dialogId});
        close();
    }

    public void exportDatabase() {
    }
}
