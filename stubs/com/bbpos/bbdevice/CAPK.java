// Stand-in for the BBPOS device SDK (CA public key record); not part of the library.
package com.bbpos.bbdevice;

/**
 * A certification authority public key held by the reader. Only used as a type.
 */
public class CAPK {
}
