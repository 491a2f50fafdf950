/*
 * Cache factory for ".psf" property files in one directory. getCached records the file for the
 * requested name and then defers to CacheFactory, whose initCached hook hands that file to the new
 * PSFile. The factory also lists the stored names and builds each file's output-stream delay
 * timer.
 */
package com.pelvibex.persistentstate.file;

import com.pelvibex.persistentstate.cache.CacheFactory;
import com.pelvibex.persistentstate.cache.Cached;
import com.pelvibex.persistentstate.timer.DelayTimer;
import com.pelvibex.persistentstate.timer.TimerType;
import com.pelvibex.runtimeexception.UnexpectedException;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class PSFactory extends CacheFactory {
	protected File dir;
	protected TimerType dosTimerType;
	/**
	 * getCached sets this and initCached reads it within the same synchronized call, so the two
	 * steps must stay in that order.
	 */
	private File file;

	public PSFactory(TimerType idleTimerType,
					 TimerType dosTimerType, File path) {
		super(idleTimerType);
		this.dosTimerType = dosTimerType;
		try {
			dir = path.getCanonicalFile();
		   } catch (IOException e) {
			e.printStackTrace();
		   }
	   }

	public File getDir() {
		return dir;
	   }

	public final List psfList() {
		String[] l = dir.list();
		List r = new LinkedList();
		for (int i = 0; i < l.length; i++) {
			String item = l[i];
			if (item.endsWith(".psf"))
				r.add(item.substring(0, item.length() - 4));
		   }
		return r;
	   }

	public synchronized Cached getCached(String psName) {
		file = new File(dir, psName + ".psf");
		try {
			// The result is discarded; the call only makes an unresolvable path fail with
			// UnexpectedException before caching.
			file.getCanonicalPath();
		   } catch (IOException e) {
			throw new UnexpectedException(e);
		   }
		return super.getCached(psName);
	   }
	protected Cached instantiateCached(String psName) {
		// This hook decides the concrete class; XPSFactory overrides it.
		return new PSFile();
	   }
	protected void initCached(Cached cached, String psName) {
		super.initCached(cached, psName);
		((PSFile) cached).setFile(file);
	   }
	final DelayTimer createDosDelayTimer(PSFile psFile) {
		return new DelayTimer(psFile, dosTimerType);
	   }
}
