package com.valvovex.server.entity;

/**
 * Registered with the reply parser, but no service returns it and nothing reads it, so it names
 * no fields yet.
 */
public class ShareLinkList {
}
