package com.zaldara.gundam.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaldara.gundam.application.N13Application;
import com.zaldara.gundam.bean.Message;
import com.zaldara.gundam.business.CurrentUser;
import com.zaldara.gundam.sqlite.sql.Insert;
import com.zaldara.gundam.sqlite.table.TableUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps chat messages in the database DATABASE_NAME, in the table TableUtils builds from
 * Message. A message saved again with the same id replaces the stored one.
 */
public class MessageDBManager {

	public static final String DATABASE_NAME = "message.db";

	private static final int DATABASE_VERSION = 1;

	/** Messages per page of queryMessage. */
	public static final int PAGE_SIZE = 20;

	private static final Class<?>[] TABLES = new Class<?>[] { Message.class };

	private static MessageDBManager manager;

	private final SQLiteOpenHelper helper;

	private final String tableName = TableUtils.getTableName(Message.class);

	private MessageDBManager(Context context) {
		helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				TableUtils.createTable(db, true, TABLES);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				TableUtils.dropTable(db, TABLES);
				TableUtils.createTable(db, true, TABLES);
			}
		};
	}

	public static synchronized MessageDBManager getManager() {
		if (manager == null) {
			manager = new MessageDBManager(N13Application.getContext());
		}
		return manager;
	}

	/** Stores every field of the message; a stored message with the same id is replaced. */
	public void saveMessage(Message message) {
		Map<String, String> columns = new Insert(message).getInsertColumns();
		ContentValues values = new ContentValues(columns.size());
		for (Map.Entry<String, String> column : columns.entrySet()) {
			values.put(column.getKey(), column.getValue());
		}
		helper.getWritableDatabase().insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * One page of the chat between the current user and account (a push account such as
	 * "user-42"), newest first: page 1 holds the PAGE_SIZE newest messages, page 2 the ones before
	 * them. A page past the end is empty.
	 */
	public List<Message> queryMessage(String account, int page) {
		String me = CurrentUser.getUserPushBindAccount();
		String selection = "(sender=? AND receiver=?) OR (sender=? AND receiver=?)";
		String[] args = new String[] { me, account, account, me };
		String limit = (Math.max(page, 1) - 1) * PAGE_SIZE + "," + PAGE_SIZE;
		List<Message> messages = new ArrayList<Message>(PAGE_SIZE);
		Cursor cursor = helper.getReadableDatabase().query(tableName, null, selection, args, null, null,
				"CAST(createTime AS INTEGER) DESC", limit);
		try {
			while (cursor.moveToNext()) {
				messages.add(toMessage(cursor));
			}
		} finally {
			cursor.close();
		}
		return messages;
	}

	private static Message toMessage(Cursor cursor) {
		Message message = new Message();
		message.setId(cursor.getString(cursor.getColumnIndexOrThrow("id")));
		message.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
		message.setContent(cursor.getString(cursor.getColumnIndexOrThrow("content")));
		message.setSender(cursor.getString(cursor.getColumnIndexOrThrow("sender")));
		message.setReceiver(cursor.getString(cursor.getColumnIndexOrThrow("receiver")));
		message.setType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
		message.setStatus(cursor.getString(cursor.getColumnIndexOrThrow("status")));
		message.setCreateTime(cursor.getString(cursor.getColumnIndexOrThrow("createTime")));
		return message;
	}
}
