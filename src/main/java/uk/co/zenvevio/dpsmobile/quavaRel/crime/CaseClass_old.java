/*
 * Empty abstract class with no members.
 */
package uk.co.zenvevio.dpsmobile.quavaRel.crime;

abstract class CaseClass_old {

}
