package com.beldatro.model;

/**
 * The "disclaimer" object of the banner reply; no field of it is read.
 */
public class Disclaimer {
}
