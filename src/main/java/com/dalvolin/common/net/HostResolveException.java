package com.dalvolin.common.net;

import java.io.IOException;

/**
 * The resolver failed for another reason than an unknown host.
 */
public class HostResolveException extends IOException {
}
