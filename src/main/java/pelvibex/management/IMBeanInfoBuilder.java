package pelvibex.management;

import java.util.ArrayList;

import javax.management.Descriptor;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;

/**
	The interface of the builer of the ModelMBeanInfo for a given component class
*/
public interface IMBeanInfoBuilder
{
	/**
		Builds the ModelMBeanInfo
	*/
	void build()
			throws Exception;

	/**
		Sets the attributes of the component
	*/
	void setAttributes(ArrayList childAttributes);

	/**
		Sets the operations of the component
	*/
	void setOperations(ArrayList childOperations);

	/**
		Sets the notifications of the component
	*/
	void setNotifs(ArrayList childNotifs);

	/**
		Returns the attributes of the component
	*/
	ArrayList getAttributes();

	/**
		Returns the operations of the component
	*/
	ArrayList getOperations();

	/**
		Returns the notifications of the component
	*/
	ArrayList getNotifs();

	/**
		Returns the ModelMBeanAttributeInfo information
	*/
	MBeanAttributeInfo[] getMBeanAttributeInfo();

	/**
		Returns the ModelMBeanOperationInfo information
	*/
	MBeanOperationInfo[] getMBeanOperationInfo();

	/**
		Returns the ModelMBeanConstructorInfo information
	*/
	MBeanConstructorInfo[] getMBeanConstructorInfo();

	/**
		Returns the ModelMBeanNotificationInfo information
	*/
	MBeanNotificationInfo[] getMBeanNotificationInfo();

	/**
		Sets the class descriptor for the ModelMBeanInfo
	*/
	void setClassDescriptor(Descriptor descriptor);

	/**
		Returns the class descriptor
	*/
	Descriptor getClassDescriptor();
}
