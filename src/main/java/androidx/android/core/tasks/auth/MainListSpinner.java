package androidx.android.core.tasks.auth;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The app's signature check: the running app's signing certificate, as its SHA-1 fingerprint in colon-separated
 * upper-case hex and then Base64, must equal the encoded value it is given; otherwise the screen goes no further.
 */
public final class MainListSpinner {
    private MainListSpinner() {}

    /**
     * A missing fingerprint or a null expected never matches, and the SecurityException ends the
     * caller's onCreate there.
     */
    public static void onCreate(Activity activity, String expected) {
        String actual = encodedFingerprint(activity);
        if (actual == null || !actual.equals(expected)) {
            throw new SecurityException("The app's signature does not match");
        }
    }

    /** The encoded fingerprint of the first signing certificate, or null when the app has none. */
    static String encodedFingerprint(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            Signature[] signatures;
            // From API 28 the signers come from signingInfo; before that, from the older
            // signatures field.
            if (Build.VERSION.SDK_INT >= 28) {
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                signatures = info.signingInfo == null ? null : info.signingInfo.getApkContentsSigners();
            } else {
                signatures = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            }
            if (signatures == null || signatures.length == 0) {
                return null;
            }
            // Only the first signer is hashed, so with several signers their order decides the
            // result.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Colons go only between bytes: the 20 SHA-1 bytes give 40 hex digits and 19
                // colons, 59 characters.
                if (hex.length() > 0) {
                    hex.append(':');
                }
                hex.append(String.format("%02X", b));
            }
            // NO_WRAP keeps the Base64 on one line, as a single-line expected value needs.
            return Base64.encodeToString(hex.toString().getBytes(StandardCharsets.US_ASCII), Base64.NO_WRAP);
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}
