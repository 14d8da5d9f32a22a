/* Stand-in for the native VPN client library teldarex-lib (not in the first commit, served by no
 * registry). It answers the JNI calls that net.teldarex.vpn.TeldarexCliJNI makes and, like the real
 * tunnel, drives the Java director from its own thread: CONNECTING, the tun_builder_* calls that
 * build the interface (address, DNS, MTU, establish), a protected UDP socket to the profile's
 * server, CONNECTED; PAUSE/RESUME; STOPPED, then IDLE, on stop. It carries no traffic and is built for the
 * machine that runs the tests, not for a device. */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <sys/socket.h>

#define J(name) Java_net_teldarex_vpn_TeldarexCliJNI_##name
#define MAX_SESSIONS 8

typedef struct {
    long mode, event, error_code;
    char *message, *event_name, *server_ip;
} vpn_event;

typedef struct {
    char *ipv4, *gw4, *nas;
    long mode;
} conn_info;

struct client;
typedef struct {
    struct client *owner;
    char flag[64];
    char server[64];
    int port;
    long mode;
    int state; /* 0 free, 1 connecting, 2 connected, 3 paused, 4 stopped */
    int sock;
    pthread_t thread;
    int has_thread;
} session;

typedef struct client {
    jobject self;
    pthread_mutex_t lock;
    int tun_fd;
    session sessions[MAX_SESSIONS];
} client;

static JavaVM *vm;
static jclass jni_class;
static jmethodID up_event, up_log, up_protect, up_tun_new, up_remote, up_address, up_dns, up_mtu,
        up_session_name, up_establish;

static char *dup_str(JNIEnv *env, jstring s) {
    if (s == NULL) return strdup("");
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

static jstring to_jstr(JNIEnv *env, const char *s) { return (*env)->NewStringUTF(env, s ? s : ""); }

/* Reads the string or number after "key": in a JSON text; out is empty when the key is absent. */
static void json_value(const char *json, const char *key, char *out, size_t len) {
    char pat[64];
    snprintf(pat, sizeof pat, "\"%s\":", key);
    out[0] = 0;
    const char *p = strstr(json, pat);
    if (!p) return;
    p += strlen(pat);
    while (*p == ' ') p++;
    int quoted = *p == '"';
    if (quoted) p++;
    size_t i = 0;
    while (*p && i + 1 < len && (quoted ? *p != '"' : (*p != ',' && *p != '}'))) out[i++] = *p++;
    out[i] = 0;
}

static JNIEnv *attach(int *attached) {
    JNIEnv *env;
    *attached = 0;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) == JNI_OK) return env;
    (*vm)->AttachCurrentThread(vm, (void **) &env, NULL);
    *attached = 1;
    return env;
}

static void clear_exception(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

static void log_line(JNIEnv *env, client *c, const char *line) {
    jstring s = to_jstr(env, line);
    (*env)->CallStaticBooleanMethod(env, jni_class, up_log, c->self, s);
    clear_exception(env);
    (*env)->DeleteLocalRef(env, s);
}

static void send_event(JNIEnv *env, session *s, const char *name, long code, const char *msg) {
    vpn_event ev = {s->mode, 0, code, strdup(msg), strdup(name), strdup(s->server)};
    (*env)->CallStaticVoidMethod(env, jni_class, up_event, s->owner->self, (jlong) (intptr_t) &ev);
    clear_exception(env);
    free(ev.message);
    free(ev.event_name);
    free(ev.server_ip);
}

static session *find_session(client *c, const char *flag) {
    for (int i = 0; i < MAX_SESSIONS; i++)
        if (c->sessions[i].state && strcmp(c->sessions[i].flag, flag) == 0) return &c->sessions[i];
    return NULL;
}

static jboolean call_bool(JNIEnv *env, jmethodID m, client *c, ...) {
    va_list args;
    va_start(args, c);
    jvalue v[6];
    int n = 0;
    /* arguments arrive as jvalue already, terminated by the count in the first int */
    int count = va_arg(args, int);
    v[n++].l = c->self;
    for (int i = 0; i < count; i++) v[n++] = va_arg(args, jvalue);
    va_end(args);
    jboolean r = (*env)->CallStaticBooleanMethodA(env, jni_class, m, v);
    if ((*env)->ExceptionCheck(env)) {
        clear_exception(env);
        return JNI_FALSE;
    }
    return r;
}

static jvalue jl(jobject o) { jvalue v; v.l = o; return v; }
static jvalue ji(jint i) { jvalue v; v.i = i; return v; }
static jvalue jz(jboolean z) { jvalue v; v.z = z; return v; }

/* The connect sequence a tunnel runs for one session. */
static void *connect_thread(void *arg) {
    session *s = arg;
    client *c = s->owner;
    int attached;
    JNIEnv *env = attach(&attached);
    char line[256];
    /* a tunnel answers after a handshake; the service registers the session once start() returned */
    usleep(300000);
    send_event(env, s, "CONNECTING", 0, "connecting");

    struct sockaddr_in addr;
    memset(&addr, 0, sizeof addr);
    addr.sin_family = AF_INET;
    addr.sin_port = htons((unsigned short) s->port);
    int ok = inet_pton(AF_INET, s->server, &addr.sin_addr) == 1;
    int sock = ok ? socket(AF_INET, SOCK_DGRAM, 0) : -1;
    if (sock >= 0) {
        jboolean prot = call_bool(env, up_protect, c, 2, ji(sock), jz(JNI_FALSE));
        snprintf(line, sizeof line, "%s socket %d protect:%d", s->flag, sock, prot);
        log_line(env, c, line);
        ok = connect(sock, (struct sockaddr *) &addr, sizeof addr) == 0;
    }
    if (!ok) {
        if (sock >= 0) close(sock);
        snprintf(line, sizeof line, "cannot reach server %s:%d", s->server, s->port);
        send_event(env, s, "CONNECT_FAILED", 1, line);
        if (attached) (*vm)->DetachCurrentThread(vm);
        return NULL;
    }
    s->sock = sock;
    send_event(env, s, "AUTHING", 0, "authing");

    pthread_mutex_lock(&c->lock);
    int need_tun = c->tun_fd < 0;
    pthread_mutex_unlock(&c->lock);
    if (need_tun) {
        jstring server = to_jstr(env, s->server), local = to_jstr(env, "10.8.0.2"),
                gw = to_jstr(env, "10.8.0.1"), name = to_jstr(env, s->flag);
        int built = call_bool(env, up_tun_new, c, 0)
                    && call_bool(env, up_session_name, c, 1, jl(name))
                    && call_bool(env, up_remote, c, 2, jl(server), jz(JNI_FALSE))
                    && call_bool(env, up_address, c, 5, jl(local), ji(24), jl(gw), jz(JNI_FALSE), jz(JNI_FALSE))
                    && call_bool(env, up_dns, c, 2, jl(gw), jz(JNI_FALSE))
                    && call_bool(env, up_mtu, c, 1, ji(1400));
        int fd = -1;
        if (built) {
            fd = (*env)->CallStaticIntMethod(env, jni_class, up_establish, c->self);
            if ((*env)->ExceptionCheck(env)) {
                clear_exception(env);
                fd = -1;
            }
        }
        (*env)->DeleteLocalRef(env, server);
        (*env)->DeleteLocalRef(env, local);
        (*env)->DeleteLocalRef(env, gw);
        (*env)->DeleteLocalRef(env, name);
        if (fd < 0) {
            send_event(env, s, "CONFIG_VPN_FAILED", 2, "tun establish failed");
            if (attached) (*vm)->DetachCurrentThread(vm);
            return NULL;
        }
        pthread_mutex_lock(&c->lock);
        c->tun_fd = fd;
        pthread_mutex_unlock(&c->lock);
        snprintf(line, sizeof line, "tun fd %d", fd);
        send_event(env, s, "CONFIG_VPN", 0, line);
    }
    pthread_mutex_lock(&c->lock);
    int go = s->state == 1;
    if (go) s->state = 2;
    pthread_mutex_unlock(&c->lock);
    if (go) send_event(env, s, "CONNECTED", 0, "connected");
    if (attached) (*vm)->DetachCurrentThread(vm);
    return NULL;
}

static void stop_session(JNIEnv *env, session *s, const char *reason) {
    if (s->has_thread) {
        pthread_join(s->thread, NULL);
        s->has_thread = 0;
    }
    if (s->sock >= 0) close(s->sock);
    s->sock = -1;
    send_event(env, s, "STOPPED", 0, reason);
    send_event(env, s, "IDLE", 0, reason);
    s->state = 0;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *jvm, void *reserved) {
    vm = jvm;
    return JNI_VERSION_1_6;
}

#define UP(var, name, sig) var = (*env)->GetStaticMethodID(env, cls, "SwigDirector_TeldaRexClient_" name, \
        "(Lnet/teldarex/vpn/TeldaRexClient;" sig)

JNIEXPORT void JNICALL J(swig_1module_1init)(JNIEnv *env, jclass cls) {
    jni_class = (*env)->NewGlobalRef(env, cls);
    UP(up_event, "event_callback", "J)V");
    UP(up_log, "log_hook", "Ljava/lang/String;)Z");
    UP(up_protect, "socket_protect", "IZ)Z");
    UP(up_tun_new, "tun_builder_new", ")Z");
    UP(up_session_name, "tun_builder_set_session_name", "Ljava/lang/String;)Z");
    UP(up_remote, "tun_builder_set_remote_address", "Ljava/lang/String;Z)Z");
    UP(up_address, "tun_builder_add_address", "Ljava/lang/String;ILjava/lang/String;ZZ)Z");
    UP(up_dns, "tun_builder_add_dns_server", "Ljava/lang/String;Z)Z");
    UP(up_mtu, "tun_builder_set_mtu", "I)Z");
    UP(up_establish, "tun_builder_establish", ")I");
}

JNIEXPORT jlong JNICALL J(new_1TeldaRexClient)(JNIEnv *env, jclass cls) {
    client *c = calloc(1, sizeof(client));
    pthread_mutex_init(&c->lock, NULL);
    c->tun_fd = -1;
    return (jlong) (intptr_t) c;
}

JNIEXPORT jlong JNICALL J(TeldaRexClient_1SWIGUpcast)(JNIEnv *env, jclass cls, jlong p) { return p; }

JNIEXPORT void JNICALL J(TeldaRexClient_1director_1connect)(JNIEnv *env, jclass cls, jobject obj, jlong p,
                                                           jboolean own, jboolean weak) {
    ((client *) (intptr_t) p)->self = (*env)->NewGlobalRef(env, obj);
}

JNIEXPORT void JNICALL J(TeldaRexClient_1change_1ownership)(JNIEnv *env, jclass cls, jobject obj, jlong p,
                                                           jboolean own) {}

JNIEXPORT void JNICALL J(delete_1TeldaRexClient)(JNIEnv *env, jclass cls, jlong p) {
    client *c = (client *) (intptr_t) p;
    if (!c) return;
    if (c->self) (*env)->DeleteGlobalRef(env, c->self);
    free(c);
}

JNIEXPORT void JNICALL J(delete_1TunBuilder)(JNIEnv *env, jclass cls, jlong p) {}

JNIEXPORT void JNICALL J(TeldaRexClient_1initial)(JNIEnv *env, jclass cls, jlong p, jobject o, jstring flag) {
    client *c = (client *) (intptr_t) p;
    char *f = dup_str(env, flag), line[128];
    snprintf(line, sizeof line, "initial %s", f);
    log_line(env, c, line);
    free(f);
}

JNIEXPORT jboolean JNICALL J(TeldaRexClient_1start)(JNIEnv *env, jclass cls, jlong p, jobject o, jstring config,
                                                   jstring flag) {
    client *c = (client *) (intptr_t) p;
    char *json = dup_str(env, config), *f = dup_str(env, flag), mode[24], port[16];
    session *s = NULL;
    pthread_mutex_lock(&c->lock);
    if (!find_session(c, f))
        for (int i = 0; i < MAX_SESSIONS && !s; i++)
            if (!c->sessions[i].state) s = &c->sessions[i];
    if (s) {
        memset(s, 0, sizeof *s);
        s->owner = c;
        s->sock = -1;
        snprintf(s->flag, sizeof s->flag, "%s", f);
        json_value(json, "address", s->server, sizeof s->server);
        json_value(json, "port", port, sizeof port);
        json_value(json, "mode", mode, sizeof mode);
        s->port = atoi(port);
        s->mode = atol(mode);
        s->state = s->server[0] ? 1 : 0;
    }
    pthread_mutex_unlock(&c->lock);
    jboolean started = s && s->state;
    if (started) s->has_thread = pthread_create(&s->thread, NULL, connect_thread, s) == 0;
    free(json);
    free(f);
    return started;
}

static void stop_flag(JNIEnv *env, jlong p, jstring flag) {
    client *c = (client *) (intptr_t) p;
    char *f = dup_str(env, flag);
    pthread_mutex_lock(&c->lock);
    session *s = find_session(c, f);
    if (s) s->state = 4;
    pthread_mutex_unlock(&c->lock);
    if (s) stop_session(env, s, f);
    free(f);
}

JNIEXPORT void JNICALL J(TeldaRexClient_1stop)(JNIEnv *env, jclass cls, jlong p, jobject o, jstring flag) {
    stop_flag(env, p, flag);
}

JNIEXPORT void JNICALL J(TeldaRexClient_1stopSwigExplicitTeldaRexClient)(JNIEnv *env, jclass cls, jlong p, jobject o,
                                                                        jstring flag) {
    stop_flag(env, p, flag);
}

static void pause_resume(JNIEnv *env, jlong p, jstring flag, int pause) {
    client *c = (client *) (intptr_t) p;
    char *f = dup_str(env, flag);
    pthread_mutex_lock(&c->lock);
    session *s = find_session(c, f);
    int changed = s && s->state == (pause ? 2 : 3);
    if (changed) s->state = pause ? 3 : 2;
    pthread_mutex_unlock(&c->lock);
    if (changed) send_event(env, s, pause ? "PAUSE" : "RESUME", 0, f);
    free(f);
}

JNIEXPORT void JNICALL J(TeldaRexClient_1pause)(JNIEnv *env, jclass cls, jlong p, jobject o, jstring flag) {
    pause_resume(env, p, flag, 1);
}

JNIEXPORT void JNICALL J(TeldaRexClient_1resume)(JNIEnv *env, jclass cls, jlong p, jobject o, jstring flag,
                                                jstring ip) {
    pause_resume(env, p, flag, 0);
}

JNIEXPORT void JNICALL J(TeldaRexClient_1setConfigProcessing)(JNIEnv *env, jclass cls, jlong p, jobject o,
                                                             jstring name, jstring value) {
    client *c = (client *) (intptr_t) p;
    char *n = dup_str(env, name), line[160];
    snprintf(line, sizeof line, "setConfigProcessing %s", n);
    log_line(env, c, line);
    free(n);
}

JNIEXPORT void JNICALL J(TeldaRexClient_1destroy)(JNIEnv *env, jclass cls, jlong p, jobject o, jstring flag) {
    client *c = (client *) (intptr_t) p;
    for (int i = 0; i < MAX_SESSIONS; i++)
        if (c->sessions[i].state) stop_session(env, &c->sessions[i], "destroy");
    /* the descriptor is forgotten, not closed: built for the host JVM (Robolectric), where the
     * file behind it stays owned by its Java object */
    pthread_mutex_lock(&c->lock);
    c->tun_fd = -1;
    pthread_mutex_unlock(&c->lock);
}

JNIEXPORT jlong JNICALL J(TeldaRexClient_1get_1connect_1info)(JNIEnv *env, jclass cls, jlong p, jobject o,
                                                             jstring flag) {
    client *c = (client *) (intptr_t) p;
    char *f = dup_str(env, flag);
    conn_info *ci = calloc(1, sizeof(conn_info));
    pthread_mutex_lock(&c->lock);
    session *s = find_session(c, f);
    int up = s && s->state >= 2 && c->tun_fd >= 0;
    ci->ipv4 = strdup(up ? "10.8.0.2" : "");
    ci->gw4 = strdup(up ? "10.8.0.1" : "");
    ci->nas = strdup(s ? s->server : "");
    ci->mode = s ? s->mode : 0;
    pthread_mutex_unlock(&c->lock);
    free(f);
    return (jlong) (intptr_t) ci;
}

#define CI(p) ((conn_info *) (intptr_t) (p))
JNIEXPORT jlong JNICALL J(new_1VpnConnectionInfo)(JNIEnv *env, jclass cls) {
    conn_info *ci = calloc(1, sizeof(conn_info));
    ci->ipv4 = strdup("");
    ci->gw4 = strdup("");
    ci->nas = strdup("");
    return (jlong) (intptr_t) ci;
}
JNIEXPORT void JNICALL J(delete_1VpnConnectionInfo)(JNIEnv *env, jclass cls, jlong p) {
    free(CI(p)->ipv4);
    free(CI(p)->gw4);
    free(CI(p)->nas);
    free(CI(p));
}
JNIEXPORT jstring JNICALL J(VpnConnectionInfo_1getVpnIpv4Address)(JNIEnv *env, jclass cls, jlong p, jobject o) {
    return to_jstr(env, CI(p)->ipv4);
}
JNIEXPORT jstring JNICALL J(VpnConnectionInfo_1getVpnGw4Address)(JNIEnv *env, jclass cls, jlong p, jobject o) {
    return to_jstr(env, CI(p)->gw4);
}
JNIEXPORT jstring JNICALL J(VpnConnectionInfo_1getNasIpAddress)(JNIEnv *env, jclass cls, jlong p, jobject o) {
    return to_jstr(env, CI(p)->nas);
}
JNIEXPORT jlong JNICALL J(VpnConnectionInfo_1getMode)(JNIEnv *env, jclass cls, jlong p, jobject o) {
    return CI(p)->mode;
}

#define EV(p) ((vpn_event *) (intptr_t) (p))
JNIEXPORT jlong JNICALL J(new_1VpnEvent)(JNIEnv *env, jclass cls) {
    vpn_event *e = calloc(1, sizeof(vpn_event));
    e->message = strdup("");
    e->event_name = strdup("");
    e->server_ip = strdup("");
    return (jlong) (intptr_t) e;
}
JNIEXPORT void JNICALL J(delete_1VpnEvent)(JNIEnv *env, jclass cls, jlong p) {
    free(EV(p)->message);
    free(EV(p)->event_name);
    free(EV(p)->server_ip);
    free(EV(p));
}
JNIEXPORT jlong JNICALL J(VpnEvent_1getMode)(JNIEnv *env, jclass cls, jlong p, jobject o) { return EV(p)->mode; }
JNIEXPORT jlong JNICALL J(VpnEvent_1getEvent)(JNIEnv *env, jclass cls, jlong p, jobject o) { return EV(p)->event; }
JNIEXPORT jlong JNICALL J(VpnEvent_1getErrorCode)(JNIEnv *env, jclass cls, jlong p, jobject o) {
    return EV(p)->error_code;
}
JNIEXPORT jstring JNICALL J(VpnEvent_1getMessage)(JNIEnv *env, jclass cls, jlong p, jobject o) {
    return to_jstr(env, EV(p)->message);
}
JNIEXPORT jstring JNICALL J(VpnEvent_1getEventName)(JNIEnv *env, jclass cls, jlong p, jobject o) {
    return to_jstr(env, EV(p)->event_name);
}
JNIEXPORT jstring JNICALL J(VpnEvent_1getServerIp)(JNIEnv *env, jclass cls, jlong p, jobject o) {
    return to_jstr(env, EV(p)->server_ip);
}
JNIEXPORT void JNICALL J(VpnEvent_1setEvent)(JNIEnv *env, jclass cls, jlong p, jobject o, jlong v) { EV(p)->event = v; }
JNIEXPORT void JNICALL J(VpnEvent_1setErrorCode)(JNIEnv *env, jclass cls, jlong p, jobject o, jlong v) {
    EV(p)->error_code = v;
}
JNIEXPORT void JNICALL J(VpnEvent_1setModel)(JNIEnv *env, jclass cls, jlong p, jobject o, jlong v) { EV(p)->mode = v; }
JNIEXPORT void JNICALL J(VpnEvent_1setMessage)(JNIEnv *env, jclass cls, jlong p, jobject o, jstring v) {
    free(EV(p)->message);
    EV(p)->message = dup_str(env, v);
}
JNIEXPORT void JNICALL J(VpnEvent_1setEventName)(JNIEnv *env, jclass cls, jlong p, jobject o, jstring v) {
    free(EV(p)->event_name);
    EV(p)->event_name = dup_str(env, v);
}
