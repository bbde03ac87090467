/*
 * Static helpers for downloads: choosing paths on internal or external storage from the
 * "list_down_path" setting, cleaning up folders, hashing, filtering names and parsing settings
 * from the default store. The *_EXT fields start null and are set elsewhere; while they are empty,
 * the path getters fall back to fixed locations under the MEIJU folder. deleteUselessFiles
 * combines getDownloadPath, checkIfNeedDeleteTsFile and the download store in PrefsUtils to decide
 * which folders to remove.
 */
package com.evrovex.ustv.video.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.evrovex.ustv.R;
import com.evrovex.ustv.UstvApplication;
import com.evrovex.ustv.utils.FileUtils;

import java.io.File;
import java.security.MessageDigest;

public class Utils {
	
   public static String USTV_SD_DOWNLOAD_EXT;
   public static String USTV_VIDEO_THUMB_EXT;

   public static String SYSTEM_SD_PATH_EXT;
   
   /**
    * Computed once, when the class loads, from the primary external storage directory. Every
    * constant derived from it ends with a slash, so names can be appended directly.
    */
   public static final String SYSTEM_SD_PATH = Environment.getExternalStorageDirectory().getPath();
   public static final String USTV_SD_BASE = SYSTEM_SD_PATH + "/MEIJU/";
   public static final String USTV_SD_DOWNLOAD = USTV_SD_BASE + "download/";
   
   public static String USTV_SD_BASE_EXT;
   
   public static String USTV_SD_BASE_EXT1;
   public static String USTV_SD_BASE_EXT2;
   public static String USTV_SD_BASE_EXT3;
   
   public static String USTV_MUSIC_DOWNLOAD_EXT;
   public static final String USTV_MUSIC_SD_DOWNLOAD = USTV_SD_BASE + "music/download/";
   public static final String USTV_VIDEO_THUMB = USTV_SD_BASE + "thumb/";
   
   /**
    * 计算字符串的MD5摘要
    * @param source  传入的字符串
    * @return  十六进制的MD5字符串
    */
   public static String MD5(String source) {
	   MessageDigest md = null;
	   try {
		   md = MessageDigest.getInstance("MD5");
	   } catch (Exception e) {
           e.printStackTrace();
           return "";
       }
       char[] charArray = source.toCharArray();
       byte[] byteArray = new byte[charArray.length];

       for (int i = 0; i < charArray.length; i++)
           byteArray[i] = (byte) charArray[i];

       byte[] md5Bytes = md.digest(byteArray);

       StringBuffer hexValue = new StringBuffer();
       for (int i = 0; i < md5Bytes.length; i++) {
           // Masking with 0xff turns a negative byte such as -1 into 255, and the zero padding
           // keeps two digits per byte, so 0x0a becomes "0a" and the result is always 32 hex
           // characters.
           int val = ((int) md5Bytes[i]) & 0xff;
           if (val < 16)
               hexValue.append("0");
           hexValue.append(Integer.toHexString(val));
       }
       return hexValue.toString();
   }
   
   /**
    * Deletes children depth-first and stops at the first failure, returning false and leaving the
    * rest in place; a plain file skips the loop and is deleted directly.
    */
   public static boolean deleteDir(File dir) {
	   if (dir.isDirectory() && dir.list() != null) {
	     String[] children = dir.list(); //递归删除目录中的子目录下
	     for (int i=0; i<children.length; i++) {
	        boolean success = deleteDir(new File(dir, children[i]));
	        if (!success) {
	           return false;
	        }
	     }
	   }
	   return dir.delete(); // 目录此时为空，可以删除
   }
   
   /**
    * 备注：这个函数是获得使用下载的路径
    */
   public static String getDownloadPath() {
	   SharedPreferences pref = UstvApplication.instance.getSharedPreferences(PrefsUtils.getDefaultPreferenceName(), Context.MODE_MULTI_PROCESS);
	   String downPath = pref.getString("list_down_path", UstvApplication.instance.getString(R.string.default_down_path));
	   // Any value other than "1" picks the external path when it is set. For example, "1" gives
	   // USTV_SD_DOWNLOAD, and "2" also gives it while USTV_SD_DOWNLOAD_EXT is empty.
	   return (!downPath.equals("1") && !TextUtils.isEmpty(USTV_SD_DOWNLOAD_EXT)) ? USTV_SD_DOWNLOAD_EXT : USTV_SD_DOWNLOAD;
   }
   
   /**
    * 备注：删除多余的无效文件
    */
   public static void deleteUselessFiles() {
	   boolean firstTs2Seg = checkIfNeedDeleteTsFile();
	   // 删除下载路径下playlist文件不存在的目录：首次运行时全部删除，否则只删除下载配置中没有的
	   File file = new File(getDownloadPath());
	   File[] files = file.listFiles();
	   if (files != null) {
		   for (File f : files) {
			   // A folder counts as complete when it contains a file named playlist.
			   File tmpFile = new File(getDownloadPath() + f.getName() + "/playlist");
			   if (firstTs2Seg && (!tmpFile.exists())) {
				   FileUtils.deleteFolder(f.getPath());
			   }
			   
			   // Otherwise, a folder without a playlist is kept only while its name is still a key
			   // in the download store.
			   if ((!tmpFile.exists()) && (!PrefsUtils.isDownloadingKeyExist(f.getName()))) {
				   FileUtils.deleteFolder(f.getPath());
			   }
		   }
	   }
   }
   
   /**
    * One-shot flag in the "ustv" store: the first call ever sees the default true, writes false
    * and returns true, and every later call returns false.
    */
   public static boolean checkIfNeedDeleteTsFile() {
	   SharedPreferences sp = UstvApplication.instance.getSharedPreferences("ustv", Context.MODE_PRIVATE);
	   SharedPreferences.Editor editor = sp.edit();
	   boolean firstTs2Seg = sp.getBoolean("ts_2_seg", true);
	   if (firstTs2Seg) {
		   editor.putBoolean("ts_2_seg", false);
		   editor.commit();
		   return true;
	   }
	   return false;
   }
   
   /**
    * 备注：这个函数是获得音频下载的路径
    */
   public static String getMusicDownloadPath() {
	   SharedPreferences pref = UstvApplication.instance.getSharedPreferences(PrefsUtils.getDefaultPreferenceName(), Context.MODE_MULTI_PROCESS);
	   String downPath = pref.getString("list_down_path", UstvApplication.instance.getString(R.string.default_down_path));
	   return (!downPath.equals("1") && !TextUtils.isEmpty(USTV_MUSIC_DOWNLOAD_EXT)) ? USTV_MUSIC_DOWNLOAD_EXT : USTV_MUSIC_SD_DOWNLOAD;
   }
   
   /** 
    * 备注：当不存则创建。如果存在则不创建。
    */
   public static boolean createIfNoExists(String path) {
	   File file = new File(path);
	   boolean mk = false;
	   // Returns true only when it created the directory; an existing path or a failed mkdirs both
	   // give false.
	   if (!file.exists()) {
	       mk = file.mkdirs();
	   }
	   return mk;
   }
   
   /**
    * 检查字符串是否为空
    * @param str
    */
   public static boolean isBlank(String str) {
	   return (str == null || str.trim().length() == 0);
   }
   
   /**
    * Maps one of three definition labels to a format code, and any other label yields "flv";
    * convertDefini maps the codes back.
    */
   public static String formatDefini(String definition) {
	   if (definition.equals("标清")) {
		   return "flv";
	   } else if (definition.equals("高清")) {
		   return "mp4";
	   } else if (definition.equals("超清")) {
		   return "hd2";
	   } else {
		   return "flv";
	   }
   }
   
   public static String convertDefini(String definition) {
	   if (definition.equals("flv")) {
		   return "标清";
	   } else if (definition.equals("mp4")) {
		   return "高清";
	   } else if (definition.equals("hd2")) {
		   return "超清";
	   } else {
		   return "标清";
	   }
   }
   
   /**
    * 备注：获取当前清晰度的下载设置
    */
   public static String getDownloadDefinition() {
	   SharedPreferences pref = UstvApplication.instance.getSharedPreferences(PrefsUtils.getDefaultPreferenceName(), Context.MODE_MULTI_PROCESS);
	   return pref.getString("list_def_down", UstvApplication.instance.getString(R.string.default_down_defini)) ;
   }
   
   public static String filterDownloadFileName(String name) {
	   // Removes backslashes, slashes, colons, asterisks, question marks, both quote marks, angle
	   // brackets, pipes and all whitespace; for example, "a b:c" becomes "abc".
	   String regEx = "[\\\\/:*?\"'<>|\\s]";
	   String ret = name.replaceAll(regEx, "");
	   return ret;
   }
   
   /**
    * 获取自定义最大下载数
    */
   public static int getCustomMaxDownloadCount() {
	   SharedPreferences pref = UstvApplication.instance.getSharedPreferences(PrefsUtils.getDefaultPreferenceName(), Context.MODE_MULTI_PROCESS);
	   String ratio = pref.getString("list_max_down", UstvApplication.instance.getResources().getString(R.string.default_down_count));
	   return parseInt(ratio);
   }
   
   /**
    * Returns 0 instead of throwing when the text is null or not a number, so a bad "list_max_down"
    * value gives a maximum of 0.
    */
   public static int parseInt(String numStr) {
	   int num = 0;
	   try {
		   num = Integer.parseInt(numStr);
	   } catch (Exception e) {
		   e.printStackTrace();
	   }
	   return num;
   }
   
   public static String getCacheDevicePath() {
	   SharedPreferences pref = UstvApplication.instance.getSharedPreferences(PrefsUtils.getDefaultPreferenceName(), Context.MODE_MULTI_PROCESS);
	   String downPath = pref.getString("list_down_path", UstvApplication.instance.getString(R.string.default_down_path));
	   // Makes the same "1" test as getDownloadPath, but returns storage roots and does not check
	   // whether the external root is set.
	   return downPath.equals("1") ? SYSTEM_SD_PATH : SYSTEM_SD_PATH_EXT;
   }
   
}
