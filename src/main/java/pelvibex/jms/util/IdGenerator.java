package pelvibex.jms.util;

/**
 * Unique id generator.
 */
public class IdGenerator
{
    public final static String DEFAULT_SEED = "ExampleBroker";
    /**
     * Shared by all callers and changed only while holding lock, so concurrent calls get distinct
     * values. It wraps to negative after Integer.MAX_VALUE increments.
     */
    private static int counter = 0;
    private static Object lock = new Object();

    /**
     * generates a unique id when seeded
     *
     * @param seed the string to be appended to the component name
     * @return the unique string
     */
    public static String generate( String seed )
    {
        // A null seed becomes DEFAULT_SEED, giving ids shaped like "ExampleBroker_0_" followed by
        // the current milliseconds.
        return generateId( (seed == null) ? DEFAULT_SEED : seed );
    }

    /**
     * generates a unique id
     *
     * @param seed the string to be appended to the seed
     * @return the unique id string
     */
    private static String generateId( String seed )
    {
        String generatedid;
        synchronized( lock )
        {
            generatedid = seed + "_" + (counter ++) + "_" + System.currentTimeMillis();
        }

        return generatedid;
    }
}
