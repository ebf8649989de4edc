/*
 * Builds one SMS Retriever app hash for each signing certificate that the package manager reports
 * for the running package. getAppSignatures looks the package up and passes each certificate, with
 * the package name, to hash, which computes a single hash string. If the package lookup fails,
 * that is logged and the list comes back empty. A missing SHA-256 digest leaves out only that
 * certificate's entry.
 */
package com.beldatro.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The 11 character app hash that an SMS for the SMS Retriever must end with: SHA-256 of the
 * package name, a space and the signing certificate, Base64 of its first 9 bytes.
 */
public class AppSignatureHelper extends ContextWrapper {
    private static final String TAG = AppSignatureHelper.class.getSimpleName();

    /**
     * As a ContextWrapper, the helper sends getPackageName and getPackageManager in
     * getAppSignatures to the wrapped context.
     */
    public AppSignatureHelper(Context context) {
        super(context);
    }

    /**
     * The list holds one entry per certificate whose hash could be computed. It may be empty but
     * is never null.
     */
    public ArrayList<String> getAppSignatures() {
        ArrayList<String> appCodes = new ArrayList<>();
        try {
            String packageName = getPackageName();
            Signature[] signatures = getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES).signatures;
            for (Signature signature : signatures) {
                // toCharsString gives the certificate as hex text, so the hashed input is the
                // package name, a space and that hex.
                String hash = hash(packageName, signature.toCharsString());
                if (hash != null) {
                    appCodes.add(hash);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Unable to find package to obtain hash.", e);
        }
        return appCodes;
    }

    private static String hash(String packageName, String signature) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update((packageName + " " + signature).getBytes(StandardCharsets.UTF_8));
            // Nine bytes are 72 bits, which Base64 turns into exactly 12 characters with no
            // padding (9 / 3 × 4). The substring then keeps the first 11 of them.
            byte[] hashSignature = Arrays.copyOfRange(messageDigest.digest(), 0, 9);
            return Base64.encodeToString(hashSignature, Base64.NO_PADDING | Base64.NO_WRAP).substring(0, 11);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "hash:NoSuchAlgorithm", e);
        }
        // This is reached only after the digest failed; getAppSignatures skips the null.
        return null;
    }
}
