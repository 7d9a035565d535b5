/*
 * Stand-in for the Windows side of Tools.dll (OsUtilJNI): reads and writes registry values in the
 * host state file (hoststate.c), and validates a dotted-quad IP address.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "hoststate.h"

#define JNI_NAME(m) Java_com_orange_rd_maps_lis_trans_st2_util_OsUtilJNI_##m

JNIEXPORT jboolean JNICALL JNI_NAME(validateIPAddressFormat)(JNIEnv *env, jclass cls, jstring ip)
{
	if (ip == NULL)
		return JNI_FALSE;
	const char *s = (*env)->GetStringUTFChars(env, ip, NULL);
	jboolean ok = hs_valid_ip(s) ? JNI_TRUE : JNI_FALSE;
	(*env)->ReleaseStringUTFChars(env, ip, s);
	return ok;
}

/* Looks the value up; appends it to out and returns true when present (and numeric if dword). */
static jboolean get_value(JNIEnv *env, jstring path, jstring name, jobject out, int dword)
{
	if (path == NULL || name == NULL || !hs_load())
		return JNI_FALSE;
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	const char *n = (*env)->GetStringUTFChars(env, name, NULL);
	char key[2048];
	const char *value = hs_get(hs_regkey(key, sizeof key, p, n));
	(*env)->ReleaseStringUTFChars(env, path, p);
	(*env)->ReleaseStringUTFChars(env, name, n);
	if (value == NULL)
		return JNI_FALSE;
	if (dword) {
		char *end;
		long v = strtol(value, &end, 10);
		if (*value == 0 || *end != 0)
			return JNI_FALSE;
		char buf[32];
		snprintf(buf, sizeof buf, "%ld", v);
		hs_append(env, out, buf);
	} else {
		hs_append(env, out, value);
	}
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL JNI_NAME(getWindowsRegistryKey)(JNIEnv *env, jclass cls, jstring path, jstring name, jobject out)
{
	return get_value(env, path, name, out, 0);
}

JNIEXPORT jboolean JNICALL JNI_NAME(getWindowsRegistryDWORDKey)(JNIEnv *env, jclass cls, jstring path, jstring name, jobject out)
{
	return get_value(env, path, name, out, 1);
}

JNIEXPORT jboolean JNICALL JNI_NAME(setWindowsRegistryDWORDKey)(JNIEnv *env, jclass cls, jstring path, jstring name, jlong value)
{
	if (path == NULL || name == NULL || value < 0 || value > 0xFFFFFFFFL || !hs_load())
		return JNI_FALSE;
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	const char *n = (*env)->GetStringUTFChars(env, name, NULL);
	char key[2048], buf[32];
	snprintf(buf, sizeof buf, "%lld", (long long)value);
	hs_set(hs_regkey(key, sizeof key, p, n), buf);
	(*env)->ReleaseStringUTFChars(env, path, p);
	(*env)->ReleaseStringUTFChars(env, name, n);
	return hs_save() ? JNI_TRUE : JNI_FALSE;
}
