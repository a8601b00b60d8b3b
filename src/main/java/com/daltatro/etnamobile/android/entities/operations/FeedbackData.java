/*
 * Turns the screenshot URIs into Base64 strings during construction, using the app context's
 * content resolver and a running size total.
 */
package com.daltatro.etnamobile.android.entities.operations;

import android.net.Uri;
import android.util.Base64;

import com.daltatro.etnamobile.android.managers.AccountInfoStoreManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A feedback message: the contact details, subject and text, and the screenshots read from their content
 * URIs and sent as Base64 text. Throws when the screenshots cannot be read or are too large together.
 */
public class FeedbackData extends RequestData {
    private static final int MAX_SCREENSHOTS_BYTES = 5 * 1024 * 1024;

    private String Ticket;
    private String ContactDetails;
    private String Subject;
    private String Text;
    private List<String> Screenshots = new ArrayList<>();

    public FeedbackData(String ticket, String contactDetails, String subject, String text, List<String> screenshotUris) throws IOException {
        Ticket = ticket;
        ContactDetails = contactDetails;
        Subject = subject;
        Text = text;
        // Running sum of raw bytes, checked before encoding; e.g. three 2 MiB screenshots pass
        // after the second (4 MiB) and throw on the third (6 MiB, over the 5 MiB limit).
        int total = 0;
        for (String uri : screenshotUris) {
            byte[] bytes = read(uri);
            total += bytes.length;
            if (total > MAX_SCREENSHOTS_BYTES) {
                throw new IOException("Screenshots are larger than " + MAX_SCREENSHOTS_BYTES + " bytes");
            }
            // NO_WRAP keeps each encoded screenshot on one line with no newline characters.
            Screenshots.add(Base64.encodeToString(bytes, Base64.NO_WRAP));
        }
    }

    private static byte[] read(String uri) throws IOException {
        // openInputStream may return null, which the next check turns into an IOException.
        InputStream in = AccountInfoStoreManager.getAppContext().getContentResolver().openInputStream(Uri.parse(uri));
        if (in == null) {
            throw new IOException("Cannot read " + uri);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Stops when read returns -1 at end of stream; the buffer size only sets how much is
            // copied per pass.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
