/*
 * The two outcomes a reader command can end with, reported in each answer map.
 */
package com.valnetia.roamreaderunifiedapi.constants;

public enum ResponseCode {
    Success,
    Error
}
