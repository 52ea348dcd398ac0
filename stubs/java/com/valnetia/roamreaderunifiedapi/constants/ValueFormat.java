// Stand-in for the card-reader vendor library (RoamReaderUnifiedAPI): only the members the project calls.
package com.valnetia.roamreaderunifiedapi.constants;

/** EMV value formats: a, an, ans, b and n. */
public enum ValueFormat { ALPHABETIC, ALPHANUMERIC, ALPHANUMERIC_SPECIALCHARACTERS, BINARY, NUMERIC }
