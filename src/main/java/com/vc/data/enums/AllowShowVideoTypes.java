package com.vc.data.enums;

/** The preference stores the constant name (toString()). */
public enum AllowShowVideoTypes {
    ALWAYS,
    ASK,
    NEVER
}
