/*
 * Keeps every sent and received message in one SQLite table, each whole IMMessage stored as a
 * Java-serialized blob beside the seqId, peer and direction used for lookups. save appends a row,
 * delete drops the sent rows of a seqId, and getMessages pages through one peer's rows
 * newest-first by row id. All three are synchronized on the class and share one lazily built
 * helper.
 */
package com.tencent.android.talk.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.android.talk.IMMessage;
import com.tencent.android.talk.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地消息库：收到的和发出的（含发送失败的）每条消息，按对方id分会话保存。
 * 消息对象整体序列化保存，读出时仍是原来的IMMessage/ImageMessage/VoiceMessage。
 */
public class MessageStore {

	private static final String logTag = MessageStore.class.getSimpleName();

	private static final String TABLE = "messages";

	private static SQLiteOpenHelper helper;

	private static Context helperContext;

	/**
	 * Builds a new helper when called with a different application context than the cached one;
	 * the table is created on first open of version 1.
	 */
	private static SQLiteDatabase getDatabase(Context context) {
		Context appContext = context.getApplicationContext();
		if (helper == null || helperContext != appContext) {
			helperContext = appContext;
			helper = new SQLiteOpenHelper(appContext, "talk_messages.db", null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					// peer：会话对方的id；type：IMMessage.TYPE_SENT/TYPE_RECEIVED
					db.execSQL("CREATE TABLE " + TABLE
							+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, seq_id INTEGER, peer TEXT, type INTEGER, data BLOB)");
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		return helper.getWritableDatabase();
	}

	public static synchronized void save(Context context, IMMessage message) {
		if (context == null || message == null) {
			return;
		}
		try {
			// Stamps localTime before serializing so the stored copy carries it; a nonzero value
			// is kept as is.
			if (message.localTime == 0) {
				message.localTime = System.currentTimeMillis();
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(message);
			out.close();

			ContentValues values = new ContentValues();
			values.put("seq_id", message.seqId);
			// The peer is the other party: toUser for messages this user sent, fromUser otherwise.
			values.put("peer", message.type == IMMessage.TYPE_SENT ? message.toUser : message.fromUser);
			values.put("type", message.type);
			values.put("data", bytes.toByteArray());
			// Every call inserts a new row, so saving the same seqId twice leaves two rows.
			getDatabase(context).insert(TABLE, null, values);
		} catch (Exception e) {
			Logger.error(logTag, "save message error " + message, e);
		}
	}

	/**
	 * 删除自己发出的seqId这条消息（重发成功后删掉原来失败的那条）
	 */
	public static synchronized void delete(Context context, long seqId) {
		try {
			// Only sent rows match, so a received message with the same seqId stays.
			getDatabase(context).delete(TABLE, "seq_id = ? AND type = ?",
					new String[] { String.valueOf(seqId), String.valueOf(IMMessage.TYPE_SENT) });
		} catch (Exception e) {
			Logger.error(logTag, "delete message error " + seqId, e);
		}
	}

	/**
	 * 与peer的会话中，跳过最新的offset条后再往前的count条，按时间先后排列。
	 */
	public static synchronized List<IMMessage> getMessages(Context context, String peer, int offset, int count) {
		List<IMMessage> messages = new ArrayList<IMMessage>();
		Cursor cursor = null;
		try {
			// Uses SQLite's "offset,count" limit on descending row ids: with ids 1..10, offset 5
			// and count 3 read 5, 4, 3.
			cursor = getDatabase(context).query(TABLE, new String[] { "data" }, "peer = ?",
					new String[] { peer }, null, null, "_id DESC", offset + "," + count);
			while (cursor.moveToNext()) {
				ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(0)));
				// Inserting at index 0 reverses the descending read, so the example above returns
				// 3, 4, 5, oldest first.
				messages.add(0, (IMMessage) in.readObject());
				in.close();
			}
		} catch (Exception e) {
			Logger.error(logTag, "read messages error " + peer, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return messages;
	}
}
