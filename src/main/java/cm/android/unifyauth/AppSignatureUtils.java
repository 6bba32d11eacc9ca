/*
 * Checks which signing certificate the running app carries. It hashes the certificates reported by
 * PackageManager and compares the lowercase hex MD5 against two fixed digests. getSignatureHash
 * looks up the app's own package, computeSignatureMd5 folds every signature into one digest, and
 * toHex renders the 16 bytes as 32 characters.
 */
package cm.android.unifyauth;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * 取apk的signature
 *
 */
public class AppSignatureUtils {

    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static boolean isSignatureOne(Context context) {
        String hashStr = getSignatureHash(context);
        // equalsIgnoreCase returns false for a null hash, so a failed lookup counts as no match.
        return "20e2f371c118a4d799b8d84248627522".equalsIgnoreCase(hashStr);
    }


    public static boolean isSignatureTwo(Context context) {
        return "44a59826ee728409e1f230abbbb52298".equalsIgnoreCase(getSignatureHash(context));
    }

    private static String getSignatureHash(Context context) {
        final String packageName = context.getPackageName();
        final PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if(packageInfo == null){
                return null;
            } else{
                return computeSignatureMd5(packageInfo.signatures);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String computeSignatureMd5(Signature[] sigs) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // A null array still yields the MD5 of empty input rather than an error.
            if (sigs != null) {
                for (Signature sig: sigs) {
                    // All signatures feed one digest in array order, so an app with several
                    // signers gets a single combined hash.
                    digest.update(sig.toByteArray());
                }
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            // Any failure maps to the empty string, which matches neither fixed digest.
            return "";
        }
    }


    /**
     * 将bytes转换成hex string.
     *
     * @param bytes
     * @return
     */
    public static String toHex(byte[] bytes) {
        final StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xF0 before the shift avoids sign extension; for example, byte 0xA7
            // gives 'a' and then '7'.
            hex.append(HEX_DIGITS[(bytes[i] & 0xF0) >>> 4]);
            hex.append(HEX_DIGITS[bytes[i] & 0x0F]);
        }
        return hex.toString();
    }
}
