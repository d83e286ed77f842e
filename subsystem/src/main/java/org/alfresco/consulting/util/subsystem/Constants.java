package org.alfresco.consulting.util.subsystem;

/**
 * Some abstract definitions and messages.
 */
public interface Constants
{
    /** Error message codes. */
    public static final String MSG_SUBSYSTEM_PROP_REQUIRED = "error.system.subsystem";
}
