/*
 * Builds a wireless LAN profile as XML from the SSID, key, authentication and cipher parameters,
 * writes it to a temporary file, and publishes that file's canonical path as the "Result" measure.
 * execute reads the parameters and picks the key type. writeXML then assembles a DOM tree, using
 * createTextNode for every leaf element, serializes it to a string with an identity Transformer,
 * and writes the string as UTF-8. A failure to create the document or to write the file is logged
 * and yields a null path instead of an exception.
 */
package com.orange.probe.system.action;

import com.orange.probe.action.AbstractAction;
import com.orange.probe.measure.StringMeasureValue;
import com.orange.probe.parameter.ParameterDescription;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class SysCreateProfileWifi extends AbstractAction{
	private Logger log = Logger.getLogger(this.getClass().getName()); //logs
	/**
	 * Keys under which parameters are looked up. ROOT is read only when present, and only shows up
	 * in the log line written by writeXML.
	 */
	private String SSID="SSID";
	private String WIFIKEY ="WIFIKEY";
	private String ENCRYPTION	="ENCRYPTION";
	private String ROOT="ROOT";
	private String CHIFFREMENT="CHIFFREMENT";
	/**
	 * An instance field, so a ROOT from an earlier execute stays when a later call gives none.
	 */
	String root="";
		
	public SysCreateProfileWifi() {
		super();
		name = "SysCreateProfileWifi";
		
		addParameterDescription(new ParameterDescription(SSID,"SSID de la box"));
		addParameterDescription(new ParameterDescription(WIFIKEY, "cle"));
		addParameterDescription(new ParameterDescription(ENCRYPTION, "mode de cryptage"));
		addParameterDescription(new ParameterDescription(CHIFFREMENT, "chiffrement"));
	}

	public void execute() {
		log.info("Execute "+ this.getClass().getName());
		// Each required parameter is dereferenced with toString. A missing one therefore throws
		// NullPointerException out of execute before any file is written.
		String keyMaterial =getParameter(WIFIKEY).toString();		
		String ValSSID=getParameter(SSID).toString();
		String authentication=getParameter(ENCRYPTION).toString();
		String chiffrement=getParameter(CHIFFREMENT).toString();;
		if(getParameter(ROOT) != null)
			root = getParameter(ROOT).toString();

		// Only the exact string "WEP" selects networkKey. Anything else, including "wep" or "WPA",
		// gives passPhrase.
		String keyType = "WEP".equals(chiffrement) ? "networkKey" : "passPhrase";
		
		
		// The SSID is passed twice, as the profile name and as the SSID name. A box called "home"
		// yields <name>home</name> at both levels.
		String path = writeXML(ValSSID, ValSSID, authentication, chiffrement, keyMaterial, keyType);
		
		// path is null when document creation or the file write failed.
		probe.addMeasureValue(new StringMeasureValue("Result", path));
		log.info("Exiting");
	}
	
	/**
	 * Returns an element named tag with a single text child; ("encryption", "AES") becomes
	 * <encryption>AES</encryption>. Characters such as & or < in the text are escaped by the
	 * serializer when the tree is written, not here.
	 */
	private Node createTextNode(String tag, String texte, Document document){
		Text t=document.createTextNode(texte);
		Element e=document.createElement(tag);
		e.appendChild(t);
		return e;
	}
	/**
	 *<?xml version="1.0"?>
     *<WLANProfile xmlns="http://www.microsoft.com/networking/WLAN/profile/v1">
     *<name>ssid2</name>
     *<SSIDConfig>
     *<SSID>
     *<name>ssid2</name>
     *</SSID>
     *</SSIDConfig>
     *<connectionType>ESS</connectionType>
     *<connectionMode>auto</connectionMode>
     *<autoSwitch>false</autoSwitch>
     *<MSM>
     *<security>
     *<authEncryption>
     *<authentication>WPA2PSK</authentication>
     *<encryption>AES</encryption>
     *<useOneX>false</useOneX>
     *</authEncryption>
     *<sharedKey>
     *<keyType>passPhrase</keyType>
     *<protected>false</protected>
     *<keyMaterial>0000000000000000000000000000000000000000000000000000000000000000</keyMaterial>
     *</sharedKey>
     *</security>
     *</MSM>
     *</WLANProfile>
	 */
	private String writeXML(String nameProfile, String ValSSID, String authentication, String encryption, String keyMaterial, String keyType){
		//************************************  CREATION DU ELEMENT XML  ********************************//
			String resultPath=null;
			// A ParserConfigurationException ends writeXML early with null, so no temporary file
			// is created.
			Document document = null;
			try {
				 document=DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
						} catch (ParserConfigurationException e) {
							log.severe(e.getMessage());
							return null;
						}			
		//************************************  VARIABLE   DU FICHIER XML  ********************************//

				String connectionType="ESS";
				String connectionMode="auto";
				String autoSwitch	 ="false";
				String useOneX		="false";
				String tagProtected ="false";
		//************************************   CREATION DES ELEMENTS         ********************************//
				Element rootE = document.createElement("WLANProfile");
				rootE.setAttribute("xmlns", "http://www.microsoft.com/networking/WLAN/profile/v1");
				document.appendChild(rootE);
								
				Element ssidConfig=document.createElement("SSIDConfig");
				Element ssidName=document.createElement("SSID");
				
				ssidConfig.appendChild(ssidName);
				// The nesting is SSIDConfig, then SSID, then name, matching the sample in the
				// Javadoc.
				ssidName.appendChild(createTextNode("name", ValSSID, document));
				
				Element MSM=document.createElement("MSM");
				Element security=document.createElement("security");
				MSM.appendChild(security);
				
				Element authEncryption=document.createElement("authEncryption");	
				security.appendChild(authEncryption);				
				// The order of appendChild calls sets the document order: authentication,
				// encryption, useOneX inside authEncryption. sharedKey is appended to security
				// after authEncryption.
				authEncryption.appendChild(createTextNode("authentication", authentication, document));
				authEncryption.appendChild(createTextNode("encryption", encryption, document));
				authEncryption.appendChild(createTextNode("useOneX", useOneX, document));
				
				Element sharedKey=document.createElement("sharedKey");
				sharedKey.appendChild(createTextNode("keyType", keyType, document));
				sharedKey.appendChild(createTextNode("protected", tagProtected, document));
				sharedKey.appendChild(createTextNode("keyMaterial", keyMaterial, document));
				security.appendChild(sharedKey);
				
				
				// The root's children are appended only after the subtrees are built, giving the
				// order name, SSIDConfig, connectionType, connectionMode, autoSwitch, MSM.
				rootE.appendChild(createTextNode("name", nameProfile, document));
				rootE.appendChild(ssidConfig);
				rootE.appendChild(createTextNode("connectionType", connectionType, document));
				rootE.appendChild(createTextNode("connectionMode", connectionMode, document));
				rootE.appendChild(createTextNode("autoSwitch", autoSwitch, document));
				rootE.appendChild(MSM);
				
		//************************************ ECRITURE DANS LE FICHIER  ********************************//		
				
				DOMSource domSource=new DOMSource(document);
				//Sortie de la chaine
				StringWriter writer=new StringWriter();
				StreamResult result=new StreamResult(writer);
				//Transformation
				TransformerFactory tf=TransformerFactory.newInstance();
				Transformer transformer;
				// A transform error is only logged. The string taken from the writer afterwards is
				// whatever was produced, possibly empty, and it is still written to the file.
				try {
					transformer = tf.newTransformer();
					transformer.transform(domSource, result);
				} catch (TransformerConfigurationException e) {
					log.severe(e.getMessage());
				} catch (TransformerException e) {
					log.severe(e.getMessage());
				}
				//recuperation de la chaine du fichier XML
				String stringResult=writer.toString();

				try {
					File xml;
					// createTempFile picks a unique name with prefix ST2 and suffix .xml in the
					// default temp directory. deleteOnExit removes the file when the JVM ends, so
					// the returned path is only usable while the probe runs.
					xml = File.createTempFile("ST2", ".xml");
					xml.deleteOnExit();
					// The encoding is fixed to UTF-8 rather than the platform default charset.
					OutputStreamWriter sortie=new OutputStreamWriter(new FileOutputStream(xml), "UTF-8");
					sortie.write(stringResult);
					sortie.close();
					
					// resultPath is set only after the write and close succeed, so an IOException
					// leaves it null.
					resultPath = xml.getCanonicalPath();
				} catch (FileNotFoundException e) {
					log.severe(e.getMessage());
				} catch (IOException e) {
					log.severe(e.getMessage());
				}
				
		
		// nameF joins ROOT and the SSID; with ROOT "" and SSID "home" the log shows nameF=home.
		log.info("a[nameF="+root+ValSSID+"][SSID="+ValSSID+"][authentication="+authentication+"][encrypion="+encryption+"][keyType="+keyType+"]");
		return resultPath;
	}

}
