<?xml version="1.0"?>
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:po="urn:po">
    <xsl:output method="xml" indent="yes"/>

    <xsl:template match="/po:order">
        <invoice id="{@id}">
            <xsl:for-each select="po:item">
                <xsl:sort select="@sku" order="descending"/>
                <line sku="{@sku}">
                    <xsl:choose>
                        <xsl:when test="po:qty &gt; 1">
                            <xsl:value-of select="po:qty"/>
                        </xsl:when>
                        <xsl:otherwise>
                            <xsl:text>one</xsl:text>
                        </xsl:otherwise>
                    </xsl:choose>
                </line>
            </xsl:for-each>
            <xsl:call-template name="footer">
                <xsl:with-param name="count" select="count(po:item)"/>
            </xsl:call-template>
        </invoice>
    </xsl:template>

    <xsl:template match="po:qty|po:item"/>

    <xsl:template name="footer">
        <xsl:param name="count"/>
        <xsl:variable name="label" select="'items: '"/>
        <total>
            <xsl:value-of select="concat($label, $count)"/>
            <xsl:text>.</xsl:text>
        </total>
    </xsl:template>
</xsl:stylesheet>
