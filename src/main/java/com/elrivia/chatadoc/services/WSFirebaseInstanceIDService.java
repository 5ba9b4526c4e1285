/*
 * Declares an empty class in this package with no fields or methods.
 */
package com.elrivia.chatadoc.services;

public class WSFirebaseInstanceIDService {

}
