/*
 * Reports the box's firmware identity and capabilities: the firmware name, version, SIP and POTS
 * flags, a V1 flag from the box kind, the vendor, a status string, and then a pass verdict. SIP,
 * POTS and status come from the LiveBoxUtil.getProperties() table, looked up with the cleaned
 * firmware name plus a suffix. A null firmware name or vendor produces only a fail verdict. With
 * no box, nothing at all is added.
 */
package com.orange.probe.box.measure;

import boxes.data.LiveBox;

import com.orange.probe.measure.BooleanMeasureValue;
import com.orange.probe.measure.StringMeasureValue;
import com.orange.probe.measure.Verdict;
import com.orange.probe.measure.VerdictValue;
import com.orange.probe.measureCapability.AbstractMeasureCapability;
import com.orange.probe.util.LiveBoxUtil;

import java.util.Properties;
import java.util.logging.Logger;

/**
 * Cette mesure permet de connaître la validité et 
 * les capacités de la livebox
 * 
 *
 */
public class BoxTestFirmware extends AbstractMeasureCapability {
	
	private final Logger log = Logger.getLogger(BoxTestFirmware.class.getName());
	private final String  FIRMWARE   = "FIRMWARE";
	private final String  VERSION    = "VERSION";
	private final String  STATUS     = "STATUS";
	private final String  SIP        = "SIP";
	private final String  POTS       = "POTS";
	private final String  V1         = "V1";
	private final String  CONSTRUCTOR = "CONSTRUCTOR";
	
	public BoxTestFirmware() {
		super();
		
		setName("BoxTestFirmware");
		setDescription("Cette mesure permet de connaître la validité et les capacités de la livebox");
	}
	
	public void execute() {
		
		log.info("Execute "+this.getClass().getName());
		
		String firmware = "";
		String version = "";
		boolean sip = false;
		boolean pots = false;
		boolean v1 = false;
		String constructor = "";
		String status = "";
		
		final LiveBox livebox = LiveBoxUtil.getInstance();
		final Properties properties = LiveBoxUtil.getProperties();
		if (livebox!=null) {
			firmware = livebox.getActualProperty("FirmwareVersion");
			// Falls back to ModemFirmwareVersion when FirmwareVersion is null or empty; an empty
			// ModemFirmwareVersion still passes the null check below.
			if (firmware == null || firmware.isEmpty())
				firmware = livebox.getActualProperty("ModemFirmwareVersion");
			if (firmware==null) {
				getProbe().addMeasureValue(new Verdict(VerdictValue.fail, ""));
				return;
			}
			// Keeps the text after the first ":" and then after the first "_"; for example,
			// "ab:cd_1.2" becomes "cd_1.2" and then "1.2", which becomes the prefix for the table
			// keys below.
			if (firmware.contains(":"))
				firmware = firmware.substring(firmware.indexOf(":")+":".length());
			if (firmware.contains("_"))
				firmware = firmware.substring(firmware.indexOf("_")+"_".length());
				
			version = livebox.getFirmwareVersion();
			
			// String.valueOf turns a missing key into the text "null", which compares false here;
			// for the same reason STATUS becomes "null" when ".statusBO" is absent.
			String isSip = String.valueOf(properties.get(firmware + ".sip"));
			sip = "yes".equalsIgnoreCase(isSip);

			String isPots = String.valueOf(properties.get(firmware + ".typeHardComp"));
			pots = "1".equals(isPots);
			
			String isV1 = livebox.getKindOfLivebox();
			// V1 is true unless the kind string contains "mini", compared case-insensitively.
			v1 = !(isV1.toLowerCase().contains("mini"));
			log.info(isV1);
			constructor = livebox.getActualProperty("IDVendorModem");
			// A null vendor ends with a fail verdict and no other values.
			if (constructor==null) {
				getProbe().addMeasureValue(new Verdict(VerdictValue.fail, ""));
				return;
			}
			
			status = String.valueOf(properties.get(firmware + ".statusBO"));
		
			log.info("["+FIRMWARE+"="+firmware+"]["+VERSION+"="+version+"]["+SIP+"="+sip+"]["+POTS+"="+pots+"]["+V1+"="+v1+"]["+CONSTRUCTOR+"="+constructor+"]["+STATUS+"="+status+"]");
			getProbe().addMeasureValue(new StringMeasureValue(FIRMWARE,firmware));
			getProbe().addMeasureValue(new StringMeasureValue(VERSION,version));
			getProbe().addMeasureValue(new BooleanMeasureValue(SIP,sip));
			getProbe().addMeasureValue(new BooleanMeasureValue(POTS,pots));
			getProbe().addMeasureValue(new BooleanMeasureValue(V1, v1));
			getProbe().addMeasureValue(new StringMeasureValue(CONSTRUCTOR,constructor));
			getProbe().addMeasureValue(new StringMeasureValue(STATUS,status));
			getProbe().addMeasureValue(new Verdict(VerdictValue.pass, ""));
		}
		
		log.info("Exiting");
	}
}
