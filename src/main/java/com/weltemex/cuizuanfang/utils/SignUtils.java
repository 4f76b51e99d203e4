/*
 * Signs content with SHA1withRSA using a private key given as Base64-encoded PKCS#8 and returns
 * the signature as Base64 without line breaks; any failure, such as a malformed key, is rethrown
 * as IllegalStateException.
 */
package com.weltemex.cuizuanfang.utils;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝订单签名：RSA（SHA1），私钥为 Base64 的 PKCS#8，签名以 Base64 返回
 */
public class SignUtils {
	public static String sign(String content, String privateKey) {
		try {
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(android.util.Base64.decode(privateKey, android.util.Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			// The content is signed as UTF-8 bytes, so the verifier must check the same encoding.
			signature.update(content.getBytes("UTF-8"));
			return android.util.Base64.encodeToString(signature.sign(), android.util.Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
