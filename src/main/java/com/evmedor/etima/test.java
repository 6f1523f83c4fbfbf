/*
 * Declares an empty class named test with no members.
 */
package com.evmedor.etima;

public class test {
}
