// Stand-in for the host repository's API: only what this project calls.
package org.alfresco.service.namespace;

import java.io.Serializable;

/** A name qualified by a namespace URI. */
public final class QName implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String namespaceURI;
    private final String localName;

    private QName(String namespaceURI, String localName)
    {
        this.namespaceURI = namespaceURI;
        this.localName = localName;
    }

    public static QName createQName(String namespaceURI, String localName)
    {
        return new QName(namespaceURI, localName);
    }

    @Override
    public String toString()
    {
        return "{" + namespaceURI + "}" + localName;
    }
}
