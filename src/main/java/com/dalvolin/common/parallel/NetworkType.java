/*
 * Integer network-type codes carried by parallel results; value 3 is not defined.
 */
package com.dalvolin.common.parallel;

public @interface NetworkType {
    int NETWORK_NONE = 0;
    int NETWORK_WIFI = 1;
    int NETWORK_CELL = 2;
    int NETWORK_VPN = 4;
    int NETWORK_OTHER = 5;

}
