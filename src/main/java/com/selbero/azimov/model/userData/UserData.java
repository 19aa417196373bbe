package com.selbero.azimov.model.userData;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Base64;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.model.MeetingAttendee;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.PrefsCache;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

import java.io.File;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Data model for the User data. Primary implementation of SQLlite
 */
public final class UserData {

	private static final String TAG = UserData.class.getName();
	
	// ------------------------------------
	// PREF NAMES
	//
	public static final String PREF_RANKING_POPUP_FIRSTTIME = "RANKING_POPUP_firsttime";
	public static final String PREF_SYNCTOWEB_FIRSTTIME = "SYNCTOWEB_firsttime";
	// Encryption
	private static final String PREF_DB_ENC = TAG + ".PREF_DB_ENC";
	// ---------------------------/end of prefs---------------------------------

	private static final String DATABASE_NAME = "user_data_crypt.db";
	private static final String LEGACY_DATABASE_NAME = "favorites.db";
	private static final int DATABASE_VERSION = 22; 

	private static UserData instance;

	private DatabaseHelper mDbHelper;
	private static String sDbEnc;

	public static ProgressDialog progressDialogSync;
	
/**
 * Return the singleton instance of the object
 * 
 * @return the singleton instance
 */
	public synchronized static UserData getInstance() {
		if (instance == null) {
			instance = new UserData();
			instance.open();
		}
		return instance;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper() {
			super(Controller.getContext(), DATABASE_NAME, null,
					DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createDbTables(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Databases older than version 3, and version-7 databases that lack
			// SessionLiveStreamMessages, cannot be patched in place. They fall to the else branch,
			// which drops and recreates every table and loses all stored data.
			if ((oldVersion >= 3)
					&& (oldVersion != 7 || tableExists(db, "SessionLiveStreamMessages"))) {
				// The steps are cumulative and each is guarded by "oldVersion < N". A database at
				// version 5 runs every block from 6 up to 22 in order, so a new schema step must
				// go at the end with its own guard.
				if (oldVersion < 4) {
					// updateDB only logs an SQLException. An ALTER that fails, for example because
					// the column is already there, does not stop the blocks after it.
					updateDB(db,
							"ALTER TABLE EventFavorites ADD COLUMN synchronised INTEGER DEFAULT(0)");
				}
				if (oldVersion < 5) {
					updateDB(db,
							"ALTER TABLE EventFavorites ADD COLUMN calendar_event_id INTEGER DEFAULT(0)");
					updateDB(db,
							"ALTER TABLE EventFavorites ADD COLUMN calendar_id INTEGER DEFAULT(0)");
				}
				if (oldVersion < 6) {
					updateDB(db,
							"ALTER TABLE NoteFavorites ADD COLUMN synchronised INTEGER DEFAULT(0)");
					updateDB(db,
							"ALTER TABLE IndexFavorites ADD COLUMN synchronised INTEGER DEFAULT(0)");

				}

				if (oldVersion < 7) {
					updateDB(db,
							"ALTER TABLE FeedbackAnswers ADD COLUMN timestamp TIMESTAMP DEFAULT(0)");
					updateDB(db,
							"ALTER TABLE FeedbackAnswers ADD COLUMN synchronised INTEGER DEFAULT(0)");

					// Messaging
					updateDB(
							db,
							"CREATE TABLE DirectMessages ( "
									+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "// int
									+ "other_attendee_serial INTEGER, " // int . Never blank
									+ "sent INTEGER, "// int
									+ "pid TEXT, " // pid
									+ "message TEXT, "// string . never blank
									+ "timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "// datetime . default now . Never blank
									+ "synchronised INTEGER DEFAULT(0), "// int . default 0 . Never blank
									+ "read INTEGER DEFAULT(0), "// int . 0 if unread . 1 if read
									+ "uuid TEXT UNIQUE " // uuid
									+ " );");

					// The v7 form of this table is created here. Later blocks add visible,
					// orig_uuid and anonymous to it, so the final shape matches CREATE_TABLE used
					// by onCreate.
					updateDB(db, SessionLiveStreamMessages.CREATE_v7);

					updateDB(
							db,
							"CREATE TABLE SessionLivePolls ( "
									+ "_id INTEGER PRIMARY KEY, "// int
									+ "session_id TEXT, "// string
									+ "pid TEXT, "// string
									+ "question TEXT, "// string
									+ "type TEXT, "// string
									+ "timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "// datetime . default now
									+ "options TEXT, "// string
									+ "results TEXT, "// string
									+ "num_users INTEGER, "// int
									+ "answers TEXT, "// string
									+ "answers_sent INTEGER DEFAULT(0) "// int . default 0 . 1 means sent
									+ ");");
				}

				if (oldVersion < 8) {
					updateDB(
							db,
							"ALTER TABLE SessionLivePolls ADD COLUMN time_open TIMESTAMP");
					updateDB(
							db,
							"ALTER TABLE SessionLivePolls ADD COLUMN time_close TIMESTAMP");
					updateDB(
							db,
							"ALTER TABLE SessionLivePolls ADD COLUMN active INTEGER DEFAULT(1)");// int
				}

				if (oldVersion < 9) {
					// adding isSynced entries to venues and attendeeFavourites
					updateDB(db,
							"ALTER TABLE VenueFavorites ADD COLUMN synchronised INTEGER DEFAULT(0)");
					updateDB(db,
							"ALTER TABLE AttendeeFavorites ADD COLUMN synchronised INTEGER DEFAULT(0)");
				}

				if (oldVersion < 10) {
					updateDB(
							db,
							"ALTER TABLE SessionLiveStreamMessages ADD COLUMN visible INTEGER DEFAULT(1)");// int
				}

				if (oldVersion < 11) {
					updateDB(
							db,
							"ALTER TABLE SessionLiveStreamMessages ADD COLUMN orig_uuid TEXT");

					// This Lead table is dropped and rebuilt at version 21, so data written under
					// this definition does not survive that step.
					updateDB(
							db,
							"CREATE TABLE Lead ( " + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "// int
									+ "pid TEXT, "// pid
									+ "first_name TEXT, "// string . never blank
									+ "last_name TEXT, "// string . never blank
									+ "picture_url TEXT, "// string
									+ "search TEXT, "// string
									+ "active INTEGER, " // int . 1 if is active . 0 if not active
									+ "timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "// datetime . default now . Never blank
									+ "synchronised INTEGER DEFAULT(0), "// int . default 0 . Never blank
									+ "additional_info_synced INTEGER DEFAULT(0), "// 1 if the data synchronization for additional information has been done
									+ " );");
					updateDB(
							db,
							"CREATE TABLE LeadDataExtension ( "
									+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "// int
									+ "pid TEXT, "// pid . Nullable in case user adds their own data
									+ "serial_ref INTEGER, "// int
									+ "key TEXT, "// string. Never blank
									+ "value TEXT, "// string . never blank
									+ "timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "// datetime . default now . Never blank
									+ "synchronised INTEGER DEFAULT(0), "// int . default 0 . Never blank
									+ " UNIQUE (pid , serial_ref , key) "// no more than one value for the same key
									+ " );");
				}

				if (oldVersion < 12) {

					updateDB(
							db,
							"ALTER TABLE SessionLivePolls ADD COLUMN group_id INTEGER");// int
					updateDB(
							db,
							"ALTER TABLE SessionLivePolls ADD COLUMN chart_type TEXT");// string

				}
				if (oldVersion < 13) {
					updateDB(db,
							"ALTER TABLE EventFavorites ADD COLUMN "
									+ "synchronised_ext"
									+ " INTEGER DEFAULT(0)");
				}

				// This runs on every upgrade, not only from versions below 14, so the call must
				// cope with a table that already has the serial column.
				AttendeeFavorites.renameAttendeeIdToSerial(db);// Database
																// version 14

				if (oldVersion < 15) {
					updateDB(
							db,
							"ALTER TABLE SessionLiveStreamMessages ADD COLUMN anonymous INTEGER DEFAULT(0)");
				}

				if (oldVersion < 16) {
					updateDB(db,
							"ALTER TABLE SessionLivePolls ADD COLUMN pvalue TEXT");
				}
				
				if (oldVersion < 17) {
					updateDB(
							db,
							"ALTER TABLE IndexFavorites ADD COLUMN synchronised_ext INTEGER DEFAULT(0)");
				}
				
				if (oldVersion < 18) {
					updateDB(
							db,
							"CREATE TABLE GameUserAction ( " 
							+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, " //int .
							+ "pid TEXT, "//pid .
							+ "action_type TEXT, "//string .  Never blank
							+ "ref TEXT, "//string .  Never blank
							+ "timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "//datetime . default now .  Never blank
							+ "synchronised INTEGER DEFAULT(0) "//int . default 0 . Never blank
							+ ");");
				}
				
				if (oldVersion < 20) {
					updateDB(
							db,
							"ALTER TABLE AttendeeFavorites ADD COLUMN "
									+ "synchronised_ext"
									+ " INTEGER DEFAULT(0)");
				}
				
				if (oldVersion < 21){
					// The old Lead rows are discarded rather than migrated, because the new
					// definition adds badge_code, uuid and a UNIQUE (pid, uuid) constraint.
					updateDB(db, "DROP TABLE IF EXISTS  " + "Lead");
					
					// These statements use execSQL directly, so a failure here throws out of
					// onUpgrade instead of being logged and skipped like the updateDB steps.
					db.execSQL(
							"CREATE TABLE Lead ( " + "_id INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE, "// int
									+ "pid TEXT, "// pid
									+ "first_name TEXT, "// string . never blank
									+ "last_name TEXT, "// string . never blank
									+ "picture_url TEXT, "// string
									+ "search TEXT, "// string
									+ "active INTEGER, " // int . 1 if is active . 0 if not active
									+ "timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "// datetime . default now . Never blank
									+ "synchronised INTEGER DEFAULT(0), "// int . default 0 . Never blank
									+ "additional_info_synced INTEGER DEFAULT(0), "// 1 if the data synchronization for additional information has been done
									+ "badge_code TEXT,"
									+ "uuid TEXT, "// To associate lead with an Attendee and be used both for updating or adding.
									+ " UNIQUE (pid, uuid) " 
									+ ");");
					db.execSQL("CREATE TABLE aux_attendee_data ( serial INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL, table_name TEXT, serial_ref TEXT NOT NULL, title TEXT, subtitle TEXT, key TEXT NOT NULL, picture_url TEXT, link TEXT, value TEXT, grouping TEXT, sort_order INTEGER, UNIQUE (serial_ref , key) );");
					db.execSQL("CREATE TABLE attendee_sync_time ( id INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL, serial_ref TEXT NOT NULL, sync_time INTEGER );");
					db.execSQL("CREATE TABLE sync_tags ( active INTEGER, serial TEXT PRIMARY KEY, synced INTEGER );");
				}
				
				if (oldVersion < 22){
					// The VenueFavorites column is named synchronisedext, without the underscore
					// the other tables use. It must match createDbTables and the code that reads
					// it.
					updateDB(db, "ALTER TABLE VenueFavorites ADD COLUMN " + "synchronisedext"
							+ " INTEGER DEFAULT(0)");
				}
				
				// This is a second block under the same version guard. Both run for any database
				// below 22.
				if (oldVersion < 22) {
					db.execSQL(Meeting.CREATE_TABLE);
					db.execSQL(MeetingAttendee.CREATE_TABLE);
					db.execSQL("CREATE TABLE meeting_attendee_links "
							+ "(meeting_serial integer NOT NULL, "
							+ "attendee_serial integer NOT NULL,"
							+ "PRIMARY KEY (attendee_serial,meeting_serial)"
							+ ")");
				}				
			} else {
				Log.e(TAG, "Upgrading database from version " + oldVersion
						+ " to " + newVersion + ", which will destroy all old data");
				clearDatabase(db);
			}
		}
	}

	/**
	 * The result is cached in PrefsCache under "tableExists_" plus the name. After the first
	 * lookup the cached value is returned and sqlite_master is not queried again, even if the
	 * table is later created or dropped.
	 */
	public static boolean tableExists(SQLiteDatabase db, String table) {
		boolean tableFound = false;
		String key = "tableExists_" + table;
		PrefsCache pc = PrefsCache.getInstance();
		if (!pc.contains(key)) {
			String q = "SELECT DISTINCT tbl_name FROM sqlite_master WHERE tbl_name = ?";
			Cursor c = db.rawQuery(q, new String[] { String.valueOf(table) });
			if (c != null) {
				if (c.getCount() > 0) {
					tableFound = true;
				}
				c.close();
			}
			// The cache stores false as well as true, so a missing table is remembered too.
			pc.put(key, tableFound);
		} else {
			tableFound = pc.get(key, false);
		}
		return tableFound;
	}

	/**
	 * Returns true only when selecting the column succeeds. Any Throwable, such as a missing table
	 * or column, yields false. The names are concatenated into the SQL, so they must be plain
	 * identifiers.
	 */
	public static boolean fieldExists(SQLiteDatabase db, String table,
			String field) {
		boolean exists = false;
		// "LIMIT 0,1" means at most one row is read. An empty table still counts as having the
		// field.
		String q = "SELECT " + field + " FROM " + table + " LIMIT 0,1";
		try {
			Cursor c = db.rawQuery(q, null);
			if (c != null) {
				exists = true;
				c.close();
			}
		} catch (Throwable tr) {
		}
		return exists;
	}

	/**
	 * Logs and swallows SQLException so schema steps can be re-run or partly applied without
	 * aborting the upgrade.
	 */
	public static void updateDB(SQLiteDatabase db, String q) {
		try {
			db.execSQL(q);
		} catch (SQLException ex) {
			Log.e(TAG, "updateDB", ex);
		}
	}

	/**
	 * The column sets here must equal the end result of every onUpgrade step, so a fresh install
	 * and an upgraded install share one schema.
	 */
	private static void createDbTables(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE EventFavorites ("
				+ " _id INTEGER PRIMARY KEY AUTOINCREMENT, "// int . 
				+ "serial INTEGER, "//serial
				+ "pid TEXT, "// pid
				+ "reminder INTEGER DEFAULT(0), "// boolean
				// the title and subtitle of the event saved as favourite
				+ "title TEXT, "// string. 
				+ "subtitle TEXT, "// string. 
				+ "timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "// datetime . default now . Never blank
				+ "calendar_event_id INTEGER DEFAULT(0), "//int . optional
				+ "calendar_id INTEGER DEFAULT(0), "// int . optional
				+ "active INTEGER DEFAULT(1), " //int . default 1
				+ "synchronised INTEGER DEFAULT(0), "//int . default 0 . Never blank
				+ "synchronised_ext INTEGER DEFAULT(0)"
				+ " );");

		db.execSQL("CREATE TABLE IndexFavorites ("
				+ " _id INTEGER PRIMARY KEY AUTOINCREMENT, "// int . 
				+ "serial INTEGER, "//serial
				+ "pid TEXT, "// pid
				+ "name TEXT, "// string. 
				+ "timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "// datetime . default now . Never blank
				+ "active INTEGER DEFAULT(1), " //int . default 1
				+ "synchronised INTEGER DEFAULT(0), "//int . default 0. Never blank
				+ "synchronised_ext INTEGER DEFAULT(0)"
				+ " );");
		
		db.execSQL("CREATE TABLE VenueFavorites ("
				+ " _id INTEGER PRIMARY KEY AUTOINCREMENT, "// int . 
				+ "serial INTEGER, "// serial
				+ "pid TEXT, "// pid
				+ "name TEXT, "// string. 
				+ "timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "// datetime . default now . Never blank
				+ "active INTEGER DEFAULT(1), " //int . default 1
				+ "synchronised INTEGER DEFAULT(0), "//int . default 0 . Never blank
				+ "synchronisedext INTEGER DEFAULT(0)"
				+ " );");
		

		db.execSQL("CREATE TABLE NoteFavorites ("
				+ " _id INTEGER PRIMARY KEY AUTOINCREMENT, "// int . 
				+ "serial INTEGER, "// serial
				+ "pid TEXT, "// pid
				+ "type TEXT, "// string . Never blank
				+ "note TEXT, "// string. never blank
				+ "rating FLOAT, "// float
				+ "timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "// datetime . default now . Never blank
				+ "active INTEGER DEFAULT(1), " //int . default 1
				+ "synchronised INTEGER DEFAULT(0)"//int . default 0. Never blank
				+ " );");

		db.execSQL("CREATE TABLE " + "AttendeeFavorites" + " ("
				+ " _id INTEGER PRIMARY KEY AUTOINCREMENT, "// int . 
				+ "serial INTEGER, "// serial
				+ "pid TEXT, "//pid
				+ "timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "// datetime . default now . Never blank
				+ "active INTEGER DEFAULT(1), "//int . default 1
				+ "synchronised INTEGER DEFAULT(0), "//int . default 0. Never blank
				+ "synchronised_ext INTEGER DEFAULT(0)" 
				+ " );");

		db.execSQL("CREATE TABLE FeedbackAnswers ("
				+ " _id INTEGER PRIMARY KEY AUTOINCREMENT, "// int . 
				+ "pid TEXT, "// pid
				+ "event_Serial INTEGER, "// int. NEver blank
				+ "set_id INTEGER, "// int . Never blank
				+ "question_serial INTEGER, "// int . Never blank
				+ "ANSWER TEXT, "// string . Never blank
				+ "timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "// datetime . default now . Never blank
				+ "synchronised INTEGER DEFAULT(0)"//int . default 0. Never blank
				+ " );");

		db.execSQL("CREATE TABLE DirectMessages ("
				+ " _id INTEGER PRIMARY KEY AUTOINCREMENT, "// int . 
				+ "other_attendee_serial INTEGER, "// int . Never blank
				+ "sent INTEGER, "// int.
				+ "pid TEXT, "// pid
				+ "message TEXT, "// string . never blank
				+ "timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "// datetime . default now . Never blank
				+ "synchronised INTEGER DEFAULT(0), "// int . default 0 . Never blank
				+ "read INTEGER DEFAULT(0), "// int . 0 if unread . 1 if read
				+ "uuid TEXT UNIQUE " //uuid
				+ " );");

		db.execSQL(SessionLiveStreamMessages.CREATE_TABLE);

		db.execSQL("CREATE TABLE SessionLivePolls ("
				+ " _id INTEGER PRIMARY KEY, "// int
				+ "session_id TEXT, "// string
				+ "pid TEXT, "// string
				+ "question TEXT, "// string
				+ "type TEXT, "// string
				+ "timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "// datetime . default now
				+ "options TEXT, "// array TEXT
				+ "results TEXT, "// array TEXT
				+ "num_users INTEGER, "// int
				+ "answers TEXT, "// array TEXT
				+ "answers_sent INTEGER DEFAULT(0), "//int .default 0 .  1 means sent
				+ "time_open TIMESTAMP, "// datetime
				+ "time_close TIMESTAMP, "// datetime
				+ "active INTEGER DEFAULT(1), " //int . default 1
				+ "group_id INTEGER, "// int
				+ "chart_type TEXT, "// string
				+ "pvalue TEXT" //string
				+ " );");
		
		db.execSQL("CREATE TABLE " + "Lead" + " ("
				+ " _id INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE, "// int . 
				+ "pid TEXT, "// pid
				+ "first_name TEXT, "// string . never blank
				+ "last_name TEXT, "// string . never blank
				+ "picture_url TEXT, "// string
				+ "search TEXT, "// string
				+ "active INTEGER, " //int . 1 if is active . 0 if not active
				+ "timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "// datetime . default now . Never blank
				+ "synchronised INTEGER DEFAULT(0), "// int . default 0 . Never blank
				+ "additional_info_synced INTEGER DEFAULT(0), "//1 if the data synchronization for additional information has been done
				+ "badge_code TEXT,"
				+ "uuid TEXT, " + // To associate lead with an Attendee and be used both for updating or adding.
				" UNIQUE (pid, uuid) " +
				");");
		
		db.execSQL("CREATE TABLE " + "LeadDataExtension" + " ("
				+ " _id INTEGER PRIMARY KEY AUTOINCREMENT, "// int . 
				+ "pid TEXT, "// pid . Nullable in case user adds their own data
				+ "serial_ref INTEGER, "// int
				+ "key TEXT, "// string. Never blank
				+ "value TEXT, "// string . never blank
				+ "timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "// datetime . default now . Never blank
				+ "synchronised INTEGER DEFAULT(0), "// int . default 0 . Never blank
				+ " UNIQUE (pid , serial_ref , key) "
				+ // no more than one value for the same key; the combination can be used as composite primary key
				" );");

		db.execSQL("CREATE TABLE " + "GameUserAction" + " ("
				+ " _id INTEGER PRIMARY KEY AUTOINCREMENT, "// int .
				+ "pid TEXT, "// pid .
				+ "action_type TEXT, "// string .  Never blank
				+ "ref TEXT, "// string .  Never blank
				+ "timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "// datetime . default now .  Never blank
				+ "synchronised INTEGER DEFAULT(0)"// int . default 0 . Never blank
				+ " );");

		db.execSQL("CREATE TABLE aux_attendee_data ( serial INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL, table_name TEXT, serial_ref TEXT NOT NULL, title TEXT, subtitle TEXT, key TEXT NOT NULL, picture_url TEXT, link TEXT, value TEXT, grouping TEXT, sort_order INTEGER, UNIQUE (serial_ref , key) );");
		db.execSQL("CREATE TABLE sync_tags ( active INTEGER, serial TEXT PRIMARY KEY, synced INTEGER );");
		db.execSQL("CREATE TABLE attendee_sync_time ( id INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL, serial_ref TEXT NOT NULL, sync_time INTEGER );");
		db.execSQL(Meeting.CREATE_TABLE);
		db.execSQL("CREATE TABLE meeting_attendee_links "
				+ "(meeting_serial integer NOT NULL, "
				+ "attendee_serial integer NOT NULL,"
				+ "PRIMARY KEY (attendee_serial,meeting_serial)"
				+ ")");
		db.execSQL(MeetingAttendee.CREATE_TABLE);
		
		// Tables of the class named by the CONFIG_favorites_createDbTable_class setting are built
		// last, against the same database.
		Reflect.BuildClass.withClassNameSetting("CONFIG_favorites_createDbTable_class")
		.setParameters(db).runConstructor();
	}

	/**
	 * Only rows are deleted; the tables stay. GameUserAction and the meeting tables are not in
	 * this list and keep their rows.
	 */
	public void emptyDatabaseTables() {
		SQLiteDatabase db = getdb();
		emptyTable(db, "EventFavorites");
		emptyTable(db, "IndexFavorites");
		emptyTable(db, "VenueFavorites");
		emptyTable(db, "NoteFavorites");
		emptyTable(db, "AttendeeFavorites");
		emptyTable(db, "FeedbackAnswers");
		emptyTable(db, "DirectMessages");
		emptyTable(db, "SessionLiveStreamMessages");
		emptyTable(db, "SessionLivePolls");
		emptyTable(db, "Lead");
		emptyTable(db, "LeadDataExtension");
		emptyTable(db, "attendee_sync_time");
		emptyTable(db, "aux_attendee_data");
		emptyTable(db, "sync_tags");
	}

	private void emptyTable(SQLiteDatabase db, String table) {
		// Goes through the cached tableExists, so a table recorded as missing is skipped.
		if (tableExists(db, table))
			db.execSQL("DELETE FROM " + table);
	}

	/**
	 * Drops then recreates the tables through createDbTables. Every table it creates must be gone
	 * first, or CREATE TABLE will fail.
	 */
	private static void clearDatabase(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS EventFavorites");
		db.execSQL("DROP TABLE IF EXISTS IndexFavorites");
		db.execSQL("DROP TABLE IF EXISTS VenueFavorites");
		db.execSQL("DROP TABLE IF EXISTS NoteFavorites");
		db.execSQL("DROP TABLE IF EXISTS AttendeeFavorites");
		db.execSQL("DROP TABLE IF EXISTS FeedbackAnswers");
		db.execSQL("DROP TABLE IF EXISTS DirectMessages");
		db.execSQL("DROP TABLE IF EXISTS SessionLiveStreamMessages");
		db.execSQL("DROP TABLE IF EXISTS SessionLivePolls");
		db.execSQL("DROP TABLE IF EXISTS Lead");
		db.execSQL("DROP TABLE IF EXISTS LeadDataExtension");
		db.execSQL("DROP TABLE IF EXISTS GameUserAction");
		db.execSQL("DROP TABLE IF EXISTS sync_tags");
		db.execSQL("DROP TABLE IF EXISTS aux_attendee_data");
		db.execSQL("DROP TABLE IF EXISTS attendee_sync_time");

		createDbTables(db);
	}

	private void open() {
		// Any previous helper is closed before a new one is built, so at most one helper holds the
		// file open.
		close();
		// migrate the legacy unencrypted db if present
		encryptLegacyDb();
		mDbHelper = new DatabaseHelper();
	}

	/**
	 * Runs only when the encrypted file does not exist yet, the old plain file exists, and a key
	 * is already known. Otherwise nothing is touched and the old file stays.
	 */
	private void encryptLegacyDb() {
		Context ctx = Controller.getContext();
		File testDb = ctx.getDatabasePath(DATABASE_NAME);
		File legacyDb = ctx.getDatabasePath(LEGACY_DATABASE_NAME);
		if (!testDb.exists() && legacyDb.exists() && sDbEnc != null) {
			// The legacy file is opened with an empty key, i.e. as a plain SQLite file.
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(legacyDb,
					"", null);
			// sqlcipher_export copies every table of the plain database into the attached
			// database, which is encrypted with sDbEnc.
			db.rawExecSQL(String.format("ATTACH DATABASE '%s' AS encrypted KEY '%s';" , testDb.getAbsolutePath(), sDbEnc));
			db.rawExecSQL("SELECT sqlcipher_export('encrypted')");
			db.rawExecSQL("DETACH DATABASE encrypted;");
			// The version must be read before close, and written into the new file afterwards.
			// sqlcipher_export does not carry the user version over, and without it the helper
			// would see version 0 and run onCreate on tables that already exist.
			int version = db.getVersion();
			db.close();
			// The plain file is deleted only after the export has completed, so a failure in the
			// steps above leaves it in place.
			legacyDb.delete();

			db = SQLiteDatabase.openOrCreateDatabase(testDb, sDbEnc, null);
			db.setVersion(version);
			db.close();
		}
	}

	private void close() {
		if (mDbHelper != null)
			mDbHelper.close();
	}

/**
 * Return the writable database, generating the encryption key first if needed
 * 
 * @return the writable SQLiteDatabase
 */
	public SQLiteDatabase getdb() {
		// The key is derived lazily on first use and then kept in the static field for the life of
		// the process.
		if (sDbEnc == null){
			generateDbEncKey(Controller.getContext());
			Log.dev(TAG, "sDbEnc set=" + (sDbEnc != null));
		}

		// fall back to an unencrypted database
		if (sDbEnc == null) {
			sDbEnc = "";
		}

		return mDbHelper.getWritableDatabase(sDbEnc);
	}

	/**
	 * PREF_DB_ENC holds the random database key, encrypted with a key derived from the db_enc_seed
	 * resource, in Base64. The stored text is kept apart, so sDbEnc only ever holds the database
	 * key; one thread at a time derives it.
	 */
	public static synchronized void generateDbEncKey(Context c) {
		if (sDbEnc == null) {
			String stored = PrefsGlobal.getInstance().get(PREF_DB_ENC, null);
			PrefsGlobal pg = PrefsGlobal.getInstance();
			try {
				String seed = c.getString(R.string.db_enc_seed);

				Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");
				SecretKeyFactory factory = SecretKeyFactory
						.getInstance("PBKDF2WithHmacSHA1");
				// PBKDF2 with 1000 iterations and a 256-bit output gives the same wrapping key
				// every time for the same seed and salt. Changing any of these values makes
				// existing stored keys undecryptable.
				KeySpec spec = new PBEKeySpec(seed.toCharArray(),
						"1234".getBytes(), 1000, 256);
				SecretKey secret = factory.generateSecret(spec);

				// A missing or empty preference means no key exists yet. A new random key is made
				// and saved, so the same database key is reused on later runs.
				if (TextUtils.isEmpty(stored)) {
					// generate a new key and store it encrypted in PrefsGlobal
					byte[] buf = Util.generateKey().getEncoded();
					
					// The Base64 text itself, not the raw bytes, is what is passed to SQLCipher as
					// the password.
					sDbEnc = Base64.encodeToString(buf, Base64.NO_WRAP);

					cipher.init(Cipher.ENCRYPT_MODE, secret);
					String encrypted = Base64.encodeToString(cipher.doFinal(buf), Base64.NO_WRAP);
					pg.put(PREF_DB_ENC, encrypted);
				} else {
					// decrypt the stored key
					cipher.init(Cipher.DECRYPT_MODE, secret);
					byte[] buf = Base64.decode(stored, Base64.NO_WRAP);
					// Decryption yields the raw key bytes, which are encoded the same way as when
					// they were generated, so the password text matches the one first used.
					sDbEnc = Base64.encodeToString(cipher.doFinal(buf), Base64.NO_WRAP);
				}
			} catch (Exception e) {
				Log.e(TAG, "getdb", e);
				// do not use the password and open a none cipher DB
				sDbEnc = "";
			}

		}
	}
	
	/**
	 * Returns -1 for any serial type other than event, event_type, venue or attendee.
	 */
	public static int getFavoriteStatus(Context c, String serialType, int serial) {
		int status = -1;
		if (serialType.equals("event"))
			status = EventFavorites.getFavoriteStatus(serial);
		else if (serialType.equals("event_type"))
			status = IndexFavorites.getFavoriteStatus(serial);
		else if (serialType.equals("venue"))
			status = VenueFavorites.getFavoriteStatus(serial);
		else if (serialType.equals("attendee"))
			status = AttendeeFavorites.getFavoriteStatus(serial);
		return status;
	}

	/**
	 * 
	 * @param tableName
	 * @param serialCol
	 * @param pidCol
	 * @param activeCol
	 * @return a comma separated string of serials from the targeted table
	 */
	protected static String getActiveSerialCSV(String tableName, String serialCol, String pidCol, String activeCol) {
		// Only rows of the current pid whose active value is 1 or more are included. The cursor is
		// closed here after its values are joined.
		Cursor c = UserData.getInstance().getdb().query(tableName, new String[] { serialCol }, pidCol + " = ? AND "+ activeCol + " >= 1", new String[] { Model.getPid() }, null, null, null);
		String csv = getCSVStringFromCursorFirstItem(c);
		c.close();
		return csv;
	}
	
	/**
	 * 
	 * @param c
	 * @return a comma separated string of the first item of all rows in the cursor
	 */
	public static String getCSVStringFromCursorFirstItem(Cursor c){
		// Returns an empty string when the cursor has no rows, and never a leading or trailing
		// comma. For values 3, 7 and 9 the result is "3,7,9".
		StringBuilder csv = new StringBuilder();
		// Reading starts from the cursor's current position, and the cursor is not closed here;
		// the caller must close it.
		while (c.moveToNext()) {
			if (csv.length() > 0) {
				csv.append(",");
			}
			csv.append(c.getString(0));
		}
		return csv.toString();
	}
}
