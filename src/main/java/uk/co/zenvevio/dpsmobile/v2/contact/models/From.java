package uk.co.zenvevio.dpsmobile.v2.contact.models;

/**
 * Empty class, visible only inside this package, with no fields to serialize.
 */
class From {
}
