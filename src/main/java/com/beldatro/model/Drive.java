package com.beldatro.model;

/**
 * The "drive" object of a used tractor; no field of it is read through this class.
 */
public class Drive {
}
