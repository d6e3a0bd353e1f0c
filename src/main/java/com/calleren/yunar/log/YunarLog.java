/*
 * Static logging helper: the a/e/w/i/d/v methods pass a tag and message to log, which drops
 * everything while the switch is off or the level is below the configured one, and otherwise
 * forwards to android.util.Log. Separately, writeLogToSdcard builds a file name from the current
 * time and one timestamped line. It hands the text to addStringToSD, which reads the name from the
 * shared fileName field, so the two run in that order under the class lock.
 */
package com.calleren.yunar.log;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 应用程序Log工具类,用于追踪调试程序
 * 
 */

public class YunarLog {

	/**
	 * 等级
	 * 
	 */
	public enum Level {
		/**
		 * Higher numbers are more severe; log compares these numbers, not the enum order.
		 */
		ASSERT(5), ERROR(4), WARN(3), INFO(2), DEBUG(1), VERBOSE(0);

		private final int level;

		private Level(int level) {
			this.level = level;
		}

		public int getLevel() {
			return level;
		}
	};
	
	public static final boolean on=true;
	public static final boolean off=false;

	private static Boolean LOG_SWITCH = true; // 日志文件总开关
	private static Level LOG_LEVEL = Level.VERBOSE; // 输出日志等级

	public static final int LOG_TYPE_LOCATION=0;//Gps log
	public static final int LOG_TYPE_NAVI_LOCATION=1;//导航 log
	private static String filePath = Environment.getExternalStorageDirectory().getPath()+"/Yunar/debug/";// log文件路径
	/**
	 * Set by writeLogToSdcard and read by addStringToSD; with a logType other than the two
	 * constants it keeps its previous value.
	 */
	private static String fileName;// log文件名

	public static Level getLogLevel() {
		return LOG_LEVEL;
	}

	public static void setLogLevel(Level logLevel) {
		YunarLog.LOG_LEVEL = logLevel;
	}

	public static Boolean getLogSwitch() {
		return LOG_SWITCH;
	}

	public static void setLogSwitch(Boolean logSwitch) {
		YunarLog.LOG_SWITCH = logSwitch;
	}

	/**
	 * The Object overloads call toString, so a null msg throws NullPointerException.
	 */
	public static void a(String tag, Object msg) {
		log(tag, msg.toString(), Level.ASSERT);
	}

	public static void a(String tag, String msg) {
		log(tag, msg, Level.ASSERT);
	}

	public static void e(String tag, Object msg) {
		log(tag, msg.toString(), Level.ERROR);
	}

	public static void e(String tag, String msg) {
		log(tag, msg, Level.ERROR);
	}

	public static void w(String tag, Object msg) {
		log(tag, msg.toString(), Level.WARN);
	}

	public static void w(String tag, String msg) {
		log(tag, msg, Level.WARN);
	}

	public static void i(String tag, Object msg) {
		log(tag, msg.toString(), Level.INFO);
	}

	public static void i(String tag, String msg) {
		log(tag, msg, Level.INFO);
	}

	public static void d(String tag, Object msg) {
		log(tag, msg.toString(), Level.DEBUG);
	}

	public static void d(String tag, String msg) {
		log(tag, msg, Level.DEBUG);
	}

	public static void v(String tag, Object msg) {
		log(tag, msg.toString(), Level.VERBOSE);
	}

	public static void v(String tag, String msg) {
		log(tag, msg, Level.VERBOSE);
	}

	private static void log(String tag, String msg, Level level) {
		if (!LOG_SWITCH)
			return;

		// Example: with LOG_LEVEL at WARN (3), ERROR (4) is printed and INFO (2) is dropped; the
		// default VERBOSE (0) lets every level through.
		if (level.getLevel() >= LOG_LEVEL.getLevel()) {
			switch (level) {
			case ASSERT:
				Log.println(Log.ASSERT, tag, msg);
				break;
			case ERROR:
				Log.e(tag, msg);
				break;
			case WARN:
				Log.w(tag, msg);
				break;
			case INFO:
				Log.i(tag, msg);
				break;
			case DEBUG:
				Log.d(tag, msg);
				break;
			case VERBOSE:
				Log.v(tag, msg);
				break;
			default:
				break;
			}
		}

	}
	
	/**
	 * 写入log日志
	 * @param log
	 */
	public synchronized static void writeLogToSdcard(String log,int logType) {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS");
		// Each call picks a new name down to the millisecond, so calls in different milliseconds
		// land in separate files; the name is set even when LOG_SWITCH is off.
		if(logType==LOG_TYPE_LOCATION){
			fileName= "gps_log_"+ format.format(date)+".txt";
		}else if(logType==LOG_TYPE_NAVI_LOCATION){
			fileName= "navi_log_"+ format.format(date)+".txt";
		}
		
		if (!LOG_SWITCH) return;
	    StringBuffer sb = new StringBuffer();
	    // Any other logType leaves the buffer empty.
	    if(logType==LOG_TYPE_LOCATION){
	    	sb.append(log + " -- "+System.currentTimeMillis()+"\n");
	    }else if(logType==LOG_TYPE_NAVI_LOCATION){
	    	sb.append(log+" -- "+System.currentTimeMillis()+"\n");
	    }
	    
	    addStringToSD(sb.toString());
	}

	/**
	 * 保存String 写入SD卡文件
	 * @param text
	 */
	private static void addStringToSD(String text) 
	{	         
	    // Without mounted external storage the text is dropped silently; any I/O exception is only
	    // printed.
	    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
		{  
		  try
		  {         
		        File dir = new File(filePath);  
		        File file = new File(filePath+fileName); 
		        if(!dir.exists())  {
		        	dir.mkdirs();
		        }
		        if(!file.exists()) {  
		            file.createNewFile();  
		        }  	        	
		        // Opened in append mode and closed in finally even if write fails; getBytes uses
		        // the platform default charset.
		        FileOutputStream fos = new FileOutputStream(file, true);	         
		        byte[] buff = text.getBytes();
		        try {
		        	fos.write(buff);
		        } finally {
		        	fos.close();
		        }
		  } catch (Exception e) 
		  {  
            e.printStackTrace();  
          }  
	    }
	} 
}
