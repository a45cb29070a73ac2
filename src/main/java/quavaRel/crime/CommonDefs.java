package quavaRel.crime;

/**
 * Holds shared constants; final, so it cannot be subclassed.
 */
public final class CommonDefs {
    // Default field selector; 0 selects the Court Duty field.
    public final static int COURTDUTY_FIELD = 0;
}
