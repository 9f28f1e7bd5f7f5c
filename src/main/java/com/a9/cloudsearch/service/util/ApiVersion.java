package com.a9.cloudsearch.service.util;

/**
 * API version of the search service, which selects the batch dialect: 2011-02-01 documents carry
 * "version" (and "lang"), 2013-01-01 documents do not.
 */
public enum ApiVersion {
    V2011, V2013
}
