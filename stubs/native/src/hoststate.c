/*
 * Stand-in for the Windows host state behind the five JNI libraries: the registry and the network
 * adapters, kept in the plain text file named by PROBE_HOST_STATE, one "key=value" a line, '#'
 * starting a comment. Every call reads the file afresh, so a set in one run is read in the next.
 */
#include <ctype.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

#include "hoststate.h"

#define MAX_LINES 1024

static char *lines[MAX_LINES];
static int nlines;

static const char *state_path(void)
{
	const char *p = getenv("PROBE_HOST_STATE");
	return (p && *p) ? p : "host-state.txt";
}

static void clear(void)
{
	for (int i = 0; i < nlines; i++)
		free(lines[i]);
	nlines = 0;
}

int hs_load(void)
{
	clear();
	FILE *f = fopen(state_path(), "r");
	int seeded = 0;
	if (!f) {
		f = fopen(HOST_STATE_SAMPLE, "r");
		if (!f)
			return 0;
		seeded = 1;
	}
	char buf[4096];
	while (nlines < MAX_LINES && fgets(buf, sizeof buf, f)) {
		buf[strcspn(buf, "\r\n")] = 0;
		lines[nlines++] = strdup(buf);
	}
	fclose(f);
	return seeded ? hs_save() : 1;
}

int hs_save(void)
{
	char tmp[4096];
	snprintf(tmp, sizeof tmp, "%s.tmp", state_path());
	FILE *f = fopen(tmp, "w");
	if (!f)
		return 0;
	for (int i = 0; i < nlines; i++)
		fprintf(f, "%s\n", lines[i]);
	if (fclose(f) != 0)
		return 0;
	return rename(tmp, state_path()) == 0;
}

/* Index of the line holding key, or -1. */
static int find(const char *key)
{
	size_t n = strlen(key);
	for (int i = 0; i < nlines; i++) {
		if (lines[i][0] != '#' && strncasecmp(lines[i], key, n) == 0 && lines[i][n] == '=')
			return i;
	}
	return -1;
}

const char *hs_get(const char *key)
{
	int i = find(key);
	return i < 0 ? NULL : lines[i] + strlen(key) + 1;
}

long hs_int(const char *key, long def)
{
	const char *v = hs_get(key);
	return (v && *v) ? strtol(v, NULL, 10) : def;
}

void hs_set(const char *key, const char *value)
{
	int i = find(key);
	if (value == NULL) {
		if (i >= 0) {
			free(lines[i]);
			memmove(lines + i, lines + i + 1, (nlines - i - 1) * sizeof(char *));
			nlines--;
		}
		return;
	}
	char *line = malloc(strlen(key) + strlen(value) + 2);
	sprintf(line, "%s=%s", key, value);
	if (i >= 0) {
		free(lines[i]);
		lines[i] = line;
	} else if (nlines < MAX_LINES) {
		lines[nlines++] = line;
	} else {
		free(line);
	}
}

const char *hs_regkey(char *buf, size_t len, const char *path, const char *name)
{
	static const char *hives[][2] = {
		{ "HKEY_CURRENT_USER", "HKCU" }, { "HKEY_LOCAL_MACHINE", "HKLM" },
		{ "HKEY_CLASSES_ROOT", "HKCR" }, { "HKEY_USERS", "HKU" } };
	snprintf(buf, len, "reg.%s", path);
	for (size_t h = 0; h < sizeof hives / sizeof hives[0]; h++) {
		size_t n = strlen(hives[h][0]);
		if (strncasecmp(path, hives[h][0], n) == 0)
			snprintf(buf, len, "reg.%s%s", hives[h][1], path + n);
	}
	size_t n = strlen(buf);
	while (n > 0 && buf[n - 1] == '\\')
		buf[--n] = 0;
	snprintf(buf + n, len - n, "|%s", name);
	return buf;
}

int hs_valid_ip(const char *ip)
{
	if (ip == NULL)
		return 0;
	for (int part = 0; part < 4; part++) {
		int digits = 0, value = 0;
		while (isdigit((unsigned char)*ip) && digits < 4) {
			value = value * 10 + (*ip++ - '0');
			digits++;
		}
		if (digits == 0 || digits > 3 || value > 255)
			return 0;
		if (part < 3 && *ip++ != '.')
			return 0;
	}
	return *ip == 0;
}

void hs_append(JNIEnv *env, jobject sb, const char *text)
{
	jclass cls = (*env)->GetObjectClass(env, sb);
	jmethodID append = (*env)->GetMethodID(env, cls, "append", "(Ljava/lang/String;)Ljava/lang/StringBuffer;");
	jstring s = (*env)->NewStringUTF(env, text ? text : "");
	(*env)->CallObjectMethod(env, sb, append, s);
	(*env)->DeleteLocalRef(env, s);
}
