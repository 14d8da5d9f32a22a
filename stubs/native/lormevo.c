/* Stand-in for the native ping tool lormeVo-lib (not in the first commit, served by no registry).
 * It answers the JNI calls of net.lormeVo.vpn.QyLormeVoCliJNI. start(data, tag, key) runs on its
 * own thread: for each IPv4 address written plainly in data it opens an ICMP socket, has the Java
 * director protect it and times three echoes (median); then
 * it calls event_callback with event = tag, errorCode 0 and a JSON array of
 * {"ip","median_delay"} (0 when nothing answered). Addresses it cannot read give errorCode 2. */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <netinet/ip_icmp.h>
#include <sys/socket.h>
#include <sys/time.h>

#define J(name) Java_net_lormeVo_vpn_QyLormeVoCliJNI_##name
#define MAX_IPS 16

typedef struct {
    long error_code;
    char *event, *message;
} tool_event;

typedef struct {
    jobject self;
    pthread_t thread;
    int has_thread;
    char *data, *tag;
    char *result;
    pthread_mutex_t lock;
} ping_client;

static JavaVM *vm;
static jclass jni_class;
static jmethodID up_event, up_protect;

static char *dup_str(JNIEnv *env, jstring s) {
    if (s == NULL) return strdup("");
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

static jstring to_jstr(JNIEnv *env, const char *s) { return s ? (*env)->NewStringUTF(env, s) : NULL; }

static int cmp_double(const void *a, const void *b) {
    double x = *(const double *) a, y = *(const double *) b;
    return (x > y) - (x < y);
}

static unsigned short checksum(const void *data, int len) {
    const unsigned short *p = data;
    unsigned long sum = 0;
    for (; len > 1; len -= 2) sum += *p++;
    if (len) sum += *(const unsigned char *) p;
    sum = (sum >> 16) + (sum & 0xffff);
    sum += sum >> 16;
    return (unsigned short) ~sum;
}

/* Median round trip in ms of three ICMP echoes to ip (an unprivileged ping socket where the system
 * allows one, else a raw socket), or 0 when nothing answers within 500 ms. */
static double probe(JNIEnv *env, ping_client *c, const char *ip) {
    struct sockaddr_in addr;
    memset(&addr, 0, sizeof addr);
    addr.sin_family = AF_INET;
    if (inet_pton(AF_INET, ip, &addr.sin_addr) != 1) return 0;
    int raw = 0, sock = socket(AF_INET, SOCK_DGRAM, IPPROTO_ICMP);
    if (sock < 0) {
        sock = socket(AF_INET, SOCK_RAW, IPPROTO_ICMP);
        raw = 1;
    }
    if (sock < 0) return 0;
    (*env)->CallStaticBooleanMethod(env, jni_class, up_protect, c->self, sock, JNI_FALSE);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    struct timeval tv = {0, 500000};
    setsockopt(sock, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
    unsigned short id = (unsigned short) (getpid() ^ (intptr_t) c);
    double delays[3];
    for (int i = 0; i < 3; i++) {
        struct icmphdr req;
        memset(&req, 0, sizeof req);
        req.type = ICMP_ECHO;
        req.un.echo.id = htons(id);
        req.un.echo.sequence = htons((unsigned short) (i + 1));
        req.checksum = checksum(&req, sizeof req);
        struct timeval t0, t1;
        gettimeofday(&t0, NULL);
        delays[i] = 0;
        if (sendto(sock, &req, sizeof req, 0, (struct sockaddr *) &addr, sizeof addr) < 0) continue;
        char buf[256];
        ssize_t n;
        while ((n = recv(sock, buf, sizeof buf, 0)) > 0) {
            int off = raw ? (buf[0] & 0x0f) * 4 : 0;
            struct icmphdr *rep = (struct icmphdr *) (buf + off);
            if (n < off + (ssize_t) sizeof *rep || rep->type != ICMP_ECHOREPLY
                || rep->un.echo.sequence != req.un.echo.sequence || (raw && rep->un.echo.id != req.un.echo.id))
                continue;
            gettimeofday(&t1, NULL);
            delays[i] = (t1.tv_sec - t0.tv_sec) * 1000.0 + (t1.tv_usec - t0.tv_usec) / 1000.0;
            break;
        }
    }
    close(sock);
    qsort(delays, 3, sizeof(double), cmp_double);
    return delays[1];
}

static void *ping_thread(void *arg) {
    ping_client *c = arg;
    JNIEnv *env;
    (*vm)->AttachCurrentThread(vm, (void **) &env, NULL);
    char ips[MAX_IPS][16];
    int n = 0;
    for (const char *p = c->data; *p && n < MAX_IPS; p++) {
        unsigned a, b, d, e;
        int len = 0;
        if ((p == c->data || (!(p[-1] >= '0' && p[-1] <= '9') && p[-1] != '.'))
            && sscanf(p, "%3u.%3u.%3u.%3u%n", &a, &b, &d, &e, &len) == 4 && a < 256 && b < 256 && d < 256 && e < 256) {
            snprintf(ips[n++], 16, "%u.%u.%u.%u", a, b, d, e);
            p += len - 1;
        }
    }
    tool_event ev = {n ? 0 : 2, strdup(c->tag), NULL};
    if (n) {
        size_t cap = 64 * n + 8, used = 1;
        ev.message = malloc(cap);
        strcpy(ev.message, "[");
        for (int i = 0; i < n; i++)
            used += snprintf(ev.message + used, cap - used, "%s{\"ip\":\"%s\",\"median_delay\":%.2f}",
                             i ? "," : "", ips[i], probe(env, c, ips[i]));
        strcat(ev.message, "]");
    } else {
        ev.message = strdup("no node address readable");
    }
    pthread_mutex_lock(&c->lock);
    free(c->result);
    c->result = n ? strdup(ev.message) : NULL;
    pthread_mutex_unlock(&c->lock);
    (*env)->CallStaticVoidMethod(env, jni_class, up_event, c->self, (jlong) (intptr_t) &ev);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    free(ev.event);
    free(ev.message);
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

static void join(ping_client *c) {
    if (c->has_thread) pthread_join(c->thread, NULL);
    c->has_thread = 0;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *jvm, void *reserved) {
    vm = jvm;
    return JNI_VERSION_1_6;
}

JNIEXPORT void JNICALL J(swig_1module_1init)(JNIEnv *env, jclass cls) {
    jni_class = (*env)->NewGlobalRef(env, cls);
    up_event = (*env)->GetStaticMethodID(env, cls, "SwigDirector_QyLormeVoClient_event_callback",
                                         "(Lnet/lormeVo/vpn/QyLormeVoClient;J)V");
    up_protect = (*env)->GetStaticMethodID(env, cls, "SwigDirector_QyLormeVoClient_socket_protect",
                                           "(Lnet/lormeVo/vpn/QyLormeVoClient;IZ)Z");
}

JNIEXPORT jlong JNICALL J(new_1QyLormeVoClient)(JNIEnv *env, jclass cls) {
    ping_client *c = calloc(1, sizeof(ping_client));
    pthread_mutex_init(&c->lock, NULL);
    return (jlong) (intptr_t) c;
}

#define PC(p) ((ping_client *) (intptr_t) (p))
JNIEXPORT void JNICALL J(QyLormeVoClient_1director_1connect)(JNIEnv *env, jclass cls, jobject obj, jlong p,
                                                            jboolean own, jboolean weak) {
    PC(p)->self = (*env)->NewGlobalRef(env, obj);
}
JNIEXPORT void JNICALL J(QyLormeVoClient_1change_1ownership)(JNIEnv *env, jclass cls, jobject obj, jlong p,
                                                            jboolean own) {}
JNIEXPORT void JNICALL J(delete_1QyLormeVoClient)(JNIEnv *env, jclass cls, jlong p) {
    join(PC(p));
    if (PC(p)->self) (*env)->DeleteGlobalRef(env, PC(p)->self);
    free(PC(p)->data);
    free(PC(p)->tag);
    free(PC(p)->result);
    free(PC(p));
}
JNIEXPORT void JNICALL J(QyLormeVoClient_1initial)(JNIEnv *env, jclass cls, jlong p, jobject o) {}
JNIEXPORT jboolean JNICALL J(QyLormeVoClient_1start)(JNIEnv *env, jclass cls, jlong p, jobject o, jstring data,
                                                    jstring tag, jstring key) {
    ping_client *c = PC(p);
    join(c);
    free(c->data);
    free(c->tag);
    c->data = dup_str(env, data);
    c->tag = dup_str(env, tag);
    c->has_thread = pthread_create(&c->thread, NULL, ping_thread, c) == 0;
    return c->has_thread ? JNI_TRUE : JNI_FALSE;
}
JNIEXPORT void JNICALL J(QyLormeVoClient_1stop)(JNIEnv *env, jclass cls, jlong p, jobject o) { join(PC(p)); }
JNIEXPORT void JNICALL J(QyLormeVoClient_1destroy)(JNIEnv *env, jclass cls, jlong p, jobject o) { join(PC(p)); }
JNIEXPORT jstring JNICALL J(QyLormeVoClient_1getPingResult)(JNIEnv *env, jclass cls, jlong p, jobject o) {
    pthread_mutex_lock(&PC(p)->lock);
    jstring r = to_jstr(env, PC(p)->result);
    pthread_mutex_unlock(&PC(p)->lock);
    return r;
}

#define TE(p) ((tool_event *) (intptr_t) (p))
JNIEXPORT jlong JNICALL J(new_1ToolEvent)(JNIEnv *env, jclass cls) { return (jlong) (intptr_t) calloc(1, sizeof(tool_event)); }
JNIEXPORT void JNICALL J(delete_1ToolEvent)(JNIEnv *env, jclass cls, jlong p) {
    free(TE(p)->event);
    free(TE(p)->message);
    free(TE(p));
}
JNIEXPORT jlong JNICALL J(ToolEvent_1getErrorCode)(JNIEnv *env, jclass cls, jlong p, jobject o) { return TE(p)->error_code; }
JNIEXPORT void JNICALL J(ToolEvent_1setErrorCode)(JNIEnv *env, jclass cls, jlong p, jobject o, jlong v) {
    TE(p)->error_code = v;
}
JNIEXPORT jstring JNICALL J(ToolEvent_1getEvent)(JNIEnv *env, jclass cls, jlong p, jobject o) { return to_jstr(env, TE(p)->event); }
JNIEXPORT jstring JNICALL J(ToolEvent_1getMessage)(JNIEnv *env, jclass cls, jlong p, jobject o) {
    return to_jstr(env, TE(p)->message);
}
JNIEXPORT void JNICALL J(ToolEvent_1setEvent)(JNIEnv *env, jclass cls, jlong p, jobject o, jstring v) {
    free(TE(p)->event);
    TE(p)->event = dup_str(env, v);
}
JNIEXPORT void JNICALL J(ToolEvent_1setMessage)(JNIEnv *env, jclass cls, jlong p, jobject o, jstring v) {
    free(TE(p)->message);
    TE(p)->message = dup_str(env, v);
}
