/*
 * Callback that receives the session, a JDBC connection and one object, an array or a list, the
 * last two optionally with a status code; each listener here supports only some of these shapes.
 */
package com.pelvibex.license.listener;

import com.pelvibex.license.beans.Session;

import java.sql.Connection;
import java.util.ArrayList;

public interface ActionListener {

    public void performAction(Session session, Connection connection, Object dataObject);

    public void performAction(Session session, Connection connection, Object[] dataObjects, int status);

    public void performAction(Session session, Connection connection, ArrayList listDataObjects, int status);

    public void performAction(Session session, Connection connection, Object[] objects);

}
