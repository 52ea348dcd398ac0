// Stand-in for the card-reader vendor library (RoamReaderUnifiedAPI): only the members the project calls.
package com.valnetia.roamreaderunifiedapi.a;

import com.valnetia.roamreaderunifiedapi.callbacks.ReleaseCallback;

/** The obfuscated name of ReleaseCallback. */
public interface h extends ReleaseCallback {
}
