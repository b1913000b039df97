/*
 * Builds the Room database. createOpenHelper gives RoomOpenHelper the schema script, the open
 * hooks, schema version 1 and two hash strings. Room uses those hashes on open to check that the
 * stored schema matches this code. The invalidation tracker watches both tables, and frameDAO
 * hands out one shared FrameDAO_Impl bound to this database.
 */
package com.selrovik.recorder.samplecollector.model;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * The database behind AppDataBase, found by Room.databaseBuilder by its name. Its tables and
 * columns are the ones the SQL of FrameDAO_Impl uses: "frames" and "recording".
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDataBase_Impl extends AppDataBase {
  // Volatile, so the unlocked read in frameDAO sees a fully built instance.
  private volatile FrameDAO _frameDAO;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `frames` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `projectId` TEXT NOT NULL, `customerId` TEXT NOT NULL, `recordingId` INTEGER NOT NULL, `timeStamp` TEXT NOT NULL, `isUploaded` INTEGER NOT NULL, `cutoutRect` TEXT NOT NULL, `geoData` TEXT NOT NULL, `pathToImage` TEXT NOT NULL, `imageName` TEXT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `recording` (`recordId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `isUploaded` INTEGER NOT NULL, `date` TEXT NOT NULL, `projectId` TEXT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the schema hash that Room compares on open, so it must equal the first hash
        // string passed to RoomOpenHelper below.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5c3f0e1d8a4b7e2f9a6c1d0b3e8f7a21')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `frames`");
        db.execSQL("DROP TABLE IF EXISTS `recording`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // Keeps the open connection for the base class, then starts change tracking of both tables
        // on it.
        mDatabase = db;
        internalInitInvalidationTracker(db);
      }
    }, "5c3f0e1d8a4b7e2f9a6c1d0b3e8f7a21", "b1e4a7c2d9f03e5a8b6c4d2e1f0a9b87");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "frames", "recording");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread, because the deletes and VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `frames`");
      _db.execSQL("DELETE FROM `recording`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs whether or not the deletes succeeded. The checkpoint flushes the write-ahead log, and
      // VACUUM runs only when no outer transaction is still open, since it cannot run inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public FrameDAO frameDAO() {
    // The fast path skips the lock once the DAO exists. The second check inside the lock keeps two
    // threads from each creating an instance.
    if (_frameDAO != null) {
      return _frameDAO;
    } else {
      synchronized(this) {
        if(_frameDAO == null) {
          _frameDAO = new FrameDAO_Impl(this);
        }
        return _frameDAO;
      }
    }
  }
}
