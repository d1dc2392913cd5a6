/*
 * Empty class with no fields or methods.
 */
package com.ixdedex.core.base;

public class PlaceholderHolder {
}
