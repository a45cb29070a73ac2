/*
 * Declares an empty model class with no fields, methods or annotations.
 */
package uk.co.zenvevio.dpsmobile.v2.filehistory.models;

public class MLSError {
}
