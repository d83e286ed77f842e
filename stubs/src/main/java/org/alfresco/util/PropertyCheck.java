// Stand-in for the host repository's API: only what this project calls.
package org.alfresco.util;

import org.alfresco.error.AlfrescoRuntimeException;

public final class PropertyCheck
{
    private PropertyCheck()
    {
    }

    /** Throws when a mandatory property of target was not set. */
    public static void mandatory(Object target, String propertyName, Object value)
    {
        if (value == null)
        {
            throw new AlfrescoRuntimeException("Property '" + propertyName + "' must be set on " + target.getClass().getName());
        }
    }
}
