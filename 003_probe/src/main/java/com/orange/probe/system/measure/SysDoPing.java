package com.orange.probe.system.measure;

import com.orange.probe.measure.BooleanMeasureValue;
import com.orange.probe.measure.IntegerMeasureValue;
import com.orange.probe.measure.StringMeasureValue;
import com.orange.probe.measureCapability.AbstractMeasureCapability;
import com.orange.probe.parameter.ParameterDescription;

import com4j.Com4jObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Logger;

import wmi.ClassFactory;
import wmi.ISWbemLocator;
import wmi.ISWbemObject;
import wmi.ISWbemObjectSet;
import wmi.ISWbemProperty;
import wmi.ISWbemServices;

/**
 * Pings ADDRESS through WMI's Win32_PingStatus on the local machine. It reports the status code,
 * whether it is 0, and a text looked up for that code.
 */
public class SysDoPing extends AbstractMeasureCapability {

	// logger
	private Logger log = Logger.getLogger(this.getClass().getName());

	// Parametres
	private final String ADDRESS = "ADDRESS";

	// Mesures
	private final String PINGTest = "PINGTest";
	private final String PingStatus = "PingStatus";
	private final String PingMessage = "PingMessage";

	// Code retour de la fonction ping et le message associé
	private Boolean pingTest  = false;
	private String pingMessage = "";
	private int pingStatus = -1;
	private String address = "";


	/**
	 * Constructeur
	 * */
	public SysDoPing(){

		setName("SysDoPing");
		addParameterDescription(new ParameterDescription(ADDRESS, "adresse du ping"));
	}


	/**
	 * Exécute la mesure
	 */
	public void execute() {

		log.info("Entering "+this.getClass().getCanonicalName());

		// nom de la machine à pinger
		address = getProbe().getParameter(ADDRESS).toString();

		try {
			ISWbemLocator wbemLocator = ClassFactory.createSWbemLocator();

			ISWbemServices wbemServices = wbemLocator.connectServer(
					"localhost", // @Optional String strServer
					"Root\\CIMv2", // @Optional String strNamespace
					"", // @Optional String strUser -- not needed when running
					// under your own account
					"", // @Optional String strPassword -- not needed when
					// running under your own account
					"", // @Optional String strLocale
					"", // @Optional String
					0,
					null //Com4jObject objWbemNamedValueSet
					);

			// Ping caché (adresse échappée pour la chaîne WQL)
			String escapedAddress = address.replace("\\", "\\\\").replace("'", "\\'");
			// The address sits inside single quotes. Backslashes are doubled before quotes are
			// escaped, so the backslash added for a quote is not doubled again.
			String query = "Select * from win32_pingstatus where Address='"
					+ escapedAddress + "'";

			ISWbemObjectSet wbemObjectSet = wbemServices
					.execQuery(query, "WQL", 16, null);

			// If several rows come back, the last one sets pingStatus. With no rows it stays -1
			// and the test fails.
			for (Com4jObject obj : wbemObjectSet) {

				ISWbemObject wo = (ISWbemObject) obj.queryInterface(
						ISWbemObject.class);
				ISWbemProperty s = wo.properties_("StatusCode",0);

				// When StatusCode has no value, PrimaryAddressResolutionStatus is used, so
				// pingStatus may come from either property.
				if (s.value() == null) s = wo.properties_("PrimaryAddressResolutionStatus",0);
				pingStatus = Integer.parseInt(s.value().toString());
			}

			// Only status 0 counts as a successful ping.
			pingTest = (pingStatus == 0);

			Properties props = new Properties();

			try (InputStream in = ClassLoader.getSystemResourceAsStream("conf/SysDoPing.properties")) {
				// If the resource is absent, the null stream makes load throw
				// NullPointerException. That reaches the outer catch, not this one. A code missing
				// from the file leaves pingMessage null.
				props.load(in);
				pingMessage = props.getProperty("pingStatus."+pingStatus);
			} catch (IOException e) {
				log.severe(e.getLocalizedMessage());
			}


		} catch (Exception e) {

			log.severe(e.getMessage());
		}


		// Ajout des mesures
		getProbe().addMeasureValue(new BooleanMeasureValue(PINGTest, pingTest));
		getProbe().addMeasureValue(new IntegerMeasureValue(PingStatus, pingStatus));
		getProbe().addMeasureValue(new StringMeasureValue(PingMessage, pingMessage));

		log.info("Exiting "+this.getClass().getCanonicalName());
	}
}
