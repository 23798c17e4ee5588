/*
 * An empty class with no fields, methods or declared supertype.
 */
package com.zaldara.gundam.view;

public class StrengthBarView {
}
