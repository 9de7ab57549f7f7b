/*
 * Stand-in for Android's media provider and media scanner, which Robolectric (the app's host here)
 * lacks. It serves authority "media" over an in-memory SQLite database with the audio columns
 * MusicLibrary reads, opens album art files recorded for an album, and indexes the file that an
 * ACTION_MEDIA_SCANNER_SCAN_FILE broadcast names. The start and the tests register it with
 * Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 */
package stubs;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaStoreProvider extends ContentProvider
{
	private static final int AUDIO = 1;
	private static final int SONG_ART = 2;
	private static final int ALBUM_ART = 3;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI("media", "external/audio/media", AUDIO);
		MATCHER.addURI("media", "external/audio/media/#/albumart", SONG_ART);
		MATCHER.addURI("media", "external/audio/albumart", ALBUM_ART);
		MATCHER.addURI("media", "external/audio/albumart/#", ALBUM_ART);
	}

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
				+ " title_key TEXT, album TEXT DEFAULT '<unknown>', artist TEXT DEFAULT '<unknown>',"
				+ " duration INTEGER DEFAULT 0, _size INTEGER DEFAULT 0, album_id INTEGER DEFAULT 0,"
				+ " date_modified INTEGER DEFAULT 0, date_added INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE album_art (album_id INTEGER PRIMARY KEY, _data TEXT)");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		filter.addDataScheme("file");
		getContext().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				scanFile(new File(intent.getData().getPath()));
			}
		}, filter, Context.RECEIVER_EXPORTED);
		return true;
	}

	/** The media scanner's part: one row for the file, its name as title. */
	private void scanFile(File file) {
		if (!file.isFile()) {
			return;
		}
		db.delete("audio", "_data = ?", new String[] { file.getPath() });
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.DATA, file.getPath());
		values.put(MediaStore.Audio.Media.TITLE, file.getName());
		values.put(MediaStore.Audio.Media.SIZE, file.length());
		values.put(MediaStore.Audio.Media.DATE_MODIFIED, file.lastModified() / 1000);
		values.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
		insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
	}

	/** Audio rows, or album art as album_id and the art file's _data. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (MATCHER.match(uri) == ALBUM_ART) {
			db.replace("album_art", null, values);
			return ContentUris.withAppendedId(uri, values.getAsLong("album_id"));
		}
		if (!values.containsKey(MediaStore.Audio.Media.TITLE_KEY)) {
			values.put(MediaStore.Audio.Media.TITLE_KEY, values.getAsString(MediaStore.Audio.Media.TITLE).toLowerCase());
		}
		return ContentUris.withAppendedId(uri, db.insert("audio", null, values));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Unlike the real media provider, which answers by URI, query here ignores the URI and
		// always reads the audio table; delete and update do the same.
		return db.query("audio", projection, selection, selectionArgs, null, null,
				sortOrder == null ? MediaStore.Audio.Media.DEFAULT_SORT_ORDER : sortOrder);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete("audio", selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update("audio", values, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// The real provider returns MIME types for its media URIs; this stub always returns null.
		return null;
	}

	/** Album art: .../albumart/<album id> or .../media/<song id>/albumart. */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		String albumId = MATCHER.match(uri) == SONG_ART ? "(SELECT album_id FROM audio WHERE _id = ?)" : "?";
		Cursor cursor = db.rawQuery("SELECT _data FROM album_art WHERE album_id = " + albumId,
				new String[] { uri.getPathSegments().get(3) });
		try {
			if (!cursor.moveToFirst()) {
				throw new FileNotFoundException(uri.toString());
			}
			// The mode argument is ignored; the file always opens read-only.
			return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
		} finally {
			cursor.close();
		}
	}
}
