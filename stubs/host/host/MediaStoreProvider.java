/*
 * Imitates the media store's audio and genre tables in a SQLite database with no file name, held
 * in memory and lost when the process ends, unlike the device's store, which persists.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stand-in for the device's media store (authority "media"): audio media, genres and genre members
 * in an in-memory SQLite database; query and insert only.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final int AUDIO = 1;
    private static final int GENRES = 2;
    private static final int MEMBERS = 3;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "external/audio/media", AUDIO);
        MATCHER.addURI("media", "external/audio/genres", GENRES);
        MATCHER.addURI("media", "external/audio/genres/#/members", MEMBERS);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, artist TEXT,"
                        + " album TEXT, album_id INTEGER, duration INTEGER, _data TEXT, is_music INTEGER DEFAULT 1)");
                db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
                db.execSQL("CREATE TABLE genre_members (audio_id INTEGER, genre_id INTEGER)");
                db.execSQL("CREATE VIEW members AS SELECT audio.*, audio_id, genre_id"
                        + " FROM audio JOIN genre_members ON audio._id = audio_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The table or view behind a URI, or null for a URI this store does not serve. */
    private static String table(Uri uri) {
        switch (MATCHER.match(uri)) {
            case AUDIO:
                return "audio";
            case GENRES:
                return "genres";
            case MEMBERS:
                return "members";
            default:
                return null;
        }
    }

    private static String genreId(Uri uri) {
        return uri.getPathSegments().get(3);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        if (table == null) {
            return null;
        }
        if (table.equals("members")) {
            selection = DatabaseUtils.concatenateWhere("genre_id = " + genreId(uri), selection);
        }
        return helper.getWritableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** Songs with the same album name share an album_id, assigned here when absent. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        if (table == null) {
            return null;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        values = new ContentValues(values);
        if (table.equals("audio") && !values.containsKey("album_id")) {
            String album = values.getAsString("album");
            values.put("album_id", DatabaseUtils.longForQuery(db,
                    "SELECT IFNULL((SELECT album_id FROM audio WHERE IFNULL(album, '') = ? LIMIT 1),"
                            + " (SELECT IFNULL(MAX(album_id), 0) + 1 FROM audio))",
                    new String[] {album == null ? "" : album}));
        } else if (table.equals("members")) {
            table = "genre_members";
            values.put("genre_id", Long.parseLong(genreId(uri)));
        }
        long id = db.insert(table, null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and reports zero rows, unlike the device media store, which updates
        // matching rows.
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing and reports zero rows, unlike the device media store.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Gives no MIME type, unlike the device media store.
        return null;
    }
}
