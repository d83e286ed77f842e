// Stand-in for the host repository's API: only what this project calls.
package org.alfresco.service.cmr.repository;

import java.io.Serializable;

import org.alfresco.service.namespace.QName;

public interface NodeService
{
    Serializable getProperty(NodeRef nodeRef, QName qname);
}
