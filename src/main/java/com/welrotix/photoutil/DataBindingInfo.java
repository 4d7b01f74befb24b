/*
 * Declares an empty public class with no fields or methods.
 */
package com.welrotix.photoutil;

public class DataBindingInfo {
}
