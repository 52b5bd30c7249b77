/*
 * Declares an empty public class with no fields, constructors or methods beyond the defaults.
 */
package com.selravel.kjv.read.listen;

public class ListenPlaceholder {
}
