package standin;

import com.fennotro.AppConfig;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The request cipher, as app.network.AppUtils applies it: AES/CBC/PKCS5Padding with the key
 * AppConfig.secretKey; the message is Base64 of the 16-byte IV followed by the cipher text. The
 * app's IV is 16 hex characters of 8 random bytes; this side does the same.
 */
public final class Crypto {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private Crypto() {
    }

    public static String encrypt(String plain) {
        try {
            byte[] random = new byte[8];
            RANDOM.nextBytes(random);
            StringBuilder hex = new StringBuilder();
            for (byte b : random) {
                hex.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
            }
            byte[] iv = hex.toString().getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.getMimeEncoder().encodeToString(ByteBuffer.allocate(iv.length + body.length).put(iv).put(body).array()) + "\n";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The plain text, or null when the text is not a message of this cipher. */
    public static String decrypt(String message) {
        try {
            byte[] all = Base64.getMimeDecoder().decode(message);
            if (all.length < 32 || (all.length - 16) % 16 != 0) {
                return null;
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(all, 0, 16));
            return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static SecretKeySpec key() {
        return new SecretKeySpec(AppConfig.secretKey.getBytes(StandardCharsets.UTF_8), "AES");
    }
}
