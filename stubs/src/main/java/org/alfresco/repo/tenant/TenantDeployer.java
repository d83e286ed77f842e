// Stand-in for the host repository's API: only what this project calls.
package org.alfresco.repo.tenant;

/** A part that is deployed per tenant. */
public interface TenantDeployer
{
}
