/* native-lib, which MainEarthActivity loads at start. No Java class declares a native method, so
 * the library exports nothing. */
