// Stand-in for the host repository's API: only what this project calls.
package org.alfresco.repo.content;

import org.alfresco.repo.tenant.TenantDeployer;

public interface ContentStoreCaps
{
    TenantDeployer getTenantDeployer();

    TenantDeployer getTenantRoutingContentStore();
}
