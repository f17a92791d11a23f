/*
 * Keeps chat records in an SQLite database reached through one shared helper from getInstance. The
 * Pro_ tables hold conversations keyed only by Title. Other_Apps_Title and Other_Apps_Messages key
 * theirs by the pair PkgName and Title, and AppsPkgs lists package names with a Date. Titles and
 * messages are tied only by equal text, with no foreign keys or unique constraints, so keeping
 * tables in step and avoiding duplicates through the has methods is left to callers. Every insert
 * or date update stamps Date with timestamp(), and reads return strings, counts or lists of
 * ChatMessage, TitleEntry and PackageEntry.
 */
package app.chatdb;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MessageDatabase extends SQLiteOpenHelper {
    /**
     * Holds the one helper shared by the whole process, created lazily by getInstance; the lint
     * warning is suppressed because the helper keeps a Context, which getInstance always turns
     * into the application context.
     */
    @SuppressLint("StaticFieldLeak")
    private static MessageDatabase instance;
    /**
     * Always the application context, since the private constructor is only reached through
     * getInstance.
     */
    Context context;

    /**
     * Pattern: day, abbreviated month, year, then a 12-hour time with AM/PM. The month name
     * follows the default locale. Date columns store this text, so ordering by Date is string
     * order. Each write calls it, so each row takes the time of its own write.
     */
    String timestamp() { return new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss aaa").format(Calendar.getInstance().getTime()); }

    private MessageDatabase(Context context) {
        // A null cursor factory selects the default cursors. onCreate runs when the database file
        // does not exist yet; opening a file whose stored version is below 5 runs onUpgrade, which
        // wipes every table.
        super(context, "HexCodersBlueTick.db", null, 5);
        this.context = context;
    }

    /**
     * Synchronized so two threads calling at once cannot each build a helper; later calls ignore
     * their context argument and return the first instance.
     */
    public static synchronized MessageDatabase getInstance(Context context) {
        if (instance == null) instance = new MessageDatabase(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Messages of the Pro_ chats, linked to Pro_ChatTitle only by equal Title text; SenRec is
        // stored exactly as the caller passes it.
        db.execSQL("CREATE TABLE Pro_AllChat (ID INTEGER PRIMARY KEY AUTOINCREMENT,Title TEXT,Text TEXT,Date TEXT,SenRec TEXT) ");


        // There is no UNIQUE constraint on Title, so a second insertChatTitle with the same title
        // adds a second row unless hasChatTitle was checked first.
        db.execSQL("CREATE TABLE Pro_ChatTitle (ID INTEGER PRIMARY KEY AUTOINCREMENT, Title TEXT,Date TEXT) ");


        // Titles from other apps, identified by the PkgName and Title pair, which is what
        // hasOtherTitle checks.
        db.execSQL("CREATE TABLE Other_Apps_Title (ID INTEGER PRIMARY KEY AUTOINCREMENT, Title TEXT,PkgName TEXT,Date TEXT) ");

        db.execSQL("CREATE TABLE Other_Apps_Messages (ID INTEGER PRIMARY KEY AUTOINCREMENT, Title TEXT,Text TEXT,PkgName TEXT,Date TEXT,SenRec TEXT) ");


        // Like the title tables, this accepts duplicate PkgName rows unless hasAppPackage is
        // checked first.
        db.execSQL("CREATE TABLE AppsPkgs (ID INTEGER PRIMARY KEY AUTOINCREMENT, PkgName TEXT,Date TEXT) ");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Any version increase drops every table and recreates them empty, so all stored chats are
        // lost; no old rows are carried over.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Pro_AllChat");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Pro_ChatTitle");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Other_Apps_Title");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Other_Apps_Messages");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS AppsPkgs");
        onCreate(sqLiteDatabase);
    }

    /**
     * Removes every message of the chat but leaves its Pro_ChatTitle row, which deleteChatTitle
     * removes separately.
     */
    public void deleteChatMessagesByTitle(String title) {

        SQLiteDatabase database = getWritableDatabase();
        database.execSQL("DELETE FROM Pro_AllChat WHERE Title= ?", new Object[]{title});
        // Closing ends this connection; the next getWritableDatabase or getReadableDatabase call
        // on the shared helper opens a new one.
        database.close();
    }

    /**
     * DELETE without WHERE empties the table but keeps the AUTOINCREMENT counter, so rows added
     * afterwards get IDs above all earlier ones.
     */
    public void clearChatTitles() {
        SQLiteDatabase database = getWritableDatabase();
        database.execSQL("DELETE FROM Pro_ChatTitle");
    }

    /**
     * Clearing messages leaves Pro_ChatTitle untouched; a full reset needs clearChatTitles as
     * well.
     */
    public void clearChatMessages() {
        SQLiteDatabase database = getWritableDatabase();
        database.execSQL("DELETE FROM Pro_AllChat");
    }


    public void clearOtherTitles() {
        SQLiteDatabase database = getWritableDatabase();
        database.execSQL("DELETE FROM Other_Apps_Title");
    }

    public void clearOtherMessages() {
        SQLiteDatabase database = getWritableDatabase();
        database.execSQL("DELETE FROM Other_Apps_Messages");
    }

    public void clearAppPackages() {
        SQLiteDatabase database = getWritableDatabase();
        database.execSQL("DELETE FROM AppsPkgs");

    }

    /**
     * True when at least one row has exactly this Title; = uses SQLite's default case-sensitive
     * collation, so "Bob" and "bob" are different chats.
     */
    public Boolean hasChatTitle(String title) {
        SQLiteDatabase myDatabase = getWritableDatabase();
        Cursor cursor = myDatabase.rawQuery("SELECT Title FROM Pro_ChatTitle WHERE Title= ?", new String[]{title});
        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    public Boolean hasAppPackage (String pkgName) {
        SQLiteDatabase myDatabase = getWritableDatabase();
        // SQLite column names are case-insensitive, so pkgName here matches the PkgName column.
        Cursor cursor = myDatabase.rawQuery("SELECT pkgName FROM AppsPkgs WHERE pkgName= ?", new String[]{pkgName});
        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    public Boolean hasOtherTitle(String pkg, String title) {
        SQLiteDatabase myDatabase = getWritableDatabase();
        // Both package and title must match, so the same title under two packages counts as two
        // conversations.
        Cursor cursor = myDatabase.query("Other_Apps_Title", new String[]{"Title"}, "PkgName=? AND Title=?",
                new String[]{pkg, title}, null, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    /**
     * Appends one message; ID comes from AUTOINCREMENT and Date from timestamp() at this moment.
     */
    public void insertChatMessage( String title, String text, String senRec) {
        SQLiteDatabase myDatabase = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Title", title);
        values.put("Text", text);
        values.put("Date", timestamp());
        values.put("SenRec", senRec);
        myDatabase.insert("Pro_AllChat", null, values);
    }

    public String getChatMessageText(String title) {
        SQLiteDatabase myDatabase = this.getWritableDatabase();
        String text = "";
        String query = "SELECT Text FROM Pro_AllChat WHERE Title= ?";
        Cursor cursor = myDatabase.rawQuery(query, new String[]{title});
        // The query has no ORDER BY, so "last" is the last row SQLite returns; with no messages
        // the result is an empty string.
        if (cursor.moveToLast()) {
            text = cursor.getString(cursor.getColumnIndex("Text"));
        }
        cursor.close();
        return text;

    }

    public String getChatTitleDate(String title) {
        SQLiteDatabase myDatabase = this.getWritableDatabase();
        String date = "";
        String query = "SELECT Date FROM Pro_ChatTitle WHERE Title= ?";
        Cursor cursor = myDatabase.rawQuery(query, new String[]{title});
        // Takes the last matching row, whereas getOtherTitleDate takes the first; with no row the
        // result is an empty string.
        if (cursor.moveToLast()) {
            date = cursor.getString(cursor.getColumnIndex("Date"));
        }
        cursor.close();
        return date;
    }

    /**
     * Runs the same query as getChatMessageText and returns the same value.
     */
    public String getChatMessageTextByTitle(String title) {
        SQLiteDatabase myDatabase = this.getWritableDatabase();
        String text = "";
        String query = "SELECT Text FROM Pro_AllChat WHERE Title= ?";
        Cursor cursor = myDatabase.rawQuery(query, new String[]{title});
        if (cursor.moveToLast()) {
            text = cursor.getString(cursor.getColumnIndex("Text"));
        }
        cursor.close();
        return text;

    }

    /**
     * No existence check here, so each call adds a row; hasChatTitle is the way to test first.
     */
    public void insertChatTitle(String title) {
        SQLiteDatabase myDatabase = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Title", title);
        values.put("Date", timestamp());
        myDatabase.insert("Pro_ChatTitle", null, values);
    }

    /**
     * Stores the message under both PkgName and Title; the matching Other_Apps_Title row is
     * written separately by insertOtherTitle.
     */
    public void insertOtherMessage( String title, String text, String pkgName, String senRec) {
        SQLiteDatabase myDatabase = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Title", title);
        values.put("Text", text);
        values.put("PkgName", pkgName);
        values.put("Date", timestamp());
        values.put("SenRec", senRec);
        myDatabase.insert("Other_Apps_Messages", null, values);


    }

    public void insertOtherTitle(String title, String pkgName) {
        SQLiteDatabase myDatabase = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Title", title);
        values.put("PkgName", pkgName);
        values.put("Date", timestamp());
        myDatabase.insert("Other_Apps_Title", null, values);
    }

    public void insertAppPackage(String pkgName) {
        SQLiteDatabase myDatabase = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("PkgName", pkgName);
        values.put("Date", timestamp());
        myDatabase.insert("AppsPkgs", null, values);
    }

    public void deleteChatTitle(String title) {
        SQLiteDatabase myDatabase = this.getWritableDatabase();
        String q = "DELETE FROM Pro_ChatTitle WHERE Title= ?";
        myDatabase.execSQL(q, new Object[]{title});
        myDatabase.close();

    }

    /**
     * Deletes the title's messages with this text; other chats keep theirs.
     */
    public void deleteChatMessageByText(String title, String text) {
        SQLiteDatabase myDatabase = this.getWritableDatabase();
        String q = "DELETE FROM Pro_AllChat WHERE Title= ? AND Text= ?";
        myDatabase.execSQL(q, new Object[]{title, text});
        myDatabase.close();
    }

    /**
     * Only the titles go; the package's messages stay in Other_Apps_Messages until
     * deleteOtherMessagesByPkg runs, and its AppsPkgs row until deleteAppPackage.
     */
    public void deleteOtherTitlesByPkg(String pkg) {
        SQLiteDatabase myDatabase = this.getWritableDatabase();
        String q = "DELETE FROM Other_Apps_Title WHERE PkgName= ?";
        myDatabase.execSQL(q, new Object[]{pkg});
        myDatabase.close();
    }

    public void deleteOtherMessagesByPkg(String pkg) {
        SQLiteDatabase myDatabase = this.getWritableDatabase();
        String q = "DELETE FROM Other_Apps_Messages WHERE PkgName= ?";
        myDatabase.execSQL(q, new Object[]{pkg});
        myDatabase.close();
    }

    public void deleteOtherTitle(String pkg, String title) {
        SQLiteDatabase myDatabase = this.getWritableDatabase();
        myDatabase.delete("Other_Apps_Title", "PkgName=? AND Title=?", new String[]{pkg, title});
        myDatabase.close();
    }

    public void deleteOtherMessage(String pkg, String title, String text) {
        SQLiteDatabase myDatabase = this.getWritableDatabase();
        // Removes every message of that conversation whose Text matches exactly, so two identical
        // messages both disappear.
        myDatabase.delete("Other_Apps_Messages", "PkgName=? AND Title=? AND Text=?", new String[]{pkg, title, text});
        myDatabase.close();

    }

    public void deleteAppPackage(String pkg) {
        SQLiteDatabase myDatabase = this.getWritableDatabase();
        String q = "DELETE FROM AppsPkgs WHERE PkgName= ?";
        myDatabase.execSQL(q, new Object[]{pkg});
        myDatabase.close();
    }

    /**
     * Arguments arrive as title then pkg, but whereArgs list pkg first to match "PkgName=? AND
     * Title=?"; swapping them there would match no row.
     */
    public void updateOtherTitleDate(String title, String pkg) {
        SQLiteDatabase myDatabase = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Date", timestamp());
        myDatabase.update("Other_Apps_Title", values, "PkgName=? AND Title=?", new String[]{pkg, title});
        myDatabase.close();
    }

    public void updateChatTitleDate(String title) {
        // The logged value comes from its own timestamp() call, so it can differ by a second from
        // the Date actually stored.
        Log.e("CheckUpdatedTime", timestamp());
        SQLiteDatabase myDatabase = this.getWritableDatabase();
        // Every Pro_ChatTitle row with this Title gets the new Date; rows of other titles are
        // unchanged.
        String q = " UPDATE Pro_ChatTitle SET Date='" + timestamp() + "' WHERE Title = ?";
        myDatabase.execSQL(q, new Object[]{title});
        myDatabase.close();

    }

    public void updateAppPackageDate(String pkgName) {
        SQLiteDatabase myDatabase = this.getWritableDatabase();
        String q = " UPDATE AppsPkgs SET Date='" + timestamp() + "' WHERE PkgName = ?";
        myDatabase.execSQL(q, new Object[]{pkgName});
        myDatabase.close();
    }

    /**
     * Matches Title across all packages, so equal titles from two apps share one result;
     * getOtherMessageText narrows by package.
     */
    public String getOtherMessageTextByTitle(String title) {
        SQLiteDatabase myDatabase = this.getReadableDatabase();
        String text = "";
        String query = "SELECT Text FROM Other_Apps_Messages WHERE Title= ?";
        Cursor cursor = myDatabase.rawQuery(query, new String[]{title});
        if (cursor.moveToLast()) {
            text = cursor.getString(cursor.getColumnIndex("Text"));
        }
        cursor.close();
        return text;
    }

    /**
     * Date of the last AppsPkgs row for this package, or an empty string if it has none.
     */
    public String getAppPackageDate(String pkg) {
        SQLiteDatabase myDatabase = this.getWritableDatabase();
        String date = "";
        String query = "SELECT Date FROM AppsPkgs WHERE PkgName= ?";
        Cursor cursor = myDatabase.rawQuery(query, new String[]{pkg});
        if (cursor.moveToLast()) {
            date = cursor.getString(cursor.getColumnIndex("Date"));
        }
        cursor.close();
        return date;
    }

    public String getOtherMessageText(String pkg, String title) {
        SQLiteDatabase myDatabase = this.getReadableDatabase();
        String text = "";
        String selection = "PkgName=? AND Title=?";
        String[] arr = {pkg, title};
        Cursor cursor = myDatabase.query("Other_Apps_Messages", new String[]{"Text"},
                selection, arr, null, null, null, null);
        if (cursor.moveToLast()) {
            text = cursor.getString(cursor.getColumnIndex("Text"));
        }
        cursor.close();
        return text;
    }


    public String getOtherTitleDate(String pkg, String title) {
        SQLiteDatabase myDatabase = this.getReadableDatabase();
        String date = "";
        String selection = "PkgName=? AND Title=?";
        String[] arr = {pkg, title};
        Cursor cursor = myDatabase.query("Other_Apps_Title", new String[]{"Date"},
                selection, arr, null, null, null, null);
        // First matching row, unlike getChatTitleDate which reads the last one.
        if (cursor.moveToFirst()) {
            date = cursor.getString(cursor.getColumnIndex("Date"));
        }
        cursor.close();
        return date;

    }

    public int countChatTitles(String title) {
        SQLiteDatabase myDatabase = this.getReadableDatabase();
        // Counts every row in Pro_ChatTitle, that is all chat titles including any duplicates.
        Cursor c = myDatabase.rawQuery("SELECT * FROM Pro_ChatTitle", null);
        int count = c.getCount();
        c.close();
        return count;
    }

    public int countChatMessages(String title) {
        SQLiteDatabase myDatabase = this.getReadableDatabase();
        String sql = "SELECT  Text FROM Pro_AllChat WHERE Title= ?";
        Cursor cursor = myDatabase.rawQuery(sql, new String[]{title});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }


    /**
     * Number of title rows for one package, duplicates included; 0 when the package has none.
     */
    public int countOtherTitles(String pkg) {
        SQLiteDatabase myDatabase = this.getReadableDatabase();
        String sql = "SELECT  Title FROM Other_Apps_Title WHERE PkgName= ?";
        Cursor cursor = myDatabase.rawQuery(sql, new String[]{pkg});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public List<ChatMessage> getChatMessages(String title) {
        SQLiteDatabase myDatabase = this.getReadableDatabase();
        List<ChatMessage> msgList = new ArrayList<ChatMessage>();
        String query = "SELECT * FROM Pro_AllChat WHERE Title= ?";
        Cursor cursor = myDatabase.rawQuery(query, new String[]{title});
        if (cursor != null) {
            cursor.moveToFirst();
            // This moveToFirst decides the loop: it is false on an empty result, so the method
            // returns an empty list.
            if (cursor.moveToFirst()) {

                do {

                    // ChatMessage receives Text, Date and SenRec in that order; rows arrive in
                    // cursor order since there is no ORDER BY.
                    ChatMessage c = new ChatMessage(cursor.getString(cursor.getColumnIndex("Text")),
                            cursor.getString(cursor.getColumnIndex("Date")),
                            cursor.getString(cursor.getColumnIndex("SenRec")));
                    msgList.add(c);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }
        return msgList;
    }

    public List<ChatMessage> getOtherMessages(String pkgName, String title)  {
        SQLiteDatabase myDatabase = this.getReadableDatabase();
        List<ChatMessage> msgList = new ArrayList<ChatMessage>();
        String selection = "PkgName=? AND Title=?";
        String[] arr = {pkgName, title};

        Cursor cursor = myDatabase.query("Other_Apps_Messages", new String[]{"PkgName", "Title",
                "Text", "SenRec", "Date"}, selection, arr, null, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.moveToFirst()) {

                do {

                    // Same mapping as getChatMessages, restricted to one package and title.
                    ChatMessage c = new ChatMessage(
                            cursor.getString(cursor.getColumnIndex("Text")),
                            cursor.getString(cursor.getColumnIndex("Date")),
                            cursor.getString(cursor.getColumnIndex("SenRec")));
                    msgList.add(c);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }

        return msgList;
    }

    /**
     * Returns every chat title with its Date in cursor order; an empty table gives an empty list.
     */
    public List<TitleEntry> getChatTitles() {
        List<TitleEntry> titleList = new ArrayList<TitleEntry>();
        String query = "SELECT * FROM Pro_ChatTitle";
        Cursor cursor = getReadableDatabase().rawQuery(query, null);
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.moveToFirst()) {

                do {

                    TitleEntry t = new TitleEntry(cursor.getString(cursor.getColumnIndex("Title")),
                            cursor.getString(cursor.getColumnIndex("Date")));
                    titleList.add(t);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }
        return titleList;
    }

    public List<TitleEntry> getOtherTitles(String pkg) {

        List<TitleEntry> titleList = new ArrayList<TitleEntry>();
        String query = "SELECT * FROM Other_Apps_Title WHERE PkgName= ?";
        Cursor cursor = getReadableDatabase().rawQuery(query, new String[]{pkg});
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.moveToFirst()) {

                do {

                    TitleEntry t = new TitleEntry(cursor.getString(cursor.getColumnIndex("Title")),
                            cursor.getString(cursor.getColumnIndex("Date")));
                    titleList.add(t);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }
        return titleList;
    }

    /**
     * One PackageEntry per AppsPkgs row, duplicates included; empty table gives an empty list.
     */
    public List<PackageEntry> getAppPackages() {
        List<PackageEntry> pkgList = new ArrayList<PackageEntry>();
        String query = "SELECT * FROM AppsPkgs";
        Cursor cursor = getReadableDatabase().rawQuery(query, null);
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.moveToFirst()) {
                do {
                    PackageEntry t = new PackageEntry(cursor.getString(cursor.getColumnIndex("PkgName")),
                            cursor.getString(cursor.getColumnIndex("Date")));
                    pkgList.add(t);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }

        return pkgList;
    }

}
