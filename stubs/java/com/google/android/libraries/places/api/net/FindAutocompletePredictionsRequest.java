// Stand-in for the Google Places SDK (FindAutocompletePredictionsRequest).
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.AutocompleteSessionToken;

public final class FindAutocompletePredictionsRequest {
    private final String query;
    private final AutocompleteSessionToken sessionToken;

    private FindAutocompletePredictionsRequest(Builder b) {
        query = b.query;
        sessionToken = b.sessionToken;
    }

    public String getQuery() { return query; }
    public AutocompleteSessionToken getSessionToken() { return sessionToken; }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Only query and session token can be set here; the SDK's builder also offers filters such as
     * countries, location bias and type.
     */
    public static final class Builder {
        private String query;
        private AutocompleteSessionToken sessionToken;

        public Builder setQuery(String q) { query = q; return this; }
        public Builder setSessionToken(AutocompleteSessionToken t) { sessionToken = t; return this; }
        public FindAutocompletePredictionsRequest build() { return new FindAutocompletePredictionsRequest(this); }
    }
}
