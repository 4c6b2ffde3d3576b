package com.valvovex.server.entity;

/**
 * Seller contact block of the product pages; nothing reads it, so it names no fields yet.
 */
public class SellerContact {
}
