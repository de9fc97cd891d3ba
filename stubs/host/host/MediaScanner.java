package host;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Stand-in for the device's media scanner: reads a folder's audio files (tags and length) into
 * MediaStoreProvider and gives ShadowMediaPlayer each file's length.
 */
public final class MediaScanner {
    /** Kept so the level set here is not lost with a collected logger. */
    private static final Logger TAGGER_LOG = Logger.getLogger("org.jaudiotagger");
    private static final Pattern AUDIO = Pattern.compile(".*\\.(mp3|wav|m4a|ogg|flac)", Pattern.CASE_INSENSITIVE);

    static {
        TAGGER_LOG.setLevel(Level.WARNING);
    }

    private MediaScanner() {
    }

    /** Adds every audio file under dir, recursively; returns how many were added. */
    public static int scan(Context context, File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return 0;
        }
        Arrays.sort(files);
        int count = 0;
        for (File file : files) {
            if (file.isDirectory()) {
                count += scan(context, file);
            } else if (AUDIO.matcher(file.getName()).matches() && read(context, file)) {
                count++;
            }
        }
        return count;
    }

    private static boolean read(Context context, File file) {
        AudioFile audio;
        try {
            audio = AudioFileIO.read(file);
        } catch (Exception e) {
            TAGGER_LOG.warning("skipped " + file + ": " + e);
            return false;
        }
        Tag tag = audio.getTag();
        String name = file.getName();
        String title = field(tag, FieldKey.TITLE);
        String artist = field(tag, FieldKey.ARTIST);
        String album = field(tag, FieldKey.ALBUM);
        addSong(context, title != null ? title : name.substring(0, name.lastIndexOf('.')),
                artist != null ? artist : "<unknown>",
                album != null ? album : file.getParentFile().getName(),
                field(tag, FieldKey.GENRE),
                Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000),
                file.getAbsolutePath());
        return true;
    }

    /** A tag value without NULs (WAV INFO) and outer spaces; null when absent or empty. */
    private static String field(Tag tag, FieldKey key) {
        String value = null;
        try {
            value = tag == null ? null : tag.getFirst(key);
        } catch (RuntimeException e) {
            // a key this tag format does not hold
        }
        value = value == null ? "" : value.replace("\u0000", "").trim();
        return value.isEmpty() ? null : value;
    }

    /** Puts one song (and its genre, if any) into the media store and its length into ShadowMediaPlayer. */
    public static void addSong(Context context, String title, String artist, String album, String genre,
                               long durationMs, String path) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues song = new ContentValues();
        song.put("title", title);
        song.put("artist", artist);
        song.put("album", album);
        song.put("duration", durationMs);
        song.put("_data", path);
        song.put("is_music", 1);
        Uri songUri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
        if (genre != null) {
            ContentValues member = new ContentValues();
            member.put("audio_id", ContentUris.parseId(songUri));
            resolver.insert(MediaStore.Audio.Genres.Members.getContentUri("external", genreId(resolver, genre)), member);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
    }

    /** The genre's id, adding the genre when it is new. */
    private static long genreId(ContentResolver resolver, String name) {
        Uri genres = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
        try (Cursor cursor = resolver.query(genres, new String[] {"_id"}, "name = ?", new String[] {name}, null)) {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }
        ContentValues values = new ContentValues();
        values.put("name", name);
        return ContentUris.parseId(resolver.insert(genres, values));
    }
}
