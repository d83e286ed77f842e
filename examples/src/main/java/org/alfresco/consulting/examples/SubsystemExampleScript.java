package org.alfresco.consulting.examples;

import org.alfresco.consulting.util.subsystem.SubsystemBaseScopableProcessorExtension;

/** A script extension that takes its beans from its subsystem; it has nothing of its own to set up. */
public class SubsystemExampleScript extends SubsystemBaseScopableProcessorExtension
{
    @Override
    public void afterPropertiesSetMore()
    {
    }

    @Override
    public void validateMore()
    {
    }
}
