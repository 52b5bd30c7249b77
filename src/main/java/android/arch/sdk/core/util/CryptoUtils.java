package android.arch.sdk.core.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The encoding of the SDK's posts: AES-128/CBC/PKCS5 with a fresh random IV put in front of the
 * cipher text, the whole in Base64 (no wrap). The server side uses this same class.
 */
public class CryptoUtils
{
    /**
     * Placeholder key, 16 bytes; both ends must use the same one.
     */
    private static final byte[] KEY = "YOUR_SDK_AES_KEY".getBytes(StandardCharsets.UTF_8);
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    public static String encrypt(String plain)
    {
        try
        {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[IV_LENGTH + body.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(body, 0, out, IV_LENGTH, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        }
        catch (Exception e)
        {
            throw new IllegalStateException("encrypt failed", e);
        }
    }

    /**
     * Throws IllegalArgumentException when the text is not something encrypt made.
     */
    public static String decrypt(String encrypted)
    {
        try
        {
            byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
            if (in.length <= IV_LENGTH)
            {
                throw new IllegalArgumentException("too short");
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"),
                    new IvParameterSpec(Arrays.copyOfRange(in, 0, IV_LENGTH)));
            byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        }
        catch (IllegalArgumentException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException("decrypt failed", e);
        }
    }

    /**
     * MD5 of the UTF-8 text as 32 lower-case hex digits; an empty string for null.
     */
    public static String digest(String text)
    {
        if (text == null)
        {
            return "";
        }
        try
        {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash)
            {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        }
        catch (Exception e)
        {
            return "";
        }
    }
}
