/*
 * File helpers for the app: build a timestamped picture path, total up sizes and counts under a
 * directory tree, open a file in a viewer chosen by its extension, and copy or move files and
 * directory trees. Copying and moving recurse through listFiles and send every single-file copy
 * through moveFile, which copies bytes and leaves the source; excuteMove then deletes each source
 * whose copy succeeded. openFile picks a MIME type and a flag, and builds the Intent through
 * getFileIntent for every type but html. getDetails adds its totals into an array the caller
 * passes in.
 */
package com.albetix.fmsz.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.albetix.fmsz.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UtilFile {
	public static final String TAG = "UtFile_getFileInfos";

	private static String directory;
	public static int[] nums = new int[4]; //0:文件夹数目   1:子文件夹数目  2:文件数目  3:信息总大小
	static {
		nums[0] = 0;
		nums[1] = 0;
		nums[2] = 0;
		nums[3] = 0;
	}
	
	/**
	 * Creates the public Pictures/Albetix directory if needed, but only returns a File for the
	 * image and does not create it. Returns null when the directory can't be made. Because the
	 * name has one-second resolution, two calls within the same second give the same path.
	 */
	public static File initFile() {
	    File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
	              Environment.DIRECTORY_PICTURES), "Albetix");

	    // Create the storage directory if it does not exist
	    if (! mediaStorageDir.exists()) {
	        if (! mediaStorageDir.mkdirs()) {
	            LogUtil.d("debug", "failed to create directory");
	            return null;
	        }
	    }

	    // Create a media file name
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    
	    String fileAbsPath = mediaStorageDir.getPath() + File.separator + "Picture_"+ timeStamp + ".jpg";
	    File mediaFile = new File(fileAbsPath);

		return mediaFile;
	}
	
	private UtilFile(){
		//util class should not be instantiated
	}

	/**
	 * Adds into num and doesn't reset it, so pass a zeroed array. Example: a directory holding a
	 * 5-byte file and a subdirectory with two 10-byte files ends with num[1]=1, num[2]=3,
	 * num[3]=25. A plain file as dir adds only its length, so num[2] stays unchanged.
	 */
	public static long[] getDetails( long[]num, String dir)
	{
		File file = new File(dir);
		//考虑到如果是文件
		if ( file.isFile() ){
			num[3] += file.length(); 
		}else {//否则递归调用
			File[] files = new File(dir).listFiles();
			// Set to 1, not incremented, so nested calls leave it at 1.
			num[0] = 1;
			for(int i=0; i<files.length; i++){
				if (files[i].isDirectory()){
					num[1]++;
					// The recursive call adds the subdirectory's files and bytes into the same
					// array.
					getDetails(num, files[i].getAbsolutePath()); 
				}
				else{
					num[3] += files[i].length(); //递归至只有文件，直接将文件大小加入计数
					num[2] ++; //文件个数递加
					}
			}
		}
		return num;
	}
	
	/**
	 * Does nothing when the extension matches none of the lists. The matching is case-sensitive,
	 * except that CHM is accepted in both cases.
	 */
	public static void openFile( Context context, String filePath) {  
        File file = new File(filePath);
        Intent intent = null;
        int i = 1;
        // find the position of the last '.' to take the extension
        while( i <= filePath.length() && filePath.charAt( filePath.length() -i) != '.' )
        	i++;
        // Scans back from the end to the last '.'. For "a/b.mp3" (length 7) the loop stops at i=4,
        // so this is substring(4,7) = "mp3". With no dot, i reaches length+1 and the whole path is
        // taken as the extension.
        String Ext = filePath.substring( filePath.length() - i + 1, filePath.length() );
        if ( Ext.equals("jpg") || Ext.equals("jpeg") || Ext.equals("tif") || Ext.equals("gif") || Ext.equals("bmp") || Ext.equals("png") || Ext.equals("ico") ) {
        	intent = getFileIntent(Intent.FLAG_ACTIVITY_NEW_TASK, file, "image/*");
          } else
            if ( Ext.equals("mp3") || Ext.equals("wma") || Ext.equals("ram") || Ext.equals("flac") || Ext.equals("wav") ||Ext.equals("cue") ||Ext.equals("mid") ||Ext.equals("midi") ||Ext.equals("m3u") ||Ext.equals("ape") || Ext.equals("amr")  ) {
            	// Audio and video get FLAG_ACTIVITY_CLEAR_TOP, while the other types get
            	// FLAG_ACTIVITY_NEW_TASK.
            	intent = getFileIntent(Intent.FLAG_ACTIVITY_CLEAR_TOP, file, "audio/*");        	
            	intent.putExtra("oneshot", 0);
                intent.putExtra("configchange", 0);
            } else 
            if ( Ext.equals("mp4") || Ext.equals("wmv") || Ext.equals("3gp") || Ext.equals("mpg") || Ext.equals("mpeg") || Ext.equals("avi")  || Ext.equals("rm") || Ext.equals("rmvb") || Ext.equals("f4v") || Ext.equals("flv") || Ext.equals("mkv")|| Ext.equals("mov")|| Ext.equals("f4v")|| Ext.equals("swf")) {
            	intent = getFileIntent(Intent.FLAG_ACTIVITY_CLEAR_TOP, file, "video/*");
            	intent.putExtra("oneshot", 0);
                intent.putExtra("configchange", 0);
            } else
            if ( Ext.equals("zip")) {
            	intent = getFileIntent(Intent.FLAG_ACTIVITY_NEW_TASK, file, "application/zip");
            } else
            if ( Ext.equals("rar") ) {
            	intent = getFileIntent(Intent.FLAG_ACTIVITY_NEW_TASK, file, "application/rar");
            }else
            if ( Ext.equals("7z") ) {
            	intent = getFileIntent(Intent.FLAG_ACTIVITY_NEW_TASK, file, "application/7z");
            }else
            if ( Ext.equals("txt") ) {
            	intent = getFileIntent(Intent.FLAG_ACTIVITY_NEW_TASK, file, "text/plain");
            }else
            if ( Ext.equals("chm") || Ext.equals("CHM") ) {
            	intent = getFileIntent(Intent.FLAG_ACTIVITY_NEW_TASK, file, "text/*");
            }else
            if ( Ext.equals("html") ) {
            	// Unlike the other types, html is sent as a content URI under the
            	// com.android.htmlfileprovider authority, with the file path as its path.
            	intent = new Intent("android.intent.action.VIEW");
                final Uri.Builder builder =
                    Uri.parse(file.toString()).buildUpon();
                final Uri uri =
                    builder.encodedAuthority("com.android.htmlfileprovider")
                        .scheme("content").encodedPath(file.toString()).build();

                intent.setDataAndType(uri, "text/html");
            }else
            if ( Ext.equals("pdf") ) {
            	intent = getFileIntent(Intent.FLAG_ACTIVITY_NEW_TASK, file, "application/pdf");
            }else
            if ( Ext.equals("apk") ) {
                intent = getFileIntent(Intent.FLAG_ACTIVITY_NEW_TASK, file, "application/vnd.android.package-archive");
            }else
            if ( Ext.equals("doc") || Ext.equals("docx") ) {
                intent = getFileIntent(Intent.FLAG_ACTIVITY_NEW_TASK, file, "application/msword");
            }else
            if ( Ext.equals("xls") || Ext.equals("xlsx") ) {
                intent = getFileIntent(Intent.FLAG_ACTIVITY_NEW_TASK, file,"application/vnd.ms-excel");
            }else
           if ( Ext.equals("ppt") || Ext.equals("pptx") ) {
        	   intent = getFileIntent(Intent.FLAG_ACTIVITY_NEW_TASK, file, "application/vnd.ms-powerpoint");
           }else{
        	   return;
           }
          
            if(intent != null) context.startActivity(intent);          

	}

	public static Intent getFileIntent(int flag, File filePath, String type) {  
		Intent intent = new Intent(Intent.ACTION_VIEW); 
		intent.addCategory("android.intent.category.DEFAULT");        
		intent.addFlags(flag);
		Uri uri = Uri.fromFile(filePath);        
		intent.setDataAndType(uri, type);
		return intent;
	}
	
	/**
	 * Moves by copying and then deleting. A single file is moved only when the target is absent,
	 * but files inside a directory overwrite existing targets because moveFile truncates them.
	 */
	public static void excuteMove(String iPathName, String oPathName){
		File	file =	null;
		File	dir	=	null;
		File oldFile = new File( iPathName );
		File newFile = new File( oPathName );
		//考虑到如果是文件
		if ( oldFile.isFile() ){
			// The source is deleted only once it has been copied; an existing target is left as it is.
			if (!newFile.exists() && UtilFile.moveFile(iPathName, oPathName))
				oldFile.delete();
		}else {//否则递归调用
			File[] files = new File(iPathName).listFiles();
			//	当	newPath 二级目录不存在时	需要创建
			if (!newFile.exists())
				newFile.mkdir();

			for(int i=0; i<files.length; i++){
				if (files[i].isDirectory()){
					// Children go under the target with the same name; the directory is made here,
					// and the recursive call also makes it when absent.
					String	newPath	=	oPathName +"/"+ files[i].getName();
					dir	=	new	File(newPath);
					dir.mkdir();
					UtilFile.excuteMove(files[i].getAbsolutePath(), newPath); 

				}
				else{
					String	newPath	=	oPathName +"/"+ files[i].getName();
					// Only a successfully copied file is deleted, so a failed copy keeps both the
					// source file and its parent directory.
					if (UtilFile.moveFile(files[i].getAbsolutePath(), newPath)) {
						file = files[i];
						file.delete();
					}
				}
			}
			// Runs after the children are moved, because File.delete only removes a directory once
			// it is empty; a child that failed to copy keeps it.
			oldFile.delete();
		}
	}
	
	/**
	 * Same walk as excuteMove without deletes. A top-level file is skipped if its target exists,
	 * but files found inside a directory overwrite their targets.
	 */
	public static void excuteCopy(String iPathName, String oPathName){
		File	dir	=	null;
		File oldFile = new File( iPathName );
		File newFile = new File( oPathName );
		//考虑到如果是文件
		if ( oldFile.isFile() ){
			if (!newFile.exists())
				UtilFile.moveFile(iPathName, oPathName);
		}else {//否则递归调用
			File[] files = new File(iPathName).listFiles();
			//	当	newPath 二级目录不存在时	需要创建
			if (!newFile.exists())
				newFile.mkdir();

			for(int i=0; i<files.length; i++){
				if (files[i].isDirectory()){
					String	newPath	=	oPathName +"/"+ files[i].getName();
					dir	=	new	File(newPath);
					dir.mkdir();
					// mkdir above returns false when the directory already exists, which lets the
					// merge continue into it.
					UtilFile.excuteCopy(files[i].getAbsolutePath(), newPath); 

				}
				else{
					String	newPath	=	oPathName +"/"+ files[i].getName();
					UtilFile.moveFile(files[i].getAbsolutePath(), newPath);
				}
			}
		}
	}
	
	/**
	 * Copies rather than moves: the source is left in place. An existing target is truncated and
	 * overwritten. IOExceptions are printed; the result tells whether the copy was made.
	 */
	public static boolean moveFile(String oldPath, String newPath) { 
		try { 
			InputStream inStream = new FileInputStream(oldPath); //读入原文件 
			FileOutputStream fs = new FileOutputStream( newPath ); 
			// Copies 8192 bytes at a time. read returns -1 at end of stream, which ends the loop.
			byte[] buffer = new byte[8192]; 
			int length; 
			while ( (length = inStream.read(buffer)) > 0){ 
				fs.write(buffer, 0, length); 
			} 
			fs.close(); 
			inStream.close(); 
			return true; 
		} 
		catch (IOException e){ 
			e.printStackTrace(); 
			return false; 
		} 
	}
	
	/**
	 * Empties AppConfig.DEFAULT_FOLDER/tmp of its direct entries. File.delete removes a
	 * subdirectory only when it is empty, so non-empty subfolders survive. Does nothing when tmp
	 * is not a directory.
	 */
	public static void initFolder(){
		File tmpImageFolder = new File(AppConfig.DEFAULT_FOLDER + File.separator + "tmp");
		if(tmpImageFolder.isDirectory()){
			File[] files = tmpImageFolder.listFiles();
			// Logs the entry count before deleting, then each path as it is removed.
			LogUtil.d("debug", "files.length: " + files.length);
			for(int i = 0; i < files.length; i++){
				LogUtil.d("debug", files[i].getAbsolutePath());
				files[i].delete();
			}
		}
	}
	
}
