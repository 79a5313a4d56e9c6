/*
 * Decrypts Base64 text with AES in ECB mode and PKCS5 padding, using the MD5 digest of the key
 * string's UTF-8 bytes as the key, and returns the plaintext decoded as UTF-8.
 */
package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 章节内容解密：Base64编码的AES密文，密钥为key的MD5
 */
public class CryptoUtil {

    public static String decrypt(String content, String key) throws Exception {
        // An MD5 digest is 16 bytes, so the key is 128-bit whatever the key string's length. A
        // wrong key or corrupt data makes doFinal throw, and the exception reaches the caller.
        SecretKeySpec keySpec = new SecretKeySpec(Md5Util.digest(key.getBytes(StandardCharsets.UTF_8)), "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec);
        byte[] plain = cipher.doFinal(Base64.decode(content, Base64.DEFAULT));
        return new String(plain, StandardCharsets.UTF_8);
    }
}
