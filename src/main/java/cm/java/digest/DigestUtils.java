/*
 * Computes a message digest of a byte array or of a whole stream, using the algorithm the caller
 * names; sha256 fixes that name to SHA-256. An unknown algorithm name is logged and answered with
 * a one-byte array holding 0, not with an exception.
 */
package cm.java.digest;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DigestUtils {
    private static final Logger LOG = LoggerFactory.getLogger("codec");

    public static byte[] sha256(final byte[] bytes) {
        return digest(bytes, "SHA-256");
    }

    public static byte[] digest(final byte[] bytes, final String method) {
        try {
            return MessageDigest.getInstance(method).digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            LOG.error(e.getMessage(), e);
            // Callers get a non-null one-element result here, so an unknown algorithm can't be
            // found by a null check; passed to HexCodec.toHex it gives "00".
            return new byte[]{0};
        }
    }

    public static byte[] digest(final InputStream is, final String method) throws IOException {
        final BufferedInputStream in = new BufferedInputStream(is);
        try {
            final MessageDigest md = MessageDigest.getInstance(method);
            int read;
            final byte[] buffer = new byte[8192];
            // Feeds the stream to the digest 8192 bytes at a time until read returns -1; the
            // stream is left open for the caller.
            while ((read = in.read(buffer)) != -1)
                md.update(buffer, 0, read);
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            LOG.error(e.getMessage(), e);
            return new byte[]{0};
        }
    }
}
