/*
 * Tests the app's music and installed-app commands through send, inherited from AppTestBase.
 * Before each test, the stub media provider is registered for authority "media" and files are
 * written under Robolectric's external storage directory. Songs either enter as rows inserted
 * directly through the content resolver or are uploaded and then indexed by the stub's scan
 * broadcast. Text in replies is compared in hex form. App tests install fake packages through the
 * shadow package manager, and the size test feeds a hand-built parcel to PackageSizeObserver.
 */
package com.pelvimex.mobilemanager.contacts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.provider.MediaStore;

import com.pelvimex.mobilemanager.AppTestBase;
import com.pelvimex.mobilemanager.codec.DeviceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import stubs.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class MusicAndAppsTest extends AppTestBase
{
	/**
	 * Set per test in the setup; every helper path is relative to it.
	 */
	private File storage;

	@Before
	public void registerMediaProvider() {
		// A fresh provider, and so an empty database, for each test.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		storage = Environment.getExternalStorageDirectory();
	}

	@Test
	public void songsAreListedDescribedReadAndTheirArtSentAsPng() throws Exception {
		// The file is created empty first only so that the stream below can overwrite it with a
		// real 300x200 PNG.
		File art = write("art.png", new byte[0]);
		FileOutputStream artOut = new FileOutputStream(art);
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, artOut);
		artOut.close();
		ContentValues artRow = new ContentValues();
		artRow.put("album_id", 7);
		artRow.put("_data", art.getPath());
		// Maps album 7 to the art file. The song below is inserted with album 7, so both art
		// lookups reach it.
		main.getContentResolver().insert(Uri.parse("content://media/external/audio/albumart"), artRow);
		long id = insertSong(write("Music/song.mp3", "0123456789".getBytes()), 7);

		assertEquals("0", send("loadSongIds"));
		assertEquals("1", send("getSongCount"));
		// "TILTE" is the key as the app sends it. The title "song" comes from insertSong stripping
		// ".mp3".
		assertTrue(send("getSongInfo 0").startsWith("ID:" + hex("" + id) + ";TILTE:" + hex("song") + ";ALBUM:" + hex("Album") + ";"));
		// The arguments are offset 2 and length 4 into "0123456789", giving "2345".
		assertEquals(hex("2345"), send("getSongBytes " + id + " 2 4"));
		// by the album's art, then by the song's: a PNG whose header gives 300x200 scaled to 128x85
		String png = "89504e470d0a1a0a0000000d49484452" + "00000080" + "00000055";
		assertTrue(send("getAlbumArtBytes " + id + " 7").startsWith(png));
		assertTrue(send("getAlbumArtBytes " + id + " -1").startsWith(png));
		// and leaves no file of it open
		int open = ShadowCloseGuard.getErrors().size();
		send("getAlbumArtBytes " + id + " -1");
		assertEquals(open, ShadowCloseGuard.getErrors().size());
	}

	@Test
	public void anUploadedSongIsWrittenIntoMusicAndListedOnceScanned() throws Exception {
		// Names go in as hex, and writeBytes takes the hex data plus its byte count, 3.
		send("createMusicFile " + hex("upload.mp3"));
		send("writeBytes " + hex("abc") + " 3");
		send("closeOutput");
		// fileExists takes the plain name, not hex, and resolves it under Music.
		assertEquals("1", send("fileExists upload.mp3"));
		assertArrayEquals("abc".getBytes(), Files.readAllBytes(new File(storage, "Music/upload.mp3").toPath()));
		send("scanMediaFile " + hex("upload.mp3"));
		send("loadSongIds");
		assertEquals("1", send("getSongCount"));
		// A scanned row's title is the full file name with extension, unlike rows from insertSong.
		assertTrue(send("getSongInfo 0").contains(";TILTE:" + hex("upload.mp3") + ";"));

		// A "../" name must not leave Music: no file appears in the storage root, and fileExists
		// reports 0.
		send("createMusicFile " + hex("../escaped.mp3"));
		send("writeBytes " + hex("abc") + " 3");
		send("closeOutput");
		assertFalse(new File(storage, "escaped.mp3").exists());
		assertEquals("0", send("fileExists ../escaped.mp3"));
	}

	@Test
	public void deletesRemoveTheirFilesAndRowsAndLeaveTheOthers() throws Exception {
		File kept = write("Music/kept.mp3", new byte[1]);
		File song = write("Music/song.mp3", new byte[1]);
		File camera = write("DCIM/clip.mp3", new byte[1]);
		File elsewhere = write("Podcasts/talk.mp3", new byte[1]);
		insertSong(kept, 0);
		long songId = insertSong(song, 0);
		insertSong(camera, 0);
		insertSong(elsewhere, 0);

		// deleteFile removes only the file; its row stays, so the count is still 4.
		send("deleteFile " + hex("kept.mp3"));
		assertFalse(kept.exists());
		assertEquals(4, rows());
		// deleteSong removes both the file and its row.
		send("deleteSong " + songId);
		assertFalse(song.exists());
		assertEquals(3, rows());
		// The DCIM file goes but the Podcasts file stays, and the rows fall from 3 to 1.
		send("deleteSongFiles");
		assertFalse(camera.exists());
		assertTrue(elsewhere.exists());
		assertEquals(1, rows());
	}

	@Test
	public void userAppsAreCountedAndDescribedWithTheirPermissions() throws Exception {
		install("com.example.camera", 0, "android.permission.CAMERA", "android.permission.INTERNET");
		install("com.example.notes", 0);
		// The FLAG_SYSTEM package is excluded, so the count below is 2.
		install("com.example.system", ApplicationInfo.FLAG_SYSTEM);

		send("loadInstalledPackages");
		assertEquals("2", send("getPackageCount"));
		// Package order is not fixed, so the camera app may be at index 0 or 1.
		String camera = send("describePackage 0");
		if (!camera.startsWith("PKG:" + hex("com.example.camera"))) {
			camera = send("describePackage 1");
		}
		assertTrue(camera.startsWith("PKG:" + hex("com.example.camera") + ";"));
		assertTrue(camera.contains(";APPNAME:" + hex("com.example.camera app") + ";VERSION:" + hex("1.0") + ";"));
		// PERMISSIONS is the last field. Its hex decodes to one '0' or '1' character per known
		// permission.
		String flags = DeviceUtils.hexToString(camera.replaceAll(".*PERMISSIONS:([0-9a-f]*);$", "$1"));
		// 94 flags in total. Exactly two are set, at 17 and 43, for the two requested permissions;
		// the notes app would have none.
		assertEquals(94, flags.length());
		assertEquals(17, flags.indexOf('1'));
		assertEquals(43, flags.lastIndexOf('1'));
		assertEquals(2, flags.replace("0", "").length());
		// An index past the two user apps gives an empty reply.
		assertEquals("", send("describePackage 2"));
	}

	@Test
	public void theSizeCallbackLeavesTheSizesAndTheirSum() throws Exception {
		PackageStats stats = new PackageStats("com.example.camera");
		stats.cacheSize = 1000;
		stats.dataSize = 2000;
		stats.codeSize = 3000;
		Parcel data = Parcel.obtain();
		// Laid out as an AIDL onTransact reads it: the interface token, 1 marking a present
		// PackageStats, the stats, then 1 for the succeeded flag.
		data.writeInterfaceToken("android.content.pm.IPackageStatsObserver");
		data.writeInt(1);
		stats.writeToParcel(data, 0);
		data.writeInt(1);
		// Rewinds so the reader starts at the token.
		data.setDataPosition(0);
		// Code 1 is IBinder.FIRST_CALL_TRANSACTION, the interface's first method.
		assertTrue(new PackageSizeObserver().transact(1, data, Parcel.obtain(), 0));
		assertEquals(1000, PackageSizeScanner.cacheSize);
		assertEquals(2000, PackageSizeScanner.dataSize);
		assertEquals(3000, PackageSizeScanner.codeSize);
		// The total is the sum of the three sizes: 1000 + 2000 + 3000 = 6000.
		assertEquals(6000, PackageSizeScanner.totalSize);
	}

	private File write(String name, byte[] bytes) throws Exception {
		File file = new File(storage, name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
		return file;
	}

	private long insertSong(File file, int albumId) {
		ContentValues row = new ContentValues();
		row.put(MediaStore.Audio.Media.DATA, file.getPath());
		row.put(MediaStore.Audio.Media.TITLE, file.getName().replace(".mp3", ""));
		row.put(MediaStore.Audio.Media.ALBUM, "Album");
		row.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
		// insert returns the collection URI with the new row id appended, so the last segment is
		// the id.
		return Long.parseLong(main.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row).getLastPathSegment());
	}

	private int rows() {
		android.database.Cursor cursor = main.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	private void install(String packageName, int flags, String... permissions) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = "1.0";
		// A package with no requested permissions has null here, not an empty array.
		info.requestedPermissions = permissions.length == 0 ? null : permissions;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.flags = flags;
		// The app label shown as APPNAME comes from this field.
		info.applicationInfo.nonLocalizedLabel = packageName + " app";
		shadowOf(main.getPackageManager()).installPackage(info);
	}
}
