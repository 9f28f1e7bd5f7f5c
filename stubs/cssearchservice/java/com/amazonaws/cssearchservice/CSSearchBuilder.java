package com.amazonaws.cssearchservice;

/**
 * Stand-in for the outside search builder library, which no package registry serves: it holds only what the
 * tools call, the search endpoint that requests would be sent to.
 */
public class CSSearchBuilder {
    private String endpoint;

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }
}
