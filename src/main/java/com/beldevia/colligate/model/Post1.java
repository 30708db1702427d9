/*
 * Empty class with no fields or methods, so it carries no data.
 */
package com.beldevia.colligate.model;

public class Post1 {
}
