/*
 * Stand-in for the Windows host state behind the five JNI libraries (BrowserAPI, MailerAPI,
 * NetworkAPI, SystemAPI, Tools): the registry values and the Ethernet/Wi-Fi adapter settings, kept
 * as "key=value" lines in the plain text file named by PROBE_HOST_STATE (seeded from
 * stubs/native/host-state.sample when absent).
 */
#ifndef HOSTSTATE_H
#define HOSTSTATE_H

#include <jni.h>

/* Reads the state file (seeding it from the sample when absent); 0 on failure. */
int hs_load(void);
/* Writes the state file back; 0 on failure. */
int hs_save(void);
/* Value of key (compared ignoring case), or NULL. */
const char *hs_get(const char *key);
/* Sets key to value, or removes it when value is NULL. */
void hs_set(const char *key, const char *value);
/* Integer value of key, or def when absent. */
long hs_int(const char *key, long def);

/* Registry key of a value: "reg.<HKCU|HKLM|...>\<path>|<name>", into buf. */
const char *hs_regkey(char *buf, size_t len, const char *path, const char *name);

/* Dotted quad check: four decimal parts of 1 to 3 digits, each at most 255. */
int hs_valid_ip(const char *ip);

/* Appends text to a java.lang.StringBuffer. */
void hs_append(JNIEnv *env, jobject sb, const char *text);

#endif
