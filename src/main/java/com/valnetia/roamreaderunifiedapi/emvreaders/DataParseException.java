package com.valnetia.roamreaderunifiedapi.emvreaders;

/**
 * Thrown when reader bytes cannot be read as the expected structure.
 */
class DataParseException extends Exception {

    DataParseException(String message) {
        super(message);
    }
}
