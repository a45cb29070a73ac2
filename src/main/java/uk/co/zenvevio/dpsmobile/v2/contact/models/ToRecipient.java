/*
 * Package-private class with no members, holding no data.
 */
package uk.co.zenvevio.dpsmobile.v2.contact.models;

class ToRecipient {
}
