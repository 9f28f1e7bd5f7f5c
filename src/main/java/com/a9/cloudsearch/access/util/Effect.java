package com.a9.cloudsearch.access.util;

/**
 * The effect of an access policy statement. The constant names are the "Effect" values of the policy JSON.
 */
public enum Effect {
    Allow,
    Deny
}
