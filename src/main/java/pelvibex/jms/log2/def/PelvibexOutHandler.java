/*
 * Filters records by level before handing them to the base handler, so only CONFIG, FINE, FINER,
 * FINEST, INFO and ALL records reach it; isLoggable and publish apply the same check.
 */
package pelvibex.jms.log2.def;

import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class PelvibexOutHandler extends PelvibexBaseHandler {
	public PelvibexOutHandler(Handler par, Properties props) {
		super(par, props);
	}
	
	public boolean isLoggable(LogRecord rec) {
		if(!isAcceptedRecord(rec))
			return false;
		
		return super.isLoggable(rec);
	}
	
	public void publish(LogRecord rec) {
		if(!isAcceptedRecord(rec))
			return;

		super.publish(rec);
	}

	private boolean isAcceptedRecord(LogRecord rec){
		if(rec == null) return false;

		Level level = rec.getLevel();
		if(level == null) return false;
		
		// Levels are compared by identity, so WARNING, SEVERE, OFF and any custom Level object are
		// rejected.
		if((level == Level.CONFIG) || (level == Level.FINE) || (level == Level.FINER) ||
			(level == Level.FINEST) || (level == Level.INFO) || (level == Level.ALL))
			return true;
		else
			return false;
	}
}
