package com.pelvibex.license.beans;

import java.util.ArrayList;

/**
 * Products sold together, each selected or not.
 */
public class ProductBundle
{
    private String m_name;
    private ArrayList m_products = new ArrayList();
    /**
     * Parallel to m_products: the Boolean at index i says whether product i is selected.
     */
    private ArrayList m_selected = new ArrayList();

    public ProductBundle(String name)
    {
        m_name = name;
    }

    public String getName()
    {
        return m_name;
    }

    /**
     * @param selected true for the selected products, false for the others
     */
    public ArrayList getListOfAllProductSelections(boolean selected)
    {
        // Returns a new list each time, in bundle order.
        ArrayList products = new ArrayList();
        for (int i = 0; i < m_products.size(); i++)
            if (((Boolean) m_selected.get(i)).booleanValue() == selected)
                products.add(m_products.get(i));
        return products;
    }
}
