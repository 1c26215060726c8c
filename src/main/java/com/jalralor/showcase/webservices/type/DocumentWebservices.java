/*
 * Builds a document's URL from its key and Domain.serverUrl as it stands at call time; the context
 * is ignored and one instance serves all callers.
 */
package com.jalralor.showcase.webservices.type;

import android.content.Context;

import com.jalralor.showcase.utils.Domain;

public class DocumentWebservices {
    private static final DocumentWebservices instance = new DocumentWebservices();

    public static DocumentWebservices getInstance(Context context) {
        return instance;
    }

    public String getDocumentUrl(String key) {
        return Domain.serverUrl + "documents/" + key;
    }
}
