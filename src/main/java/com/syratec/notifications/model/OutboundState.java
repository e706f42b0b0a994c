package com.syratec.notifications.model;

/**
 * Delivery state stored in notifications_status.status. Only PENDING and SUCCESS are referenced by
 * the queries in SCCDataService.
 */
public enum OutboundState {
    PENDING,
    SUCCESS,
    FAILED,
}
