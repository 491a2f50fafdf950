/*
 * Receives exceptions at three severities; an implementation may rethrow them.
 */
package com.pelvibex.util;

public interface ErrorListener {
    public void warning(Exception ex)throws Exception;
    public void error(Exception ex)throws Exception;
    public void fatalError(Exception ex)throws Exception;
}
