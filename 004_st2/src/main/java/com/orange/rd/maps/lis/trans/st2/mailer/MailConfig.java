package com.orange.rd.maps.lis.trans.st2.mailer;

import java.util.Arrays;

/**
 * Configuration d'un compte de messagerie : l'email et la liste des serveurs (POP, IMAP, SMTP).
 */
public class MailConfig {
	private String email;
	private MailServerConfig[] mailServerList;

	/**
	 * Configuration vide : email "" et aucun serveur.
	 */
	public MailConfig() {
		this("", new MailServerConfig[0]);
	}

	public MailConfig(String email, MailServerConfig[] mailServerList) {
		this.email = email == null ? "" : email;
		this.mailServerList = mailServerList == null ? new MailServerConfig[0] : mailServerList;
	}

	public String getEmail() {
		return email;
	}

	public MailServerConfig[] getMailServerList() {
		return mailServerList;
	}

	/**
	 * Recopie la configuration mc dans celle-ci.
	 */
	public void recopie(MailConfig mc) {
		this.email = mc.email;
		this.mailServerList = mc.mailServerList.clone();
	}

	@Override
	public int hashCode() {
		return 31 * email.hashCode() + Arrays.hashCode(mailServerList);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof MailConfig))
			return false;
		MailConfig other = (MailConfig) obj;
		return email.equals(other.email) && Arrays.equals(mailServerList, other.mailServerList);
	}

	@Override
	public String toString() {
		return "MailConfig [email=" + email + ", mailServerList=" + Arrays.toString(mailServerList) + "]";
	}
}
