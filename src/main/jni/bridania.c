/* The app's native layer: the request signature (GetGUKey) and the chapter cipher's key and IV. */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static const char *GU_SALT = "#bridania#gu";
static const char *AES_KEY = "bridania-chapter-key";
static const char *AES_IV = "bridania-iv-0016";

/* lowercase hex MD5 of (key + GU_SALT), through java.security.MessageDigest */
JNIEXPORT jstring JNICALL Java_com_bridania_comp_CFun_GetGUKey(JNIEnv *env, jclass cls, jstring key)
{
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    jstring salted = (*env)->NewStringUTF(env, GU_SALT);
    jclass strCls = (*env)->FindClass(env, "java/lang/String");
    jmethodID concat = (*env)->GetMethodID(env, strCls, "concat", "(Ljava/lang/String;)Ljava/lang/String;");
    jmethodID getBytes = (*env)->GetMethodID(env, strCls, "getBytes", "(Ljava/lang/String;)[B");
    jstring all = (jstring) (*env)->CallObjectMethod(env, key, concat, salted);
    (*env)->ReleaseStringUTFChars(env, key, k);
    jbyteArray bytes = (jbyteArray) (*env)->CallObjectMethod(env, all, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
    jclass mdCls = (*env)->FindClass(env, "java/security/MessageDigest");
    jmethodID getInstance = (*env)->GetStaticMethodID(env, mdCls, "getInstance", "(Ljava/lang/String;)Ljava/security/MessageDigest;");
    jmethodID digest = (*env)->GetMethodID(env, mdCls, "digest", "([B)[B");
    jobject md = (*env)->CallStaticObjectMethod(env, mdCls, getInstance, (*env)->NewStringUTF(env, "MD5"));
    if ((*env)->ExceptionCheck(env)) return NULL;
    jbyteArray sum = (jbyteArray) (*env)->CallObjectMethod(env, md, digest, bytes);
    jbyte raw[16];
    char hex[33];
    (*env)->GetByteArrayRegion(env, sum, 0, 16, raw);
    for (int i = 0; i < 16; i++) sprintf(hex + i * 2, "%02x", (unsigned char) raw[i]);
    return (*env)->NewStringUTF(env, hex);
}

JNIEXPORT jstring JNICALL Java_com_bridania_comp_AesUtil_getKeyValue(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, AES_KEY);
}

JNIEXPORT jstring JNICALL Java_com_bridania_comp_AesUtil_getIv(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, AES_IV);
}
