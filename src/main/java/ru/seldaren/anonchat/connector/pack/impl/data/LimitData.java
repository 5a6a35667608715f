package ru.seldaren.anonchat.connector.pack.impl.data;

/**
 * Load limit of the friends request. Always sent as null.
 */
public class LimitData {
}
