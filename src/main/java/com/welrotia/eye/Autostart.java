/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.welrotia.eye;

public class Autostart {
}
