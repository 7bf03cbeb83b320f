/*
 * Keeps queued analytics events in one SQLite table whose text columns mirror the event's fields,
 * behind a single lazily created instance. insertEvents writes a row and then trims the oldest
 * rows beyond the cap. getEvents reads the oldest rows in id order and tags each event with its
 * row id. A caller hands those ids back to deleteEvents once the batch is done. The data methods
 * are synchronized on the one instance, so calls through it run one at a time.
 */
package com.inmobi.ltvp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.inmobi.ltvp.util.IMAppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite store of the events waiting to be sent. At most IMAppUtils.getMaxdbcount() rows are
 * kept (the oldest go first), and a batch reads at most IMAppUtils.getMaxevents() rows.
 */
public class IMAppDatabaseManager extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "inmobi_ltvp_events.db";
	/**
	 * Any change to this number makes onUpgrade drop the table, and every queued event with it.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_EVENTS = "events";
	private static final String COLUMN_ID = "id";
	/**
	 * Order matters: insertEvents pairs these names by index with its values array, so a new
	 * column needs its getter at the same position there, and onCreate makes each one a TEXT
	 * column.
	 */
	private static final String[] COLUMNS = { "type", "time_stamp", "session_id", "attribute_map",
			"session_time_stamp", "level_id", "level_name", "level_status", "time_taken", "attempt_count",
			"attempt_time", "item_name", "item_type", "item_amount", "dollar_amount", "currency_type",
			"consume_name", "consume_type", "consume_amount", "acquire_name", "acquire_type", "acquire_amount",
			"custom_name" };

	/**
	 * Built on the first getInstance call and kept for the process; it uses whatever context
	 * IMAppUtils holds at that moment.
	 */
	private static IMAppDatabaseManager instance = null;

	private IMAppDatabaseManager(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static synchronized IMAppDatabaseManager getInstance() {
		if (instance == null) {
			instance = new IMAppDatabaseManager(IMAppUtils.getContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT keeps ids rising and never reused, which lets id order stand for insertion
		// order in the trim and in getEvents.
		StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE_EVENTS + " (" + COLUMN_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT");
		for (String column : COLUMNS) {
			sql.append(", ").append(column).append(" TEXT");
		}
		db.execSQL(sql.append(")").toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// There is no migration, so rows still queued are lost on a version change.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENTS);
		onCreate(db);
	}

	public synchronized void insertEvents(IMAppEvents event) {
		// A null getter result is stored as SQL NULL and read back as null by text().
		String[] values = { event.getEventType(), event.getEventTimeStamp(), event.getEventSessionId(),
				event.getEventAttributeMap(), event.getEventSessionTimeStamp(), event.getEventLevelId(),
				event.getEventLevelName(), event.getEventLevelStatus(), event.getEventTimeTaken(),
				event.getEventAttemptCount(), event.getEventAttemptTime(), event.getEventItemName(),
				event.getEventItemType(), event.getEventItemAmount(), event.getEventDollarAmount(),
				event.getEventCurrencyType(), event.getEventConsumeName(), event.getEventConsumeType(),
				event.getEventConsumeAmount(), event.getEventAcquireName(), event.getEventAcquireType(),
				event.getEventAcquireAmount(), event.getEventCustomName() };
		ContentValues row = new ContentValues();
		for (int i = 0; i < COLUMNS.length; i++) {
			row.put(COLUMNS[i], values[i]);
		}
		SQLiteDatabase db = getWritableDatabase();
		db.insert(TABLE_EVENTS, null, row);
		// Counted after the insert: with a cap of 1000 and 1001 rows, excess is 1 and only the
		// single lowest id is removed.
		long excess = DatabaseUtils.queryNumEntries(db, TABLE_EVENTS) - IMAppUtils.getMaxdbcount();
		if (excess > 0) {
			// The subquery picks the `excess` smallest ids, so the oldest go first; the count is
			// passed as a bound argument.
			db.delete(TABLE_EVENTS, COLUMN_ID + " IN (SELECT " + COLUMN_ID + " FROM " + TABLE_EVENTS + " ORDER BY "
					+ COLUMN_ID + " LIMIT ?)", new String[] { Long.toString(excess) });
		}
	}

	/** The oldest stored events, at most getMaxevents() of them, each with its table id set. */
	public synchronized List<IMAppEvents> getEvents() {
		List<IMAppEvents> events = new ArrayList<IMAppEvents>();
		// The limit is the string from getMaxevents and the order is by id, so with a limit of 2
		// and ids 5, 6 and 7 this reads 5 and 6.
		Cursor cursor = getReadableDatabase().query(TABLE_EVENTS, null, null, null, null, null, COLUMN_ID,
				IMAppUtils.getMaxevents());
		try {
			while (cursor.moveToNext()) {
				IMAppEvents event = new IMAppEvents(text(cursor, "type"));
				// The row id is what deleteEvents later needs to remove exactly the rows that were
				// read.
				event.setEventTableId(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_ID)));
				event.setEventTimeStamp(text(cursor, "time_stamp"));
				event.setEventSessionId(text(cursor, "session_id"));
				event.setEventAttributeMap(text(cursor, "attribute_map"));
				event.setEventSessionTimeStamp(text(cursor, "session_time_stamp"));
				event.setEventLevelId(text(cursor, "level_id"));
				event.setEventLevelName(text(cursor, "level_name"));
				event.setEventLevelStatus(text(cursor, "level_status"));
				event.setEventTimeTaken(text(cursor, "time_taken"));
				event.setEventAttemptCount(text(cursor, "attempt_count"));
				event.setEventAttemptTime(text(cursor, "attempt_time"));
				event.setEventItemName(text(cursor, "item_name"));
				event.setEventItemType(text(cursor, "item_type"));
				event.setEventItemAmount(text(cursor, "item_amount"));
				event.setEventDollarAmount(text(cursor, "dollar_amount"));
				event.setEventCurrencyType(text(cursor, "currency_type"));
				event.setEventConsumeName(text(cursor, "consume_name"));
				event.setEventConsumeType(text(cursor, "consume_type"));
				event.setEventConsumeAmount(text(cursor, "consume_amount"));
				event.setEventAcquireName(text(cursor, "acquire_name"));
				event.setEventAcquireType(text(cursor, "acquire_type"));
				event.setEventAcquireAmount(text(cursor, "acquire_amount"));
				event.setEventCustomName(text(cursor, "custom_name"));
				events.add(event);
			}
		} finally {
			// Closed in finally so the cursor is released even when a column lookup throws.
			cursor.close();
		}
		return events;
	}

	public synchronized void deleteEvents(ArrayList<Long> tableIds) {
		SQLiteDatabase db = getWritableDatabase();
		// One transaction means the deletes commit together; if any throws, endTransaction runs
		// without setTransactionSuccessful and all of them roll back. An empty list commits
		// nothing.
		db.beginTransaction();
		try {
			for (Long id : tableIds) {
				db.delete(TABLE_EVENTS, COLUMN_ID + " = ?", new String[] { Long.toString(id) });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * getColumnIndexOrThrow throws IllegalArgumentException on a missing column instead of
	 * returning -1.
	 */
	private static String text(Cursor cursor, String column) {
		return cursor.getString(cursor.getColumnIndexOrThrow(column));
	}
}
