/*
 * Adds no fields to MyResponse; it gives this reply its own Java type.
 */
package com.beldatro.model;

public class RegistrationResp extends MyResponse {
}
