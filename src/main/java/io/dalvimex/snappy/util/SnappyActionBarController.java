package io.dalvimex.snappy.util;

/**
 * Controller of a screen's action bar. OrderItemConfigurationActivity only declares a field of this type and
 * never uses it, so it has no members.
 */
public class SnappyActionBarController {
}
