/*
 * Runs a caller-supplied WQL query against the local WMI service and turns every returned object
 * into a map measure of its property names and values. The NAMESPACE and REQUEST parameters
 * registered in the constructor select the namespace and the query; if either is empty, nothing is
 * queried. Each execute() call first resets the object-ID list and the error code. It then adds
 * one Object_n map per result and an Objects list naming them, and it always adds an Error
 * measure.
 */
package com.orange.probe.system.measure;

import com.orange.probe.measure.ListMeasureValue;
import com.orange.probe.measure.MapMeasureValue;
import com.orange.probe.measure.StringMeasureValue;
import com.orange.probe.measureCapability.AbstractMeasureCapability;
import com.orange.probe.parameter.ParameterDescription;

import com4j.Com4jObject;
import com4j.ComException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

import wmi.ClassFactory;
import wmi.ISWbemLocator;
import wmi.ISWbemObject;
import wmi.ISWbemObjectSet;
import wmi.ISWbemProperty;
import wmi.ISWbemServices;

public class SysDoWMIRequest extends AbstractMeasureCapability {

	// Logger
	private Logger log = Logger.getLogger(this.getClass().getName());

	// Parametres
	private final String NAMESPACE = "NAMESPACE";
	private final String REQUEST = "REQUEST";

	// Mesures
	private final String Objects = "Objects";
	private final String Error = "Error";

	/**
	 * Error code reported at the end: "-1" when nothing was queried or nothing was returned, "0"
	 * once any object was read, or the COM detail message when the query fails.
	 */
	private String errorMsg = "-1";

	private List<String> IDList;


	/**
	 * Constructeur
	 * */
	public SysDoWMIRequest(){

		setName("SysDoWMIRequest");
		IDList = new ArrayList<String>();
		addParameterDescription(new ParameterDescription(NAMESPACE, "namespace de l'objet de la requ\u00e8te"));
		addParameterDescription(new ParameterDescription(REQUEST, "la requ\u00e8te"));
	}


	/**
	 * Exécute la mesure
	 */
	@Override
	public void execute() {

		log.info("Entering " + this.getClass().getCanonicalName());

		// Paramètres
		String namespace = getProbe().getParameter(NAMESPACE).toString();
		String request = getProbe().getParameter(REQUEST).toString();
		IDList = new ArrayList<String>();
		errorMsg = "-1";

		try{
			if(!namespace.isEmpty() && !request.isEmpty()) {

				ISWbemLocator wbemLocator = ClassFactory.createSWbemLocator();

				ISWbemServices wbemServices = wbemLocator.connectServer(
						"localhost", // @Optional String strServer
						namespace, // @Optional String strNamespace
						"", // @Optional String strUser -- not needed when running under your own account
						"", // @Optional String strPassword -- not needed when running under your own account
						"", // @Optional String strLocale
						"", // @Optional String
						0,
						null //Com4jObject objWbemNamedValueSet
						);

				try {
					ISWbemObjectSet queryResult = wbemServices.execQuery(request, "WQL", 16, null);
					// IDs are 1-based: a query returning two objects yields Object_1 and Object_2,
					// and Objects lists both.
					int i=1;
					for (Com4jObject obj : queryResult) {

						ISWbemObject wo = (ISWbemObject) obj.queryInterface(ISWbemObject.class);
						IDList.add("Object_"+i);
						HashMap<String,String> properties = new HashMap<String, String>();
						for (Com4jObject propObj : wo.properties_()) {
							ISWbemProperty prop = (ISWbemProperty) propObj.queryInterface(ISWbemProperty.class);
							// Properties with a null value are left out of the map rather than
							// stored as text.
							if(prop.value()!=null)
								properties.put(prop.name(),prop.value().toString());
						}
						getProbe().addMeasureValue(new MapMeasureValue("Object_"+i,properties));

						errorMsg = "0";
						i++;
					}

					getProbe().addMeasureValue(new ListMeasureValue(Objects, IDList));

				} catch ( ComException e) {
					// A COM failure skips the Objects list, but any Object_n maps added before the
					// failure stay recorded.
					errorMsg = e.getDetailMessage();
					log.severe(e.getMessage());
				}
			}

		}catch(Exception exc){
			// Erreur

			log.severe(exc.getMessage());
		}

		// Ajout des mesures
		getProbe().addMeasureValue(new StringMeasureValue(Error, errorMsg));

		log.info("Exiting " + this.getClass().getCanonicalName());
	}
}
