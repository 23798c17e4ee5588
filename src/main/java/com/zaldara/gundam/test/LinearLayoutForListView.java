/*
 * Declares an empty class with no fields or methods.
 */
package com.zaldara.gundam.test;

public class LinearLayoutForListView {
}
