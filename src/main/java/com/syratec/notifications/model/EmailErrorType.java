/*
 * The failure kinds a notice can be about, named on the command line.
 */
package com.syratec.notifications.model;

public enum EmailErrorType {
    AUTHENTICATION,
    CONNECTION,
}
