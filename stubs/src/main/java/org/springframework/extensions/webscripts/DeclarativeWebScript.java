// Stand-in for the web script runtime's API: a web script whose model the runtime renders with
// the template beside its descriptor.
package org.springframework.extensions.webscripts;

import java.util.Map;

public abstract class DeclarativeWebScript
{
    protected abstract Map<String, Object> executeImpl(WebScriptRequest req, Status status, Cache cache);
}
