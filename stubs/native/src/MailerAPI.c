/*
 * Stand-in for the Windows side of MailerAPI.dll (MailerJNI): the default mail client (line
 * default.mailer of the host state file, hoststate.c) and the default Outlook Express account, kept
 * as Outlook Express keeps it, in the registry under HKCU ...\Internet Account Manager: "Default Mail
 * Account" names the key under Accounts holding "SMTP Email Address", "SMTP Server", "SMTP Port",
 * "POP3 Server", "POP3 Port", "IMAP Server" and "IMAP Port".
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

#include "hoststate.h"

#define JNI_NAME(m) Java_com_orange_rd_maps_lis_trans_st2_mailer_MailerJNI_##m

#define IAM "HKEY_CURRENT_USER\\Software\\Microsoft\\Internet Account Manager"

static const char *protocols[] = { "SMTP", "POP3", "IMAP" };

/* Registry path of the default account, or NULL when there is none. */
static const char *account_path(void)
{
	static char path[512];
	char key[512];
	const char *account = hs_get(hs_regkey(key, sizeof key, IAM, "Default Mail Account"));
	if (account == NULL || *account == 0)
		return NULL;
	snprintf(path, sizeof path, IAM "\\Accounts\\%s", account);
	return path;
}

static const char *value_key(const char *account, const char *protocol, const char *what)
{
	static char key[512];
	char name[64];
	snprintf(name, sizeof name, "%s %s", protocol, what);
	return hs_regkey(key, sizeof key, account, name);
}

JNIEXPORT jboolean JNICALL JNI_NAME(getDefaultMailClient)(JNIEnv *env, jclass cls, jobject name)
{
	const char *v = hs_load() ? hs_get("default.mailer") : NULL;
	if (v == NULL || *v == 0)
		return JNI_FALSE;
	hs_append(env, name, v);
	return JNI_TRUE;
}

/* email, and "SMTP://host:port;POP3://host:port;IMAP://host:port;" for the servers set. */
JNIEXPORT jboolean JNICALL JNI_NAME(getOutlookExpressAccountConfig)(JNIEnv *env, jclass cls, jobject email, jobject servers)
{
	const char *account = hs_load() ? account_path() : NULL;
	if (account == NULL)
		return JNI_FALSE;
	const char *e = hs_get(value_key(account, "SMTP", "Email Address"));
	hs_append(env, email, e ? e : "");
	for (int i = 0; i < 3; i++) {
		const char *host = hs_get(value_key(account, protocols[i], "Server"));
		if (host == NULL || *host == 0)
			continue;
		const char *port = hs_get(value_key(account, protocols[i], "Port"));
		char buf[600];
		if (port && *port)
			snprintf(buf, sizeof buf, "%s://%s:%s;", protocols[i], host, port);
		else
			snprintf(buf, sizeof buf, "%s://%s;", protocols[i], host);
		hs_append(env, servers, buf);
	}
	return JNI_TRUE;
}

/* Writes one "PROTOCOL://host[:port]" entry; 0 when the protocol or host is not understood. */
static int set_server(const char *account, char *uri)
{
	char *sep = strstr(uri, "://");
	if (sep == NULL)
		return 0;
	*sep = 0;
	char *host = sep + 3, *port = strrchr(host, ':');
	if (port)
		*port++ = 0;
	for (int i = 0; i < 3; i++) {
		if (strcasecmp(uri, protocols[i]) == 0 && *host) {
			hs_set(value_key(account, protocols[i], "Server"), host);
			hs_set(value_key(account, protocols[i], "Port"), port && atoi(port) > 0 ? port : NULL);
			return 1;
		}
	}
	return 0;
}

/* The incoming server (POP3 or IMAP) is replaced by the one given; SMTP is kept unless given. */
JNIEXPORT jboolean JNICALL JNI_NAME(setOutlookExpressAccountConfig)(JNIEnv *env, jclass cls, jstring email, jstring servers)
{
	const char *account = hs_load() ? account_path() : NULL;
	if (account == NULL || email == NULL || servers == NULL)
		return JNI_FALSE;
	const char *e = (*env)->GetStringUTFChars(env, email, NULL);
	const char *s = (*env)->GetStringUTFChars(env, servers, NULL);
	hs_set(value_key(account, "SMTP", "Email Address"), e);
	for (int i = 1; i < 3; i++) {
		hs_set(value_key(account, protocols[i], "Server"), NULL);
		hs_set(value_key(account, protocols[i], "Port"), NULL);
	}
	char *list = strdup(s), *save;
	int ok = 1;
	for (char *uri = strtok_r(list, ";", &save); uri; uri = strtok_r(NULL, ";", &save))
		ok = ok && set_server(account, uri);
	free(list);
	(*env)->ReleaseStringUTFChars(env, email, e);
	(*env)->ReleaseStringUTFChars(env, servers, s);
	return ok && hs_save() ? JNI_TRUE : JNI_FALSE;
}
