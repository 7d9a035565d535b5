/*
 * Requests a web page and records the outcome as five probe measures: a pass flag, the requested
 * URL, the status message, the status code and the body. The ADDRESS parameter registered in the
 * constructor is turned into a URL and fetched with redirects switched off. Only a 200 reply
 * counts as a pass and has its body read. Any exception is caught and its message stored as the
 * response text, and the measures are added whatever happened.
 */
package com.orange.probe.system.measure;

import com.orange.probe.measure.BooleanMeasureValue;
import com.orange.probe.measure.IntegerMeasureValue;
import com.orange.probe.measure.StringMeasureValue;
import com.orange.probe.measureCapability.AbstractMeasureCapability;
import com.orange.probe.parameter.ParameterDescription;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Logger;

public class SysDoHTTP extends AbstractMeasureCapability {

	// logger
	private Logger log = Logger.getLogger(this.getClass().getName());

	// Parametres
	private final String ADDRESS = "ADDRESS";

	// Mesures
	private final String HTTPTest = "HTTPTest";
	private final String HTTPRequest = "HTTPRequest";
	private final String HTTPResponse = "HTTPResponse";
	private final String HTTPResponseCode = "HTTPResponseCode";
	private final String HTTPResponseContent = "HTTPResponseContent";

	// Requête/réponse/code/contenu http
	private String httpRequest = "";
	private String httpResponse = "";
	private int httpResponseCode = -1;
	private StringBuffer httpResponseContent = new StringBuffer();
	private boolean httpTest = false;

	/**
	 * Constructeur
	 * */
	public SysDoHTTP(){

		setName("SysDoHTTP");
		addParameterDescription(new ParameterDescription(ADDRESS, "adresse du serveur web"));

	}


	/**
	 * Exécute la mesure
	 */
	public void execute() {

		log.info("Entering");

		// Parametres
		String address = getProbe().getParameter(ADDRESS).toString();
		if ( address.indexOf("http://")==-1 && address.indexOf("https://")==-1 ) address = "http://"+address;
		httpRequest = address;

		// construction du client HTTP
		HttpURLConnection httpL = null;

		try {

			// vérifie la validité de l'adresse
			URL httpURL = new URL(httpRequest);
			// This setting is static and applies to every HttpURLConnection in the JVM, which is
			// why the finally block sets it back to true; while it is off, a 3xx reply is reported
			// as a failure because its code is not 200.
			HttpURLConnection.setFollowRedirects(false);

			// ouvre la connexion
			httpL = (HttpURLConnection)httpURL.openConnection();
			// Asking for the message sends the request, so connection errors surface here and go
			// to the catch block.
			httpResponse = httpL.getResponseMessage();

			// verifie le code reponse http
			httpResponseCode = httpL.getResponseCode();
			if ( httpResponseCode==HttpURLConnection.HTTP_OK ){

				// lit le contenu html de la page
				BufferedReader in = new BufferedReader(new InputStreamReader(httpL.getInputStream()));
				httpTest = true;
				// Lines are appended with their line breaks dropped, so the body measure is one
				// continuous string.
				String inputLine;
				while ((inputLine = in.readLine()) != null) httpResponseContent.append(inputLine);

			}else{

				// autre réponse http
				httpTest = false;

			}


		}catch(Exception exc){
			// Erreur
			httpTest = false;
			httpResponse = exc.getMessage();
		}finally {
			// libere la connexion
			if ( httpL!=null ) httpL.disconnect();
			httpL = null;
			HttpURLConnection.setFollowRedirects(true);
		}


		// Ajout des mesures
		getProbe().addMeasureValue(new BooleanMeasureValue(HTTPTest, httpTest));
		getProbe().addMeasureValue(new StringMeasureValue(HTTPRequest, httpRequest));
		getProbe().addMeasureValue(new StringMeasureValue(HTTPResponse, httpResponse));
		getProbe().addMeasureValue(new IntegerMeasureValue(HTTPResponseCode, httpResponseCode));
		getProbe().addMeasureValue(new StringMeasureValue(HTTPResponseContent, httpResponseContent.toString()));

		log.info("Exiting ("+httpTest+")");
	}
}
