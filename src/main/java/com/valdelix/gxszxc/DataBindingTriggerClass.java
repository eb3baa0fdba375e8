/*
 * Empty class with no fields or methods.
 */
package com.valdelix.gxszxc;

public class DataBindingTriggerClass {
}
