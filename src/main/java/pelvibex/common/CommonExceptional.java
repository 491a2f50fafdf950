package pelvibex.common;

/**
 * Base interface for all exceptional situations in Pelvibex.
 * Any Exception which requires some User Action.
 *
 * */
public interface CommonExceptional {
    /**
     * Gets the error code for refering to the situation.
     * @return error code for refering for further help
     */
    public String getErrorCode();
}
