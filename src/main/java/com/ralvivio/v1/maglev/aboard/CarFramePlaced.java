/*
 * Declares an empty interface that adds no methods, fields or state.
 */
package com.ralvivio.v1.maglev.aboard;

public interface CarFramePlaced {
}
