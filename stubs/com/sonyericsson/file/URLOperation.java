/*
 * Stand-in for the phone's file library URLOperation: undoes URL encoding, so that an encoded
 * file URL becomes the file URL again. Each %XX is the byte XX; the bytes are read as UTF-8.
 */
package com.sonyericsson.file;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class URLOperation {

    /**
     * @param url the encoded URL
     * @return the decoded URL
     * @throws IOException for a % not followed by two hex digits
     */
    public static String reverseURL(String url) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int i = 0;
        while (i < url.length()) {
            if (url.charAt(i) == '%') {
                if (i + 2 >= url.length()) {
                    throw new IOException("Bad escape in " + url);
                }
                int high = Character.digit(url.charAt(i + 1), 16);
                int low = Character.digit(url.charAt(i + 2), 16);
                if (high < 0 || low < 0) {
                    throw new IOException("Bad escape in " + url);
                }
                bytes.write(high * 16 + low);
                i += 3;
            } else {
                int end = url.indexOf('%', i);
                if (end < 0) {
                    end = url.length();
                }
                byte[] plain = url.substring(i, end).getBytes(StandardCharsets.UTF_8);
                bytes.write(plain, 0, plain.length);
                i = end;
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
