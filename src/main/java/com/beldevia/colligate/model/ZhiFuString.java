/*
 * Empty class; it declares nothing and carries no data.
 */
package com.beldevia.colligate.model;

public class ZhiFuString {
}
