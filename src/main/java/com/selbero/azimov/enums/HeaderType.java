/*
 * Five header layout variants, as plain constants with no fields.
 */
package com.selbero.azimov.enums;

public enum HeaderType {
    DEFAULT,
    WIDE,
    WIDE_XL,
    TITLE,
    CENTERED
}
