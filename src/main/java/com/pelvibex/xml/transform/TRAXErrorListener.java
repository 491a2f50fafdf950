/*
 * Adapts the JAXP TRAX ErrorListener callbacks to a project ErrorListener by forwarding each
 * warning, error and fatal error to it. Whatever the delegate throws reaches the transformer as a
 * TransformerException.
 */
package com.pelvibex.xml.transform;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

public class TRAXErrorListener implements ErrorListener {
	
	/**
	 * Receives every callback. The constructor does not check it for null, so a null delegate
	 * fails at the first report, and that failure surfaces wrapped.
	 */
	private final com.pelvibex.util.ErrorListener delegate;
	
	public TRAXErrorListener(com.pelvibex.util.ErrorListener delegate) {
		this.delegate = delegate;
	}
	
	
	/* (non-Javadoc)
	 * @see javax.xml.transform.ErrorListener#error(javax.xml.transform.TransformerException)
	 */
	public void error(TransformerException exception) throws TransformerException {
		try {
			delegate.error(exception);
		} catch (TransformerException ex) {
			// Rethrown as is, so the transformer sees the delegate's own exception rather than a
			// wrapper around it.
			throw ex;
		} catch (Exception ex) {
			// Any other exception, runtime ones included, becomes the cause of a new
			// TransformerException, the only checked type these callbacks may throw.
			throw new TransformerException(ex);
		}
	}

	/* (non-Javadoc)
	 * @see javax.xml.transform.ErrorListener#fatalError(javax.xml.transform.TransformerException)
	 */
	public void fatalError(TransformerException exception) throws TransformerException {
		try {
			delegate.fatalError(exception);
		} catch (TransformerException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new TransformerException(ex);
		}
	}

	/* (non-Javadoc)
	 * @see javax.xml.transform.ErrorListener#warning(javax.xml.transform.TransformerException)
	 */
	public void warning(TransformerException exception) throws TransformerException {
		try {
			delegate.warning(exception);
		} catch (TransformerException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new TransformerException(ex);
		}
	}

}
