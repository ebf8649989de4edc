package com.beldatro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OPTResp extends MyResponse {

    @SerializedName("data")
    @Expose
    private VerificationCode verificationCode;

    public VerificationCode getVerificationCode() {
        return verificationCode;
    }

    public static class VerificationCode {
        /**
         * A String, as the typed code is compared with equals.
         */
        @SerializedName("otp")
        @Expose
        private String otp;

        public String getOtp() {
            return otp;
        }
    }
}
