<?xml version="1.0" encoding="UTF-8"?>
<!-- Input style sheet of the XAI inbound service CMPersonXsl: a person given as attributes
     becomes the CM-Person business object's document. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="/*">
    <CMPerson>
      <personId><xsl:value-of select="@id"/></personId>
      <name><xsl:value-of select="@fullName"/></name>
    </CMPerson>
  </xsl:template>
</xsl:stylesheet>
