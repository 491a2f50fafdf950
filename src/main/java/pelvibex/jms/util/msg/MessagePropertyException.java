/*
 * Thrown when a message property is misused; its detail text is either given as is or looked up
 * per class through FMQI18Nutil.getL10NMsg, with two lookups joined by " :: ".
 */
package pelvibex.jms.util.msg;

import pelvibex.jms.common.FMQI18Nutil;

public class MessagePropertyException extends Exception {
	public MessagePropertyException() {
	}
	
	public MessagePropertyException(String s) {
		super(s);
	}
	
	 public MessagePropertyException(Class cl, String message) {
	 	this(FMQI18Nutil.getL10NMsg(cl, message));
	 }

	 public MessagePropertyException(Class cl, String message, String OfMessage) {
	 	this(FMQI18Nutil.getL10NMsg(cl, message) +" :: "+FMQI18Nutil.getL10NMsg(cl, OfMessage));
	 }
	 
	 /**
	  * Only the second lookup gets arg, so the first key must take no argument.
	  */
	 public MessagePropertyException(Class cl, String message, String OfMessage, Object arg) {
	 	this(FMQI18Nutil.getL10NMsg(cl, message) +" :: "+FMQI18Nutil.getL10NMsg(cl, OfMessage, arg));
	 }
	
		
}
