/*
 * Chooses the PSFile subclass for each file name by regular expression. Patterns and classes sit
 * in two parallel lists appended together, and instantiateCached walks them in registration order,
 * so the first full match wins.
 */
package com.pelvibex.persistentstate.file;

import com.pelvibex.persistentstate.cache.Cached;
import com.pelvibex.persistentstate.timer.TimerType;
import com.pelvibex.runtimeexception.UnexpectedException;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

public class XPSFactory extends PSFactory {
	private List pList = new LinkedList();
	private List cList = new LinkedList();

	public XPSFactory(TimerType idleTimerType,
					  TimerType dosTimerType, File dir) {
		super(idleTimerType, dosTimerType, dir);
	   }

	public void register(String psNameRe, Class psClass) {
		// Compiling first means a bad expression throws PatternSyntaxException; on either failure
		// nothing is added.
		Pattern p = Pattern.compile(psNameRe);
		if (! PSFile.class.isAssignableFrom(psClass))
			throw new IllegalArgumentException(psClass.getName()
			 + " does not extend PSFile");
		pList.add(p);
		cList.add(psClass);
	   }

	protected final Cached instantiateCached(String psName) {
		Iterator iPattern = pList.iterator();
		Iterator iClass = cList.iterator();
		while (iPattern.hasNext()) {
			Pattern p = (Pattern) iPattern.next();
			Class psClass = (Class) iClass.next();
			// matches() needs the whole name to match: "log-.*" accepts "log-2" but not "mylog-2".
			if (p.matcher(psName).matches()) {
				try {
					return (Cached) psClass.newInstance();
				   } catch (IllegalAccessException e) {
					throw new UnexpectedException(e);
				   } catch (InstantiationException e) {
					throw new UnexpectedException(e);
				   }
			   }
		   }
		// No match gives null, whereas PSFactory would create a plain PSFile.
		return null;
	   }
}
