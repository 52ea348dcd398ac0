package com.milador.util;

/**
 * It represent the HTTP status information of the service provided.
 */
public interface HttpStatus {

    int OK = 200;
    /**
     * 401 is the HTTP status for a request without valid credentials.
     */
    int UNAUTHORIZED=401;
}
