package com.cydavo.qr.code.creator.grdp;

import android.app.Activity;

import com.cydavo.qr.code.creator.R;

import java.io.InputStream;

public class PDFManager {

    Activity activity;
    static PDFManager pdfManager;

    private PDFManager(Activity activity) {

        this.activity = activity;
    }

    public InputStream checkIfDocumentAvailable(String uri) {
        if (uri.contains("/en/GDPR")) {
            return activity.getResources().openRawResource(R.raw.gdpr_en);
        } else if (uri.contains("/en/Term")) {
            return activity.getResources().openRawResource(R.raw.terms_and_conditions_en);

        } else if (uri.contains("/da/GDPR")) {
            return activity.getResources().openRawResource(R.raw.gdpr_da);
        } else if (uri.contains("/da/Term")) {
            return activity.getResources().openRawResource(R.raw.terms_and_conditions_da);

        } else if (uri.contains("/de/GDPR")) {
            return activity.getResources().openRawResource(R.raw.gdpr_de);
        } else if (uri.contains("/de/Term")) {
            return activity.getResources().openRawResource(R.raw.terms_and_conditions_de);

        } else if (uri.contains("/es/GDPR")) {
            return activity.getResources().openRawResource(R.raw.gdpr_es);
        } else if (uri.contains("/es/Term")) {
            return activity.getResources().openRawResource(R.raw.terms_and_conditions_es);

        } else if (uri.contains("/fr/GDPR")) {
            return activity.getResources().openRawResource(R.raw.gdpr_fr);
        } else if (uri.contains("/fr/Term")) {
            return activity.getResources().openRawResource(R.raw.terms_and_conditions_fr);

        } else if (uri.contains("/is/GDPR")) {
            return activity.getResources().openRawResource(R.raw.gdpr_is);
        } else if (uri.contains("/is/Term")) {
            return activity.getResources().openRawResource(R.raw.terms_and_conditions_is);

        } else if (uri.contains("/it/GDPR")) {
            return activity.getResources().openRawResource(R.raw.gdpr_it);
        } else if (uri.contains("/it/Term")) {
            return activity.getResources().openRawResource(R.raw.terms_and_conditions_it);

        } else if (uri.contains("/ms/GDPR")) {
            return activity.getResources().openRawResource(R.raw.gdpr_ms);
        } else if (uri.contains("/ms/Term")) {
            return activity.getResources().openRawResource(R.raw.terms_and_conditions_ms);

        } else if (uri.contains("/no/GDPR")) {
            return activity.getResources().openRawResource(R.raw.gdpr_no);
        } else if (uri.contains("/no/Term")) {
            return activity.getResources().openRawResource(R.raw.terms_and_conditions_no);

        } else if (uri.contains("/pt/GDPR")) {
            return activity.getResources().openRawResource(R.raw.gdpr_pt);
        } else if (uri.contains("/pt/Term")) {
            return activity.getResources().openRawResource(R.raw.terms_and_conditions_pt);

        } else if (uri.contains("/sw/GDPR")) {
            return activity.getResources().openRawResource(R.raw.gdpr_sw);
        } else if (uri.contains("/sw/Term")) {
            return activity.getResources().openRawResource(R.raw.terms_and_conditions_sw);

        } else if (uri.contains("/tr/GDPR")) {
            return activity.getResources().openRawResource(R.raw.gdpr_tr);
        } else if (uri.contains("/tr/Term")) {
            return activity.getResources().openRawResource(R.raw.terms_and_conditions_tr);

        }
        return null;
    }

    public static PDFManager instance(Activity activity) {
        if (pdfManager == null) {
            pdfManager = new PDFManager(activity);
        }
        return pdfManager;
    }

    public InputStream getPdfFileFromPath(String path) {
        return checkIfDocumentAvailable(path);
    }
}
