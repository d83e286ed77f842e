// Stand-in for the host repository's API: only what this project calls.
package org.alfresco.repo.management.subsystems;

import org.springframework.context.ApplicationContext;

/** Gives the application context of a subsystem. */
public interface ApplicationContextFactory
{
    ApplicationContext getApplicationContext();
}
