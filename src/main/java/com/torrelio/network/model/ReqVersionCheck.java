package com.torrelio.network.model;

import com.torrelio.network.base.ReqBase;

/**
 * Asks the API server for the app's current version on one os ("AOS" for Android).
 */
public class ReqVersionCheck extends ReqBase {
    public String os;

    public ReqVersionCheck() {
        reqUri = "/api/version/check";
        resClass = ResVersionCheck.class;
    }

    public static class ResVersionCheck extends ReqBase.ResBase {
        /**
         * The current version on the server, e.g. "1.2.0".
         */
        public String version;
    }
}
