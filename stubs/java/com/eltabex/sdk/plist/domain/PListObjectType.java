/* Replacement for a renamed plist parser (not served): hands parsing on to dd-plist. */
package com.eltabex.sdk.plist.domain;

public enum PListObjectType { DICT, ARRAY, STRING, INTEGER, REAL, TRUE, FALSE, DATE, DATA }
