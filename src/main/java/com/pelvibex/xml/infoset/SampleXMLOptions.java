package com.pelvibex.xml.infoset;

import com.pelvibex.util.RandomUtil;
import com.pelvibex.xml.ClarkName;

import java.util.Map;

public class SampleXMLOptions {
  public static final Boolean GENERATE_NEVER= Boolean.FALSE;
  /**
   * null is the third state: RandomUtil.randomBoolean gets it and picks either answer at random.
   */
  public static final Boolean GENERATE_RANDOMLY =null;
  public static final Boolean GENERATE_ALWAYS=Boolean.TRUE;
  /**
   * indent for output
   */
  public boolean indent=true;
  /**
   * omit xml declaration
   */
  public boolean omitXMLDeclaration=true;
  /**
   * minimum elements to be generated for an element
   */
  public int minimumElementsGenerated=1;
  /**
   * maximum elements to be generated for an element
   */
  public int maximumElementsGenerated=1;
  /**
   *  the maximum recursion depth allowed
   */
  public int recursionDepth=3;
    /**
     * maps namespace uri to a list of prefixes
     */
   public Map suggestedNamespacePrefixes;
  /**
   * if rootElementName or rootElement is set, choose the correct namespace if more than one rootelement is encountered
   */
  public boolean searchTargetNamespace=true;
  /**
   * if targetNamespace or rootElement is set, choose the correct root element name if more than one rootelement is encountered
   */
  public boolean searchRootElementName=true;
  /**
   * directly specify root element
   */
  public Object rootElement=null;
  /*
    * or specify the target namespace and rootelement name
    */
  public String targetNamespace;
  /**
   * or specify the target namespace and rootelement name
   */
  public String rootElementName;

  /**
   * Should all elements be filled with optional fields?
   */
  public Boolean fillElements=GENERATE_ALWAYS;

  /**
   * Should all elements be filled with optional attributes?
   */
  public Boolean fillAttributes=GENERATE_ALWAYS;

  /**
   * Should elements of optional types be generated? An element of optional type is an element with minoccurs=0
   */
  public Boolean generateOptionalElements=GENERATE_ALWAYS;

  /**
   * Should attributes of optional types be generated? An attribute of optional type is an attribute with use=optional
   */
  public Boolean generateOptionalAttributes=GENERATE_ALWAYS;

  /**
   * Should attributes with fixed values be generated?
   */
  public Boolean generateFixedAttributes=GENERATE_ALWAYS;

  /**
   * Should attributes with default values be generated?
   */
  public Boolean generateDefaultAttributes=GENERATE_ALWAYS;

  public SampleXMLOptions(){
  }

  public SampleXMLOptions(Object rootElement){
    this.rootElement=rootElement;
  }

  /**
   * A null name leaves both targetNamespace and rootElementName null.
   */
  public SampleXMLOptions(String clarkName) {
    if(clarkName!=null){
    String[] rootElemParts=ClarkName.getParts(clarkName);
    targetNamespace=rootElemParts[0];
    rootElementName=rootElemParts[1];
    }
  }

  public SampleXMLOptions(String targetNamespace, String rootElementName){
  this.targetNamespace=targetNamespace;
  this.rootElementName=rootElementName;
  }


  /**
   * Picks an occurrence count inside schema bounds. A maxCount of -1 counts as unbounded and is
   * capped at max(minCount, maximumElementsGenerated), so min 2 with a user maximum of 1 gives 2.
   */
  public int generateRepeatCount(int minCount, int maxCount){
    if(maxCount==-1)
      maxCount=Math.max(minCount, maximumElementsGenerated);

    // if its the case of generating count 1 or 0
    if(minCount==0&&maxCount==1)
        return RandomUtil.randomBoolean(generateOptionalElements)?1:0;

    // find count to be generated from user specified ranges
    int finalMin, finalMax;
    // if user specified element range is not compatible with schema, consider entire schema for generation
    if(minimumElementsGenerated>maxCount||maximumElementsGenerated<minCount){
      // The user range does not overlap the schema range, so the schema range is used. Schema 2..5
      // with user 1..1 gives 2..5.
      finalMin=minCount;
      finalMax=maxCount;
    }else{
      // find compatible ranges
      finalMin=Math.max(minCount, minimumElementsGenerated);
      // The ranges overlap, so their intersection is used. Schema 0..10 with user 1..3 gives 1..3.
      finalMax=Math.min(maxCount, maximumElementsGenerated);
    }
    return (finalMin==finalMax)?finalMin:RandomUtil.random(finalMin, finalMax);
  }
}
