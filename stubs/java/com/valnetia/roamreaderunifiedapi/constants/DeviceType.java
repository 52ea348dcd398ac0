// Stand-in for the card-reader vendor library (RoamReaderUnifiedAPI): only the members the project calls.
package com.valnetia.roamreaderunifiedapi.constants;

public enum DeviceType { MOBY3000, MOBY8500, RP350x, RP450c, RP45BT, RP45USB, RP750x }
