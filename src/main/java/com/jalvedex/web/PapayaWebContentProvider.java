/*
 * Keeps a small string key/value store in a single web-cache file and serves read-only file
 * descriptors for cached web files. The static query, save and delete methods each find the same
 * file through the web cache, create it if it is missing, and load the whole file into a map with
 * CryptoUtil.mapFromStream. Save and delete then write the whole map back with
 * CryptoUtil.outFromMap while holding a non-blocking file lock, and return 0 when that lock can't
 * be taken. openFile maps a cache-prefixed URI to a file inside the web cache directory, and the
 * other ContentProvider callbacks return fixed results.
 */
package com.jalvedex.web;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.jalvedex.CacheManagerBase;
import com.jalvedex.core.CryptoUtil;
import com.jalvedex.core.Logger;
import com.jalvedex.core.ProviderUris;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.HashMap;
import java.util.Map;

public class PapayaWebContentProvider extends ContentProvider {
  public static final String AUTHORITY = "com.jalvedex.web.papayawebContentprovider";
  public static final String DB_NAME = "papaya_provider";
  public static final String TABLE_NAME = "PapayaSQLite";
  public static final int TYPE_0 = 1;
  public static final int TYPE_1 = 1;
  /**
   * Its string form is also the key used to look up the store file in the web cache.
   */
  public static final Uri CONTENT_URI = Uri
      .parse("content://com.jalvedex.web.papayawebContentprovider/" + TABLE_NAME);

  /**
   * Returns the value stored under type, or an empty string when the key is absent or reading
   * fails with an I/O error; it returns null when the file can't be opened.
   */
  public static String queryProvider(String type) {
    File fFile = CacheManagerBase.getWebCache().getCacheFile(CONTENT_URI.toString());
    // A missing file is created so that the read below finds an empty store; if creating it fails,
    // the open throws FileNotFoundException and the method returns null.
    if (!fFile.exists()) {
      try {
        fFile.createNewFile();
      } catch (IOException e) {
        Logger.e(e, "error in create new file");
      }
    }
    String res = "";
    InputStream ins = null;
    try {
      ins = new FileInputStream(fFile);
      Map<String, String> retMap = new HashMap<String, String>();
      CryptoUtil.mapFromStream(ins, retMap);
      if (retMap.containsKey(type)) {
        res = retMap.get(type);
        ins.close();
      } else {
        res = "";
      }
    } catch (FileNotFoundException e) {
      Logger.e(e, "error in read file");
      res = null;
    } catch (IOException e2) {
      Logger.e(e2, "error in inputstrame");
    }
    CryptoUtil.close(ins);
    return res;

  }

  /**
   * Reads the whole store, puts the pair and rewrites the file, so an existing key is overwritten.
   * Returns 1 on success, and 0 if the file can't be created or opened, the lock isn't acquired,
   * or the write fails.
   */
  public static int savePorvider(String ikey, String values) {
    File pFile = CacheManagerBase.getWebCache().getCacheFile(CONTENT_URI.toString());
    if (!pFile.exists()) {
      if (Logger.DEBUG) {
        Logger.d("the provider file is NOT exist!!");
      }
      try {
        Logger.d("new a file");
        pFile.createNewFile();
      } catch (IOException e) {
        Logger.e(e, "error in create new file");
        return 0;
      }
    }
    InputStream ins = null;
    try {
      ins = new FileInputStream(pFile);
      Map<String, String> providerMap = new HashMap<String, String>();
      CryptoUtil.mapFromStream(ins, providerMap);
      CryptoUtil.close(ins);
      providerMap.put(ikey, values);
      int res = 1;
      FileOutputStream outStream = null;
      FileChannel channel;
      FileLock lock = null;
      try {
        // Opened for appending, so nothing is cut until the lock is held.
        outStream = new FileOutputStream(pFile, true);
        channel = outStream.getChannel();
        // tryLock returns null while another process holds the lock, and throws
        // OverlappingFileLockException when this JVM already holds one; both cases end with 0.
        lock = channel.tryLock();
        if (lock == null) {
          channel.close();
          res = 0;
        } else {
          // The file is truncated only once the lock is held, so a caller that loses the race
          // leaves it intact. In append mode the following write lands at the new end, offset 0,
          // so the file holds exactly the new serialized map.
          channel.truncate(0);
          String out = CryptoUtil.outFromMap(providerMap);
          outStream.write((out).getBytes("UTF-8"));
          res = 1;
        }
      } catch (IOException | OverlappingFileLockException e) {
        res = 0;
        Logger.e(e, "error in outputstream");
      } finally {
        if (lock != null) {
          try {
            lock.release();
          } catch (IOException ex) {
            Logger.e(ex, "io erro in filelock release");
          }
        }
        CryptoUtil.close(outStream);
      }
      return res;
    } catch (FileNotFoundException e) {
      Logger.e(e, "error in read file");

      return 0;
    } finally {
      CryptoUtil.close(ins);
    }
  }

  /**
   * Returns 1 when the key was removed and the file rewritten, -1 when the key is absent (the file
   * is left untouched), and 0 on create, open, lock or write failure. For example, with a store of
   * {a=1, b=2}, deleting "b" leaves {a=1} and returns 1, and deleting "c" returns -1.
   */
  public static int deletePorvider(String type) {
    File pfile = CacheManagerBase.getWebCache().getCacheFile(CONTENT_URI.toString());
    // A newly created file reads as an empty map, so the call then returns -1.
    if (!pfile.exists()) {
      try {
        Logger.d("new a file");
        pfile.createNewFile();
      } catch (IOException e) {
        Logger.e(e, "error in create new file");
        return 0;
      }
    }
    InputStream ins = null;
    try {
      ins = new FileInputStream(pfile);
      Map<String, String> retMap = new HashMap<String, String>();
      CryptoUtil.mapFromStream(ins, retMap);
      if (retMap.containsKey(type)) {
        retMap.remove(type);
        FileOutputStream out = null;

        int res = 1;
        FileChannel fOutputStream;
        FileLock fLock = null;
        try {
          out = new FileOutputStream(pfile, true);
          fOutputStream = out.getChannel();
          fLock = fOutputStream.tryLock();
          if (fLock == null) {
            res = 0;
            fOutputStream.close();
          } else {
            fOutputStream.truncate(0);
            String str = CryptoUtil.outFromMap(retMap);
            if (Logger.DEBUG) {
              Logger.d("string from map is %s", str);
            }
            out.write(str.getBytes("UTF-8"));
            res = 1;
          }
        } catch (IOException | OverlappingFileLockException e) {
          res = 0;
          Logger.e(e, "error in outputstream");
        } finally {
          if (fLock != null) {
            try {
              fLock.release();
            } catch (IOException ex) {
              Logger.e(ex, "io erro in filelock release");
            }
          }
          CryptoUtil.close(out);
        }
        if (res == 1) {
          return 1;
        } else {
          return 0;
        }
      } else {
        return -1;
      }
    } catch (FileNotFoundException e) {
      Logger.e(e, "error in read file");
      return 0;
    } finally {
      CryptoUtil.close(ins);
    }
  }

  /**
   * These callbacks ignore their arguments and return fixed values; the store is reached only
   * through the static methods above.
   */
  @Override
  public int delete(Uri arg0, String arg1, String[] arg2) {
    return 0;
  }

  @Override
  public String getType(Uri arg0) {
    return null;
  }

  @Override
  public Uri insert(Uri arg0, ContentValues arg1) {
    return null;
  }

  @Override
  public boolean onCreate() {
    return false;
  }

  /**
   * Only URIs that start with ProviderUris.CACHE_PREFIX are opened, read-only. Asset and other
   * URIs get null, and any exception is logged and also gives null rather than being thrown. For
   * example, CACHE_PREFIX plus "img/a.png" opens img/a.png under the web cache directory.
   */
  @Override
  public ParcelFileDescriptor openFile(Uri uriIn, String mode) throws FileNotFoundException {
    try {
      String uri = uriIn.toString();
      String fileName = null;
      boolean asset = false;
      if (uri.startsWith("file:///android_asset/")) {
        fileName = uri.substring("file:///android_asset/".length());
        asset = true;
      } else if (uri.startsWith(ProviderUris.CACHE_PREFIX)) {
        fileName = uri.substring(ProviderUris.CACHE_PREFIX.length());
      }
      // Only cached files are served; asset URIs fall through to null
      if (fileName != null && !asset) {
        File cacheDir = new File(CacheManagerBase.getWebCache().getCacheDir(), "");
        File cacheFile = new File(cacheDir, fileName);
        // A name such as "../other" resolves outside the cache directory and is refused with null.
        if (!isInsideDir(cacheDir, cacheFile)) {
          Logger.w("cache file outside cache dir %s", uriIn);
          return null;
        }
        // A missing file is only logged here; the open below then throws, and the catch returns
        // null.
        if (!cacheFile.exists())
          Logger.w("cache file doesn't exist %s", cacheFile);
        return ParcelFileDescriptor.open(cacheFile, ParcelFileDescriptor.MODE_READ_ONLY);
      }
    } catch (Exception e) {
      Logger.w(e, "openFile failed %s", uriIn);
    }
    return null;
  }

  /**
   * Canonical paths resolve ".." and symbolic links before the comparison. The trailing separator
   * stops a sibling from matching: with a dir of /data/cache, the test uses "/data/cache/", so
   * /data/cacheX/f is rejected.
   */
  private static boolean isInsideDir(File dir, File file) throws IOException {
    String dirPath = dir.getCanonicalPath();
    if (!dirPath.endsWith(File.separator)) {
      dirPath += File.separator;
    }
    return file.getCanonicalPath().startsWith(dirPath);
  }

  @Override
  public Cursor query(Uri arg0, String[] arg1, String arg2, String[] arg3, String arg4) {
    return null;
  }

  @Override
  public int update(Uri arg0, ContentValues arg1, String arg2, String[] arg3) {
    return 0;
  }
}
