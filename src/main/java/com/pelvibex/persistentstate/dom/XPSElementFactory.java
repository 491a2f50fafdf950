/*
 * Creates each element from the class the DocType assigns to its name. It marks the element as a
 * repository for child elements when the DocType asks for that.
 */
package com.pelvibex.persistentstate.dom;

import com.pelvibex.persistentstate.timer.TimerType;
import com.pelvibex.runtimeexception.UnexpectedException;

import java.io.File;

public class XPSElementFactory extends PSElementFactory {
	private DocType docType;

	public XPSElementFactory(TimerType idleTimerType,
							 TimerType dosTimerType, File dir,
							 DocType docType) {
		super(idleTimerType, dosTimerType, dir);
		this.docType = docType;
	   }

	protected PSElement instantiatePSElement(String elemName) {
		Class elemClass = docType.getElementClass(elemName);
		// Returning null means the DocType has no class for this element name.
		if (elemClass == null)
			return null;
		PSElement r;
		try {
			r = (PSElement) elemClass.newInstance();
		   } catch (InstantiationException e) {
			throw new UnexpectedException(e);
		   } catch (IllegalAccessException e) {
			throw new UnexpectedException(e);
		   }
		// The flag is only ever turned on here and never cleared.
		if (docType.getRepositoryForChildElements(elemName))
			r.setRepositoryForChildElements(true);
		return r;
	   }
}
