/*
 * Keeps document names, PSDoc subclasses and DocTypes in three parallel lists that register
 * appends to together, so one index addresses all three. instantiateCached takes the text before
 * the first hyphen of a document name, finds that name and creates an instance of its class.
 * createElementFactory looks up the whole name and returns an element factory bound to the
 * registered DocType.
 */
package com.pelvibex.persistentstate.dom;

import com.pelvibex.persistentstate.cache.Cached;
import com.pelvibex.persistentstate.timer.TimerType;
import com.pelvibex.runtimeexception.UnexpectedException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class XPSDocFactory extends PSDocFactory {
	private List names = new ArrayList();
	private List classes = new ArrayList();
	private List docTypes = new ArrayList();
	public XPSDocFactory(TimerType idleTimerType,
						 TimerType dosTimerType, File dir) {
		super(idleTimerType, dosTimerType, dir);
	}

	/**
	 * indexOf finds the first match, so registering the same name twice leaves the later entry
	 * unreachable.
	 */
	public void register(String name, DocType docType, Class docClass) {
		if (! PSDoc.class.isAssignableFrom(docClass))
			throw new IllegalArgumentException(
				docClass.getName() + " does not extend PSDoc");
		names.add(name);
		classes.add(docClass);
		docTypes.add(docType);
	   }

	protected final Cached instantiateCached(String docName) {
		// Example: "order-17" gives the prefix "order". A name with no hyphen makes substring(0,
		// -1) throw StringIndexOutOfBoundsException.
		int	index = names.indexOf(docName.substring(0, docName.indexOf('-')));
		if (index == -1)
			return null;
		Class docClass = (Class) classes.get(index);
		try {
			// Requires an accessible no-argument constructor; reflection failures are wrapped in
			// UnexpectedException.
			return (Cached) docClass.newInstance();
		   } catch (InstantiationException e) {
			throw new UnexpectedException(e);
		   } catch (IllegalAccessException e) {
			throw new UnexpectedException(e);
		   }

	   }

	public PSElementFactory createElementFactory(File dir, String docName) {
		// Unlike instantiateCached, the full name is matched here. Unknown names get a plain
		// PSElementFactory.
		int	index = names.indexOf(docName);
		if (index == -1)
			return new PSElementFactory(idleTimerType, dosTimerType, dir);
		return new XPSElementFactory(idleTimerType, dosTimerType, dir, (DocType) docTypes.get(index));
	   }
}
