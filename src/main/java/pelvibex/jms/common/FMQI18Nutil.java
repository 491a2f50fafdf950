/*
 * Returns a localized message for a class and key through I18NUtil, with overloads for no
 * parameters, one to six parameters, or a parameter array. Any Exception from the lookup is
 * caught, and the key is returned instead, followed, where there are parameters, by their string
 * forms in braces, as "KEY {a, b}". When java.vm.name was null at class load, every overload skips
 * the lookup and returns the bare key with no parameters. Stack traces are printed only for
 * MissingResourceException or InterruptedException, and only when tracing is switched on.
 */
package pelvibex.jms.common;

import com.pelvibex.util.I18NUtil;

import java.util.MissingResourceException;

public class FMQI18Nutil
{

    /**
     * Boolean.getBoolean is true only if the system property named MissingResource equals "true",
     * ignoring case; it is read once when the class initializes, so setting it later has no
     * effect.
     */
    static boolean traceException = Boolean.getBoolean("MissingResource");
    /**
     * Also read once at class load; a null here turns every overload into a plain echo of the key.
     */
    private static String vmName = System.getProperty("java.vm.name");

    public static String getL10NMsg(Class cls, String key)
    {
        if (vmName == null)
        {
            return key;
        }
        try
        {
            return I18NUtil.getMessage(cls, key);
        } catch (Exception e)
        {
            // Other exceptions, such as a RuntimeException from the lookup, fall through both
            // checks and reach the fallback without any trace.
            if (e instanceof MissingResourceException)
            {
                if (traceException)
                {
                    e.printStackTrace();
                }
            }
            if (e instanceof InterruptedException)
            {
                if (traceException)
                {
                    e.printStackTrace();
                }
            }
            return key;
        }
    }

    public static String getL10NMsg(Class cls, String key, Object param1)
    {
        if (vmName == null)
        {
            // This early exit drops the parameter: getL10NMsg(c, "K", 5) yields "K" here, whereas
            // a failed lookup yields "K {5}".
            return key;
        }
        try
        {
            return I18NUtil.getMessage(cls, key, param1);
        } catch (Exception e)
        {

            if (e instanceof MissingResourceException)
            {
                if (traceException)
                {
                    e.printStackTrace();
                }
            }
            if (e instanceof InterruptedException)
            {
                if (traceException)
                {
                    e.printStackTrace();
                }
            }
            // String concatenation turns a null param1 into the text null, so a failed lookup of
            // "K" with a null parameter gives "K {null}".
            return key + " {" + param1 + "}";
        }
    }

    public static String getL10NMsg(Class cls, String key, Object param1,
                                    Object param2)
    {
        if (vmName == null)
        {
            return key;
        }
        try
        {
            return I18NUtil.getMessage(cls, key, param1, param2);
        } catch (Exception e)
        {
            if (e instanceof MissingResourceException)
            {
                if (traceException)
                {
                    e.printStackTrace();
                }
            }
            if (e instanceof InterruptedException)
            {
                if (traceException)
                {
                    e.printStackTrace();
                }
            }
            // Parameters are joined by a comma and a space in argument order, for example "K {a,
            // b}".
            return key + " {" + param1 + ", " + param2 + "}";
        }
    }

    public static String getL10NMsg(Class cls, String key, Object param1,
                                    Object param2,
                                    Object param3)
    {
        if (vmName == null)
        {
            return key;
        }
        try
        {
            return I18NUtil.getMessage(cls, key, param1, param2, param3);
        } catch (Exception e)
        {
            if (e instanceof MissingResourceException)
            {
                if (traceException)
                {
                    e.printStackTrace();
                }
            }
            if (e instanceof InterruptedException)
            {
                if (traceException)
                {
                    e.printStackTrace();
                }
            }
            return key + " {" + param1 + ", " + param2 + ", " + param3+ "}";
        }
    }

    public static String getL10NMsg(Class cls, String key, Object param1,
                                    Object param2,
                                    Object param3, Object param4)
    {
        if (vmName == null)
        {
            return key;
        }
        try
        {
            return I18NUtil.getMessage(cls, key, param1, param2, param3, param4);
        } catch (Exception e)
        {
            if (e instanceof MissingResourceException)
            {
                if (traceException)
                {
                    e.printStackTrace();
                }
            }
            if (e instanceof InterruptedException)
            {
                if (traceException)
                {
                    e.printStackTrace();
                }
            }
            return key + " {" + param1 + ", " + param2 + ", " + param3 + ", " + param4 + "}";
        }
    }

    public static String getL10NMsg(Class cls, String key, Object param1,
                                    Object param2,
                                    Object param3, Object param4, Object param5)
    {
        if (vmName == null)
        {
            return key;
        }
        try
        {
            return I18NUtil.getMessage(cls, key, param1, param2, param3, param4, param5);
        } catch (Exception e)
        {
            if (e instanceof MissingResourceException)
            {
                if (traceException)
                {
                    e.printStackTrace();
                }
            }
            if (e instanceof InterruptedException)
            {
                if (traceException)
                {
                    e.printStackTrace();
                }
            }
            return key + " {" + param1 + ", " + param2 + ", " + param3 + ", " + param4 + ", " + param5 + "}";
        }
    }

    /**
     * Six is the largest fixed arity; more values must go through the array overload.
     */
    public static String getL10NMsg(Class cls, String key, Object param1,
                                    Object param2,
                                    Object param3, Object param4, Object param5, Object param6)
    {
        if (vmName == null)
        {
            return key;
        }
        try
        {
            return I18NUtil.getMessage(cls, key, param1, param2, param3, param4, param5, param6);
        } catch (Exception e)
        {
            if (e instanceof MissingResourceException)
            {
                if (traceException)
                {
                    e.printStackTrace();
                }
            }
            if (e instanceof InterruptedException)
            {
                if (traceException)
                {
                    e.printStackTrace();
                }
            }
            return key + " {" + param1 + ", " + param2 + ", " + param3 + ", " + param4 + ", " + param5 + ", " + param6 + "}";
        }
    }

    /**
     * Any array whose element type is a reference type, such as a String[], binds to this overload
     * rather than the one-parameter Object form, so its elements are formatted one by one.
     */
    public static String getL10NMsg(Class cls, String key, Object[] param)
    {
        if (vmName == null)
        {
            return key;
        }
        try
        {
            return I18NUtil.getMessage(cls, key, param);
        } catch (Exception e)
        {
            if (e instanceof MissingResourceException)
            {
                if (traceException)
                {
                    e.printStackTrace();
                }
            }
            if (e instanceof InterruptedException)
            {
                if (traceException)
                {
                    e.printStackTrace();
                }
            }
            String paramValues = " {";
            String seperator = ", ";
            // Builds the same layout as the fixed-arity overloads: for {1, 2, 3} the loop gives "
            // {1, 2, 3" and the closing brace is added on return, giving "K {1, 2, 3}"; an empty
            // array gives "K {}".
            for (int i = 0; i < param.length; i++)
            {
                // Only the last element skips the separator, so no trailing comma appears.
                if (i == param.length - 1)
                {
                    paramValues += param[i];
                } else
                {
                    paramValues += param[i] + seperator;
                }
            }
            return key + paramValues + "}";
        }
    }
}
