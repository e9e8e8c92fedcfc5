/*
 * Builds an OkHttp client whose certificate pinner ties three SHA-256 public-key pins to the
 * hostname held in the static host field. getClient only delegates to buildClient, so each call
 * returns a new client. host is read when the pinner is built, so it must be set before either
 * method is called.
 */
package com.lannofen.clinicaltreatmentpro.database;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;

public class PinnedHttpClient {

    public static OkHttpClient getClient() {
        return buildClient();
    }
    public static String primaryUrl ="";
    public static String secondaryUrl="";
    public static String host="";

    // Function to add
    // certificates to client
    public static OkHttpClient buildClient () {

        try {

            // Pass the SSL certificate. In the case of multiple SSL
            // certificate then pass all one by one using certificatePinner.add()
            OkHttpClient.Builder builder=new OkHttpClient.Builder();
            // OkHttp accepts a connection to host when any certificate in its chain matches any
            // one of these pins, so the chain can move between the listed keys without breaking
            // requests.
            CertificatePinner certificatePinner=   new CertificatePinner
                    .Builder()
                    .add(host,
                            "sha256/k53ZFZKYENXdAWjqZuJLy4LrWd0LfiPObDF3+aQez2M=")
                    .add(host,
                            "sha256/4a6cPehI7OG6cuDZka5NDZ7FR8a60d3auda+sKfg4Ng=")
                    .add(host,
                            "sha256/x4QzPSC810K5/cMjb05Qm4k3Bw5zBn4lTdO/nEW/Td4=")
                    .build();
            builder.certificatePinner(certificatePinner);
            OkHttpClient client = builder.build();
            return client;
        }

        catch (Exception e) {

            // Any failure during building is rethrown as an unchecked exception, so callers handle
            // no checked exception.
            throw new RuntimeException(e);
        }
    }
}
