/*
 * Named integer constants for the HTTP status codes 200 and 401.
 */
package com.milador.activity;

public interface HttpStatus {

    int HTTP_OK = 200;
    int HTTP_UNAUTHORIZED = 401;

}
