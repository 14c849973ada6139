/*
 * Hashes text to a lowercase hex SHA-1 of its UTF-8 bytes.
 */
package com.taldelix.sdk.users.data;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 描述：签名工具
 */
public class SignTools {

    /**
     * @return 字符串UTF-8字节的SHA-1，小写十六进制
     */
    public static String getSHA1(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            // %040x restores the leading zeros that BigInteger drops, giving 40 digits; signum 1
            // stops a high first byte from reading as negative.
            return String.format("%040x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
