/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.example.joshua.firetest;

class LogConfigurator {
}
