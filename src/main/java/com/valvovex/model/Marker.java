/*
 * Empty class with no members; its instances carry only their type.
 */
package com.valvovex.model;

public class Marker {

}
