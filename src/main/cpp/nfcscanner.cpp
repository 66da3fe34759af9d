// Native reader behind InternalPassportNfcScanner: BAC and secure messaging (ICAO Doc 9303) over NfcTagInterface.sendCommand.
#include <jni.h>
#include <openssl/des.h>
#include <openssl/rand.h>
#include <openssl/sha.h>
#include <string>
#include <vector>
using namespace std;
#define PKG "io/gallero/nfcscanner/passport/"
#define L(name) "L" PKG #name ";"
#define FN(type, name) extern "C" JNIEXPORT type JNICALL Java_io_gallero_nfcscanner_passport_InternalPassportNfcScanner_##name
typedef unsigned char U;
typedef vector<U> B;

B operator+(B a, const B& b) { a.insert(a.end(), b.begin(), b.end()); return a; }
B sub(const B& d, size_t from, size_t to = -1) { return B(d.begin() + from, d.begin() + min(to, d.size())); }
B sha(B d, U c = 0) { B h(20); if (c) d = d + B{0, 0, 0, c}; SHA1(d.data(), d.size(), h.data()); return sub(h, 0, 16); }
B pad(B d) { d.push_back(0x80); d.resize((d.size() + 7) / 8 * 8); return d; }

// 3DES-CBC with a zero IV, or the retail MAC of the padded data.
B des(const B& k, B d, int enc, bool mac = false) {
	DES_key_schedule a, b;
	DES_cblock iv = {0};
	DES_set_key_unchecked((const_DES_cblock*) &k[0], &a);
	DES_set_key_unchecked((const_DES_cblock*) &k[8], &b);
	if (mac) d = pad(d), DES_ncbc_encrypt(d.data(), d.data(), d.size() - 8, &a, &iv, 1), d = sub(d, d.size() - 8);
	DES_ede2_cbc_encrypt(d.data(), d.data(), d.size(), &a, &b, &iv, enc);
	return d;
}

// The value of the first TLV tagged a or b, looking into constructed ones; *end gets where it ends.
B find(const B& d, int a, int b = 0, size_t* end = 0) {
	for (size_t p = 0, l, n; p + 2 <= d.size(); p += l) {
		int f = d[p++], t = (f & 0x1F) == 0x1F ? f << 8 | d[p++] : f;
		for (n = d[p++], l = n > 0x80 ? 0 : n; n-- > 0x80;) l = l << 8 | d[p++];
		if (t == a || t == b) return end && (*end = p + l), sub(d, p, p + l);
		B in = f & 0x20 ? find(sub(d, p, p + l), a, b) : B();
		if (in.size()) return in;
	}
	return B();
}

// Start and length in the MRZ of DG1 keys 0 to 14 (length 0: none) in TD3 and TD1; byte widths of DG2 keys 1 to 20.
const U TD3[] = {0, 2, 2, 3, 44, 9, 53, 1, 72, 14, 0, 0, 57, 6, 63, 1, 64, 1, 65, 6, 71, 1, 54, 3, 87, 1, 5, 39, 86, 1};
const U TD1[] = {0, 2, 2, 3, 5, 9, 14, 1, 15, 15, 48, 11, 30, 6, 36, 1, 37, 1, 38, 6, 44, 1, 45, 3, 59, 1, 60, 30, 0, 0};
const U WIDTHS[] = {4, 4, 2, 4, 2, 1, 1, 1, 3, 2, 3, 3, 1, 1, 2, 2, 1, 1, 2, 2};

struct Scanner {
	string key;
	jobject tag;
};

FN(jlong, ctorNative)(JNIEnv* env, jobject, jstring number, jstring birthdate, jstring expiry, jobject tag) {
	string key;
	for (jstring j : {number, birthdate, expiry}) {
		const char* c = env->GetStringUTFChars(j, 0);
		string f = c;
		int t = 0;
		env->ReleaseStringUTFChars(j, c);
		if (j == number) f.resize(max(f.size(), size_t(9)), '<');
		for (size_t i = 0; i < f.size(); i++) t += (f[i] == '<' ? 0 : f[i] > '9' ? f[i] - 55 : f[i] - '0') * "\7\3\1"[i % 3];
		key += f + char('0' + t % 10);
	}
	return (jlong) new Scanner{key, env->NewGlobalRef(tag)};
}

FN(void, dtorNative)(JNIEnv* env, jobject, jlong ptr) {
	env->DeleteGlobalRef(((Scanner*) ptr)->tag);
	delete (Scanner*) ptr;
}

FN(void, extractDataNative)(JNIEnv* env, jobject, jlong ptr, jobject callback) {
	Scanner* s = (Scanner*) ptr;
	B kEnc, kMac, ssc;
	int sw;
	auto bytes = [&](const B& d) { jbyteArray a = env->NewByteArray(d.size()); env->SetByteArrayRegion(a, 0, d.size(), (jbyte*) d.data()); return a; };
	// The answer's data; throws IO_ERROR for no answer, `refused` for a failing status.
	auto send = [&](const B& c, const char* refused = "IO_ERROR") {
		env->PushLocalFrame(4);
		jbyteArray r = (jbyteArray) env->CallObjectMethod(s->tag, env->GetMethodID(env->GetObjectClass(s->tag), "sendCommand", "([B)[B"), bytes(c));
		B d(env->GetArrayLength(r));
		env->GetByteArrayRegion(r, 0, d.size(), (jbyte*) d.data());
		env->PopLocalFrame(0);
		if ((sw = d[d.size() - 2] << 8 | d.back()) != 0x9000) throw sw ? refused : "IO_ERROR";
		return sub(d, 0, d.size() - 2);
	};
	// Under secure messaging: data in DO87, Le in DO97, MAC in DO8E; answers the decrypted DO87.
	auto secure = [&](B h, const B& data, U le) {
		B m, r;
		h[0] = 0x0C;
		if (data.size()) r = des(kEnc, pad(data), 1), m = B{0x87, U(r.size() + 1), 1} + r;
		if (le) m = m + B{0x97, 1, le};
		for (int i = 7; !++ssc[i]; i--);
		r = find(send(h + B{U(m.size() + 10)} + m + B{0x8E, 8} + des(kMac, ssc + pad(h) + m, 1, true) + B{0}), 0x87);
		for (int i = 7; !++ssc[i]; i--);
		if (r.empty()) return r;
		for (r = des(kEnc, sub(r, 1), 0); r.back() != 0x80;) r.pop_back();
		return sub(r, 0, r.size() - 1);
	};
	// EF 01 id, read in chunks up to the end of its first TLV; empty where the chip lacks it.
	auto file = [&](U id) {
		try { secure(B{0, 0xA4, 2, 0x0C}, B{1, id}, 0); } catch (const char*) { if (sw == 0x6A82) return B(); throw; }
		B d = secure(B{0, 0xB0, 0, 0}, B(), 4);
		size_t n;
		find(d, d[0], 0, &n);
		while (d.size() < n) d = d + secure(B{0, 0xB0, U(d.size() >> 8), U(d.size())}, B(), min(n - d.size(), size_t(0xE0)));
		return d;
	};
	try {
		send(B{0, 0xA4, 4, 0x0C, 7, 0xA0, 0, 0, 2, 0x47, 0x10, 1});
		B seed = sha(B(s->key.begin(), s->key.end())), bacEnc = sha(seed, 1), rnd(24), challenge = send(B{0, 0x84, 0, 0, 8});
		RAND_bytes(rnd.data(), 24);
		B e = des(bacEnc, sub(rnd, 0, 8) + challenge + sub(rnd, 8), 1);
		B r = des(bacEnc, sub(send(B{0, 0x82, 0, 0, 0x28} + e + des(sha(seed, 2), e, 1, true) + B{0x28}, "AUTHENTICATION_ERROR"), 0, 32), 0);
		for (int i = 0; i < 16; i++) r[16 + i] ^= rnd[8 + i];
		kEnc = sha(sub(r, 16), 1), kMac = sha(sub(r, 16), 2), ssc = sub(challenge, 4) + sub(rnd, 4, 8);
		B dg1 = file(1), dg2 = file(2), m = find(dg1, 0x5F1F), b = find(dg2, 0x5F2E, 0x7F2E);
		const U* at = m.size() == 90 ? TD1 : TD3;
		jclass c1 = env->FindClass(PKG "PassportNfcDg1DataItem"), c2 = env->FindClass(PKG "PassportNfcDg2DataItem");
		jobjectArray a1 = dg1.empty() ? 0 : env->NewObjectArray(14, c1, 0), a2 = dg2.empty() ? 0 : env->NewObjectArray(21, c2, 0);
		auto add = [&](jobjectArray a, jclass c, int i, int key, string v) {
			env->SetObjectArrayElement(a, i, env->NewObject(c, env->GetMethodID(c, "<init>", "(ILjava/lang/String;)V"), key, env->NewStringUTF(v.c_str())));
		};
		for (int k = 0, i = 0; k < 15 && a1; k++, at += 2) {
			string v(m.begin() + at[0], m.begin() + at[0] + at[1]);
			if (at[1]) add(a1, c1, i++, k, v.substr(0, v.find_last_not_of('<') + 1));
		}
		unsigned long v[21] = {0}, p = 4;
		for (U x : find(dg2, 2)) v[0] = v[0] << 8 | x;
		for (int k = 0; k <= 20 && a2; p += k ? WIDTHS[k - 1] : 0, k++) {
			if (k == 13) p += 8 * v[5];
			for (int i = 0; k && i < WIDTHS[k - 1]; i++) v[k] = v[k] << 8 | b[p + i];
			add(a2, c2, k, k, k == 1 ? string(b.begin() + p, b.begin() + p + 3) : to_string(v[k]));
		}
		jclass f = env->FindClass("android/graphics/BitmapFactory"), d = env->FindClass(PKG "PassportNfcData");
		jobject image = a2 ? env->CallStaticObjectMethod(f, env->GetStaticMethodID(f, "decodeByteArray", "([BII)Landroid/graphics/Bitmap;"), bytes(b = sub(b, p, 14 + v[4])), 0, b.size()) : 0;
		jobject data = env->NewObject(d, env->GetMethodID(d, "<init>", "([" L(PassportNfcDg1DataItem) "[" L(PassportNfcDg2DataItem) "Landroid/graphics/Bitmap;)V"), a1, a2, image);
		env->CallVoidMethod(callback, env->GetMethodID(env->GetObjectClass(callback), "onSuccess", "(" L(PassportNfcData) ")V"), data);
	} catch (const char* error) {
		jclass t = env->FindClass(PKG "PassportNfcLoadErrorType");
		jobject type = env->GetStaticObjectField(t, env->GetStaticFieldID(t, error, L(PassportNfcLoadErrorType)));
		env->CallVoidMethod(callback, env->GetMethodID(env->GetObjectClass(callback), "onError", "(" L(PassportNfcLoadErrorType) ")V"), type);
	}
}
