/*
 * Stores string pairs in an append-only text file as "key=(((((value)))))" lines and caches them
 * in a Properties map loaded lazily by restore. Because lines are read in order, a later line for
 * a key overrides earlier ones. setProperty appends a line and updates the map. The append stream
 * stays open until the dos timer fires or idle or delete runs, and idle also drops the map so the
 * next read reloads the file.
 */
package com.pelvibex.persistentstate.file;

import com.pelvibex.persistentstate.cache.CacheFactory;
import com.pelvibex.persistentstate.cache.Cached;
import com.pelvibex.persistentstate.timer.DelayTimer;
import com.pelvibex.runtimeexception.UnexpectedException;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

public class PSFile extends Cached {
	private File file = null;
	private Properties p = null;
	private DataOutputStream dos = null;
	/**
	 * Created in setCacheFactory, so the factory must be a PSFactory and must be set before any
	 * write.
	 */
	private DelayTimer dosTimer;

	public void setCacheFactory(CacheFactory factory) {
		super.setCacheFactory(factory);
		dosTimer = ((PSFactory) factory).createDosDelayTimer(this);
	   }

	public final void setFile(File f) {
		this.file = f;
	   }

	public final String getPSName() {
		String name = file.getName();
		return name.substring(0, name.length() - 4);
	   }

	private void restore() {
		// A null map means not yet loaded; a non-null map means the file is already in memory.
		if (p != null)
			return;
		p = new Properties();
		if (! file.exists())
			return;
		FileReader fileReader;
		try {
			fileReader = new FileReader(file);
		   } catch (FileNotFoundException e) {
			throw new UnexpectedException(e);
	           }
		BufferedReader br = new BufferedReader(fileReader);
		String line = "";
		while (line != null) {
			try {
				line = br.readLine();
			   } catch (IOException e) {
				throw new UnexpectedException(e);
			   }
			if (line == null)
				break;
			// Example: "color=(((((red)))))" gives i=5, so the key is "color" and the value "red"
			// runs from index 11 up to j=14.
			int i = line.indexOf("=(((((");
			if (i == -1)
				continue;
			int j = line.indexOf(")))))");
			// This also skips lines without a closing marker, where j is -1.
			if (j < i)
				continue;
			String key = line.substring(0, i);
			String value = line.substring(i + 6, j);
			p.setProperty(key, value);
		   }
		try {
			br.close();
		   } catch (IOException e) {
			throw new UnexpectedException(e);
		   }
	   }

	public void timeout(DelayTimer timer) {
		// The dos timer only closes the stream. Any other timer goes to Cached.
		if (timer == dosTimer)
			close();
		else
			super.timeout(timer);
	   }

	public final synchronized void close() {
		if (dos != null) {
			try {
				// A failing close is ignored; the stream is dropped and its timer cancelled either
				// way.
				dos.close();
			   } catch (IOException e) {
			   }
			dos = null;
			dosTimer.removeTimer();
		   }
	   }

	public synchronized void idle() {
		// The stream is closed before the map is dropped, so a later read reloads everything
		// written.
		close();
		p = null;
		super.idle();
	   }

	public synchronized void delete() {
		idle();
		if (! file.exists())
			return;
		if (! file.delete())
			throw new UnexpectedException("Unable to delete "
				+ file.getAbsolutePath());
	   }

	public final synchronized String setProperty(String key, String value) {
		active();
		// getProperty yields "" for absent keys, so setting an absent key to "" writes nothing.
		String o = getProperty(key);
//  Don't add entry if old value same.
		if (o.equals(value))
			return o;
		
		// These checks keep each record on one line with exactly one pair of markers, so restore
		// can split it back apart.
		if (key == null)
			throw new IllegalArgumentException(
				"Property Key may not be null");
		if (key.indexOf("\n") != -1)
			throw new IllegalArgumentException(
				"Property Key may not contain linefeed");
		if (key.indexOf("=(((((") != -1)
			throw new IllegalArgumentException(
				"Property Key may not contain =(((((");
		if (key.indexOf(")))))") != -1)
		    throw new IllegalArgumentException(
		     "Property Key may not contain )))))");
		if (value == null)
			throw new IllegalArgumentException(
			 "Property Value may not be null");
		if (value.indexOf("\n") != -1)
		    throw new IllegalArgumentException(
		     "Property Value may not contain linefeed");
		if (value.indexOf("=(((((") != -1)
		    throw new IllegalArgumentException(
		     "Property Value may not contain =(((((");
		if (value.indexOf(")))))") != -1)
		    throw new IllegalArgumentException(
			 "Property Value may not contain )))))");
		
		if (dos == null) {
			FileOutputStream fos;
			try {
				// Append mode keeps earlier lines; the newest line wins on reload.
				fos = new FileOutputStream(file, true);
		       } catch (FileNotFoundException e) {
				throw new UnexpectedException(e);
		       }
			dos = new DataOutputStream(fos);
		   }
		try {
			dos.write(key.getBytes());
			dos.writeBytes("=(((((");
			dos.write(value.getBytes());
			dos.writeBytes(")))))");
			dos.writeBytes("\n");
			// Flushing each record puts it on disk even though the stream stays open.
			dos.flush();
		   } catch (IOException e) {
			throw new UnexpectedException(e);
		   }
		// Restarting the timer on each write means the stream closes only after a quiet period of
		// the timer type's delay.
		dosTimer.startTimer();
		// getProperty above already loaded the map. The previous value is returned, or "" if there
		// was none.
		o = (String) p.setProperty(key, value);
		if (o == null)
			o = "";
		return o;
	   }

	public final synchronized List propertyNames() {
		active();
		restore();
		Enumeration e = p.propertyNames();
		List names = new LinkedList();
		while (e.hasMoreElements()) {
			String name = (String) e.nextElement();
			// A line starting with the marker yields key "", which is left out here.
			if (! name.equals(""))
				names.add(name);
		   }
		return names;
	   }

	public final synchronized String getProperty(String key) {
		active();
		restore();
		return p.getProperty(key, "");
	   }
}
