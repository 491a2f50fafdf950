package com.pelvibex.xml.infoset;

import com.pelvibex.tree.navigator.FilterNavigator;
import com.pelvibex.tree.navigator.Navigator;

public class XMLInfoSetNavigator extends FilterNavigator {

  /**
   * Create a filter navigator.
   *
   * @param navigator the underlying navigator
   * @param infoset   the mapper, which filters the children of the tree
   *                  node.
   */
  public XMLInfoSetNavigator(Navigator navigator, XMLInfoSetMapper infoset){
    // The mapper doubles as the child filter, so children that match no mapped node type are left
    // out of navigation.
    super(navigator, infoset);
  }
}
