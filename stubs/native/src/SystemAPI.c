/*
 * Stand-in for the Windows side of SystemAPI.dll (SystemJNI): the firewall and antivirus products
 * registered on the PC (Windows Security Center), read from the host state file (hoststate.c):
 * firewall.name, firewall.version, firewall.state (0/1), antivirus.name, antivirus.version.
 */
#include "hoststate.h"

#define JNI_NAME(m) Java_com_orange_rd_maps_lis_trans_st2_system_SystemJNI_##m

static jstring get_string(JNIEnv *env, const char *key)
{
	const char *v = hs_load() ? hs_get(key) : NULL;
	return (*env)->NewStringUTF(env, v ? v : "");
}

JNIEXPORT jstring JNICALL JNI_NAME(getFirewallName)(JNIEnv *env, jclass cls)
{
	return get_string(env, "firewall.name");
}

JNIEXPORT jstring JNICALL JNI_NAME(getFirewallVersion)(JNIEnv *env, jclass cls)
{
	return get_string(env, "firewall.version");
}

JNIEXPORT jboolean JNICALL JNI_NAME(getFirewallState)(JNIEnv *env, jclass cls)
{
	return hs_load() && hs_int("firewall.state", 0) != 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL JNI_NAME(getAntivirusName)(JNIEnv *env, jclass cls)
{
	return get_string(env, "antivirus.name");
}

JNIEXPORT jstring JNICALL JNI_NAME(getAntivirusVersion)(JNIEnv *env, jclass cls)
{
	return get_string(env, "antivirus.version");
}
