/*
 * Integer IDs that CaseClass compares with its class type and work class arguments.
 */
package quavaRel.crime;

public final class ClassTypeDef {

    public final static int INVESTIGATIONCLASSID = 3;
    public final static int INVPOSTCLASSID = 10;

    public final static int ASSCLSWORKCLASSID = 2;

}
