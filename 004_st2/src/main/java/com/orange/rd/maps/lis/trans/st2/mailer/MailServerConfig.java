package com.orange.rd.maps.lis.trans.st2.mailer;

import com.orange.rd.maps.lis.trans.st2.util.ServerConfig;

public class MailServerConfig extends ServerConfig {
	public static final int POP_PORT_DEFAULT = 110;
	public static final int SMTP_PORT_DEFAULT = 25;
	public static final int IMAP_PORT_DEFAULT = 143;

	public enum MailServer {POP, SMTP, IMAP};
	private MailServer mailServer;

	public MailServerConfig(String serverName, int serverPort, MailServer mailServer) {
		super(serverName, serverPort);
		// The length check reads the name as stored by ServerConfig after the super call; a name
		// of exactly 256 characters passes.
		if(getServerName().length() > 256) 
		{
			throw new IllegalArgumentException("serverName must be max 256 chars for POP, SMTP, IMAP server name, length is "+getServerName().length());
		}
		this.mailServer = mailServer;
	}

	/**
	 * @return the mailserver
	 */
	public MailServer getMailServer() {
		return mailServer;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((mailServer == null) ? 0 : mailServer.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		MailServerConfig other = (MailServerConfig) obj;
		if (mailServer == null) {
			if (other.mailServer != null)
				return false;
		} else if (!mailServer.equals(other.mailServer))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "MailServerConfig [mailServer=" + mailServer + ", serverName=" + this.getServerName() + ", serverPort="
				+ this.getServerPort() + "]";
	}

	public String toUri() {
		String sProto = new String();
		switch (mailServer) {
		case POP:
			sProto = "POP";
			break;
		case SMTP:
			sProto = "SMTP";
			break;
		case IMAP:
			sProto = "IMAP";
			break;	
		default:
			break;
		}
		return sProto + "://" + this.getServerName() + ":" + this.getServerPort();	
	}

	@Override
	public boolean isEmpty() {
		return super.isEmpty();
	}

	/**
	 * Matching ignores case, and any other text, including an empty scheme, falls back to POP.
	 */
	public static MailServer mailServerFromString(String sProto) {
		if(sProto.equalsIgnoreCase("POP")) {return MailServer.POP;}
		if(sProto.equalsIgnoreCase("SMTP")){return MailServer.SMTP;}
		if(sProto.equalsIgnoreCase("IMAP")){return MailServer.IMAP;}
		return MailServer.POP;
	}
}
