/*
 * Integer class-type IDs; CaseClass treats 3 and 10 as investigation classes.
 */
package uk.co.zenvevio.dpsmobile.quavaRel.crime;

public final class ClassTypeDef {
	public static final int ASSCLSWORKCLASSID       	= 2;
	public static final int INVESTIGATIONCLASSID		= 3;
	public static final int INVPOSTCLASSID				= 10;
}
