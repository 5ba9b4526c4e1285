/*
 * Empty class with no fields or methods.
 */
package com.elrivia.chatadoc;

public class DataBindingTriggerClass {
}
