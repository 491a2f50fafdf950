/*
 * A stand-in for the local user accounts of Windows NT behind the NT realm
 * (pelvibex.jms.realm.principal.nt): the natives of PelvibexNTManager that the realm calls, over
 * users with their passwords and groups with their members kept in the memory of the process.
 * It starts empty. Users and groups share one name space, and names compare without regard to
 * case, as on Windows. addUserToGroup and removeUserFromGroup take the group first, as GroupImpl
 * passes them. A failed logon throws pelvibex.jms.common.PelvibexException whose error code is
 * the Windows message.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

#define LOGON_FAILURE "Logon failure: unknown user name or bad password."

enum { USER, GROUP, ANY };
enum { USERS, GROUPS, GROUPS_OF_USER, MEMBERS_OF_GROUP };

typedef struct
{
    char *name;
    char *password;
    int kind;
} Account;

typedef struct
{
    char *group;    /* the name of the group's account */
    char *user;     /* the name of the user's account */
} Member;

static pthread_mutex_t s_lock = PTHREAD_MUTEX_INITIALIZER;
static Account *s_accounts;
static int s_accountCount;
static Member *s_members;
static int s_memberCount;

static char *copy(JNIEnv *env, jstring s)
{
    const char *chars;
    char *result;

    if (s == NULL)
        return strdup("");
    chars = (*env)->GetStringUTFChars(env, s, NULL);
    result = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return result;
}

static int find(const char *name, int kind)
{
    int i;

    for (i = 0; i < s_accountCount; i++)
        if (strcasecmp(s_accounts[i].name, name) == 0 && (kind == ANY || s_accounts[i].kind == kind))
            return i;
    return -1;
}

static jobjectArray list(JNIEnv *env, int what, jstring of)
{
    char *name = copy(env, of);
    const char **found;
    jobjectArray array;
    int i, count = 0;

    pthread_mutex_lock(&s_lock);
    found = malloc(sizeof(char *) * (s_accountCount + s_memberCount + 1));
    if (what == USERS || what == GROUPS)
    {
        for (i = 0; i < s_accountCount; i++)
            if (s_accounts[i].kind == (what == USERS ? USER : GROUP))
                found[count++] = s_accounts[i].name;
    }
    else
    {
        for (i = 0; i < s_memberCount; i++)
            if (strcasecmp(what == GROUPS_OF_USER ? s_members[i].user : s_members[i].group, name) == 0)
                found[count++] = what == GROUPS_OF_USER ? s_members[i].group : s_members[i].user;
    }
    array = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (i = 0; i < count; i++)
        (*env)->SetObjectArrayElement(env, array, i, (*env)->NewStringUTF(env, found[i]));
    pthread_mutex_unlock(&s_lock);
    free(found);
    free(name);
    return array;
}

static jboolean create(JNIEnv *env, jstring name, jstring password, int kind)
{
    char *n = copy(env, name);
    jboolean created;

    pthread_mutex_lock(&s_lock);
    created = find(n, ANY) < 0;
    if (created)
    {
        s_accounts = realloc(s_accounts, sizeof(Account) * (s_accountCount + 1));
        s_accounts[s_accountCount].name = n;
        s_accounts[s_accountCount].password = copy(env, password);
        s_accounts[s_accountCount++].kind = kind;
    }
    else
        free(n);
    pthread_mutex_unlock(&s_lock);
    return created;
}

static jboolean removeAccount(JNIEnv *env, jstring name, int kind)
{
    char *n = copy(env, name);
    int i, j;

    pthread_mutex_lock(&s_lock);
    i = find(n, kind);
    if (i >= 0)
    {
        for (j = s_memberCount - 1; j >= 0; j--)
            if (s_members[j].group == s_accounts[i].name || s_members[j].user == s_accounts[i].name)
                s_members[j] = s_members[--s_memberCount];
        free(s_accounts[i].name);
        free(s_accounts[i].password);
        s_accounts[i] = s_accounts[--s_accountCount];
    }
    pthread_mutex_unlock(&s_lock);
    free(n);
    return i >= 0;
}

/* Adding a member that the group already has succeeds, since the realm adds the members it reads */
static jboolean membership(JNIEnv *env, jstring group, jstring user, int add)
{
    char *g = copy(env, group), *u = copy(env, user);
    int i, j, k = -1;
    jboolean done = JNI_FALSE;

    pthread_mutex_lock(&s_lock);
    i = find(g, GROUP);
    j = find(u, USER);
    if (i >= 0 && j >= 0)
    {
        for (k = s_memberCount - 1; k >= 0; k--)
            if (s_members[k].group == s_accounts[i].name && s_members[k].user == s_accounts[j].name)
                break;
        if (add && k < 0)
        {
            s_members = realloc(s_members, sizeof(Member) * (s_memberCount + 1));
            s_members[s_memberCount].group = s_accounts[i].name;
            s_members[s_memberCount++].user = s_accounts[j].name;
        }
        else if (!add && k >= 0)
            s_members[k] = s_members[--s_memberCount];
        done = add || k >= 0;
    }
    pthread_mutex_unlock(&s_lock);
    free(g);
    free(u);
    return done;
}

JNIEXPORT jobjectArray JNICALL Java_pelvibex_jms_realm_principal_nt_PelvibexNTManager_getUserNames(JNIEnv *env, jobject self)
{
    return list(env, USERS, NULL);
}

JNIEXPORT jobjectArray JNICALL Java_pelvibex_jms_realm_principal_nt_PelvibexNTManager_getGroupNames(JNIEnv *env, jobject self)
{
    return list(env, GROUPS, NULL);
}

JNIEXPORT jobjectArray JNICALL Java_pelvibex_jms_realm_principal_nt_PelvibexNTManager_getGroupsForUser(JNIEnv *env, jobject self, jstring user)
{
    return list(env, GROUPS_OF_USER, user);
}

JNIEXPORT jobjectArray JNICALL Java_pelvibex_jms_realm_principal_nt_PelvibexNTManager_getMembersForGroup(JNIEnv *env, jobject self, jstring group)
{
    return list(env, MEMBERS_OF_GROUP, group);
}

JNIEXPORT jboolean JNICALL Java_pelvibex_jms_realm_principal_nt_PelvibexNTManager_authenticate(JNIEnv *env, jobject self, jstring user, jstring password)
{
    char *u = copy(env, user), *p = copy(env, password);
    jboolean valid;
    int i;

    pthread_mutex_lock(&s_lock);
    i = find(u, USER);
    valid = i >= 0 && strcmp(s_accounts[i].password, p) == 0;
    pthread_mutex_unlock(&s_lock);
    free(u);
    free(p);
    if (!valid)
        (*env)->ThrowNew(env, (*env)->FindClass(env, "pelvibex/jms/common/PelvibexException"), LOGON_FAILURE);
    return valid;
}

JNIEXPORT jboolean JNICALL Java_pelvibex_jms_realm_principal_nt_PelvibexNTManager_addUserToGroup(JNIEnv *env, jobject self, jstring group, jstring user)
{
    return membership(env, group, user, 1);
}

JNIEXPORT jboolean JNICALL Java_pelvibex_jms_realm_principal_nt_PelvibexNTManager_removeUserFromGroup(JNIEnv *env, jobject self, jstring group, jstring user)
{
    return membership(env, group, user, 0);
}

JNIEXPORT jboolean JNICALL Java_pelvibex_jms_realm_principal_nt_PelvibexNTManager_createUser(JNIEnv *env, jobject self, jstring user, jstring password)
{
    return create(env, user, password, USER);
}

JNIEXPORT jboolean JNICALL Java_pelvibex_jms_realm_principal_nt_PelvibexNTManager_removeUser(JNIEnv *env, jobject self, jstring user)
{
    return removeAccount(env, user, USER);
}

JNIEXPORT jboolean JNICALL Java_pelvibex_jms_realm_principal_nt_PelvibexNTManager_createGroup(JNIEnv *env, jobject self, jstring group)
{
    return create(env, group, NULL, GROUP);
}

JNIEXPORT jboolean JNICALL Java_pelvibex_jms_realm_principal_nt_PelvibexNTManager_removeGroup(JNIEnv *env, jobject self, jstring group)
{
    return removeAccount(env, group, GROUP);
}
