/*
 * Reply of the OTP call, carrying only MyResponse's error flag and messages.
 */
package com.beldatro.model;

public class OPTResp extends MyResponse {
}
