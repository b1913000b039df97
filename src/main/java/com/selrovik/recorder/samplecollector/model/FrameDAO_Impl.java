/*
 * Stores and reads frames and recordings in an SQLite database through Room, implementing
 * FrameDAO. Writes go through insertion and deletion adapters and shared update statements built
 * in the constructor, and each runs inside its own transaction. Suspending methods hand their work
 * to CoroutinesRoom.execute, while updateRecording, updateFrame and loadFrameById block the
 * calling thread. Reads map cursor rows back to Frame and Recording, turning isUploaded from 0/1
 * into a boolean and decoding cutoutRect through Converters. A recording with its frames is
 * assembled from two queries: one over recording rows, then a batched IN query over frames keyed
 * by recordingId, which __fetchRelationshipFrames joins in memory.
 */
package com.selrovik.recorder.samplecollector.model;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Every method reads from __db and from the adapters and statements fixed at construction, so all
 * callers share these objects.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FrameDAO_Impl implements FrameDAO {
  // Every adapter, shared statement, transaction and invalidation tracker used here belongs to
  // this database.
  private final RoomDatabase __db;

  // Upserts frames. See its query for how an id of 0 becomes a fresh key.
  private final EntityInsertionAdapter<Frame> __insertionAdapterOfFrame;

  // Upserts recordings, using the recordId exactly as the caller set it.
  private final EntityInsertionAdapter<Recording> __insertionAdapterOfRecording;

  // Deletes one frame, matched only by its id. The other fields of the passed Frame are ignored.
  private final EntityDeletionOrUpdateAdapter<Frame> __deletionAdapterOfFrame;

  // Each shared statement is reused across calls. Every acquire() must be paired with release(),
  // which the methods below do in finally blocks.
  private final SharedSQLiteStatement __preparedStmtOfDeleteRecording;

  // Sets isUploaded on one recording: parameter 1 is the flag and parameter 2 the recordId.
  private final SharedSQLiteStatement __preparedStmtOfUpdateRecording;

  // Sets isUploaded on one frame: parameter 1 is the flag and parameter 2 the frame id.
  private final SharedSQLiteStatement __preparedStmtOfUpdateFrame;

  // Turns the cutoutRect list into one string column and back again. Every frame write and read
  // here goes through it.
  private final Converters __converters = new Converters();

  // Binds every adapter and shared statement to the same __db, so they all share its transactions.
  public FrameDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFrame = new EntityInsertionAdapter<Frame>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores NULL for an id of 0, so SQLite assigns the key. A non-zero id hits
        // the existing row, and OR REPLACE overwrites it. Example: a new Frame with id 0 might
        // become row 12, and inserting it again with id 12 replaces row 12.
        return "INSERT OR REPLACE INTO `frames` (`id`,`projectId`,`customerId`,`recordingId`,`timeStamp`,`isUploaded`,`cutoutRect`,`geoData`,`pathToImage`,`imageName`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Frame value) {
        // Parameters 1 to 10 follow the column order in createQuery. Nullable strings are bound as
        // NULL instead of being passed through.
        stmt.bindLong(1, value.getId());
        if (value.getProjectId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getProjectId());
        }
        if (value.getCustomerId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCustomerId());
        }
        stmt.bindLong(4, value.getRecordingId());
        if (value.getTimeStamp() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTimeStamp());
        }
        final int _tmp;
        // Stored as 1 for true and 0 for false. Every reader here treats any non-zero value as
        // true.
        _tmp = value.isUploaded() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        final String _tmp_1;
        // If the converter returns null, the column is stored as NULL.
        _tmp_1 = __converters.writingStringFromList(value.getCutoutRect());
        if (_tmp_1 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_1);
        }
        if (value.getGeoData() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getGeoData());
        }
        if (value.getPathToImage() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPathToImage());
        }
        if (value.getImageName() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getImageName());
        }
      }
    };
    this.__insertionAdapterOfRecording = new EntityInsertionAdapter<Recording>(__db) {
      @Override
      public String createQuery() {
        // Unlike frames, recordId is bound as given, so 0 is stored as key 0. A repeated recordId
        // replaces the earlier row.
        return "INSERT OR REPLACE INTO `Recording` (`recordId`,`isUploaded`,`date`,`projectId`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Recording value) {
        stmt.bindLong(1, value.getRecordId());
        final int _tmp;
        _tmp = value.isUploaded() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        if (value.getDate() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDate());
        }
        if (value.getProjectId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getProjectId());
        }
      }
    };
    this.__deletionAdapterOfFrame = new EntityDeletionOrUpdateAdapter<Frame>(__db) {
      @Override
      public String createQuery() {
        // Only the primary key takes part in the match.
        return "DELETE FROM `frames` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Frame value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__preparedStmtOfDeleteRecording = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches by recordId. If no row has that id, nothing is deleted and no error is raised.
        final String _query = "DELETE FROM recording WHERE recordId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateRecording = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // If no recording has the id, no row changes and no error is raised.
        final String _query = "UPDATE recording SET isUploaded = ? WHERE recordId =?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateFrame = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // If no frame has the id, no row changes and no error is raised.
        final String _query = "UPDATE frames SET isUploaded = ? WHERE id =?";
        return _query;
      }
    };
  }

  @Override
  public Object insertFrame(final Frame frame, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // insertAndReturnId yields a long row id, which is narrowed to int to fit Frame's id
          // field.
          frame.setId((int) __insertionAdapterOfFrame.insertAndReturnId(frame)); // the caller's frame gets its row id
          // Reached only when the insert did not throw. endTransaction in finally then commits;
          // without this call it rolls back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertRecording(final Recording recording, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfRecording.insert(recording);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteFrame(final Frame frame, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfFrame.handle(frame);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteRecording(final int id, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRecording.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteRecording.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public void updateRecording(final int id, final boolean isUploaded) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateRecording.acquire();
    int _argIndex = 1;
    final int _tmp;
    // Example: updateRecording(5, true) binds 1 to isUploaded and 5 to recordId.
    _tmp = isUploaded ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateRecording.release(_stmt);
    }
  }

  @Override
  public void updateFrame(final int id, final boolean isUploaded) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFrame.acquire();
    int _argIndex = 1;
    final int _tmp;
    _tmp = isUploaded ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateFrame.release(_stmt);
    }
  }

  @Override
  public LiveData<List<Frame>> loadAllFrames() {
    final String _sql = "SELECT * FROM frames ORDER BY id";
    // The statement lives as long as the LiveData, because the callable reruns it on every
    // refresh. It is released only from finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false means each refresh reads without a surrounding transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"frames"}, false, new Callable<List<Frame>>() {
      @Override
      public List<Frame> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
          final int _cursorIndexOfCustomerId = CursorUtil.getColumnIndexOrThrow(_cursor, "customerId");
          final int _cursorIndexOfRecordingId = CursorUtil.getColumnIndexOrThrow(_cursor, "recordingId");
          final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
          final int _cursorIndexOfIsUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isUploaded");
          final int _cursorIndexOfCutoutRect = CursorUtil.getColumnIndexOrThrow(_cursor, "cutoutRect");
          final int _cursorIndexOfGeoData = CursorUtil.getColumnIndexOrThrow(_cursor, "geoData");
          final int _cursorIndexOfPathToImage = CursorUtil.getColumnIndexOrThrow(_cursor, "pathToImage");
          final int _cursorIndexOfImageName = CursorUtil.getColumnIndexOrThrow(_cursor, "imageName");
          // Sized to the row count. An empty table yields an empty list, not null.
          final List<Frame> _result = new ArrayList<Frame>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Frame _item;
            final String _tmpProjectId;
            _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
            final String _tmpCustomerId;
            _tmpCustomerId = _cursor.getString(_cursorIndexOfCustomerId);
            final int _tmpRecordingId;
            _tmpRecordingId = _cursor.getInt(_cursorIndexOfRecordingId);
            final String _tmpTimeStamp;
            _tmpTimeStamp = _cursor.getString(_cursorIndexOfTimeStamp);
            final boolean _tmpIsUploaded;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsUploaded);
            _tmpIsUploaded = _tmp != 0;
            final ArrayList<Integer> _tmpCutoutRect;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfCutoutRect);
            // cutoutRect is decoded from its stored string. A NULL column reaches the converter as
            // null.
            _tmpCutoutRect = __converters.gettingListFromString(_tmp_1);
            final String _tmpGeoData;
            _tmpGeoData = _cursor.getString(_cursorIndexOfGeoData);
            final String _tmpPathToImage;
            _tmpPathToImage = _cursor.getString(_cursorIndexOfPathToImage);
            final String _tmpImageName;
            _tmpImageName = _cursor.getString(_cursorIndexOfImageName);
            // The Frame constructor takes no id, so the row id is applied afterwards with setId.
            _item = new Frame(_tmpProjectId,_tmpCustomerId,_tmpRecordingId,_tmpTimeStamp,_tmpIsUploaded,_tmpCutoutRect,_tmpGeoData,_tmpPathToImage,_tmpImageName);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<RecordingWithFrames>> loadAllRecordings(final String projectId) {
    final String _sql = "SELECT * FROM recording WHERE projectId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null projectId is bound as NULL. Because = NULL is never true in SQL, the query then
    // matches no rows and the LiveData emits an empty list.
    if (projectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, projectId);
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"frames","recording"}, true, new Callable<List<RecordingWithFrames>>() {
      @Override
      public List<RecordingWithFrames> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "recordId");
            final int _cursorIndexOfIsUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isUploaded");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
            // First pass: one empty list for each distinct recordId, keyed as a long. Example:
            // rows with recordId 3, 7 and 3 give {3: [], 7: []}.
            final LongSparseArray<ArrayList<Frame>> _collectionFrames = new LongSparseArray<ArrayList<Frame>>();
            while (_cursor.moveToNext()) {
              final long _key;
              _key = _cursor.getLong(_cursorIndexOfRecordId);
              if (_collectionFrames.get(_key) == null) {
                _collectionFrames.put(_key, new ArrayList<Frame>());
              }
            }
            // Rewinds to before the first row so the second pass starts at row one. The frames
            // query runs on its own cursor and leaves this one alone.
            _cursor.moveToPosition(-1);
            // Fills the lists in place. For example, a frame with recordingId 7 is appended to the
            // list under key 7.
            __fetchRelationshipFrames(_collectionFrames);
            final List<RecordingWithFrames> _result = new ArrayList<RecordingWithFrames>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final RecordingWithFrames _item;
              final Recording _tmpRecording;
              // Recording is null only when all four columns of the row are NULL. Any non-null
              // column is enough to build it.
              if (! (_cursor.isNull(_cursorIndexOfRecordId) && _cursor.isNull(_cursorIndexOfIsUploaded) && _cursor.isNull(_cursorIndexOfDate) && _cursor.isNull(_cursorIndexOfProjectId))) {
                final int _tmpRecordId;
                _tmpRecordId = _cursor.getInt(_cursorIndexOfRecordId);
                final boolean _tmpIsUploaded;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsUploaded);
                _tmpIsUploaded = _tmp != 0;
                final String _tmpDate;
                _tmpDate = _cursor.getString(_cursorIndexOfDate);
                final String _tmpProjectId;
                _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
                _tmpRecording = new Recording(_tmpRecordId,_tmpIsUploaded,_tmpDate,_tmpProjectId);
              }  else  {
                _tmpRecording = null;
              }
              ArrayList<Frame> _tmpFramesCollection = null;
              final long _tmpKey;
              _tmpKey = _cursor.getLong(_cursorIndexOfRecordId);
              _tmpFramesCollection = _collectionFrames.get(_tmpKey);
              // Keeps the frames list non-null even if the key was never collected.
              if (_tmpFramesCollection == null) {
                _tmpFramesCollection = new ArrayList<Frame>();
              }
              _item = new RecordingWithFrames(_tmpRecording,_tmpFramesCollection);
              _result.add(_item);
            }
            // The read changes nothing, but marking success lets endTransaction commit instead of
            // rolling back. A throw from either query skips this line.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<Recording> loadRecordingById(final int recordId) {
    final String _sql = "SELECT * FROM recording WHERE recordId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, recordId);
    return __db.getInvalidationTracker().createLiveData(new String[]{"recording"}, false, new Callable<Recording>() {
      @Override
      public Recording call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "recordId");
          final int _cursorIndexOfIsUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isUploaded");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
          final Recording _result;
          if (_cursor.moveToFirst()) {
            final int _tmpRecordId;
            _tmpRecordId = _cursor.getInt(_cursorIndexOfRecordId);
            final boolean _tmpIsUploaded;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsUploaded);
            _tmpIsUploaded = _tmp != 0;
            final String _tmpDate;
            _tmpDate = _cursor.getString(_cursorIndexOfDate);
            final String _tmpProjectId;
            _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
            _result = new Recording(_tmpRecordId,_tmpIsUploaded,_tmpDate,_tmpProjectId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Frame loadFrameById(final int id) {
    final String _sql = "SELECT * FROM frames WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // Throws if called from within a suspending transaction. The statement is already bound at
    // this point.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
      final int _cursorIndexOfCustomerId = CursorUtil.getColumnIndexOrThrow(_cursor, "customerId");
      final int _cursorIndexOfRecordingId = CursorUtil.getColumnIndexOrThrow(_cursor, "recordingId");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final int _cursorIndexOfIsUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isUploaded");
      final int _cursorIndexOfCutoutRect = CursorUtil.getColumnIndexOrThrow(_cursor, "cutoutRect");
      final int _cursorIndexOfGeoData = CursorUtil.getColumnIndexOrThrow(_cursor, "geoData");
      final int _cursorIndexOfPathToImage = CursorUtil.getColumnIndexOrThrow(_cursor, "pathToImage");
      final int _cursorIndexOfImageName = CursorUtil.getColumnIndexOrThrow(_cursor, "imageName");
      final Frame _result;
      if (_cursor.moveToFirst()) {
        final String _tmpProjectId;
        _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
        final String _tmpCustomerId;
        _tmpCustomerId = _cursor.getString(_cursorIndexOfCustomerId);
        final int _tmpRecordingId;
        _tmpRecordingId = _cursor.getInt(_cursorIndexOfRecordingId);
        final String _tmpTimeStamp;
        _tmpTimeStamp = _cursor.getString(_cursorIndexOfTimeStamp);
        final boolean _tmpIsUploaded;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsUploaded);
        _tmpIsUploaded = _tmp != 0;
        final ArrayList<Integer> _tmpCutoutRect;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfCutoutRect);
        _tmpCutoutRect = __converters.gettingListFromString(_tmp_1);
        final String _tmpGeoData;
        _tmpGeoData = _cursor.getString(_cursorIndexOfGeoData);
        final String _tmpPathToImage;
        _tmpPathToImage = _cursor.getString(_cursorIndexOfPathToImage);
        final String _tmpImageName;
        _tmpImageName = _cursor.getString(_cursorIndexOfImageName);
        _result = new Frame(_tmpProjectId,_tmpCustomerId,_tmpRecordingId,_tmpTimeStamp,_tmpIsUploaded,_tmpCutoutRect,_tmpGeoData,_tmpPathToImage,_tmpImageName);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Object getPreviewFrames(final int recordingId,
      Continuation<? super List<Frame>> $completion) {
    final String _sql = "SELECT * FROM frames WHERE recordingId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, recordingId);
    // false means a plain read with no transaction. The statement is released after its single
    // run.
    return CoroutinesRoom.execute(__db, false, new Callable<List<Frame>>() {
      @Override
      public List<Frame> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
          final int _cursorIndexOfCustomerId = CursorUtil.getColumnIndexOrThrow(_cursor, "customerId");
          final int _cursorIndexOfRecordingId = CursorUtil.getColumnIndexOrThrow(_cursor, "recordingId");
          final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
          final int _cursorIndexOfIsUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isUploaded");
          final int _cursorIndexOfCutoutRect = CursorUtil.getColumnIndexOrThrow(_cursor, "cutoutRect");
          final int _cursorIndexOfGeoData = CursorUtil.getColumnIndexOrThrow(_cursor, "geoData");
          final int _cursorIndexOfPathToImage = CursorUtil.getColumnIndexOrThrow(_cursor, "pathToImage");
          final int _cursorIndexOfImageName = CursorUtil.getColumnIndexOrThrow(_cursor, "imageName");
          final List<Frame> _result = new ArrayList<Frame>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Frame _item;
            final String _tmpProjectId;
            _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
            final String _tmpCustomerId;
            _tmpCustomerId = _cursor.getString(_cursorIndexOfCustomerId);
            final int _tmpRecordingId;
            _tmpRecordingId = _cursor.getInt(_cursorIndexOfRecordingId);
            final String _tmpTimeStamp;
            _tmpTimeStamp = _cursor.getString(_cursorIndexOfTimeStamp);
            final boolean _tmpIsUploaded;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsUploaded);
            _tmpIsUploaded = _tmp != 0;
            final ArrayList<Integer> _tmpCutoutRect;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfCutoutRect);
            _tmpCutoutRect = __converters.gettingListFromString(_tmp_1);
            final String _tmpGeoData;
            _tmpGeoData = _cursor.getString(_cursorIndexOfGeoData);
            final String _tmpPathToImage;
            _tmpPathToImage = _cursor.getString(_cursorIndexOfPathToImage);
            final String _tmpImageName;
            _tmpImageName = _cursor.getString(_cursorIndexOfImageName);
            _item = new Frame(_tmpProjectId,_tmpCustomerId,_tmpRecordingId,_tmpTimeStamp,_tmpIsUploaded,_tmpCutoutRect,_tmpGeoData,_tmpPathToImage,_tmpImageName);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getRecording(final int recordId,
      Continuation<? super RecordingWithFrames> $completion) {
    final String _sql = "SELECT * FROM recording WHERE recordId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, recordId);
    return CoroutinesRoom.execute(__db, false, new Callable<RecordingWithFrames>() {
      @Override
      public RecordingWithFrames call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
        try {
          final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "recordId");
          final int _cursorIndexOfIsUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isUploaded");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
          final LongSparseArray<ArrayList<Frame>> _collectionFrames = new LongSparseArray<ArrayList<Frame>>();
          // Keys are gathered from every returned row, but only the first row becomes the result.
          while (_cursor.moveToNext()) {
            final long _key;
            _key = _cursor.getLong(_cursorIndexOfRecordId);
            if (_collectionFrames.get(_key) == null) {
              _collectionFrames.put(_key, new ArrayList<Frame>());
            }
          }
          // Rewinds so that moveToFirst below and the key pass read the same rows.
          _cursor.moveToPosition(-1);
          __fetchRelationshipFrames(_collectionFrames);
          final RecordingWithFrames _result;
          if (_cursor.moveToFirst()) {
            final Recording _tmpRecording;
            if (! (_cursor.isNull(_cursorIndexOfRecordId) && _cursor.isNull(_cursorIndexOfIsUploaded) && _cursor.isNull(_cursorIndexOfDate) && _cursor.isNull(_cursorIndexOfProjectId))) {
              final int _tmpRecordId;
              _tmpRecordId = _cursor.getInt(_cursorIndexOfRecordId);
              final boolean _tmpIsUploaded;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfIsUploaded);
              _tmpIsUploaded = _tmp != 0;
              final String _tmpDate;
              _tmpDate = _cursor.getString(_cursorIndexOfDate);
              final String _tmpProjectId;
              _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
              _tmpRecording = new Recording(_tmpRecordId,_tmpIsUploaded,_tmpDate,_tmpProjectId);
            }  else  {
              _tmpRecording = null;
            }
            ArrayList<Frame> _tmpFramesCollection = null;
            final long _tmpKey;
            _tmpKey = _cursor.getLong(_cursorIndexOfRecordId);
            _tmpFramesCollection = _collectionFrames.get(_tmpKey);
            // Keeps the frames list non-null even if the key was not collected.
            if (_tmpFramesCollection == null) {
              _tmpFramesCollection = new ArrayList<Frame>();
            }
            _result = new RecordingWithFrames(_tmpRecording,_tmpFramesCollection);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Fills each list in _map with the frames whose recordingId equals its key. It changes the given
  // lists and returns nothing, and a key with no frames keeps an empty list.
  private void __fetchRelationshipFrames(final LongSparseArray<ArrayList<Frame>> _map) {
    // An empty map would build an IN () query, so it returns before any SQL is run.
    if (_map.isEmpty()) {
      return;
    }
    // SQLite's default limit is 999 bound parameters, so larger key sets are split into chunks of
    // 999, each handled by a recursive call. Example: 2500 keys run as 999, 999 and 502. The chunk
    // maps hold the same list objects, so frames added through a chunk land in the caller's map.
    if (_map.size() > 999) {
      LongSparseArray<ArrayList<Frame>> _tmpInnerMap = new LongSparseArray<ArrayList<Frame>>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == 999) {
          __fetchRelationshipFrames(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<Frame>>(999);
          _tmpIndex = 0;
        }
      }
      // Flushes the last partial chunk. With exactly 1998 keys, _tmpIndex is 0 here and no empty
      // query runs.
      if (_tmpIndex > 0) {
        __fetchRelationshipFrames(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `id`,`projectId`,`customerId`,`recordingId`,`timeStamp`,`isUploaded`,`cutoutRect`,`geoData`,`pathToImage`,`imageName` FROM `frames` WHERE `recordingId` IN (");
    final int _inputSize = _map.size();
    // Appends one comma-separated ? per key; for example, three keys give (?,?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in map order. Only the set of keys matters here, since each result row is
    // matched back by its own recordingId.
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    // No transaction is opened here; whether one surrounds this query is up to the caller.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // getColumnIndex returns -1 for a missing column instead of throwing. Without recordingId no
      // row can be matched, so every list stays empty.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "recordingId");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndex(_cursor, "projectId");
      final int _cursorIndexOfCustomerId = CursorUtil.getColumnIndex(_cursor, "customerId");
      final int _cursorIndexOfRecordingId = CursorUtil.getColumnIndex(_cursor, "recordingId");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndex(_cursor, "timeStamp");
      final int _cursorIndexOfIsUploaded = CursorUtil.getColumnIndex(_cursor, "isUploaded");
      final int _cursorIndexOfCutoutRect = CursorUtil.getColumnIndex(_cursor, "cutoutRect");
      final int _cursorIndexOfGeoData = CursorUtil.getColumnIndex(_cursor, "geoData");
      final int _cursorIndexOfPathToImage = CursorUtil.getColumnIndex(_cursor, "pathToImage");
      final int _cursorIndexOfImageName = CursorUtil.getColumnIndex(_cursor, "imageName");
      while (_cursor.moveToNext()) {
        final long _tmpKey;
        _tmpKey = _cursor.getLong(_itemKeyIndex);
        // Rows whose recordingId is not a key of _map are skipped.
        final ArrayList<Frame> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final Frame _item_1;
          final String _tmpProjectId;
          // Each missing column falls back to null, 0 or false instead of failing, so a narrower
          // result set still yields Frame objects.
          if (_cursorIndexOfProjectId == -1) {
            _tmpProjectId = null;
          } else {
            _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
          }
          final String _tmpCustomerId;
          if (_cursorIndexOfCustomerId == -1) {
            _tmpCustomerId = null;
          } else {
            _tmpCustomerId = _cursor.getString(_cursorIndexOfCustomerId);
          }
          final int _tmpRecordingId;
          if (_cursorIndexOfRecordingId == -1) {
            _tmpRecordingId = 0;
          } else {
            _tmpRecordingId = _cursor.getInt(_cursorIndexOfRecordingId);
          }
          final String _tmpTimeStamp;
          if (_cursorIndexOfTimeStamp == -1) {
            _tmpTimeStamp = null;
          } else {
            _tmpTimeStamp = _cursor.getString(_cursorIndexOfTimeStamp);
          }
          final boolean _tmpIsUploaded;
          if (_cursorIndexOfIsUploaded == -1) {
            _tmpIsUploaded = false;
          } else {
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsUploaded);
            _tmpIsUploaded = _tmp != 0;
          }
          final ArrayList<Integer> _tmpCutoutRect;
          if (_cursorIndexOfCutoutRect == -1) {
            _tmpCutoutRect = null;
          } else {
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfCutoutRect);
            // The stored string goes through the same converter as the other frame readers.
            _tmpCutoutRect = __converters.gettingListFromString(_tmp_1);
          }
          final String _tmpGeoData;
          if (_cursorIndexOfGeoData == -1) {
            _tmpGeoData = null;
          } else {
            _tmpGeoData = _cursor.getString(_cursorIndexOfGeoData);
          }
          final String _tmpPathToImage;
          if (_cursorIndexOfPathToImage == -1) {
            _tmpPathToImage = null;
          } else {
            _tmpPathToImage = _cursor.getString(_cursorIndexOfPathToImage);
          }
          final String _tmpImageName;
          if (_cursorIndexOfImageName == -1) {
            _tmpImageName = null;
          } else {
            _tmpImageName = _cursor.getString(_cursorIndexOfImageName);
          }
          _item_1 = new Frame(_tmpProjectId,_tmpCustomerId,_tmpRecordingId,_tmpTimeStamp,_tmpIsUploaded,_tmpCutoutRect,_tmpGeoData,_tmpPathToImage,_tmpImageName);
          // setId runs only when the id column is present. Otherwise the Frame keeps whatever id
          // its constructor gives it.
          if (_cursorIndexOfId != -1) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item_1.setId(_tmpId);
          }
          // The Frame is appended to the list shared with the caller's map, so callers see it
          // without any return value.
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }
}
