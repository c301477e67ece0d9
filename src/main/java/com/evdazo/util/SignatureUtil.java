/*
 * Decides once, in init, whether the app is signed with a debug certificate and keeps the answer
 * in a static flag; displayMclInternalUseIfNeeded reads that flag to add a red label to a screen.
 * init must run before any screen calls the display method, or the label is never shown.
 */
package com.evdazo.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Checks the certificate the app is signed with. A build signed with a debug certificate is for
 * internal use only, and its screens say so.
 */
public class SignatureUtil {

    private static final String DEBUG_CERTIFICATE_SUBJECT = "CN=Android Debug";

    private static boolean internalUse = false;

    public static void init(Context context) {
        // Reset first so a second call reflects only the current signatures; a failure below
        // leaves the flag false unless an earlier signature already set it.
        internalUse = false;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (packageInfo.signatures == null) {
                return;
            }
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            for (Signature signature : packageInfo.signatures) {
                X509Certificate certificate = (X509Certificate) factory.generateCertificate(
                        new ByteArrayInputStream(signature.toByteArray()));
                // The subject name is matched by substring, so any one signature whose subject
                // contains CN=Android Debug turns the flag on, whatever the others are.
                if (certificate.getSubjectX500Principal().getName().contains(DEBUG_CERTIFICATE_SUBJECT)) {
                    internalUse = true;
                }
            }
        } catch (PackageManager.NameNotFoundException | CertificateException e) {
            Log.e("MclDroidJava", "Cannot read the app's signature", e);
        }
    }

    /**
     * Adds an "MCL internal use" label to the view group when the app is signed for internal use.
     */
    public static void displayMclInternalUseIfNeeded(ViewGroup viewGroup) {
        if (!internalUse) {
            return;
        }
        TextView label = new TextView(viewGroup.getContext());
        label.setText("MCL internal use");
        label.setTextColor(Color.RED);
        label.setGravity(Gravity.CENTER);
        // The label is appended as the last child, so where it appears depends on the group's
        // layout.
        viewGroup.addView(label);
    }
}
