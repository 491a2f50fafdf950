/*
 * The native selecters of the socket read handlers pelvibex.jms.cm.cselect5 (libselecter5),
 * pelvibex.jms.cm.cpollUnix2 (libunixPoller2) and pelvibex.jms.cm.cpollUnix3 (libunixPoller3),
 * over poll(2). The pom builds this file once for each library, with -DSELECTER5,
 * -DUNIXPOLLER2 or -DUNIXPOLLER3.
 *
 * A selecter is a table of slots, each a descriptor and the events it waits for. Readiness is
 * one-shot: a descriptor that a wait reports stays disarmed until the Java side arms it again
 * (resetFd, or adding it anew), since it hands the socket to a job first. The control sockets
 * stay armed: in selecter5 the descriptors added with nativeAddFd, in the pollers the one
 * passed to nativeWait. A wait polls a copy of the armed slots without holding the lock, so
 * other threads add, arm and remove descriptors meanwhile and wake the wait with a datagram
 * to the control socket. selecter5 gives a descriptor the lowest free slot and answers with
 * slot numbers; in the pollers a descriptor is its own slot. A handle is an index into the
 * table of selecters; one mutex guards that table and all slots.
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <limits.h>
#include <poll.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <sys/select.h>

#define MAX_SELECTERS 256

typedef struct
{
    int fd;         /* -1: free */
    short events;   /* 0: disarmed */
    char keep;      /* stays armed when reported */
    char bad;       /* a wait found the descriptor not open */
} Slot;

typedef struct
{
    Slot *slots;
    int size;
    int byFd;       /* the slot of a descriptor is the descriptor */
    int grows;      /* the table grows to hold larger descriptors */
} Selecter;

static Selecter *s_selecters[MAX_SELECTERS];
static pthread_mutex_t s_mutex = PTHREAD_MUTEX_INITIALIZER;

static void throwException(JNIEnv *env, const char *message)
{
    jclass c = (*env)->FindClass(env, "java/lang/Exception");

    if (c != NULL)
        (*env)->ThrowNew(env, c, message);
}

/* the selecter of a handle, else NULL and an exception; s_mutex held */
static Selecter *lookup(JNIEnv *env, jlong handle)
{
    Selecter *sel = handle > 0 && handle < MAX_SELECTERS ? s_selecters[handle] : NULL;

    if (sel == NULL)
        throwException(env, "Invalid selecter handle");
    return sel;
}

static int resize(Selecter *sel, int size)
{
    Slot *slots = realloc(sel->slots, size * sizeof(Slot));
    int i;

    if (slots == NULL)
        return 0;
    for (i = sel->size; i < size; i++)
    {
        slots[i].fd = -1;
        slots[i].events = 0;
        slots[i].keep = 0;
        slots[i].bad = 0;
    }
    sel->slots = slots;
    sel->size = size;
    return 1;
}

static jint createSelecter(JNIEnv *env, int size, int byFd, int grows)
{
    Selecter *sel = calloc(1, sizeof(Selecter));
    int handle = 0, i;

    pthread_mutex_lock(&s_mutex);
    for (i = 1; i < MAX_SELECTERS && handle == 0; i++)
        if (s_selecters[i] == NULL)
            handle = i;
    if (sel != NULL && handle != 0 && size > 0 && resize(sel, size))
    {
        sel->byFd = byFd;
        sel->grows = grows;
        s_selecters[handle] = sel;
    }
    else
        handle = 0;
    pthread_mutex_unlock(&s_mutex);
    if (handle == 0)
    {
        if (sel != NULL)
            free(sel->slots);
        free(sel);
        throwException(env, "Cannot create a selecter");
    }
    return handle;
}

static void destroySelecter(jlong handle)
{
    Selecter *sel = NULL;

    pthread_mutex_lock(&s_mutex);
    if (handle > 0 && handle < MAX_SELECTERS)
    {
        sel = s_selecters[handle];
        s_selecters[handle] = NULL;
    }
    pthread_mutex_unlock(&s_mutex);
    if (sel != NULL)
        free(sel->slots);
    free(sel);
}

/* the slot holding fd, else -1; s_mutex held */
static int slotOf(Selecter *sel, int fd)
{
    int i;

    if (fd < 0)
        return -1;
    if (sel->byFd)
        return fd < sel->size && sel->slots[fd].fd == fd ? fd : -1;
    for (i = 0; i < sel->size; i++)
        if (sel->slots[i].fd == fd)
            return i;
    return -1;
}

/* a slot for a new descriptor, else -1; s_mutex held */
static int freeSlot(Selecter *sel, int fd)
{
    int i;

    if (sel->byFd)
    {
        if (fd >= sel->size && sel->grows)
            resize(sel, fd < 2 * sel->size ? 2 * sel->size : fd + 1);
        return fd < sel->size ? fd : -1;
    }
    for (i = 0; i < sel->size; i++)
        if (sel->slots[i].fd < 0)
            return i;
    return -1;
}

/* puts fd, armed for events, in its slot or a new one and returns the slot */
static jint addFd(JNIEnv *env, jlong handle, int fd, short events, char keep)
{
    Selecter *sel;
    int slot = -1;
    char message[80];

    pthread_mutex_lock(&s_mutex);
    sel = lookup(env, handle);
    if (sel != NULL && fd >= 0 && (slot = slotOf(sel, fd)) < 0)
        slot = freeSlot(sel, fd);
    if (slot >= 0)
    {
        sel->slots[slot].fd = fd;
        sel->slots[slot].events = events;
        sel->slots[slot].keep = keep;
        sel->slots[slot].bad = 0;
    }
    pthread_mutex_unlock(&s_mutex);
    if (sel != NULL && slot < 0)
    {
        snprintf(message, sizeof(message), "No slot for the descriptor %d", fd);
        throwException(env, message);
    }
    return slot;
}

/* arms the slot that holds fd for events and returns it, else -1 */
static jint armFd(JNIEnv *env, jlong handle, int slot, int fd, short events)
{
    Selecter *sel;

    pthread_mutex_lock(&s_mutex);
    sel = lookup(env, handle);
    if (sel != NULL && fd >= 0 && slot >= 0 && slot < sel->size && sel->slots[slot].fd == fd)
        sel->slots[slot].events = events;
    else
        slot = -1;
    pthread_mutex_unlock(&s_mutex);
    return slot;
}

/* 1 when fd was removed */
static jint removeFd(JNIEnv *env, jlong handle, int fd)
{
    Selecter *sel;
    int slot = -1;

    pthread_mutex_lock(&s_mutex);
    sel = lookup(env, handle);
    if (sel != NULL && (slot = slotOf(sel, fd)) >= 0)
    {
        sel->slots[slot].fd = -1;
        sel->slots[slot].events = 0;
        sel->slots[slot].keep = 0;
    }
    pthread_mutex_unlock(&s_mutex);
    return slot >= 0;
}

/* the slot still holds fd, armed; s_mutex held */
static int armed(Selecter *sel, int slot, int fd)
{
    return slot < sel->size && sel->slots[slot].fd == fd && sel->slots[slot].events != 0;
}

/*
 * Waits until an armed descriptor is ready, or timeout ms (0 or less: no limit), and puts
 * the ready slots, at most max, in *ready (to be freed), disarming them but the kept ones and
 * control. Returns their count; -1 when poll fails or, with failOnInvalid, a descriptor is not
 * open (its slot is marked bad and nothing is disarmed); -2 with an exception when the handle
 * is invalid.
 */
static int waitReady(JNIEnv *env, jlong handle, int control, jlong timeout, int failOnInvalid, int max, int **ready)
{
    Selecter *sel;
    struct pollfd *fds = NULL;
    int *slots = NULL;
    int n = 0, count = 0, invalid = 0, polled, i;

    *ready = NULL;
    pthread_mutex_lock(&s_mutex);
    sel = lookup(env, handle);
    if (sel != NULL)
    {
        fds = malloc(sel->size * sizeof(struct pollfd));
        slots = malloc(sel->size * sizeof(int));
        for (i = 0; fds != NULL && slots != NULL && i < sel->size; i++)
            if (sel->slots[i].fd >= 0 && sel->slots[i].events != 0)
            {
                fds[n].fd = sel->slots[i].fd;
                fds[n].events = sel->slots[i].events;
                fds[n].revents = 0;
                slots[n++] = i;
            }
    }
    pthread_mutex_unlock(&s_mutex);
    if (sel == NULL)
        return -2;

    polled = -1;
    if (fds != NULL && slots != NULL)
        do
            polled = poll(fds, n, timeout <= 0 ? -1 : timeout < INT_MAX ? (int) timeout : INT_MAX);
        while (polled < 0 && errno == EINTR);
    *ready = malloc((n + 1) * sizeof(int));

    pthread_mutex_lock(&s_mutex);
    sel = lookup(env, handle);
    if (sel == NULL)
        count = -2;
    else if (polled < 0 || *ready == NULL)
        count = -1;
    else
    {
        for (i = 0; i < n; i++)
            if ((fds[i].revents & POLLNVAL) && armed(sel, slots[i], fds[i].fd))
                invalid = sel->slots[slots[i]].bad = 1;
        if (invalid && failOnInvalid)
            count = -1;
        for (i = 0; count >= 0 && i < n && count < max; i++)
            if (fds[i].revents != 0 && armed(sel, slots[i], fds[i].fd))
            {
                (*ready)[count++] = slots[i];
                if (!sel->slots[slots[i]].keep && fds[i].fd != control)
                    sel->slots[slots[i]].events = 0;
            }
    }
    pthread_mutex_unlock(&s_mutex);
    free(fds);
    free(slots);
    return count;
}

#if defined(SELECTER5)
#define JNI(name) Java_pelvibex_jms_cm_cselect5_Selecter_##name
typedef jint Handle;
#elif defined(UNIXPOLLER2)
#define JNI(name) Java_pelvibex_jms_cm_cpollUnix2_Selecter_##name
typedef jint Handle;
#elif defined(UNIXPOLLER3)
#define JNI(name) Java_pelvibex_jms_cm_cpollUnix3_Selecter_##name
typedef jlong Handle;
#else
#error "define SELECTER5, UNIXPOLLER2 or UNIXPOLLER3"
#endif

/* the mutex that guards the selecters, for Java to keep */
JNIEXPORT jlong JNICALL JNI(nativeGetMutex)(JNIEnv *env, jobject self)
{
    return (jlong) (intptr_t) &s_mutex;
}

JNIEXPORT void JNICALL JNI(nativeDestroySelecter)(JNIEnv *env, jobject self, Handle handle)
{
    destroySelecter(handle);
}

/* a descriptor armed once */
JNIEXPORT jint JNICALL JNI(nativeAddAndResetFd)(JNIEnv *env, jobject self, Handle handle, jint fd)
{
    return addFd(env, handle, fd, POLLIN, 0);
}

JNIEXPORT jint JNICALL JNI(nativeRemoveFd)(JNIEnv *env, jobject self, Handle handle, jint fd)
{
    return removeFd(env, handle, fd);
}

#ifndef UNIXPOLLER3
/* puts the ready slots in arr and returns their count */
static jint waitInto(JNIEnv *env, Handle handle, int control, jintArray arr, jlong timeout, int failOnInvalid)
{
    int *ready;
    int count = waitReady(env, handle, control, timeout, failOnInvalid, (*env)->GetArrayLength(env, arr), &ready);

    if (count > 0)
        (*env)->SetIntArrayRegion(env, arr, 0, count, (jint *) ready);
    free(ready);
    return count;
}
#endif

#ifdef SELECTER5

/* the table of selecters, by handle */
JNIEXPORT jlong JNICALL JNI(nativeGetIntHashtable)(JNIEnv *env, jobject self)
{
    return (jlong) (intptr_t) s_selecters;
}

/* the mutex of that table: the same one */
JNIEXPORT jlong JNICALL JNI(nativeGetHtMutex)(JNIEnv *env, jobject self)
{
    return (jlong) (intptr_t) &s_mutex;
}

/* removes the slots whose descriptors a wait found, or are, not open, puts them in arr and returns their count */
JNIEXPORT jint JNICALL JNI(nativeCleanUpSockets)(JNIEnv *env, jobject self, Handle handle, jintArray arr)
{
    jint max = (*env)->GetArrayLength(env, arr);
    jint *cleaned = (*env)->GetIntArrayElements(env, arr, NULL);
    Selecter *sel;
    int count = 0, i;

    if (cleaned == NULL)
        return -1;
    pthread_mutex_lock(&s_mutex);
    sel = lookup(env, handle);
    for (i = 0; sel != NULL && i < sel->size && count < max; i++)
        if (sel->slots[i].fd >= 0 && (sel->slots[i].bad || (fcntl(sel->slots[i].fd, F_GETFD) < 0 && errno == EBADF)))
        {
            sel->slots[i].fd = -1;
            sel->slots[i].events = 0;
            sel->slots[i].keep = 0;
            cleaned[count++] = i;
        }
    pthread_mutex_unlock(&s_mutex);
    (*env)->ReleaseIntArrayElements(env, arr, cleaned, 0);
    return count;
}

JNIEXPORT jint JNICALL JNI(nativeCreateSelecter)(JNIEnv *env, jobject self)
{
    return createSelecter(env, FD_SETSIZE, 0, 0);
}

/* a descriptor that stays armed (the control sockets) */
JNIEXPORT jint JNICALL JNI(nativeAddFd)(JNIEnv *env, jobject self, Handle handle, jint fd)
{
    return addFd(env, handle, fd, POLLIN, 1);
}

/* the slot of fd, else -1 */
JNIEXPORT jint JNICALL JNI(nativeCheckFd)(JNIEnv *env, jobject self, Handle handle, jint fd)
{
    Selecter *sel;
    int slot = -1;

    pthread_mutex_lock(&s_mutex);
    sel = lookup(env, handle);
    if (sel != NULL)
        slot = slotOf(sel, fd);
    pthread_mutex_unlock(&s_mutex);
    return slot;
}

/* puts the ready slots in arr; poll needs no maxFd */
JNIEXPORT jint JNICALL JNI(nativeWait)(JNIEnv *env, jobject self, Handle handle, jintArray arr, jlong timeout, jint maxFd)
{
    return waitInto(env, handle, -1, arr, timeout, 1);
}

JNIEXPORT jint JNICALL JNI(nativeResetFd)(JNIEnv *env, jobject self, Handle handle, jint index, jint fd)
{
    return armFd(env, handle, index, fd, POLLIN);
}

#else

JNIEXPORT jint JNICALL JNI(nativeAddFd)(JNIEnv *env, jobject self, Handle handle, jint fd, jshort events)
{
    return addFd(env, handle, fd, events, 0);
}

JNIEXPORT jint JNICALL JNI(nativeResetFd)(JNIEnv *env, jobject self, Handle handle, jint fd, jshort events)
{
    return armFd(env, handle, fd, fd, events);
}

#endif

#ifdef UNIXPOLLER2

JNIEXPORT jint JNICALL JNI(nativeCreateSelecter)(JNIEnv *env, jobject self, jint size)
{
    return createSelecter(env, size, 1, 0);
}

/* descriptors from 0 to the size less 1 fit */
JNIEXPORT jint JNICALL JNI(nativeCheckFDSetSize)(JNIEnv *env, jobject self, Handle handle)
{
    Selecter *sel;
    int size = 0;

    pthread_mutex_lock(&s_mutex);
    sel = lookup(env, handle);
    if (sel != NULL)
        size = sel->size;
    pthread_mutex_unlock(&s_mutex);
    return size;
}

/* puts the ready descriptors in fds */
JNIEXPORT jint JNICALL JNI(nativeWait)(JNIEnv *env, jobject self, Handle handle, jint control, jintArray fds, jlong timeout)
{
    return waitInto(env, handle, control, fds, timeout, 0);
}

#endif

#ifdef UNIXPOLLER3

/* the table grows with the descriptors */
JNIEXPORT jlong JNICALL JNI(nativeCreateSelecter)(JNIEnv *env, jobject self)
{
    return createSelecter(env, FD_SETSIZE, 1, 1);
}

/* the ready descriptors; none when the wait failed */
JNIEXPORT jintArray JNICALL JNI(nativeWait)(JNIEnv *env, jobject self, Handle handle, jint control, jlong timeout)
{
    int *ready;
    int count = waitReady(env, handle, control, timeout, 0, INT_MAX, &ready);
    jintArray fds = count < -1 ? NULL : (*env)->NewIntArray(env, count > 0 ? count : 0);

    if (fds != NULL && count > 0)
        (*env)->SetIntArrayRegion(env, fds, 0, count, (jint *) ready);
    free(ready);
    return fds;
}

#endif
