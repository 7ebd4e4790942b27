/* Stand-in for the app's native "Encrypt" library (no binary of it exists): WalletEncrypt.encrypt
 * signs its input as the FNV-1a 64-bit digest of its UTF-8 bytes, in 16 lower-case hex digits.
 * The backend stand-in checks signatures through the same library. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT jstring JNICALL
Java_com_galrarel_android_hotchat_core_encrypt_WalletEncrypt_encrypt(JNIEnv *env, jclass cls, jstring keys)
{
    unsigned long long h = 1469598103934665603ULL;
    char out[17];
    const char *s = keys ? (*env)->GetStringUTFChars(env, keys, NULL) : "";
    const char *p;
    for (p = s; *p; p++) {
        h = (h ^ (unsigned char) *p) * 1099511628211ULL;
    }
    if (keys) {
        (*env)->ReleaseStringUTFChars(env, keys, s);
    }
    snprintf(out, sizeof out, "%016llx", h);
    return (*env)->NewStringUTF(env, out);
}
