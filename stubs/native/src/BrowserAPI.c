/*
 * Stand-in for the Windows side of BrowserAPI.dll (BrowserJNI): the default browser and Internet
 * Explorer's settings, read from and written to the host state file (hoststate.c): the line
 * default.browser, and the registry values of HKCU ...\Internet Settings (ProxyEnable, ProxyServer,
 * AutoConfigURL, Cache\Content CacheLimit in KB) and of Shell Folders "Cache" (the cache directory).
 */
#define _XOPEN_SOURCE 500
#include <ftw.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#include "hoststate.h"

#define JNI_NAME(m) Java_com_orange_rd_maps_lis_trans_st2_browser_BrowserJNI_##m

#define INTERNET_SETTINGS "HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings"
#define CACHE_CONTENT INTERNET_SETTINGS "\\Cache\\Content"
#define CACHE_CONTENT_50 INTERNET_SETTINGS "\\5.0\\Cache\\Content"
#define SHELL_FOLDERS "HKEY_CURRENT_USER\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders"

static const char *reg_get(const char *path, const char *name)
{
	char key[512];
	return hs_get(hs_regkey(key, sizeof key, path, name));
}

static void reg_set(const char *path, const char *name, const char *value)
{
	char key[512];
	hs_set(hs_regkey(key, sizeof key, path, name), value);
}

JNIEXPORT jboolean JNICALL JNI_NAME(getDefaultBrowser)(JNIEnv *env, jclass cls, jobject name)
{
	const char *v = hs_load() ? hs_get("default.browser") : NULL;
	if (v == NULL || *v == 0)
		return JNI_FALSE;
	hs_append(env, name, v);
	return JNI_TRUE;
}

/* "auto;<url>" when a configuration script is set, "proxy;<server>" when the proxy is on, else "none;". */
JNIEXPORT jboolean JNICALL JNI_NAME(getIEProxyConfig)(JNIEnv *env, jclass cls, jobject config)
{
	if (!hs_load())
		return JNI_FALSE;
	const char *url = reg_get(INTERNET_SETTINGS, "AutoConfigURL");
	const char *server = reg_get(INTERNET_SETTINGS, "ProxyServer");
	const char *enable = reg_get(INTERNET_SETTINGS, "ProxyEnable");
	char buf[1024];
	if (url && *url)
		snprintf(buf, sizeof buf, "auto;%s", url);
	else if (enable && atol(enable) != 0 && server && *server)
		snprintf(buf, sizeof buf, "proxy;%s", server);
	else
		snprintf(buf, sizeof buf, "none;");
	hs_append(env, config, buf);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL JNI_NAME(clearIEProxy)(JNIEnv *env, jclass cls)
{
	if (!hs_load())
		return JNI_FALSE;
	reg_set(INTERNET_SETTINGS, "ProxyEnable", "0");
	reg_set(INTERNET_SETTINGS, "AutoConfigURL", NULL);
	return hs_save() ? JNI_TRUE : JNI_FALSE;
}

/* The size in bytes; the registry holds it in KB. */
JNIEXPORT jboolean JNICALL JNI_NAME(getIECacheSize)(JNIEnv *env, jclass cls, jobject size)
{
	const char *kb = hs_load() ? reg_get(CACHE_CONTENT, "CacheLimit") : NULL;
	if (kb == NULL || *kb == 0)
		return JNI_FALSE;
	char buf[32];
	snprintf(buf, sizeof buf, "%lld", atoll(kb) * 1024);
	hs_append(env, size, buf);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL JNI_NAME(setIECacheSize)(JNIEnv *env, jclass cls, jlong bytes)
{
	if (bytes < 0 || !hs_load())
		return JNI_FALSE;
	char buf[32];
	snprintf(buf, sizeof buf, "%lld", (long long)(bytes / 1024));
	reg_set(CACHE_CONTENT, "CacheLimit", buf);
	reg_set(CACHE_CONTENT_50, "CacheLimit", buf);
	return hs_save() ? JNI_TRUE : JNI_FALSE;
}

static const char *cache_root;

static int remove_entry(const char *path, const struct stat *st, int type, struct FTW *ftw)
{
	return strcmp(path, cache_root) == 0 ? 0 : remove(path);
}

/* Empties the Temporary Internet Files directory; a missing directory is already clean. */
JNIEXPORT jboolean JNICALL JNI_NAME(cleanIECache)(JNIEnv *env, jclass cls)
{
	const char *dir = hs_load() ? reg_get(SHELL_FOLDERS, "Cache") : NULL;
	struct stat st;
	if (dir == NULL || *dir == 0)
		return JNI_FALSE;
	if (stat(dir, &st) != 0)
		return JNI_TRUE;
	cache_root = dir;
	return nftw(dir, remove_entry, 16, FTW_DEPTH | FTW_PHYS) == 0 ? JNI_TRUE : JNI_FALSE;
}
