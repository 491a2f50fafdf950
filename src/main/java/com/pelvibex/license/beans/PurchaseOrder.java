/*
 * A purchase order record. Its payment status code selects the "Payment" mails in
 * EmailJdbcService, and its product is what POJdbcService licenses.
 */
package com.pelvibex.license.beans;

public class PurchaseOrder extends Record
{
    private boolean m_free;
    private int m_paymentStatusCode;
    private Product m_product;

    public boolean isFree()
    {
        return m_free;
    }

    public int getPaymentStatusCode()
    {
        return m_paymentStatusCode;
    }

    public Product getProduct()
    {
        return m_product;
    }

    public void setProduct(Product product)
    {
        m_product = product;
    }
}
