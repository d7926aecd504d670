/*
 * Empty class with no fields or methods of its own.
 */
package com.jalrevik.base;

public class BaseModel {
}
