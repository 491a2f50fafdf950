/*
 * Makes an evaluation licence for a purchase order and records it. createEvalLicense fills a
 * License with fixed evaluation settings plus the configured number of days, has the configured
 * licence factory create it for the order's product, and then inserts a row linking the order ID
 * to the licence file name. The row is inserted only after the factory returns, so an exception
 * from the factory leaves no row. Committing and closing the connection are left to the caller.
 */
package com.pelvibex.license.services;

import com.pelvibex.license.LicenseException;
import com.pelvibex.license.beans.Configurations;
import com.pelvibex.license.beans.License;
import com.pelvibex.license.beans.PurchaseOrder;
import com.pelvibex.license.beans.Session;
import com.pelvibex.license.factory.LicenseFactoryHome;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Makes the evaluation licence of a purchase order with the configured licence
 * factory (LICENSE_FACTORY, EVAL_LICENSE_DAYS) and records it in the table
 * LIC_LICENSE (ORDER_ID, LICENSE_FILE).
 */
public class POJdbcService
{
    private static final String INSERT_LICENSE = "insert into LIC_LICENSE (ORDER_ID, LICENSE_FILE) values (?, ?)";

    private static POJdbcService m_instance;

    private Configurations m_configurations = Configurations.getInstance();

    public static synchronized POJdbcService getInstance() throws SQLException
    {
        if (m_instance == null)
            m_instance = new POJdbcService();
        return m_instance;
    }

    public void createEvalLicense(Session session, Connection connection, PurchaseOrder order) throws LicenseException, SQLException
    {
        License license = new License();
        license.setLicenseTypeID(3);
        license.setLicenseTypeName("Eval");
        license.setTimeLimitID(1);
        // EVAL_LICENSE_DAYS must be set to a number; when it is missing, getProperty returns null
        // and parseInt throws NumberFormatException.
        license.setExpiryDays(Integer.parseInt(m_configurations.getProperty("EVAL_LICENSE_DAYS")));
        // Binding 1 means anywhere. The processor count is never set and stays 0, which
        // setLicenseFieldValues writes as UNLIMITED.
        license.setBindToID(1);
        LicenseFactoryHome.createLicenseFactory(m_configurations.getProperty("LICENSE_FACTORY")).createLicense(license, order.getProduct());
        PreparedStatement statement = connection.prepareStatement(INSERT_LICENSE);
        try
        {
            statement.setString(1, order.getField("ORDER_ID"));
            // The file name is built from the licence's product or bundle, so one of them must be
            // set on the licence when this line runs.
            statement.setString(2, license.getLicenseFileName());
            statement.executeUpdate();
        }
        finally
        {
            statement.close();
        }
    }
}
