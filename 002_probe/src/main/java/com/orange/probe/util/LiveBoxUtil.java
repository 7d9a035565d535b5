package com.orange.probe.util;

import boxes.data.LiveBox;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Logger;

public class LiveBoxUtil {
	private static LiveBox liveBox = null;
	
	/**
	 * Returns the current LiveBox instance.
	 * @return The LiveBox object, or null if none is set.
	 */
	public static LiveBox getInstance() {
		return liveBox;
	}
	
	public static void setInstance(LiveBox newBox) {
		// if the instance is already set we need to disconnect it before setting the new one.
		if(liveBox != null) {
			liveBox.disconnect();
			liveBox = null;
		}
		// A null argument disconnects the current box and leaves none set.
		liveBox = newBox;
	}
	
	/**
	 * Allow to get a property of the current LiveBox.
	 * @return the property value, or an empty string if unavailable.
	 */
	public static String getProperty(String propName) {
		String res = "";
		if(liveBox != null) {
			res = liveBox.getProperty(propName);
			// Having no box set and lacking the property both give an empty string, never null.
			if(res == null) {res = "";}
		}
		return res;
	}
	
	/**
	 * @return the properties for firmware requirements.
	 */
	public static Properties getProperties() {
		FileInputStream fis = null;
		Properties prop = new Properties();     
		try {
			// The path is relative to the working directory. A missing or unreadable file is only
			// logged, so callers get an empty or partly filled Properties and never an exception.
			fis = new FileInputStream("config/lbFirmware.properties");
			prop.load(fis);
		}catch(IOException e) {
			Logger.getLogger(LiveBoxUtil.class.getName()).severe(e.getMessage());
		}finally {
			if(fis != null) {
				try {
					fis.close();
				}catch(IOException e) {
					Logger.getLogger(LiveBoxUtil.class.getName()).severe(e.getMessage());
				}
			}
		}
		return prop;
	}

}
