/*
 * Builds the signed, partly encrypted body of an authentication request. The constructor fixes the
 * nonce and timestamp, makes a fresh AES key and keeps it only in RSA-encrypted form, then
 * encrypts a random salt with the plain key. It signs all fields with an MD5 over the parameters
 * plus the plain salt. The steps must run in this order, since the signature covers the encrypted
 * key and the encrypted salt.
 */
package com.dortano.multicriteriasdk.auth;

import com.dortano.multicriteriasdk.Constants;
import com.dortano.multicriteriasdk.utils.AesUtils;
import com.dortano.multicriteriasdk.utils.JsonInterface;
import com.dortano.multicriteriasdk.utils.Md5;
import com.dortano.multicriteriasdk.utils.RSAUtils;
import com.dortano.multicriteriasdk.utils.SignUtils;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AuthRequest implements JsonInterface {
    private static final String TAG = AuthRequest.class.getSimpleName();

    private final String terminalType = "1";
    private String appKey;
    private String appSignature;
    private String aesKey;
    private String salt;
    private String appIdentifier;
    private String timestamp;
    private String nonce;
    private String sign;

    public AuthRequest(String appKey, String appIdentifier, String appSignature) {
        // Any exception is swallowed, and fields not yet set at that point stay null.
        try {
            // A UUID without its four dashes gives a 32-character hex nonce.
            nonce = UUID.randomUUID().toString().replaceAll("-", "");
            this.appKey = appKey;
            this.appIdentifier = appIdentifier;
            this.appSignature = appSignature;
            timestamp = System.currentTimeMillis() + "";
            // The plain key stays local; the field keeps only its RSA-encrypted form.
            String aesKey = AesUtils.getAESKey();
            this.aesKey = RSAUtils.encryptByPublicKey(aesKey, Constants.AUTH_RESULT_RSA_PUBLIC_KEY);
            String saltStr = getSalt();
            salt = AesUtils.encrypt(saltStr, aesKey);
            sign = getSign(saltStr);
        } catch (Exception e) {
        }
    }

    private String getSalt() {
        // One letter followed by the current time in milliseconds, for example "Q" and then the
        // millisecond digits.
        return getRandomNonce() + System.currentTimeMillis();
    }

    private String getSign(String saltStr) throws Exception {
        Map<String, String> para = new HashMap<>();
        para.put("terminalType", terminalType);
        para.put("appKey", appKey);
        para.put("appIdentifier", appIdentifier);
        para.put("appSignature", appSignature);
        para.put("nonce", nonce);
        para.put("timestamp", timestamp);
        para.put("aesKey", aesKey);
        para.put("salt", salt);
        // The plain salt is appended after the linked parameters, so the hash covers both the
        // encrypted salt and its plaintext.
        return Md5.md5_32(SignUtils.createLinkString(para) + "&salt=" + saltStr);
    }

    // 随机大写字母 A-Z
    private String getRandomNonce() {
        // nextInt(26) gives 0 to 25, and adding 65 maps 0 to 'A' and 25 to 'Z'; for example, 2
        // gives 'C'.
        return "" + (char) (new SecureRandom().nextInt(26) + 65);
    }
}
