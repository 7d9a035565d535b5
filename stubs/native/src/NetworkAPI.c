/*
 * Stand-in for the Windows side of NetworkAPI.dll (NetworkJNI): the PC's Ethernet and Wi-Fi
 * adapters, kept in the host state file (hoststate.c) as eth.<field> and wifi.<field> lines:
 * name, description, status (0 not found, 1 disabled, 2 enabled), connected (0/1), dhcp (0/1),
 * ip, mask, gateway (';'-separated parallel lists), dns (';' list), mac (AA-BB-CC-DD-EE-FF), ssid.
 */
#include <stdio.h>
#include <string.h>

#include "hoststate.h"

#define JNI_NAME(m) Java_com_orange_rd_maps_lis_trans_st2_network_NetworkJNI_##m

static const char *field(const char *adapter, const char *name)
{
	static char key[64];
	snprintf(key, sizeof key, "%s.%s", adapter, name);
	return key;
}

static const char *get(const char *adapter, const char *name)
{
	const char *v = hs_get(field(adapter, name));
	return v ? v : "";
}

static int status(const char *adapter)
{
	return (int)hs_int(field(adapter, "status"), 0);
}

static jboolean get_ip_conf(JNIEnv *env, const char *adapter, jobject ip, jobject mask, jobject gateway)
{
	if (!hs_load() || status(adapter) == 0)
		return JNI_FALSE;
	hs_append(env, ip, get(adapter, "ip"));
	hs_append(env, mask, get(adapter, "mask"));
	hs_append(env, gateway, get(adapter, "gateway"));
	return JNI_TRUE;
}

static jboolean enable(const char *adapter)
{
	if (!hs_load() || status(adapter) == 0)
		return JNI_FALSE;
	hs_set(field(adapter, "status"), "2");
	return hs_save() ? JNI_TRUE : JNI_FALSE;
}

/* DHCP, or a static address: address and mask are required, the gateway may be empty. */
static jboolean set_ip_conf(JNIEnv *env, const char *adapter, jboolean autoIP, jstring address, jstring mask, jstring gateway)
{
	if (!hs_load() || status(adapter) == 0)
		return JNI_FALSE;
	if (autoIP) {
		hs_set(field(adapter, "dhcp"), "1");
		return hs_save() ? JNI_TRUE : JNI_FALSE;
	}
	if (address == NULL || mask == NULL || gateway == NULL)
		return JNI_FALSE;
	const char *a = (*env)->GetStringUTFChars(env, address, NULL);
	const char *m = (*env)->GetStringUTFChars(env, mask, NULL);
	const char *g = (*env)->GetStringUTFChars(env, gateway, NULL);
	int ok = hs_valid_ip(a) && hs_valid_ip(m) && (*g == 0 || hs_valid_ip(g));
	if (ok) {
		hs_set(field(adapter, "dhcp"), "0");
		hs_set(field(adapter, "ip"), a);
		hs_set(field(adapter, "mask"), m);
		hs_set(field(adapter, "gateway"), g);
		ok = hs_save();
	}
	(*env)->ReleaseStringUTFChars(env, address, a);
	(*env)->ReleaseStringUTFChars(env, mask, m);
	(*env)->ReleaseStringUTFChars(env, gateway, g);
	return ok ? JNI_TRUE : JNI_FALSE;
}

/* "a;b": each server must be a dotted quad; "" clears the list. */
static jboolean set_dns_conf(JNIEnv *env, const char *adapter, jstring dns)
{
	if (dns == NULL || !hs_load() || status(adapter) == 0)
		return JNI_FALSE;
	const char *d = (*env)->GetStringUTFChars(env, dns, NULL);
	char list[1024];
	snprintf(list, sizeof list, "%s", d);
	int ok = 1;
	if (*list) {
		char copy[1024], *save;
		strcpy(copy, list);
		for (char *s = strtok_r(copy, ";", &save); s; s = strtok_r(NULL, ";", &save))
			ok = ok && hs_valid_ip(s);
		ok = ok && list[0] != ';' && list[strlen(list) - 1] != ';' && !strstr(list, ";;");
	}
	if (ok) {
		hs_set(field(adapter, "dns"), list);
		ok = hs_save();
	}
	(*env)->ReleaseStringUTFChars(env, dns, d);
	return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL JNI_NAME(getEthAdapterStatus)(JNIEnv *env, jclass cls)
{
	return hs_load() ? status("eth") : 0;
}

JNIEXPORT jboolean JNICALL JNI_NAME(getEthAdapterIPConf)(JNIEnv *env, jclass cls, jobject ip, jobject mask, jobject gateway)
{
	return get_ip_conf(env, "eth", ip, mask, gateway);
}

JNIEXPORT jboolean JNICALL JNI_NAME(getEthAdapterDNSConf)(JNIEnv *env, jclass cls, jobject dns)
{
	if (!hs_load() || status("eth") == 0)
		return JNI_FALSE;
	hs_append(env, dns, get("eth", "dns"));
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL JNI_NAME(getEthMacAddress)(JNIEnv *env, jclass cls, jobject mac)
{
	if (!hs_load() || status("eth") == 0)
		return JNI_FALSE;
	hs_append(env, mac, get("eth", "mac"));
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL JNI_NAME(getEthAdapterConnectionState)(JNIEnv *env, jclass cls)
{
	return hs_load() && status("eth") == 2 && hs_int("eth.connected", 0) != 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL JNI_NAME(enableEthAdapter)(JNIEnv *env, jclass cls)
{
	return enable("eth");
}

JNIEXPORT jboolean JNICALL JNI_NAME(enableWifiAdapter)(JNIEnv *env, jclass cls)
{
	return enable("wifi");
}

JNIEXPORT jboolean JNICALL JNI_NAME(setEthAdapterIPConf)(JNIEnv *env, jclass cls, jboolean autoIP, jstring a, jstring m, jstring g)
{
	return set_ip_conf(env, "eth", autoIP, a, m, g);
}

JNIEXPORT jboolean JNICALL JNI_NAME(setWifiAdapterIPConf)(JNIEnv *env, jclass cls, jboolean autoIP, jstring a, jstring m, jstring g)
{
	return set_ip_conf(env, "wifi", autoIP, a, m, g);
}

JNIEXPORT jboolean JNICALL JNI_NAME(setEthAdapterDNSConf)(JNIEnv *env, jclass cls, jstring dns)
{
	return set_dns_conf(env, "eth", dns);
}

JNIEXPORT jboolean JNICALL JNI_NAME(setWifiAdapterDNSConf)(JNIEnv *env, jclass cls, jstring dns)
{
	return set_dns_conf(env, "wifi", dns);
}
