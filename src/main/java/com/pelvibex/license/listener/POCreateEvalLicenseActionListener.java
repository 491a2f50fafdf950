/*
 * Creates an evaluation license for a purchase order through the purchase-order data service. Free
 * orders are skipped, and only the single-object callback is supported.
 */
package com.pelvibex.license.listener;

import com.pelvibex.license.beans.PurchaseOrder;
import com.pelvibex.license.beans.Session;
import com.pelvibex.license.services.POJdbcService;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

public class POCreateEvalLicenseActionListener implements ActionListener {

    private POJdbcService m_poJdbcService = null;

    /**
     * The purchase-order service is fetched once here; construction declares SQLException.
     */
    public POCreateEvalLicenseActionListener() throws SQLException {
        this.m_poJdbcService = POJdbcService.getInstance();
    }

    public void performAction(Session session, Connection connection, Object dataObject) {

        try {
            PurchaseOrder po = (PurchaseOrder) dataObject;

            // Free orders get no evaluation license and return at once.
            if (po.isFree()) {
                return;
            }

            this.m_poJdbcService.createEvalLicense(session, connection, po);
        } catch (Exception e) {
            // Failures, including a data object that is not a PurchaseOrder, are printed and
            // swallowed, so the order action itself is not interrupted.
            e.printStackTrace();
        }

    }

    public void performAction(Session session, Connection connection, Object[] dataObjects, int status) {
        throw new UnsupportedOperationException();
    }

    public void performAction(Session session, Connection connection, ArrayList listDataObjects, int status) {
        throw new UnsupportedOperationException();
    }

    public void performAction(Session session, Connection connection, Object[] objects) {
        throw new UnsupportedOperationException();
    }
}
