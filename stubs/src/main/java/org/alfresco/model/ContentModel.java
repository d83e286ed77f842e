// Stand-in for the host repository's API: only what this project calls.
package org.alfresco.model;

import org.alfresco.service.namespace.QName;

public interface ContentModel
{
    String CONTENT_MODEL_1_0_URI = "cm";

    QName PROP_CONTENT = QName.createQName(CONTENT_MODEL_1_0_URI, "content");
}
