/*
 * Reads and writes the account file of the default Windows Mail account. Each public method first
 * finds the file through the registry (getConfigFilePath) and parses it into a fresh DOM, so
 * nothing is kept between calls. Reads map the server and port elements to MailServerConfig
 * entries, using default ports and hex DWORD values. Writes change elements in the DOM through
 * setValue and then rewrite the whole file, keeping elements they do not touch.
 */
package com.orange.rd.maps.lis.trans.st2.mailer;

import com.orange.rd.maps.lis.trans.st2.mailer.MailServerConfig.MailServer;
import com.orange.rd.maps.lis.trans.st2.util.OS_Util;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Lit et écrit le compte de messagerie par défaut de Windows Mail : le fichier de compte XML
 * (MessageAccount) trouvé par la base de registre, qui porte l'email, les serveurs SMTP et POP3 ou
 * IMAP avec leurs ports, et l'état de l'authentification SMTP.
 */
public class WindowsMailConfigMgt implements MailerConfigManagement
{
	/**
	 * One logger for the class, also used by the static helpers.
	 */
	static Logger logger = Logger.getLogger(WindowsMailConfigMgt.class);

	/**
	 * Registry key whose values give the account file's folder and name.
	 */
	private static final String CONFIG_WM_PATH_REGISTRY = "HKEY_CURRENT_USER\\Software\\Microsoft\\Windows Mail";
	private static final String DIR_CONFIG_WM_KEY_REGISTRY = "Store Root";
	private static final String FILE_CONFIG_WM_KEY_REGISTRY = "Default Mail Account";

	/* --- Éléments du fichier de compte --- */
	private static final String EMAIL_TAG = "SMTP_Email_Address";
	/**
	 * Server and port element names in pairs; the port elements hold hex DWORD text.
	 */
	private static final String SMTP_SERVER_TAG = "SMTP_Server";
	private static final String SMTP_PORT_TAG = "SMTP_Port";
	private static final String POP_SERVER_TAG = "POP3_Server";
	private static final String POP_PORT_TAG = "POP3_Port";
	private static final String IMAP_SERVER_TAG = "IMAP_Server";
	private static final String IMAP_PORT_TAG = "IMAP_Port";
	/**
	 * Holds the SMTP authentication state, read and written as a hex DWORD.
	 */
	private static final String SMTP_AUTH_TAG = "SMTP_Use_Sicily";

	public MailConfig getMailConfig() throws MailerNotConfiguredException
	{
		// Servers are added in the order POP, IMAP, SMTP, so the returned list keeps that order
		// whatever the file's element order is.
		Document doc = readConfigFile(getConfigFilePath());
		ArrayList<MailServerConfig> serverList = new ArrayList<MailServerConfig>();
		addServer(doc, POP_SERVER_TAG, POP_PORT_TAG, MailServerConfig.POP_PORT_DEFAULT, MailServer.POP, serverList);
		addServer(doc, IMAP_SERVER_TAG, IMAP_PORT_TAG, MailServerConfig.IMAP_PORT_DEFAULT, MailServer.IMAP, serverList);
		addServer(doc, SMTP_SERVER_TAG, SMTP_PORT_TAG, MailServerConfig.SMTP_PORT_DEFAULT, MailServer.SMTP, serverList);
		// A missing email element gives null here, which MailConfig turns into "".
		MailConfig config = new MailConfig(getValue(doc, EMAIL_TAG), serverList.toArray(new MailServerConfig[serverList.size()]));
		if(logger.isInfoEnabled()) logger.info("getMailConfig OUT : "+config);
		return config;
	}

	/**
	 * Remplace l'email et les serveurs du compte. Les serveurs POP3/IMAP absents de la nouvelle
	 * configuration sont retirés du fichier.
	 */
	public boolean setMailConfig(MailConfig newMailConfig) throws MailerNotConfiguredException
	{
		String path = getConfigFilePath();
		Document doc = readConfigFile(path);
		setValue(doc, EMAIL_TAG, "SZ", newMailConfig.getEmail());
		// POP and IMAP elements are removed first, so switching from POP to IMAP leaves no POP
		// elements behind. The SMTP elements are not cleared and change only if the new
		// configuration has an SMTP server.
		for (String tag : new String[] {POP_SERVER_TAG, POP_PORT_TAG, IMAP_SERVER_TAG, IMAP_PORT_TAG})
			setValue(doc, tag, null, null);
		for (MailServerConfig server : newMailConfig.getMailServerList())
		{
			String serverTag = SMTP_SERVER_TAG, portTag = SMTP_PORT_TAG;
			// Any server that is neither POP nor IMAP is written to the SMTP elements.
			if (server.getMailServer() == MailServer.POP) { serverTag = POP_SERVER_TAG; portTag = POP_PORT_TAG; }
			if (server.getMailServer() == MailServer.IMAP) { serverTag = IMAP_SERVER_TAG; portTag = IMAP_PORT_TAG; }
			setValue(doc, serverTag, "SZ", server.getServerName());
			// The port is written as eight lowercase hex digits, for example 993 as 000003e1. A
			// port of -1 removes the element, so the next read falls back to the default port.
			setValue(doc, portTag, "DWORD", server.getServerPort() < 0 ? null : String.format("%08x", server.getServerPort()));
		}
		return writeConfigFile(doc, path);
	}

	/**
	 * @return la valeur SMTP_Use_Sicily du compte, 0 quand elle est absente
	 */
	public int getMailStateSmtpAuthent() throws MailerNotConfiguredException
	{
		String value = getValue(readConfigFile(getConfigFilePath()), SMTP_AUTH_TAG);
		// Parsing as a long and then casting accepts every 32-bit value: "ffffffff" parses to
		// 4294967295 and casts to -1, where Integer.parseInt would throw.
		return value == null ? 0 : (int) Long.parseLong(value, 16);
	}

	public boolean setMailStateSmtpAuthent(int state) throws MailerNotConfiguredException
	{
		String path = getConfigFilePath();
		Document doc = readConfigFile(path);
		// %08x writes a negative int in two's complement, so -1 becomes ffffffff and reads back as
		// -1.
		setValue(doc, SMTP_AUTH_TAG, "DWORD", String.format("%08x", state));
		return writeConfigFile(doc, path);
	}

	/**
	 * Chemin du fichier de compte : le répertoire "Store Root" et le nom du compte par défaut,
	 * lus dans la base de registre de Windows Mail.
	 */
	protected String getConfigFilePath() throws MailerNotConfiguredException
	{
		// Protected so that a subclass can supply the path and skip the registry.
		return getConfigFilePath(
				OS_Util.getWindowsRegistryKey(CONFIG_WM_PATH_REGISTRY, DIR_CONFIG_WM_KEY_REGISTRY),
				OS_Util.getWindowsRegistryKey(CONFIG_WM_PATH_REGISTRY, FILE_CONFIG_WM_KEY_REGISTRY));
	}

	protected String getConfigFilePath(String sConfigDirPath, String sConfigFileName) throws MailerNotConfiguredException
	{
		// A null or empty folder or name means no default account is set up, and the caller gets
		// MailerNotConfiguredException instead of a bad path.
		if (sConfigDirPath == null || sConfigDirPath.isEmpty() || sConfigFileName == null || sConfigFileName.isEmpty())
			throw new MailerNotConfiguredException("Windows Mail : no account file in the registry");
		return sConfigDirPath + "\\" + sConfigFileName;
	}

	private Document readConfigFile(String path) throws MailerNotConfiguredException
	{
		try
		{
			// Any failure, whether the file is missing or holds bad XML, becomes
			// MailerNotConfiguredException with the cause attached.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path));
		}
		catch (Exception e)
		{
			logger.error("Windows Mail : unable to read account file "+path+" : "+e.getMessage());
			throw new MailerNotConfiguredException("Windows Mail. Unable to read account file "+path, e);
		}
	}

	private boolean writeConfigFile(Document doc, String path)
	{
		try
		{
			doc.setXmlStandalone(true);
			Transformer t = TransformerFactory.newInstance().newTransformer();
			// Writes in the encoding the file declared, or UTF-8 when it declared none.
			t.setOutputProperty(OutputKeys.ENCODING, doc.getXmlEncoding() == null ? "UTF-8" : doc.getXmlEncoding());
			t.transform(new DOMSource(doc), new StreamResult(new File(path)));
			// Write failures are logged and reported as false, not thrown.
			return true;
		}
		catch (Exception e)
		{
			logger.error("Windows Mail : unable to write account file "+path+" : "+e.getMessage());
			return false;
		}
	}

	private static void addServer(Document doc, String serverTag, String portTag, int defaultPort, MailServer type, ArrayList<MailServerConfig> list)
	{
		String name = getValue(doc, serverTag);
		// A missing or blank server element adds no entry, and its port is then ignored.
		if (name == null || name.trim().isEmpty())
			return;
		String port = getValue(doc, portTag);
		try
		{
			// A missing port takes the default. Hex text is parsed, so 0000024b gives 587.
			// NumberFormatException is an IllegalArgumentException, so bad hex is caught here
			// along with an out-of-range port, and that server is skipped.
			list.add(new MailServerConfig(name, port == null ? defaultPort : (int) Long.parseLong(port, 16), type));
		}
		catch (IllegalArgumentException e)
		{
			logger.warn("Windows Mail : server "+serverTag+" not added : "+e.getMessage());
		}
	}

	private static String getValue(Document doc, String tag)
	{
		// getElementsByTagName searches the whole tree under the root and only the first match is
		// used.
		NodeList nodes = doc.getDocumentElement().getElementsByTagName(tag);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
	}

	/**
	 * Écrit la valeur de l'élément tag, en le créant si besoin ; une valeur null retire l'élément.
	 */
	private static void setValue(Document doc, String tag, String type, String value)
	{
		Element root = doc.getDocumentElement();
		NodeList nodes = root.getElementsByTagName(tag);
		Node node = nodes.getLength() == 0 ? null : nodes.item(0);
		if (value == null)
		{
			if (node != null)
			{
				// The whitespace text node before the element is removed with it, so the
				// indentation of removed lines does not pile up.
				if (node.getPreviousSibling() != null && node.getPreviousSibling().getNodeType() == Node.TEXT_NODE)
					node.getParentNode().removeChild(node.getPreviousSibling());
				node.getParentNode().removeChild(node);
			}
			return;
		}
		if (node == null)
		{
			// A new element goes at the end of the root, with a tab before it and a newline after
			// it to follow the file's one-element-per-line layout; the type attribute is set only
			// here, so an existing element keeps its own type.
			Element elt = doc.createElement(tag);
			elt.setAttribute("type", type);
			root.appendChild(doc.createTextNode("\t"));
			root.appendChild(elt);
			root.appendChild(doc.createTextNode("\n"));
			node = elt;
		}
		node.setTextContent(value);
	}
}
