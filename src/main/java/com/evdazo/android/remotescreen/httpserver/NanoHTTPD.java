/*
 * Gives the server classes of this package the NanoHTTPD base under their own package, adding
 * nothing but the port constructor.
 */
package com.evdazo.android.remotescreen.httpserver;

/**
 * The HTTP server base the remote screen server is written against: the served NanoHTTPD
 * (org.nanohttpd:nanohttpd), under the package its users import.
 */
public abstract class NanoHTTPD extends fi.iki.elonen.NanoHTTPD {

    public NanoHTTPD(int port) {
        super(port);
    }
}
