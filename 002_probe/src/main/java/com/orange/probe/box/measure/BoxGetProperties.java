/*
 * Reads properties from the box given by LiveBoxUtil.getInstance() and records them on the probe
 * as string measure values, followed by a verdict. With no PROPERTY parameter it fetches a fixed
 * key list in one batch call and then adds the derived "modeleLB" and "kindOfLivebox" values. With
 * a parameter it reports that one name only; "modeleLB" and "kindOfLivebox" are computed, and any
 * other name is read as a property. getModeleLB combines the vendor and model properties into a
 * "vendor/variant" label, and a missing box gives a bare fail verdict.
 */
package com.orange.probe.box.measure;

import boxes.data.LiveBox;
import boxes.data.exception.FirmwareUpgradeException;
import boxes.data.proxyliveboxfactory.LiveBoxFactory;

import com.orange.probe.measure.StringMeasureValue;
import com.orange.probe.measure.Verdict;
import com.orange.probe.measure.VerdictValue;
import com.orange.probe.measureCapability.AbstractMeasureCapability;
import com.orange.probe.parameter.Parameter;
import com.orange.probe.util.LiveBoxUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Cette mesure retourne un ou l'ensemble des propriets de la livebox
 * 
 *
 */
public class BoxGetProperties extends AbstractMeasureCapability {

	private final Logger log = Logger.getLogger(BoxGetProperties.class.getName());
	/**
	 * Name of the optional probe parameter; its toString() text is used as the property name to
	 * report.
	 */
	private final String  PROPERTY   = "PROPERTY";
	
	public BoxGetProperties() {
		super();
		
		setName("BoxGetProperties");
		setDescription("Cette mesure retourne un ou l'ensemble des propriétés de la box");
	}
	
	public void execute() {
		
		log.info("Execute "+this.getClass().getName());
		
		String property = null;
		final Parameter<?> paramProp = this.getProbe().getParameter(PROPERTY);
		if (paramProp!=null)
			property = paramProp.toString();
			
		final LiveBox livebox = LiveBoxUtil.getInstance();
		log.info("Property="+property);
		if (livebox != null) {
		
			try {
				
				String prop;
				// No parameter means batch mode over the fixed key list, ending with the two
				// derived values and a pass verdict.
				if (property == null) {
					
					log.info("Properties:");
					
					List<String> keys = new ArrayList<String>();
					keys.add("StatusADSLSynchro");
					keys.add("DHCPServerStatus");
					keys.add("wifiSSID");
					keys.add("Password");
					keys.add("VoIP_Status");
					keys.add("VoIPService");
					keys.add("Username");
					keys.add("MacEth");
					keys.add("TVService");
					keys.add("Model");
					keys.add("wifiKey");
					keys.add("wifiMacAddressesList");
					keys.add("ModemFirmwareVersion");
					keys.add("wifiMACAddr");
					keys.add("FirmwareVersion");
					keys.add("wifiChannel");
					keys.add("wifiState");
					keys.add("telephoneNumber");
					keys.add("PPPSession");
					keys.add("PhysicalLayer");
					keys.add("TVRoutingMode");
					keys.add("USBHostList");
					keys.add("DECTBaseManufacturer");
					keys.add("StatusFTTHSynchro");
					keys.add("currentWifiChannel");
					keys.add("wifiMode");
					keys.add("wifiLevel");
					keys.add("wifiSecuLevel");
					keys.add("wifiEncryptionMode");
					keys.add("IDVendorModem");
					
					// All keys are requested in one call, and the loop walks the entries of the
					// returned Properties in its own iteration order, not in the order of this
					// list.
					final Properties props = livebox.updateProperties(keys);
					Set<Map.Entry<Object,Object>> entrySet = props.entrySet();
					String key;
					String value;
					for (final Map.Entry<Object,Object> entry : entrySet) {
						key = (String) entry.getKey();
						value = (String) entry.getValue();
						// A null PhysicalLayer is reported as "ADSL", the same default the
						// single-property path applies.
						if ((key.equals("PhysicalLayer")) && (value == null))
							value = "ADSL";
						// Password and wifiKey are masked in the log only; the measure value added
						// next carries the real text.
						log.info("[" + key + "=" + ((key.equals("Password") || key.equals("wifiKey")) ? "****" : value) + "]");
						getProbe().addMeasureValue(new StringMeasureValue(key, value));
					}
					
					// Par defaut, rajout  du parametre "modeleLB"
					prop = getModeleLB(livebox);
					log.info("["+"modeleLB"+"="+prop+"]");
					getProbe().addMeasureValue(new StringMeasureValue("modeleLB", prop));
					
					// Par defaut, rajout  du parametre "kindOfLivebox"
					prop = livebox.getKindOfLivebox();
					log.info("["+"kindOfLivebox"+"="+prop+"]");
					getProbe().addMeasureValue(new StringMeasureValue("kindOfLivebox", prop));
					
					getProbe().addMeasureValue(new Verdict(VerdictValue.pass, ""));
				} else {
					
					// Rajout  du parametre "modeleLB" si demande
					if (property.equals("modeleLB")) {
						
						// The two derived names are checked before any plain property read, so a
						// parameter of "modeleLB" never reaches updateProperty under that name.
						prop = getModeleLB(livebox);
						log.info("["+property+"="+prop+"]");
						getProbe().addMeasureValue(new StringMeasureValue(property, prop));
						getProbe().addMeasureValue(new Verdict(VerdictValue.pass, ""));
						
					} else { 
						
						// Rajout du parametre "kindOfLivebox" si demande
						if (property.equals("kindOfLivebox")) {
							
							prop = livebox.getKindOfLivebox();
							log.info("["+"kindOfLivebox"+"="+prop+"]");
							getProbe().addMeasureValue(new StringMeasureValue("kindOfLivebox", prop));
							getProbe().addMeasureValue(new Verdict(VerdictValue.pass, ""));
							
						} else {
							
							// Masking and the PhysicalLayer default match the batch loop, but here
							// the log line is written before the default, so it can show null.
							prop = livebox.updateProperty(property);
							log.info("["+property+"="+((property.equals("Password") || property.equals("wifiKey")) ? "****" : prop)+"]");
							if ((property.equals("PhysicalLayer")) && (prop == null))
								prop = "ADSL";
							getProbe().addMeasureValue(new StringMeasureValue(property, prop));
							getProbe().addMeasureValue(new Verdict(VerdictValue.pass, ""));
						}
					}
				}
			}
			catch (Exception e) { //FirmwareUpgradeException
				// FirmwareUpgradeException is rethrown as is, which means it is unchecked because
				// execute declares nothing. Every other exception is logged and becomes a fail
				// verdict carrying its message.
				log.severe(e.getMessage());
				if (e instanceof FirmwareUpgradeException)
					throw (FirmwareUpgradeException) e;
				getProbe().addMeasureValue(new Verdict(VerdictValue.fail, e.getMessage()));
			}
		}
		else {
			// No box: a fail verdict with an empty message and no measure values.
			getProbe().addMeasureValue(new Verdict(VerdictValue.fail, ""));
		}
		
		log.info("Exiting");
	}
	
	/**
	 * Both IDVendorModem and Model are lowercased, and the model is then tested in order for "v2",
	 * "mini" and "astoria"; otherwise the kind code picks between two labels. For example, vendor
	 * "Abc" with model "x mini" gives "abc/v1.2". An "astoria" model whose FirmwareVersion starts
	 * with neither prefix and whose kind code is not 30 returns the empty string.
	 */
	private String getModeleLB(LiveBox livebox) {
		
		int kindofLB =  LiveBoxFactory.getKindOfLiveboxAsInt(livebox.getKindOfLivebox());
		String model = livebox.updateProperty("Model").toLowerCase();
		String prop = "";
		String constructor = livebox.updateProperty("IDVendorModem").toLowerCase();
		// One exact vendor name is swapped for another, and a vendor that merely contains "zte" is
		// cut down to exactly "zte".
		if (constructor.equalsIgnoreCase("inventel"))
			constructor = "thomson";
		else if (constructor.contains("zte"))
			constructor = "zte";
		
		if (model.contains("v2"))
			prop = constructor + "/" + "v2";
		else {
			if (model.contains("mini"))
				 prop = constructor + "/" + "v1.2";
			else {
				if (model.contains("astoria")) {
					
					String firmware = livebox.updateProperty("FirmwareVersion");
					// For this model the firmware prefix picks the variant; the kind-code fallback
					// returns a bare name with no vendor prefix.
					if (firmware.startsWith("0.10"))
						prop = constructor + "/" + "iad2";
					else if (firmware.startsWith("0.20"))
						prop = constructor + "/" + "iad3";
					else if (kindofLB == 30)
						prop = "arcadyan";
				}
				else {
					// Any model matching none of the three substrings ends here.
					if (kindofLB == 28)
						prop = constructor + "/" + "fast2604";
					else
						prop = constructor + "/" + "v1.1";
				}
			}
		}
		
		return prop;
	}

}
