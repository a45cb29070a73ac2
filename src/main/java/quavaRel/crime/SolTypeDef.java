package quavaRel.crime;

/**
 * Solicitor type codes are single-letter strings.
 */
public final class SolTypeDef {

    // solicitor class instance details
    public static final String Own = "O";
    public static final String Duty = "D";
}
