/*
 * Handles the SDK's on-device files: it reads the access log into an in-memory buffer, gzips log
 * text for reporting, truncates the log, copies a bundled classpath resource into app storage and
 * checks its age, and deletes files under cache and temp directories. Incremental reading shares
 * three static fields, lastReadOffset, lineCount and buffer: readLogLines advances them,
 * getCompressedLog compresses the buffer without clearing it, and reset zeroes all three. Every
 * deletion renames the entry to its path plus the current milliseconds and then deletes the new
 * name.
 */
package com.albetor.sdk.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.albetor.sdk.config.MatoConfig;
import com.albetor.sdk.config.ProxyState;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.zip.GZIPOutputStream;

public class FileUtil {
	 private static final String TAG = "Mato.FileUtil"; 
	private static final String EMPTY_SUFFIX = "";
	private static final String EMPTY_PREFIX = "";
	
	/**
	 * Byte position in the access log where the next readLogLines call resumes; only reset sets it
	 * back to 0.
	 */
	private static long lastReadOffset = 0;
	/**
	 * Lines appended to buffer since the last reset, counted across calls and compared with the
	 * report line limit.
	 */
	private static int lineCount = 0;
	/**
	 * Every line read so far, each ending in "\n"; it keeps growing until reset empties it.
	 */
	private static StringBuffer buffer = new StringBuffer();
	
	/**
	 * Recursively deletes each entry modified before now, except the access log, and returns how
	 * many deletions succeeded, subdirectories included. A null or non-directory dir gives 0; an
	 * exception, such as from a null listFiles result, ends the walk and returns the count reached
	 * so far. With now at the current time nearly everything qualifies: a file modified at 1000 ms
	 * with now at 5000 ms is deleted.
	 */
	private static int deleteOldFiles(File dir, long now) {

		int count = 0;
		if (dir != null && dir.isDirectory()) {
			try {
				for (File child : dir.listFiles()) {

					// Children go first, so a directory emptied here can be removed by its own
					// delete below; a non-empty one fails to delete and is not counted.
					if (child.isDirectory()) {
						count += deleteOldFiles(child, now);
					}
					if (child.lastModified() < now) {
						System.out.println("it is accesslog file:"
								+ isAccessLog(child));
						if (!isAccessLog(child)) {
							

							// If the rename fails, the new name does not exist, delete returns
							// false and nothing is counted.
							File to = new File(child.getAbsolutePath()
									+ System.currentTimeMillis());
							child.renameTo(to);
							if (to.delete()) {
								System.out.println("deleted");
								count++;
							}
						}
					}
				}
			} catch (Exception ex) {

			}
		}
		return count;
	}

	/**
	 * Afterwards readLogLines starts again at offset 0 with no lines counted and an empty buffer.
	 */
	public static void reset() {
		lastReadOffset = 0;
		lineCount = 0;
		buffer.delete(0, buffer.length());
	}	
	//to see if the file exists in the system
	public static void copyLibraryFileIfMissing(Context ctx) {
		String absFilename = ctx.getFilesDir().getAbsolutePath() + File.separator
				+ EMPTY_PREFIX + EMPTY_SUFFIX;
		File f = new File(absFilename);
		// An existing target is kept as is; only a missing one triggers the copy.
		if (f.exists()) {
			Logger.info(TAG,"the file exists");
			return;
		}
		copyResource(ctx, "/lib/wspx.tmp", EMPTY_PREFIX+EMPTY_SUFFIX);
	}

	/**
	 * Copies the classpath resource inName into the app-private file outName in 1 KB chunks,
	 * replacing earlier content. The output is opened before reading, so a missing resource or
	 * read error, both swallowed, can leave an empty or partial file.
	 */
	private static void copyResource(Context ctx, String inName, String outName){
		 Logger.info(TAG,"copy files");
	    InputStream ios = null;
	    FileOutputStream fos = null;

	    try {
	        ios = FileUtil.class.getResourceAsStream(inName);
	        fos = ctx.openFileOutput(outName, Context.MODE_PRIVATE);

	        byte[] buf = new byte[1024];
	        int i = 0;
	        while ((i = ios.read(buf)) != -1) {
	            fos.write(buf, 0, i);
	        }
	        fos.flush();
	    }catch (Exception e) {
		} 
	    finally{
	        try{
	            if (fos != null){ fos.close(); }
	            if (ios != null){ ios.close(); }
	        }catch (Exception e){
	        }
	    }
	}

	/**
	 * True when limit is -1 or lineCount equals limit exactly: with limit 100, a count of 100
	 * gives true and 99 gives false.
	 */
	public static boolean isLineLimitReached(int limit) {
		return (limit==-1 || lineCount==limit);
	}
	

	//recursively deletes the whole path
    private static boolean deletePath(String path) {
    	// False when nothing exists at path; otherwise the result of deleteFile or
    	// deleteDirectory.
    	Logger.info(TAG,"the path is:"+path);
        boolean flag = true;
        File directory = new File(path);

        if (!directory.exists()) {
        	Logger.info(TAG,path+"not exists");
            flag = false;
        } else {
            if (directory.isFile()){
                flag = deleteFile(path);
            } else {
                flag = deleteDirectory(path);
            }
        }
        
        return flag;
    }
    
    /**
     * Gzips the whole file in memory and returns null when available() reports 0; the input is
     * closed in finally on every path.
     */
    private static byte[] gzipFile(File f) throws IOException {
    	FileInputStream in = new FileInputStream(f);
    	
    	try {
    	if (in.available()!=0) {
	    	ByteArrayOutputStream out = new ByteArrayOutputStream();
			GZIPOutputStream zipStream = new GZIPOutputStream(out);
	
			byte[] buf = new byte[1024];
			int i = 0;
			while ((i = in.read(buf)) != -1) {
				zipStream.write(buf, 0, i);
			}
			zipStream.flush();
			// Closing writes the gzip trailer into out, so toByteArray must follow it or the data
			// would be cut short.
			zipStream.close();
	
			return out.toByteArray();
    	}
    	
    	return null;
    	} finally {
    		in.close();
    	}
    }
    
    /**
     * Same chunked gzip as gzipFile, reading from a byte array; the stream is again closed before
     * toByteArray.
     */
    private static byte[] gzipBytes(byte[] data) throws IOException {
    	ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream zipStream = new GZIPOutputStream(out);
		
		ByteArrayInputStream in = new ByteArrayInputStream(data);

		byte[] buf = new byte[1024];
		int i = 0;
		while ((i = in.read(buf)) != -1) {
			zipStream.write(buf, 0, i);
		}
		zipStream.flush();
		in.close();
		zipStream.close();

		return out.size() == 0 ? null : out.toByteArray();
    }
    
  //reads the next access log lines into the buffer
	public synchronized static void readLogLines() {
		RandomAccessFile s = null;
		try {
			 String fileName = getAccessLogPath();
			 // An unresolvable path or a missing file leaves the shared state unchanged.
			 if(fileName == null) return;
			 int maxLines = ProxyState.getReportLineLimit();

			if (!new File(fileName).exists())
				return;

			 s = new RandomAccessFile(fileName, EMPTY_SUFFIX);
			 Logger.info(TAG,"the current linenumber is:"+ lineCount);
			 s.seek(lastReadOffset);

			String line = null;
			 // An unset limit becomes Integer.MAX_VALUE, so the loop runs to end of file.
			 if(ProxyState.isReportLineLimitUnset()){
				 maxLines = Integer.MAX_VALUE;
			 }		
	
			// lineCount is cumulative, so the limit caps all calls together: with a limit of 50, a
			// first call reading 30 lines leaves room for 20, after which calls add nothing until
			// reset.
			while (lineCount < maxLines && (line = s.readLine()) != null) {
				Logger.info(TAG,"the line "+lineCount +""+ line);
				// readLine strips the terminator, so "\n" is put back; it maps each byte to one
				// char without decoding multi-byte text.
				buffer.append(line + "\n");
				lineCount++;
			}
			// An exception skips this, so the old offset is kept.
			lastReadOffset = s.getFilePointer();

		} catch (Throwable e) {
		} finally {
			try {
				if (s != null)
					s.close();
			} catch (IOException e) {
			}
		}
	}
    

	/**
	 * Deletes old entries in the internal cache and, from Froyo on, the external cache, then
	 * removes the temp directory: the value of MatoConfig.getProxyAddress() taken as a path under
	 * external storage or, when null, the package-named folder in the external cache.
	 */
	private static void cleanAllDirectories(Context ctx) {
		
		deleteOldFiles(ctx.getCacheDir(),
				System.currentTimeMillis());
		// getExternalCacheDir exists only from API level 8; a null result is accepted by
		// deleteOldFiles.
		if (SystemInfo.isAtLeastFroyo()) {
			deleteOldFiles(
					ctx.getExternalCacheDir(),
					System.currentTimeMillis());
		}

		String tempDir = MatoConfig.getProxyAddress();
		Logger.info(TAG,"the tempdir is:"+ tempDir);
		if (tempDir != null) {			
			// Both "/tmp/x" and "tmp/x" become <external storage>/tmp/x.
			if (tempDir.startsWith("/")) {
				deletePath(Environment.getExternalStorageDirectory()
						.getPath()
						+ tempDir);
			} else {
				deletePath(Environment.getExternalStorageDirectory()
						.getPath()
						+ File.separator + tempDir);
			}
		} else if (ctx.getExternalCacheDir() != null) {//otherwise
			String path = ctx.getExternalCacheDir()
					+ File.separator
					+ ctx.getPackageName();
			Logger.info(TAG,"the path is:"+path);
			deletePath(path);
		}
	}
    
    /**
     * Compares absolute path strings against access.log in SystemInfo's files directory.
     */
    private static boolean isAccessLog(File file){
    	return file.getAbsolutePath().equals(new File(SystemInfo.getFilesDir().getAbsolutePath(), "access.log").getAbsolutePath());
    }
    
    //renames the file, then delete the file
    private static boolean deleteFile(String path) {

		// True whenever a regular file was present; the outcome of renameTo and delete does not
		// change the result.
		boolean flag = false;
		File file = new File(path);
		if (file.isFile() && file.exists()) {

			File to = new File(file.getAbsolutePath()
					+ System.currentTimeMillis());
			file.renameTo(to);
			to.delete();

			flag = true;
		}

		return flag;

	}    

    //return the compressed file lines in byte[]
	public static byte[] readLinesCompressed(int maxLines) {
		// Reads up to maxLines lines from the start of the log, ignoring lastReadOffset and
		// buffer, and gzips them; a missing log, no lines or any error gives null, as does
		// maxLines 0.
		byte[] rc = null;
		RandomAccessFile s = null;
		try {
			String fileName = getAccessLogPath();
			if (fileName == null || !(new File(fileName)).exists())
				return rc;

			s = new RandomAccessFile(fileName, "");
			String line = null;
			int i = 0;
			StringBuffer sb = new StringBuffer();
			while (i < maxLines && ((line = s.readLine()) != null)) {
				sb.append(line + "\n");
				i++;
			}
			if (sb.length() == 0)
				return rc;
			rc = gzipBytes(sb.toString().getBytes());

		} catch (Throwable e) {
		} finally {
			try {
				if (s != null)
					s.close();
			} catch (IOException e) {
			}
		}
		return rc;
	}
    
	//delete old files in the cache directories
	private static void cleanCacheDirectories(Context ctx) {
		
		deleteOldFiles(ctx.getCacheDir(),
				System.currentTimeMillis());
		if (SystemInfo.isAtLeastFroyo()) {
			deleteOldFiles(
					ctx.getExternalCacheDir(),
					System.currentTimeMillis());
		}
	}
    
    /**
     * Deletes a dir recursively, renaming each entry before deleting it.
     */
    private static boolean deleteDirectory(String dir) {

        // Empties dir depth-first, then renames and deletes it; the first entry whose deletion
        // reports false stops the loop, leaving the rest and returning false. A missing path or a
        // regular file also gives false.
        boolean flag = false;

        if (!dir.endsWith(File.separator)) {
            dir += File.separator;
        }
        File dirFile = new File(dir);
        if (!dirFile.exists() || !dirFile.isDirectory()) {            
        	Logger.info(TAG,"not a dir");
       } else {
            flag = true;
            File[] files = dirFile.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {                    
                    flag = deleteFile(files[i].getAbsolutePath());
                    if (!flag)
                        break;
                }               
                else { 
                    flag = deleteDirectory(files[i].getAbsolutePath());
                    if (!flag)
                        break;
                }
            }
            if (!flag) {
            	return false;
            } else {
				File file = new File(dirFile.getAbsolutePath()
						+ System.currentTimeMillis());
				dirFile.renameTo(file);
				if (file.delete())
					return true;
				else
					return false;
            }
        }
        return flag;
    }

    
       /**
        * Repeated calls include all lines read since the last reset; an empty buffer or a
        * compression error gives null.
        */
       public static byte[] getCompressedLog(){
    	   
    	   byte[] rc = null;
    	   String text = buffer.toString();
    	   if(!TextUtils.isEmpty(text)){
    		   try{
    			   rc = gzipBytes(text.getBytes());
    		   }catch(Exception e){
    			   
    		   }
    	   }
    	  
    	   
    	   return rc;
       }

    private static void cleanTempDirectory(Context ctx) {
        String tempDir = MatoConfig.getProxyAddress();
        Logger.info(TAG,"the tempdir is:"+ tempDir);
        if (tempDir != null) {            
          if (tempDir.startsWith("/")) {
              deletePath(Environment.getExternalStorageDirectory().getPath() + tempDir);
          } else {
              deletePath(Environment.getExternalStorageDirectory().getPath() + File.separator + tempDir);
          }
        } else if (ctx.getExternalCacheDir() != null) {//otherwise
        	String path = ctx.getExternalCacheDir() + File.separator + ctx.getPackageName();
        	Logger.info(TAG,"the path is:"+path);
          deletePath(path);
        }
    }
    
    /**
     * Null for an unresolvable path, a missing or empty file, or any error.
     */
    public static byte[] readCompressedAccessLog(){
    	byte[] rc = null;
    	try{
    		String fileName = getAccessLogPath();
            if (fileName == null)
                return rc;
            File f = new File(fileName);
            if(f.exists()){
	            byte[] data = gzipFile(f);
	            if(data != null){
	            	return data;
	            }
            }
    	}catch(Throwable e){
    		
    	}
    	return rc;
    }
    
    //erases the contents of the access log
    public static void clearAccessLog() {
        String fileName = getAccessLogPath();
        
        // A missing path or file returns before ProxyState is touched.
        if (fileName == null || !(new File(fileName)).exists()) return;
        
        RandomAccessFile s = null;
        try {
            s = new RandomAccessFile(getAccessLogPath(), "");
            s.setLength(0);
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }finally{
            // In finally, so saveLastReport(false) follows every truncation attempt, failed ones
            // included; lastReadOffset and buffer stay as they are.
            ProxyState.saveLastReport(false);
            try{
                if(s != null)
                    s.close();
            }catch(IOException e){
            }
        }
    }
    
    //checks if the patch file is present
    public static boolean isPatchFilePresent(){
    	File f = new File(SystemInfo.getFilesDir().getAbsolutePath() + File.separator + EMPTY_PREFIX + EMPTY_SUFFIX);
    	return f.exists();
    }
    
    //checks if the current patch file is recent(one week old is recent)
    private static final long WEEK_SECONDS = 7 * 24 * 3600L; 
    /**
     * Recent means modified within 604,800,000 ms: 8 days back is 691,200,000 ms, over it, so
     * false; exactly 7 days is not over and gives true. A missing file has lastModified 0, giving
     * false.
     */
    public static boolean isPatchRecent(){
    	File f = new File(SystemInfo.getFilesDir().getAbsolutePath() + File.separator + EMPTY_PREFIX + EMPTY_SUFFIX);
    	Logger.info(TAG,"the current time is:"+ new Date().getTime());
    	Logger.info(TAG,"the last modified patch time is:"+ f.lastModified());
    	if((new Date().getTime() - f.lastModified()) > WEEK_SECONDS * 1000L){
    		return false;
    	}else{
    		return true;
    	}
    }
  
  /**
   * A NullPointerException while building the path becomes null, which each caller treats as no
   * log.
   */
  private static String getAccessLogPath(){
	  try{
		  	return SystemInfo.getFilesDirPath() + File.separator + "access.log";
	  }catch(NullPointerException e){
		  return null;
	  }
  }
}
