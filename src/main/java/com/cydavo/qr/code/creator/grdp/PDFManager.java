/*
 * Turns a document path into a stream over one of the app's bundled raw resources, chosen by a
 * two-letter language segment and a document kind, "GDPR" or "Term", found anywhere in the path.
 * Only one shared manager exists: instance() creates it lazily from the first activity it is
 * given. getPdfFileFromPath simply forwards to checkIfDocumentAvailable. Each successful lookup
 * opens a new stream, and nothing in this class closes it.
 */
package com.cydavo.qr.code.creator.grdp;

import android.app.Activity;
import android.content.Context;

import com.cydavo.qr.code.creator.R;

import java.io.InputStream;

public class PDFManager {

    // the application's: the shared manager outlives every activity
    Context context;
    /**
     * Null until the first instance() call, then kept for the life of the process.
     */
    static PDFManager pdfManager;

    private PDFManager(Activity activity) {

        this.context = activity.getApplicationContext();
    }

    /**
     * The checks run in the order written and the first match wins, using plain substring tests,
     * so a path only needs to contain the segment. For example, "docs/de/GDPR.pdf" contains
     * "/de/GDPR" and returns the gdpr_de stream, while "docs/de/Terms.pdf" also matches
     * "/de/Term". A null path throws NullPointerException at the first contains call.
     */
    public InputStream checkIfDocumentAvailable(String uri) {
        if (uri.contains("/en/GDPR")) {
            return context.getResources().openRawResource(R.raw.gdpr_en);
        } else if (uri.contains("/en/Term")) {
            return context.getResources().openRawResource(R.raw.terms_and_conditions_en);

        } else if (uri.contains("/da/GDPR")) {
            return context.getResources().openRawResource(R.raw.gdpr_da);
        } else if (uri.contains("/da/Term")) {
            return context.getResources().openRawResource(R.raw.terms_and_conditions_da);

        } else if (uri.contains("/de/GDPR")) {
            return context.getResources().openRawResource(R.raw.gdpr_de);
        } else if (uri.contains("/de/Term")) {
            return context.getResources().openRawResource(R.raw.terms_and_conditions_de);

        } else if (uri.contains("/es/GDPR")) {
            return context.getResources().openRawResource(R.raw.gdpr_es);
        } else if (uri.contains("/es/Term")) {
            return context.getResources().openRawResource(R.raw.terms_and_conditions_es);

        } else if (uri.contains("/fr/GDPR")) {
            return context.getResources().openRawResource(R.raw.gdpr_fr);
        } else if (uri.contains("/fr/Term")) {
            return context.getResources().openRawResource(R.raw.terms_and_conditions_fr);

        } else if (uri.contains("/is/GDPR")) {
            return context.getResources().openRawResource(R.raw.gdpr_is);
        } else if (uri.contains("/is/Term")) {
            return context.getResources().openRawResource(R.raw.terms_and_conditions_is);

        } else if (uri.contains("/it/GDPR")) {
            return context.getResources().openRawResource(R.raw.gdpr_it);
        } else if (uri.contains("/it/Term")) {
            return context.getResources().openRawResource(R.raw.terms_and_conditions_it);

        } else if (uri.contains("/ms/GDPR")) {
            return context.getResources().openRawResource(R.raw.gdpr_ms);
        } else if (uri.contains("/ms/Term")) {
            return context.getResources().openRawResource(R.raw.terms_and_conditions_ms);

        } else if (uri.contains("/no/GDPR")) {
            return context.getResources().openRawResource(R.raw.gdpr_no);
        } else if (uri.contains("/no/Term")) {
            return context.getResources().openRawResource(R.raw.terms_and_conditions_no);

        } else if (uri.contains("/pt/GDPR")) {
            return context.getResources().openRawResource(R.raw.gdpr_pt);
        } else if (uri.contains("/pt/Term")) {
            return context.getResources().openRawResource(R.raw.terms_and_conditions_pt);

        } else if (uri.contains("/sw/GDPR")) {
            return context.getResources().openRawResource(R.raw.gdpr_sw);
        } else if (uri.contains("/sw/Term")) {
            return context.getResources().openRawResource(R.raw.terms_and_conditions_sw);

        } else if (uri.contains("/tr/GDPR")) {
            return context.getResources().openRawResource(R.raw.gdpr_tr);
        } else if (uri.contains("/tr/Term")) {
            return context.getResources().openRawResource(R.raw.terms_and_conditions_tr);

        }
        // Reached for an empty path, an unlisted language, or a kind other than GDPR or Term, so
        // callers must check for null.
        return null;
    }

    /**
     * Later calls return the existing manager and ignore their argument, so only the first
     * activity's application context is ever used.
     */
    public static PDFManager instance(Activity activity) {
        if (pdfManager == null) {
            pdfManager = new PDFManager(activity);
        }
        return pdfManager;
    }

    /**
     * Takes the same path format and gives the same null-on-no-match result as
     * checkIfDocumentAvailable.
     */
    public InputStream getPdfFileFromPath(String path) {
        return checkIfDocumentAvailable(path);
    }
}
