/*
 * Package-private class with no fields or methods, so only this package can refer to it.
 */
package uk.co.zenvevio.dpsmobile.v2.contact.models;

class Body{
}
