/*
 * Declares an empty class with no fields or methods.
 */
package com.ixdedex.mobiletalk.ui.cache;

public class EmptyStub {
}
