/*
 * Collects USB disk names by two routes: a listing of a network share directory, and the
 * comma-separated "USBHostList" property read after clearing disconnected devices. The longer list
 * is stored as the StringListParameter "arg" on the probe, not as a measure value. Each route has
 * its own try, so a failure in one still keeps the other's list. Nothing is stored when there is
 * no box.
 */
package com.orange.probe.box.measure;

import boxes.data.LiveBox;

import com.orange.probe.measureCapability.AbstractMeasureCapability;
import com.orange.probe.parameter.Parameter;
import com.orange.probe.parameter.StringListParameter;
import com.orange.probe.util.LiveBoxUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Cette mesure retourne la liste des disques USB
 * 
 *
 */
public class BoxGetUsbNames extends AbstractMeasureCapability {

	private final Logger log = Logger.getLogger(BoxGetUsbNames.class.getName());
	
	public BoxGetUsbNames() {
		super();
		
		setName("BoxGetUsbNames");
	}
	
	public void execute() {
		
		log.info("Execute "+this.getClass().getName());
		
		final LiveBox livebox = LiveBoxUtil.getInstance();
		String usb;
		if (livebox != null) {
			// Liste des répertoires correspondants au disques USB
			List<String> listeUSB1 = new ArrayList<String>();
			List<String> listeUSB2 = new ArrayList<String>();
			
			// Parcours du serveur samba
			try {
				final File directoryUsb = new File("\\\\Livebox\\DisquesUSB");
				String [] usbs = directoryUsb.list();
				// File.list returns null when the path is not a readable directory; the loop then
				// throws, and the catch leaves listeUSB1 empty.
				for (final String s : usbs) {
					listeUSB1.add(s);
				}
			} catch (Exception e) { 
				 log.severe(e.getMessage());
			}
			// Recuperation via les properties
			try {
				boolean cleared = livebox.clearAllDisconnectedUSBDevice();
				log.info("CLEAR 1="+cleared);
				
				// The clear is retried once when the first call returns false.
				if (!cleared)
					cleared = livebox.clearAllDisconnectedUSBDevice();
				log.info("CLEAR 2="+cleared);
				
				usb = livebox.updateProperty("USBHostList");
				if (usb != null) {
					String [] usbs = usb.split(",");
					for (String s:usbs)
						listeUSB2.add(s);
				}
			} catch (Exception e) { 
				 log.severe(e.getMessage());
			}
			List<String> listeUSB;
			// A tie keeps the share listing; for example, 2 share entries against 3 property
			// entries picks the property list.
			listeUSB = listeUSB1.size()<listeUSB2.size() ? listeUSB2 : listeUSB1; 
			log.info("1:"+listeUSB1.size()+"-2:"+listeUSB2.size());
			this.getProbe().addParameter((Parameter) new StringListParameter("arg", listeUSB));
		}
		log.info("Exiting");
	}
	
}
