/*
 * Bridges the device's MediaStore audio table and a caller that works with ids, list positions and
 * hex-encoded strings. It lists audio ids, reports each song's fields as a semicolon-separated
 * record, serves file chunks and album art as PNG bytes, and deletes songs from disk and from the
 * media table. Incoming files are written into the Music folder through one shared static output
 * stream: createMusicFile opens it, writeBytes fills it and closeOutput ends it, so only one
 * upload can be open at a time. musicDir is recomputed from external storage before path checks,
 * and isInsideMusicDir rejects names whose canonical path leaves that folder. Nearly every public
 * method catches its exceptions and returns 0, "" or null.
 */
package com.pelvimex.mobilemanager.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import com.pelvimex.mobilemanager.codec.DeviceUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class MusicLibrary
{
  
  /**
   * Base URI for album art by album id; withAppendedId turns album 7 into ".../albumart/7".
   */
  private static final Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
  /**
   * Shared default decode options, used only by the stream decode in loadBitmap.
   */
  private static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
  /**
   * Media _ID values stored as strings and filled by loadSongIds. getSongInfo indexes this list by
   * position, so a position is only meaningful until the next reload.
   */
  static List songIds = new ArrayList();
  /**
   * The single open upload stream, or null when no file is being written.
   */
  private static FileOutputStream outputStream = null;
  /**
   * Initial value until refreshMusicDir runs, after which it is the external storage path plus
   * "/Music/". It always ends in a slash, so names are appended directly.
   */
  public static String musicDir = "/sdcard/Music/";
	 
  
  /**
   * Returns the number of ids from the last loadSongIds, or 0 before any load.
   */
  public static  int getSongCount(){
    int count = 0;
    try{
      if(songIds != null)
    	  count = songIds.size();
    }catch(Exception e){
      
    }
    return count;
  }
  
  /**
   * Resolves the decoded name under musicDir. If the path is inside that folder and exists, it
   * broadcasts a media scan request so MediaStore indexes the file. Always returns 0.
   */
  public static int scanMediaFile(Context context,String name){
		try{
			  refreshMusicDir();
			  name = DeviceUtils.hexToString(name);
		      String filePath = musicDir + name;
		    // The containment check runs first, so a name like "../x" is rejected before any
		    // existence test.
		    if(isInsideMusicDir(filePath) && new File(filePath).exists())
		    {
		        Uri fileContentUri = Uri.fromFile(new File(filePath));
		        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileContentUri));
		    }		
		}catch(Exception e){
		}
		return 0;
	} 
  
  /**
   * Unlike the other name-taking methods, the filename is used without hex decoding. Returns 1
   * only when the path is inside musicDir and exists.
   */
  static public int fileExists(String filename)
  {
		refreshMusicDir();
	  String fullFilename = musicDir + filename;
	  if (!isInsideMusicDir(fullFilename)) return 0;
	  if (!new File(fullFilename).exists()) return 0;
	  return 1;
  }
  
  /**
   * Appends the first count bytes of data to the stream opened by createMusicFile. Nothing happens
   * when no stream is open, data is empty, or count is 0 or negative. A count larger than
   * data.length throws inside and is caught.
   */
  public static int writeBytes(byte[] data,int count){
	    try{
	      if(outputStream != null){
	        if(data!=null && data.length>0 && count>0){
	          outputStream.write(data,0,count);
	        }
	      }
	    }catch(Exception e){
	    }
	    return 0;
	  }
  
  
  
  /**
   * Reads art through a file descriptor. A positive song id uses the per-song albumart URI;
   * otherwise the album id is appended to albumArtUri. If both ids are negative it throws.
   * Example: song_id 0 with album_id -1 takes the album branch with -1 appended.
   */
  private static Bitmap loadAlbumArt(Context context,long song_id, long album_id)
  {
	 if(album_id < 0 && song_id < 0)
       throw new IllegalArgumentException("Must specify an album or a song id");
     try 
     {
       if(song_id > 0)
       {
            Uri uri = Uri.parse("content://media/external/audio/media/"
    				+ song_id + "/albumart");

            ParcelFileDescriptor pfd = context.getContentResolver()
    				.openFileDescriptor(uri, "r");

            if (pfd != null)
            {
              FileDescriptor fd = pfd.getFileDescriptor();

            
              Bitmap oldBmp = BitmapFactory.decodeFileDescriptor(fd);
              // The descriptor is closed only after decodeFileDescriptor has finished reading the
              // bitmap.
              pfd.close();

      				return oldBmp;
      					
            }
       }
       else
       {
	    	   Uri uri = ContentUris.withAppendedId(albumArtUri, album_id);
	    			ParcelFileDescriptor fd = context.getContentResolver()
	    					.openFileDescriptor(uri, "r");
	    			if (fd != null)
	    			{
	    				Bitmap bm = BitmapFactory.decodeFileDescriptor(fd
	    						.getFileDescriptor());
	    				fd.close();
	    				return bm;
	    			}
       }
     } 
     catch (IOException ex) 
     {
           // openFileDescriptor throws FileNotFoundException, a subclass of IOException, when
           // there is no art, so that case ends here with null.
           return null;
     }
     return null;
  } 
  

  
  /**
   * Rebuilds songIds from every row of the external audio table in default sort order. It keeps
   * only rows whose DATA path starts with the external storage path or with musicDir.
   */
  public static void loadSongIds(Context context){
    try{
      songIds.clear();
      refreshMusicDir();
      
      Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
      
      int id;
      String path;
      
      while(cursor.moveToNext()){
        id   =  cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
        path =  cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
        // indexOf(prefix, 0) == 0 acts as a startsWith test on the stored path.
        if( path != null && ((path.indexOf(Environment.getExternalStorageDirectory().getPath(), 0) == 0 ) || (path.indexOf(musicDir, 0) == 0)) )
          songIds.add(String.valueOf(id));
      }
      cursor.close();
    }catch(Exception e){ }
  }
  
  /**
   * Treats id as a MediaStore _ID. It looks up the row's DATA path and deletes that file if it is
   * a regular file. It then deletes the media row, even when no file was found.
   */
  public static void deleteSong(Context context,int id){
    try{
      String where = MediaStore.Audio.Media._ID+" = '"+id+"'";
      Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, where, null, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
      String oldFilename = "";
      while(cursor.moveToNext()){
        int _id   = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
        oldFilename = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
        if(_id == id){
          break;
        }
      }
      cursor.close();
      
      // != compares references, and oldFilename is still the "" literal only when no row matched,
      // so file deletion is skipped in that case. A null DATA value makes new File throw, and the
      // exception also skips the row delete.
      if(oldFilename != ""){
        File file = new File(oldFilename);
        if(file.isFile()){
        	  DeviceUtils.deleteRecursively(file);
        }
      }
      where = MediaStore.Audio.Media._ID+" = "+"'"+id+"'";
      context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, where, null);
      
   
    }catch(Exception e){}
    
  }
  
  /**
   * Passes index to loadBitmap as a media _ID, shrinks the art with scaleBitmapDown and encodes it
   * as PNG. Returns null when there is no art or any step fails.
   */
  public static byte[] getAlbumArtBytes(Context context,int index,int albumId){
    byte[] buffer = null;
    Bitmap bitmap;
    try{
      
      bitmap = loadBitmap(context,index,albumId);
      
      if(bitmap != null){
        buffer = DeviceUtils.bitmapToPngBytes(DeviceUtils.scaleBitmapDown(bitmap));
      }
    }catch(Exception e){}
    
    return buffer;
  }
  
  /**
   * Returns up to packetLen bytes of the song file starting at offset, using index as the media
   * _ID. Returns null when the id has no row or the read fails.
   */
  public static byte[] getSongBytes(Context context,int index,long offset,int packetLen){
    byte[] buffer = null;
    String path;
    try{
      
      path = getSongPath(context, index);
      if(path != "" && !path.equals(""))
        buffer = DeviceUtils.readFileChunk(path, offset, packetLen);
    }catch(Exception e){}
    return buffer;
  }
  
  /**
   * Closes and clears the upload stream. With no open stream, the null dereference is caught and 0
   * is still returned.
   */
  public static int closeOutput(){
    
    try{
      outputStream.close();
      outputStream = null;
    }catch(Exception e){}
    return 0;
  }
  
  /**
   * Starts an upload: the hex name is decoded and a fresh empty file is opened under musicDir,
   * replacing any stream that was already open.
   */
  public static int createMusicFile(String outputFilename){
  
    try{
      outputFilename = DeviceUtils.hexToString(outputFilename);
      openOutputStream(outputFilename);
    }catch(Exception e){ }
    return 0;
  }
  
  /**
   * When album_id is negative, only the song-based lookup is tried. Otherwise the album art stream
   * is decoded first, and only if it is missing does the code fall back to loadAlbumArt.
   */
  private static Bitmap loadBitmap(Context context,long db_id, long album_id) 
  {
    Bitmap bm = null;
      if (album_id < 0) 
      {
        if(db_id >= 0)
        {
          bm = loadAlbumArt(context,db_id, -1);
          if(bm != null)
          {
            return bm;
          }
        }
        bm = null;
      } 
      else 
      {
        ContentResolver res = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(albumArtUri, album_id);
        if (uri != null) 
        {
          InputStream in = null;
          try 
          {
            in = res.openInputStream(uri);
            bm = BitmapFactory.decodeStream(in, null, decodeOptions);
            if (bm != null) 
            {
              return bm;
            } 
          } 
          catch (FileNotFoundException ex) 
          {
            // No album art stream; fall back to the file descriptor lookup
            bm = loadAlbumArt(context,db_id,album_id);
            if (bm != null) 
            {
              // getConfig() returns null for bitmaps whose format has no public Config; copying to
              // RGB_565 gives callers a known config.
              if (bm.getConfig() == null) 
              {
                bm = bm.copy(Bitmap.Config.RGB_565, false);
                // This branch is reached only when openInputStream threw, so in is still null
                // here. A failed copy therefore skips this return and falls through to return null
                // at the end.
                if (bm == null && in != null) 
                {
                  return null;
                }
              }
            } 
            else 
            {
              bm = null;
            }
          } 
          finally 
          {
            try 
            {
              if (in != null) 
              {
                in.close();
              }
            } 
            catch (IOException ex) 
            {
            }
          }
        }
      }
    return bm;
  }

  /**
   * Looks up the id at position index in songIds and builds ten "KEY:hex;" pairs, with every value
   * passed through stringToHex. Returns "" when the index is out of range, no row matches, or a
   * column is missing.
   */
  public static String getSongInfo(Context context,int index){
 
	  String tmp = "";
	  try{
      String where = MediaStore.Audio.Media._ID+" = '"+songIds.get(index)+"'";
      Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, where, null, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
      
      int id, duration;
      long size, albumId, modifyTime, createTime;
      String title, artist, album, path;
      
      
      if(cursor.moveToNext()){
        id         = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
        title      = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
        album      = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
        artist     = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
        path       = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
        duration   = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
        size       = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
        albumId    = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
        // DATE_MODIFIED and DATE_ADDED are MediaStore times in seconds since the epoch.
        modifyTime = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED));
        createTime = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED));
        
        tmp += "ID:"+DeviceUtils.stringToHex(String.valueOf(id)) + ";";
        // Keys are written exactly as spelled here, including TILTE and MODIFTIME, so a parser
        // must match these literal strings.
        tmp += "TILTE:"+DeviceUtils.stringToHex(title)           + ";";
        tmp += "ALBUM:"+DeviceUtils.stringToHex(album)           + ";";
        tmp += "ARTIST:"+DeviceUtils.stringToHex(artist)         + ";";
        tmp += "PATH:"+DeviceUtils.stringToHex(path)             + ";";
        tmp += "DURATION:"+DeviceUtils.stringToHex(String.valueOf(duration))     + ";";
        tmp += "SIZE:"+DeviceUtils.stringToHex(String.valueOf(size))             + ";";
        tmp += "ALBUMID:"+DeviceUtils.stringToHex(String.valueOf(albumId))       + ";";
        tmp += "MODIFTIME:"+DeviceUtils.stringToHex(String.valueOf(modifyTime))  + ";";
        tmp += "CREATETIME:"+DeviceUtils.stringToHex(String.valueOf(createTime)) + ";";
      }else{
    	  tmp = "";
      }
      
      cursor.close();
    }catch(Exception e){
        tmp = "";
    }
	  return tmp;
    
  }
  
  /**
   * Walks the whole audio table. For each row whose path starts with the external storage path
   * plus "/DCIM/", or with musicDir, it deletes the regular file and then the media row. Rows
   * outside those folders are left alone.
   */
  public static void deleteSongFiles(Context context){
    Cursor cursor = null;
    try{
      refreshMusicDir();
      cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
      
      int _id;
      String path;
      while(cursor.moveToNext()){
        _id     = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
        path    =  cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
        if( path != null && ((path.indexOf(Environment.getExternalStorageDirectory().getPath()+"/DCIM/", 0) == 0 ) || (path.indexOf(musicDir, 0) == 0)))
        {
	          if(path != "") {
	            File file = new File(path);
	            if(file.isFile()){
	            	  DeviceUtils.deleteRecursively(file);
	            }
	          }
	        	
          // The row is deleted even when its file was already missing, so entries with no file
          // behind them are removed as well.
          String where = MediaStore.Audio.Media._ID+" = '"+_id+"'";
          context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, where, null);
        }
      }
    }catch(Exception e) { 
    }finally{
      // Closing in finally also releases the cursor when an exception stops the loop partway.
      if(cursor != null) cursor.close();
    }
  }
  
	/**
	 * Removes a file, named by a hex string, from musicDir. Paths outside that folder are skipped,
	 * a missing file is ignored, and the result is always 0.
	 */
	public static int deleteFile(String name) {
		File file = null;
		try {
			refreshMusicDir();
			name = DeviceUtils.hexToString(name);
			String fullPath = musicDir + name;
			if (!isInsideMusicDir(fullPath)) {
				return 0;
			}
			file = new File(fullPath);
			if (file.exists()) {
				file.delete();
			}

		} catch (Exception e) {
		}

		return 0;
	}
  
  
  /**
   * index is matched against the media _ID column, not a list position. Returns the DATA path, or
   * "" when no row matches.
   */
  public static String getSongPath(Context context,int index){
    String  path = "";
    try{
      String where = MediaStore.Audio.Media._ID+" = '"+index+"'";
      Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, where, null, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
      
      if(cursor.moveToNext()){
        cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
        path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
      }
      cursor.close();
    }catch(Exception e){
      path = "";
    }
    return path;
  }
  
  /**
   * Recomputes musicDir on each call so it follows the current external storage path. Any failure
   * falls back to "/sdcard/Music/".
   */
  private static void refreshMusicDir()
  {
	  try
	  {
		  musicDir = Environment.getExternalStorageDirectory().getPath() + "/Music/";
	  }
	  catch(Exception e)
	  {
		  musicDir = "/sdcard/Music/";
	  }
  }

  /**
   * Adding a trailing separator to the canonical base stops "/x/Music2/a" from counting as inside
   * "/x/Music". Canonical paths also resolve ".." segments before the prefix test. Any IOException
   * counts as outside.
   */
  private static boolean isInsideMusicDir(String fullPath)
  {
	  try
	  {
		  String base = new File(musicDir).getCanonicalPath() + File.separator;
		  return new File(fullPath).getCanonicalPath().startsWith(base);
	  }
	  catch(IOException e)
	  {
		  return false;
	  }
  }
  
  /**
   * Closes any open upload first, then creates musicDir if needed, deletes an existing file of the
   * same name and opens a new truncating stream. Returns 0 in every case. On any failure
   * outputStream stays null, so writeBytes does nothing.
   */
  private static int openOutputStream(String outputFilename)
  {
	  try {
		  if(outputStream != null)
		  {
			  outputStream.close();
	    	  outputStream = null;
		  }
		  refreshMusicDir();
	    	String fullOutputFilename = musicDir + outputFilename;
			Log.i("DR", "outfilename =" + fullOutputFilename);

			if (!isInsideMusicDir(fullOutputFilename)) {
				return 0;
			}

			// mkdirs creates musicDir and any missing parent folders before the file itself is
			// created.
			File outputFile = new File(musicDir);

			if (!outputFile.exists()) {
				outputFile.mkdirs();
			}

			outputFile = new File(fullOutputFilename);

			if (outputFile.exists()) {
				outputFile.delete();
			}

			outputFile.createNewFile();

			outputStream = new FileOutputStream(fullOutputFilename, false);

		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		return 0;
  }
  
}
