/*
 * A FirmwareUpgradeException that records a firmware version string, a box kind both as an int and
 * as a string, and a page string, all fixed at construction and read back through getters. The
 * LiveBox is the only field with a setter; it stays null until setLiveBox is called.
 */
package boxes.data.exception;

import boxes.data.LiveBox;

@SuppressWarnings("serial")
public class OnRescueFirmwareException extends FirmwareUpgradeException {
	
	private String MRA_firmware_version = null;
	private String kind_of_Livebox = null;
	private int kind_of_Livebox_int = 0;
	private String page = null;
	
	private LiveBox lb = null;
	
	/**
	 * Only message goes to the superclass, so no cause is chained.
	 */
	public OnRescueFirmwareException(final String message, final String MRA_firmware_version, final int kind_of_Livebox_int, final String kind_of_Livebox, final String page) {
		super(message);
		this.MRA_firmware_version = MRA_firmware_version;
		this.kind_of_Livebox = kind_of_Livebox;
		this.kind_of_Livebox_int = kind_of_Livebox_int;
		this.page = page;
	}
	
	public String getMRAFirmwareVersion() {
		return this.MRA_firmware_version;		
	}	
	
	public String getKindOfLivebox() {
		return this.kind_of_Livebox;		
	}
	
	public int getKindOfLivebox_int() { 
		return this.kind_of_Livebox_int;		
	}
	
	public String getPage() {
		return this.page;		
	}
	
	public void setLiveBox(LiveBox lb) {
		this.lb = lb;
	}
	
	public LiveBox getLiveBox() {
		return this.lb;
	}

}
