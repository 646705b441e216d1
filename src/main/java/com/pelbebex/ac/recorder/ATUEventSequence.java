package com.pelbebex.ac.recorder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;

import java.util.ArrayList;

public class ATUEventSequence implements ATUEventSequenceInterface {
    public final static int MAX_SEQUENCE = 5;
    private Context mApplicationContext;
    private ArrayList<ATUEvent> mEventArray;
    private long mStartMillis = 0;
    private String mName;

    public ATUEventSequence(Context context) {
        // The application context is kept so the object can outlive the caller's activity and
        // still open the database.
        mApplicationContext = context.getApplicationContext();
        mEventArray = new ArrayList<>();
    }

    public static String[] getSequenceNameArray(Context context) {
        ATUDbHelper dbHelper = new ATUDbHelper(context);
        return dbHelper.getSequenceNameArray();
    }

    @Override
    public void init(String name) {
        mName = name;
        // Uptime does not jump when the wall clock changes, so offsets stay monotonic while
        // recording.
        mStartMillis = SystemClock.uptimeMillis();
        mEventArray.clear();
    }

    @Override
    public int getSequenceLength() {
        // The length is the offset of the last event, so events must stay in time order; an empty
        // sequence has length zero.
        if (mEventArray.isEmpty()) {
            return 0;
        } else {
            ATUEvent e = mEventArray.get(mEventArray.size() - 1);
            // An offset over about 24.8 days would overflow the int cast.
            return (int) e.offSet;
        }
    }

    @Override
    public void save(String name) {
        ATUDbHelper dbHelper = new ATUDbHelper(mApplicationContext);
        // The name must be unique; saving a name that already exists makes insertOrThrow fail and
        // the whole save roll back.
        mName = name;
        dbHelper.saveSequence(this);
    }

    @Override
    public void delete() {
        ATUDbHelper dbHelper = new ATUDbHelper(mApplicationContext);
        // Deleting the sequence row removes its events through the cascading foreign key; an
        // unknown name deletes nothing.
        dbHelper.deleteSequence(mName);
    }

    @Override
    public void replay() {

    }

    @Override
    public void reset() {

    }

    @Override
    public void append(byte relay, byte value) {
        long curTime = SystemClock.uptimeMillis();
        long offset = curTime - mStartMillis;
        ATUEvent ae = new ATUEvent(offset, relay, value);
        mEventArray.add(ae);
    }

    @Override
    public void load(String name) {
        ATUDbHelper dbHelper = new ATUDbHelper(mApplicationContext);
        mName = name;
        // This replaces the list object, so lists returned earlier by getEventList no longer track
        // this sequence.
        mEventArray = dbHelper.getEventList(name);
    }

    public static int getCount(Context context) {
        ATUDbHelper dbHelper = new ATUDbHelper(context);
        return dbHelper.getTotalSavedSequence();
    }

    @Override
    public String toString() {
        return mName;
    }

    @Override
    public ArrayList<ATUEvent> getEventList() {
        // The live list is returned, so changes made by the caller alter what is saved.
        return mEventArray;
    }

    private static class ATUDbHelper extends SQLiteOpenHelper {
        private static final String DB_NAME = "atu.db";
        private static final String TBL_EVENT = "event";
        private static final String TBL_SEQUENCE = "sequence";
        private static final String VIEW_SEQUENCE = "sequence_view";
        private static final String SE_ID = "_id";
        private static final String SE_NAME = "name";
        private static final String EV_ID = "_id";
        private static final String EV_SEQ_ID = "seq_id";
        private static final String EV_RELAY = "relay";
        private static final String EV_FLAG = "flag";
        private static final String EV_OFFSET = "offset";
        private static final int DB_VERSION = 1;

        ATUDbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String createEventTable = "create table " + TBL_EVENT + " ( " + EV_ID + " integer primary key autoincrement, " + EV_SEQ_ID + " integer, " + EV_OFFSET + " integer, " +
                    EV_RELAY + " integer, " + EV_FLAG + " integer,  foreign key( " + EV_SEQ_ID + " ) references " + TBL_SEQUENCE + "(_id) on delete cascade  )";

            // The sequence table is created before the event table, whose foreign key refers to
            // it.
            String createSequenceTable = "create table " + TBL_SEQUENCE + " ( " + SE_ID + " integer primary key autoincrement, " + SE_NAME + " text unique )";

            // The left join yields one row of null event columns for a sequence with no events,
            // read back as a zero event.
            String createSequenceView = "create view " + VIEW_SEQUENCE + " as select " + TBL_SEQUENCE + "." + SE_ID + "," + TBL_SEQUENCE + "." + SE_NAME + " as " + SE_NAME + "," + TBL_EVENT + "." + EV_OFFSET + " as " + EV_OFFSET + "," + TBL_EVENT + "." + EV_RELAY
                    + " as " + EV_RELAY + "," + TBL_EVENT + "." + EV_FLAG + " as " + EV_FLAG + " from " + TBL_SEQUENCE + " left join " + TBL_EVENT + " on " + TBL_SEQUENCE + "." + SE_ID + "=" + TBL_EVENT + "." + EV_SEQ_ID + " order by " + TBL_SEQUENCE + "." + SE_NAME + "," + TBL_EVENT + "." + EV_OFFSET;

            db.execSQL(createSequenceTable);
            db.execSQL(createEventTable);
            db.execSQL(createSequenceView);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

        @Override
        public void onConfigure(SQLiteDatabase db) {
            super.onConfigure(db);
            // SQLite ignores foreign keys unless they are enabled on every connection, and without
            // them the delete cascade would not run.
            db.setForeignKeyConstraintsEnabled(true);
        }

        private void saveSequence(ATUEventSequence s) {
            SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
            // The sequence row and all its events are committed together or not at all.
            sqLiteDatabase.beginTransaction();
            try {
                ContentValues sqvalues = new ContentValues();
                sqvalues.put(SE_NAME, s.mName);
                long seq_id = sqLiteDatabase.insertOrThrow(TBL_SEQUENCE, null, sqvalues);
                for (ATUEvent e : s.mEventArray) {
                    ContentValues eqvalues = new ContentValues();
                    eqvalues.put(EV_SEQ_ID, seq_id);
                    eqvalues.put(EV_OFFSET, e.offSet);
                    eqvalues.put(EV_RELAY, e.relay);
                    eqvalues.put(EV_FLAG, e.flag);
                    sqLiteDatabase.insertOrThrow(TBL_EVENT, null, eqvalues);
                }
                sqLiteDatabase.setTransactionSuccessful();
            } finally {
                sqLiteDatabase.endTransaction();
                sqLiteDatabase.close();
            }
        }

        private void deleteSequence(String name) {
            SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
            String whereSe = SE_NAME + " = ? ";
            String[] sqargs = {name};
            sqLiteDatabase.delete(TBL_SEQUENCE, whereSe, sqargs);
            sqLiteDatabase.close();
        }

        private ArrayList<ATUEvent> getEventList(String name) {
            SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
            ArrayList<ATUEvent> list = new ArrayList<>();
            String whereSe = SE_NAME + " = ? ";
            String[] sqargs = {name};
            String[] columns = {EV_OFFSET, EV_RELAY, EV_FLAG};
            // The view already orders by name and offset, so the events come back in recorded
            // order.
            Cursor c = sqLiteDatabase.query(VIEW_SEQUENCE, columns, whereSe, sqargs, null, null, null);
            c.moveToFirst();
            while (!c.isAfterLast()) {
                // Relay and flag are stored as integers and cut back to bytes, so values beyond
                // the byte range wrap.
                ATUEvent e = new ATUEvent(c.getLong(0), (byte) c.getInt(1), (byte) c.getInt(2));
                list.add(e);
                c.moveToNext();
            }
            c.close();
            sqLiteDatabase.close();
            return list;
        }

        private String[] getSequenceNameArray() {
            SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
            String orderby = SE_NAME;
            String[] columns = {SE_NAME};
            String[] names;
            Cursor c = sqLiteDatabase.query(TBL_SEQUENCE, columns, null, null, null, null, orderby);
            int total = c.getCount();

            // the first entry is always the manual control option, followed by the saved sequence names
            if (total > 0) {
                c.moveToFirst();
                // One more slot for the leading manual entry, so three saved names give an array
                // of four.
                total++;
                names = new String[total];
                names[0] = "Manual Control";
                for (int i = 1; i < total; i++) {
                    names[i] = c.getString(0);
                    c.moveToNext();
                }
                c.close();
                sqLiteDatabase.close();
            } else {
                // With nothing saved the list holds only the manual entry.
                names = new String[1];
                names[0] = "Manual Control";
                c.close();
                sqLiteDatabase.close();
            }
            return names;
        }

        private int getTotalSavedSequence() {
            SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
            String sql = "select * from " + TBL_SEQUENCE;
            Cursor c = sqLiteDatabase.rawQuery(sql, null);
            int total = c.getCount();
            c.close();
            sqLiteDatabase.close();
            return total;
        }
    }
}
